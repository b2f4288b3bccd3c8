/*
 * Works the app's content provider only through a ContentResolver, the way other code reaches it.
 * It covers inserts, replacing a row on a repeated key, updates, bulk inserts, deletes, change
 * notifications and the custom query a loader runs. The counts assume each test starts with empty
 * tables. The last test checks the loader's grouped result row by row.
 */
package to.lookup.lookupto.provider;

import static org.junit.Assert.assertEquals;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.ContentObserver;
import android.database.Cursor;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import to.lookup.lookupto.views.loader.RecentChatLoader;

@RunWith(RobolectricTestRunner.class)
public class LookupProviderTest {

    private final Context mContext = RuntimeEnvironment.getApplication();
    private final ContentResolver mResolver = mContext.getContentResolver();

    /**
     * Builds one chat row from its arguments; message_id is the key that a second insert replaces
     * on, and the message text is derived from it.
     */
    private void insertChat(String messageId, String userId, int unread, long timestamp) {
        ContentValues cv = new ContentValues();
        cv.put("message_id", messageId);
        cv.put("user_id", userId);
        cv.put("message", "text of " + messageId);
        cv.put("is_unread", unread);
        cv.put("timestamp", timestamp);
        mResolver.insert(Tables.Chat.CONTENT_URI, cv);
    }

    /**
     * Passes the selection and arguments straight to the provider; a null selection counts every
     * chat row.
     */
    private int count(String selection, String... args) {
        Cursor cursor = mResolver.query(Tables.Chat.CONTENT_URI, null, selection, args, null);
        int count = cursor.getCount();
        cursor.close();
        return count;
    }

    @Test
    public void rowsAreInsertedReplacedUpdatedAndDeletedThroughTheContentUris() {
        insertChat("m1", "shop1", 1, 10);
        // Same key m1 as the line above, with is_unread 0 and a later timestamp: the replacing row
        // wins, so after the three inserts only m2 is unread.
        insertChat("m1", "shop1", 0, 11);
        insertChat("m2", "shop2", 1, 12);
        assertEquals("a second insert of a key replaces its row", 1, count("message_id = ?", "m1"));
        assertEquals(1, count("is_unread = ?", "1"));

        ContentValues read = new ContentValues();
        read.put("is_unread", 0);
        // update returns the number of rows changed; only m2 belongs to shop2, so 1.
        assertEquals(1, mResolver.update(Tables.Chat.CONTENT_URI, read, "user_id = ?", new String[]{"shop2"}));
        assertEquals(0, count("is_unread = ?", "1"));

        ContentValues[] orders = new ContentValues[2];
        for (int i = 0; i < orders.length; i++) {
            orders[i] = new ContentValues();
            orders[i].put("id", "o" + i);
            orders[i].put("status", "PLACED");
        }
        // The no-notification URI still writes rows, and bulkInsert returns how many of the two
        // order rows it took.
        assertEquals(2, mResolver.bulkInsert(Tables.Orders.CONTENT_URI_NO_NOTIFICATION, orders));

        // A null selection deletes every chat row, here m1 and m2; the empty count afterwards
        // confirms nothing was left.
        assertEquals(2, mResolver.delete(Tables.Chat.CONTENT_URI, null, null));
        assertEquals(0, count(null));
    }

    @Test
    public void onlyTheNotifyingUriTellsObservers() {
        // A one-element array lets the anonymous observer change a count the test reads. With a
        // null handler, onChange is called on the notifying thread, so each assertion right after
        // an insert sees its effect.
        final int[] changes = {0};
        mResolver.registerContentObserver(Tables.Cart.CONTENT_URI, true, new ContentObserver(null) {
            @Override
            public void onChange(boolean selfChange) {
                changes[0]++;
            }
        });
        ContentValues cv = new ContentValues();
        cv.put("shop_id", "shop1");
        // The observer is registered on the notifying URI with descendants included; an insert
        // through the no-notification URI must leave the count at 0.
        mResolver.insert(Tables.Cart.CONTENT_URI_NO_NOTIFICATION, cv);
        assertEquals(0, changes[0]);
        mResolver.insert(Tables.Cart.CONTENT_URI, cv);
        assertEquals(1, changes[0]);
    }

    @Test
    public void aCustomQueryRunsItsWholeStatement() {
        // Four rows: shop1 has two unread messages, shop2 one read, and user 1000 one unread that
        // the loader's query leaves out.
        insertChat("m1", "shop1", 1, 10);
        insertChat("m2", "shop1", 1, 20);
        insertChat("m3", "shop2", 0, 30);
        insertChat("m4", "1000", 1, 40);

        // loadInBackground is called directly on the test thread, so the cursor is ready without a
        // loader manager.
        Cursor cursor = new RecentChatLoader(mContext).loadInBackground().cursor;
        assertEquals("one row a shop, the assistant left out", 2, cursor.getCount());
        cursor.moveToFirst();
        // The first group is shop2 with 0 unread; the second is shop1, whose unread rows m1 and m2
        // give an unread_count of 2.
        assertEquals("shop2", cursor.getString(cursor.getColumnIndex("user_id")));
        assertEquals(0, cursor.getInt(cursor.getColumnIndex("unread_count")));
        cursor.moveToNext();
        assertEquals(2, cursor.getInt(cursor.getColumnIndex("unread_count")));
        cursor.close();
    }
}
