/*
 * Binds the rows of a shop cursor into business cards. Each card shows the shop name and either
 * its photo or, when image_url is empty, its category image, and tapping either image opens
 * ChatThreadActivity for that shop. The adapter keeps its own cursor: changeCursor swaps it,
 * closes the one it replaces and reloads the column indexes through initCursorIndex.
 * onBindViewHolder and the click handlers then read columns through those cached indexes. The item
 * count follows the cursor and is zero when none is set or it has been closed.
 */
package to.lookup.lookupto.views.adapter;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.amulyakhare.textdrawable.util.ColorGenerator;
import com.squareup.picasso.Picasso;

import java.util.Collections;
import java.util.List;

import to.lookup.lookupto.R;
import to.lookup.lookupto.interfaces.IResultListener;
import to.lookup.lookupto.server.UIController;
import to.lookup.lookupto.server.response.SearchResponse;
import to.lookup.lookupto.views.activity.ChatThreadActivity;
import to.lookup.lookupto.views.model.NavDrawerItem;
import to.lookup.lookupto.views.viewholder.ViewHolder;

public class NearbyPopularHeaderAdapter extends CustomCursorAdapter<ViewHolder> {
    /**
     * The adapter keeps this cursor and closes it when changeCursor swaps in a different one.
     */
    Cursor mCursor;
    List<NavDrawerItem> data = Collections.emptyList();
    private Context mContext;
    private LayoutInflater inflater;
    private ColorGenerator mColorGenerator = ColorGenerator.MATERIAL;
    /**
     * Cached column positions for mCursor. Each is -1 until a cursor is indexed, and distance
     * stays -1 when its column is absent.
     */
    protected int INDEX_IMAGE_URL = -1;
    protected int INDEX_NAME = -1;
    protected int INDEX_CATEGORY = -1;
    protected int INDEX_ADDRESS = -1;
    protected int INDEX_DESCRIPTION = -1;
    protected int INDEX_DISTANCE = -1;
    protected int INDEX_LIKE_COUNT = -1;
    protected int INDEX_ID = -1;
    protected int INDEX_LIKE_STATUS = -1;

    public NearbyPopularHeaderAdapter(Context context, Cursor cursor) {
        super(context, cursor);
        this.mContext = context;
        inflater = LayoutInflater.from(context);
    }

    /**
     * Returns whether the cursor was swapped. Passing the cursor already held returns false and
     * leaves it open. Any other cursor, including null, replaces it after the old one is closed.
     */
    @Override
    public Boolean changeCursor(Cursor cursor) {
        // Starts true, so the first cursor is adopted while mCursor is still null.
        boolean isDataChanged = true;

        if(mCursor != null) {
            if(!mCursor.equals(cursor)) {
                isDataChanged = true;
            } else {
                isDataChanged = false;
            }

            if(isDataChanged)
                mCursor.close();
        }

        if(isDataChanged) {
            mCursor = cursor;
            initCursorIndex(mCursor);
            // A null new cursor still notifies, and getItemCount then reports 0.
            notifyDataSetChanged();
        }

        return isDataChanged;
    }

