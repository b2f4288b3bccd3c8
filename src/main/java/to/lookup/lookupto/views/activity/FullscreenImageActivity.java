/*
 * Chooses one of two adapters by the isProductCard flag. In the chat case, the activity owns the
 * queried cursor for its whole lifetime. It passes the cursor to the adapter and closes it only in
 * onDestroy, so the adapter can read rows while the screen is open.
 */
package to.lookup.lookupto.views.activity;

import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;

import to.lookup.lookupto.R;
import to.lookup.lookupto.provider.Tables;
import to.lookup.lookupto.views.adapter.FullScreenImageAdapter;
import to.lookup.lookupto.views.adapter.FullScreenServerImageAdapter;

/**
 * Full-screen, zoomable pager over chat images, started with a "values" bundle. A product card
 * sends isProductCard with the item's image URLs in chatImage. A chat image sends mShopId and its
 * timestamp: the pager then runs over every image of that shop's thread, oldest first, and opens
 * at the tapped one. A tap on a chat image closes the screen.
 */
public class FullscreenImageActivity extends AppCompatActivity {

    /**
     * Null in the product-card case; otherwise it stays open until onDestroy.
     */
    private Cursor mCursor;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fullscreen_image);
        ViewPager pager = (ViewPager) findViewById(R.id.pager);
        Bundle values = getIntent().getBundleExtra("values");

        // getBoolean is false when the key is absent, so only an explicit flag picks the
        // product-card path.
        if (values.getBoolean("isProductCard")) {
            // The product-card pager always starts at the first URL.
            pager.setAdapter(new FullScreenServerImageAdapter(this, values.getStringArrayList("chatImage"), 0));
        } else {
            // Ascending time order makes cursor positions run oldest first, so the position found
            // below matches the page index.
            mCursor = getContentResolver().query(Tables.Chat.CONTENT_URI, null, "user_id = ? AND content_type = ? ",
                    new String[]{values.getString("mShopId"), "1"}, "timestamp ASC");
            int position = 0;
            // A linear scan for the tapped timestamp. With timestamps 100, 200 and 300 and a tap
            // on 200, the position is 1. If nothing matches, the pager opens at 0, the oldest
            // image.
            while (mCursor.moveToNext()) {
                if (mCursor.getLong(mCursor.getColumnIndexOrThrow("timestamp")) == values.getLong("timestamp")) {
                    position = mCursor.getPosition();
                    break;
                }
            }
            pager.setAdapter(new FullScreenImageAdapter(this, mCursor, position));
            pager.setCurrentItem(position);
        }
    }

    @Override
    protected void onDestroy() {
        // Only the chat path opened a cursor.
        if (mCursor != null) {
            mCursor.close();
        }
        super.onDestroy();
    }
}
