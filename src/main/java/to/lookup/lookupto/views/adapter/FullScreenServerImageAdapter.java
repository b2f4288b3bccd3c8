/*
 * Feeds a ViewPager with full-screen image pages, one page per URL in the list given at
 * construction. When the pager asks for a page, it inflates the fullscreen image layout, starts an
 * asynchronous Picasso load into it and adds it to the pager's container. The inflated root view
 * is itself the key the pager tracks. That is why isViewFromObject compares by identity and
 * destroyItem removes that same object.
 */
package to.lookup.lookupto.views.adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.squareup.picasso.Picasso;

import java.util.ArrayList;

import to.lookup.lookupto.R;

public class FullScreenServerImageAdapter extends PagerAdapter {
 
    private Context mContext;
    ArrayList<String> images;
    private LayoutInflater inflater;
    private int mPosition;
    // constructor
    public FullScreenServerImageAdapter(Context context, ArrayList<String> images,int position) {
        this.mContext = context;
        this.images=images;
        this.mPosition = position;
    }
 
    @Override
    public int getCount() {
        return images.size();
    }
 
    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }
 
    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        ImageView imgDisplay;
        String url=images.get(position);
        try {
            inflater = (LayoutInflater) mContext
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
 
            View viewLayout = inflater.inflate(R.layout.layout_fullscreen_image, container,
                    false);
            imgDisplay = (ImageView) viewLayout.findViewById(R.id.imgDisplay);

            try {
                // Picasso loads the URL off the main thread and shows the contact avatar both
                // while loading and when the load fails, so a bad URL still yields a visible page.
                Picasso.with(mContext)
                        .load(url)
                        .placeholder(R.drawable.avatar_contact)
                        .error(R.drawable.avatar_contact)
                        .into(imgDisplay);
            } catch (Exception e) {
                e.printStackTrace();
            }
 
            container.addView(viewLayout);
 
            return viewLayout;
        } catch (Exception e) {
            e.printStackTrace();
            try {
                return null;
            } catch (Exception e2) {
                e2.printStackTrace();
            }
        }
        return null;
    }
 
    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // The key returned by instantiateItem is the layout root, so this cast holds only while
        // that layout's root is a RelativeLayout.
        container.removeView((RelativeLayout) object);
 
    }
}
