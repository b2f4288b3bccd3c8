/*
 * Pages through images from a Cursor in a ViewPager, one page per row. Each page inflates
 * layout_fullscreen_image, moves the cursor to that page's row and loads its image with Picasso,
 * preferring a local file path to a server URL. Tapping the image closes the hosting activity.
 */
package to.lookup.lookupto.views.adapter;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.squareup.picasso.Picasso;

import java.io.File;

import to.lookup.lookupto.R;
import to.lookup.lookupto.views.activity.FullscreenImageActivity;
import to.lookup.lookupto.views.customview.TouchImageView;

public class FullScreenImageAdapter extends PagerAdapter {

    private Context mContext;
    private LayoutInflater inflater;
    private Cursor mCursor;
    private int mPosition;

    public FullScreenImageAdapter(Context context, Cursor cursor, int Position) {
        this.mContext = context;
        this.mCursor = cursor;
        this.mPosition = Position;
    }

    @Override
    public int getCount() {
        // The page count follows the cursor, so the cursor must be non-null and open while the
        // pager is shown.
        return mCursor.getCount();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return (view == object);
    }

    @Override
    public Object instantiateItem(ViewGroup container, final int position) {
        // The cursor is shared by all pages, so it is moved to this page's row before the column
        // reads below.
        mCursor.moveToPosition(position);
        View view = null;
        try {
            inflater = (LayoutInflater) mContext
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            view = inflater.inflate(R.layout.layout_fullscreen_image, container, false);
            TouchImageView imgDisplay = (TouchImageView) view.findViewById(R.id.imgDisplay);

            // mContext must be a FullscreenImageActivity, since it is cast to that type to finish
            // it on tap.
            imgDisplay.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ((FullscreenImageActivity) mContext).finish();
                }
            });

            try {
                // image_url_local is tried first as a file path, and image_url_server is used only
                // when the local value is null or empty. If both are null or empty, Picasso is not
                // called and no placeholder is shown.
                if (mCursor.getString(mCursor.getColumnIndexOrThrow("image_url_local")) != null && !mCursor.getString(mCursor.getColumnIndexOrThrow("image_url_local")).isEmpty()) {
                    Picasso.with(mContext).load(Uri.fromFile(new File(mCursor.getString(mCursor.getColumnIndexOrThrow("image_url_local")))))
                            .placeholder(R.drawable.avatar_contact)
                            .error(R.drawable.avatar_contact)
                            .into(imgDisplay);

                } else if (mCursor.getString(mCursor.getColumnIndexOrThrow("image_url_server")) != null && !mCursor.getString(mCursor.getColumnIndexOrThrow("image_url_server")).isEmpty()) {
                    Picasso.with(mContext).load(mCursor.getString(mCursor.getColumnIndexOrThrow("image_url_server")))
                            .placeholder(R.drawable.avatar_contact)
                            .error(R.drawable.avatar_contact)
                            .into(imgDisplay);
                }

            } catch (Exception e) {
                // A missing column makes getColumnIndexOrThrow throw; catching it here still lets
                // the page be added, without an image.
                e.printStackTrace();
            }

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