    @Override
    protected void initCursorIndex(Cursor cursor) {
        // A null or closed cursor leaves the cached indexes untouched. Every named column but
        // distance, which no nearbyshops query produces, must be in the projection, or
        // getColumnIndexOrThrow throws IllegalArgumentException.
        if (cursor != null && !cursor.isClosed()) {
            INDEX_IMAGE_URL = cursor.getColumnIndexOrThrow("image_url");
            INDEX_NAME = cursor.getColumnIndexOrThrow("name");
            INDEX_CATEGORY = cursor.getColumnIndexOrThrow("category_url");
            INDEX_ADDRESS = cursor.getColumnIndexOrThrow("address");
            INDEX_DESCRIPTION = cursor.getColumnIndexOrThrow("description");
            INDEX_DISTANCE = cursor.getColumnIndex("distance");
            INDEX_ID = cursor.getColumnIndexOrThrow("_id");
            INDEX_LIKE_COUNT = cursor.getColumnIndexOrThrow("like_count");
            INDEX_LIKE_STATUS = cursor.getColumnIndexOrThrow("like_status");
        }
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.cards_business, parent, false);
        MyViewHolder holder = new MyViewHolder(view);
        return holder;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, final int position) {
        // Every bind moves the shared cursor, so it is positioned here before each read in this
        // method.
        mCursor.moveToPosition(position);
        final MyViewHolder holderItem = (MyViewHolder) holder;
        holderItem.businessName.setText(mCursor.getString(INDEX_NAME));
        // An empty image_url hides the photo view and shows the category image from category_url
        // instead.
        if(!mCursor.getString(INDEX_IMAGE_URL).isEmpty()) {
            holderItem.businessImage.setVisibility(View.VISIBLE);
            holderItem.businessImageCat.setVisibility(View.GONE);
            Picasso.with(mContext)
                    .load(mCursor.getString(INDEX_IMAGE_URL))
                    .placeholder(R.drawable.avatar_contact)
                    .error(R.drawable.avatar_contact)
                    .resizeDimen(R.dimen.card_image_size, R.dimen.card_business_width)
                    .centerCrop()
                    .into(holderItem.businessImage);
        } else {
            holderItem.businessImage.setVisibility(View.GONE);
            holderItem.businessImageCat.setVisibility(View.VISIBLE);

            Picasso.with(mContext)
                    .load(mCursor.getString(INDEX_CATEGORY))
                    .into(holderItem.businessImageCat);
        }

        // Other binds may have moved the cursor since this row was bound, so the click repositions
        // it before reading the id, name and image passed to the chat screen in the "values"
        // bundle.
        holderItem.businessImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mCursor.moveToPosition(position);
                Intent intent = new Intent(mContext, ChatThreadActivity.class);
                Bundle b = new Bundle();
                b.putString("shopId", mCursor.getString(INDEX_ID));
                b.putString("shopName", mCursor.getString(INDEX_NAME));
                b.putString("shopImage", mCursor.getString(INDEX_IMAGE_URL));
                intent.putExtra("values", b);
                mContext.startActivity(intent);
            }
        });

        // Same chat launch as the photo view, so a card opens the shop whichever of its two images
        // is visible.
        holderItem.businessImageCat.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mCursor.moveToPosition(position);
                Intent intent = new Intent(mContext, ChatThreadActivity.class);
                Bundle b = new Bundle();
                b.putString("shopId", mCursor.getString(INDEX_ID));
                b.putString("shopName", mCursor.getString(INDEX_NAME));
                b.putString("shopImage", mCursor.getString(INDEX_IMAGE_URL));
                intent.putExtra("values", b);
                mContext.startActivity(intent);
            }
        });

    }

    @Override
    public int getItemCount() {
        return (mCursor != null && !mCursor.isClosed()) ? mCursor.getCount() : 0;
    }

    /**
     * onBindViewHolder fills only businessName and the two image views; the other views are looked
     * up here but not set by this adapter.
     */
    class MyViewHolder extends ViewHolder {
        TextView businessName;
        TextView businessCategory;
        ImageView likesIndicator;
        ImageView businessCategoryIcon;
        ImageView businessImage;
        ImageView businessImageCat;

        public MyViewHolder(View itemView) {
            super(itemView);
            businessName = (TextView) itemView.findViewById(R.id.card_business_tittle);
            businessCategory = (TextView) itemView.findViewById(R.id.card_business_caterory);
            likesIndicator = (ImageView) itemView.findViewById(R.id.card_business_like);
            businessCategoryIcon = (ImageView) itemView.findViewById(R.id.card_business_cat_img);
            businessImage = (ImageView) itemView.findViewById(R.id.nb_business_photo);
            businessImageCat = (ImageView) itemView.findViewById(R.id.nb_business_cat_photo);
        }

    }

    /**
     * Packs the like state and count for one shop into a SearchResponse and sends it through
     * UIController.sendLike. Nothing in the adapter changes when the result arrives.
     */
    private void writelike(final boolean isLike, final String shopid, final int likecount) {
        SearchResponse searchResponse = new SearchResponse();
        searchResponse.mShopId = shopid;
        searchResponse.mLikeStatus = isLike;
        searchResponse.mLikeCount = likecount;
        UIController.sendLike(mContext,
                searchResponse,
                new IResultListener<SearchResponse>() {
                    @Override
                    public void onResult(SearchResponse result) {
                        if (result.success) {
                        }
                    }
                });
    }
}
