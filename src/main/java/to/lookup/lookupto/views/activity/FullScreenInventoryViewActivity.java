/*
 * Shows a list of shop images full screen in a ViewPager, starting at the image index given in the
 * intent. The images and the starting position come from the "mImages" and "position" extras and
 * go straight into FullScreenInventoryAdapter. Any failure while reading them or building the
 * adapter is printed and leaves the pager without an adapter.
 */
package to.lookup.lookupto.views.activity;

import android.content.Context;
import android.database.Cursor;
import android.database.MergeCursor;
import android.os.Bundle;
import android.support.v4.view.ViewPager;

import java.util.ArrayList;

import to.lookup.lookupto.R;
import to.lookup.lookupto.provider.Tables;
import to.lookup.lookupto.views.adapter.FullScreenInventoryAdapter;
import to.lookup.lookupto.views.model.ShopImages;

public class FullScreenInventoryViewActivity extends BaseActivity {

    Context mContext;
    private ViewPager viewPager;
    private FullScreenInventoryAdapter adapter;
    private ArrayList<ShopImages> aListModel = new ArrayList<ShopImages>();
    private long mTimeStamp;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = this;

        setContentView(R.layout.activity_fullscreen_view);

        Bundle extras = getIntent().getBundleExtra("values");
        viewPager = (ViewPager) findViewById(R.id.pager);
        try {
            // Defaults to 0, the first image, when the extra is absent.
            int position = getIntent().getIntExtra("position", 0);
            aListModel = (ArrayList<ShopImages>) getIntent().getSerializableExtra("mImages");
            adapter = new FullScreenInventoryAdapter(FullScreenInventoryViewActivity.this, aListModel, position);
            viewPager.setAdapter(adapter);
            viewPager.setCurrentItem(position);

        } catch(Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns chat rows with content_type 1, those before mTimeStamp followed by those at or after
     * it, each sorted by timestamp ascending.
     */
    private Cursor getCursor() {

        Cursor left = mContext.getContentResolver().query(Tables.Chat.CONTENT_URI, null, "content_type = ? AND timestamp < ? ", new String[]{"" + 1, mTimeStamp + ""}, "timestamp ASC");
        Cursor right = mContext.getContentResolver().query(Tables.Chat.CONTENT_URI, null, "content_type = ? AND timestamp >= ? ", new String[]{"" + 1, mTimeStamp + ""}, "timestamp ASC");
        // The merged cursor reads the left rows first, so the split point sits at index
        // left.getCount().
        MergeCursor leftJoinRight = new MergeCursor(new Cursor[]{left, right});
        if (leftJoinRight != null) {
            // With 4 earlier rows the cursor moves to position 5.
            leftJoinRight.moveToPosition(left.getCount() + 1);
        } else {
            if (leftJoinRight != null) {
                leftJoinRight.close();
            }
            leftJoinRight = null;
        }
        return leftJoinRight;
    }
}
