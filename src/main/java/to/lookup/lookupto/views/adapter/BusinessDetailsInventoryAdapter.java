/*
 * Shows a shop's images as thumbnails in a nested strip. Each image is loaded from its URL with
 * Picasso into a square of small_avatar_size, center-cropped, with avatar_contact shown while
 * loading and on error. Tapping a thumbnail starts FullScreenInventoryViewActivity with the tapped
 * index and the whole image list as extras. SetOnItemClickListener stores a separate listener that
 * InventoryViewHolder.onClick forwards to.
 */
package to.lookup.lookupto.views.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.squareup.picasso.Picasso;

import java.util.ArrayList;

import to.lookup.lookupto.R;
import to.lookup.lookupto.views.activity.FullScreenInventoryViewActivity;
import to.lookup.lookupto.views.model.ShopImages;

public class BusinessDetailsInventoryAdapter extends RecyclerView.Adapter<BusinessDetailsInventoryAdapter.InventoryViewHolder>{

    /**
     * Replaced by the constructor argument. getItemCount treats null as empty, but binding reads
     * it without a check.
     */
    public ArrayList<ShopImages> mImages = new ArrayList<>();

    OnItemClickListener clickListener;
    Context mContext;

    Boolean isHomeList = false;

    public BusinessDetailsInventoryAdapter(Context context, ArrayList<ShopImages> images) {
        isHomeList = true;
        mContext = context;
        mImages = images;
    }

    @Override
    public InventoryViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View view = LayoutInflater.from(viewGroup.getContext())
                .inflate(R.layout.row_businesss_profile_inventory_items, viewGroup, false);
        InventoryViewHolder viewHolder = new InventoryViewHolder(view);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(InventoryViewHolder inventoryViewHolder, final int i) {
        mImages.get(i);
        // centerCrop needs a target size, supplied here by resizeDimen, so the image fills the
        // square and any overflow is trimmed.
        Picasso.with(mContext).load(mImages.get(i).mImageUrl).placeholder(R.drawable.avatar_contact).error(R.drawable.avatar_contact).
                resizeDimen(R.dimen.small_avatar_size, R.dimen.small_avatar_size).centerCrop().into(inventoryViewHolder.inventoryImage);

        // A new listener is set on every bind and captures the bind-time index i, which the
        // full-screen screen receives as "position".
        inventoryViewHolder.inventoryImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    Intent fullScreenIntent = new Intent(mContext, FullScreenInventoryViewActivity.class);
                    fullScreenIntent.putExtra("position", i);
                    // The whole list is passed as a Serializable extra, so each ShopImages entry
                    // must be serializable. A failure here or in startActivity is caught and
                    // printed, and no screen opens.
                    fullScreenIntent.putExtra("mImages", mImages);
                    mContext.startActivity(fullScreenIntent);
                }
                catch(Exception e) {
                    e.printStackTrace();
                }
            }
        });

    }

    @Override
    public int getItemCount() {
        // A null list counts as zero thumbnails.
        return mImages != null ? mImages.size() : 0;
    }

    class InventoryViewHolder extends RecyclerView.ViewHolder
            implements View.OnClickListener
    {

        ImageView inventoryImage;

        public InventoryViewHolder(View itemView) {
            super(itemView);
            inventoryImage = (ImageView)itemView.findViewById(R.id.rbi_inventry_item_imageView);
        }

        @Override
        public void onClick(View v) {
            // The listener must be set through SetOnItemClickListener before a click reaches this
            // method, or the call throws NullPointerException.
            clickListener.onItemClick(v, getPosition());
        }
    }

    public interface OnItemClickListener {
        public void onItemClick(View view, int position);
    }

    public void SetOnItemClickListener(final OnItemClickListener itemClickListener) {
        this.clickListener = itemClickListener;
    }

}
