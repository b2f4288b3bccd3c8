/*
 * Pages through a list of image URLs in a ViewPager, one full-screen image view per page, loaded
 * with Picasso. Tapping an image opens ImageViewer with the whole URL list, but only when the
 * adapter was built with fromChatThread true.
 */
package to.lookup.lookupto.views.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

import to.lookup.lookupto.R;
import to.lookup.lookupto.views.activity.ImageViewer;

public class ProductImageAdapter extends PagerAdapter {
    private Context mContext;
    private List<String> mImages = null;
    private int mPosition;
    private Boolean fromChatThread;
    private LayoutInflater inflater;


    public ProductImageAdapter(Context context, List<String> images, int position,Boolean fromChatThread) {
        this.mContext = context;
        this.mImages = images;
        this.mPosition = position;
        this.fromChatThread = fromChatThread;
    }

    @Override
    public int getCount() {
        // A null list and an empty list both report zero pages.
        return mImages != null && mImages.size() > 0 ? mImages.size() : 0;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // instantiateItem returns the inflated page view itself as the key object, so an identity
        // check is enough.
        return (view == object);
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {

        try {
            // The inflater is fetched again for each page and kept in the field.
            inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View view = inflater.inflate(R.layout.layout_fullscreen_image, container, false);
            ImageView imgDisplay = (ImageView)view. findViewById(R.id.imgDisplay);

            try {
                // Picasso loads in the background; the placeholder shows until the load finishes,
                // and the same drawable stands in when it fails.
                Picasso.with(mContext).load(mImages.get(position))
                        .placeholder(R.drawable.avatar_contact)
                        .error(R.drawable.avatar_contact)
                        .into(imgDisplay);
            }catch(Exception e){
                e.printStackTrace();
            }

            container.addView(view);
            imgDisplay.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    if(fromChatThread&&(mImages.size() !=0)) {
                        Intent intent = new Intent(mContext,ImageViewer.class);
                        // The cast needs the list given to the constructor to be an ArrayList;
                        // another List type throws ClassCastException on tap.
                        intent.putStringArrayListExtra("imageUrl", (ArrayList) mImages);
                        mContext.startActivity(intent);

                    }


                }
            });
            return view;
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Any failure while building the page is printed, and null is returned instead of a view.
        return null;

    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // The cast needs the root of layout_fullscreen_image to be a RelativeLayout, since that
        // root is the object instantiateItem returned.
        container.removeView((RelativeLayout) object);

    }

}
