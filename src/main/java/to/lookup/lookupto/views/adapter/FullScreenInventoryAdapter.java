/*
 * Pages through a list of ShopImages in a ViewPager, one page per entry, loading each entry's
 * mImageUrl with Picasso into a TouchImageView, with the contact avatar as placeholder and error
 * image.
 */
package to.lookup.lookupto.views.adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.squareup.picasso.Picasso;

import java.util.ArrayList;

import to.lookup.lookupto.R;
import to.lookup.lookupto.views.customview.TouchImageView;
import to.lookup.lookupto.views.model.ShopImages;

public class FullScreenInventoryAdapter extends PagerAdapter {

    private Context mContext;
    private LayoutInflater inflater;
    private ArrayList<ShopImages> aListModel;
    private int mPosition;

    public FullScreenInventoryAdapter(Context context, ArrayList<ShopImages> arrayList, int Position) {
        this.mContext = context;
        aListModel = arrayList;
        this.mPosition = Position;
    }

    @Override
    public int getCount() {
        // The list must be non-null; its size is the page count.
        return aListModel.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return (view == object);
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        View view = null;
        try {
            inflater = (LayoutInflater) mContext
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            view = inflater.inflate(R.layout.layout_fullscreen_image, container, false);
            TouchImageView imgDisplay = (TouchImageView) view.findViewById(R.id.imgDisplay);

            // The image is resized to a square whose sides are both the thumbnail_size dimension
            // before it is shown.
            Picasso.with(mContext).load(aListModel.get(position).mImageUrl)
                    .placeholder(R.drawable.avatar_contact)
                    .error(R.drawable.avatar_contact)
                    .resizeDimen(R.dimen.thumbnail_size, R.dimen.thumbnail_size)
                    .into(imgDisplay);
            container.addView(view);
        } catch (Exception e) {
            // A failure before addView makes this page null.
            e.printStackTrace();
            view = null;
        }
        return view;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // The layout's root view must be a RelativeLayout for this cast.
        container.removeView((RelativeLayout) object);
    }

}
