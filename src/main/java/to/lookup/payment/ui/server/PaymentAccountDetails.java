/*
 * Keeps an in-memory copy of the first account row from a content provider and re-queries whenever
 * the provider reports a change at or below the account URI. Change callbacks are delivered on a
 * single process-wide worker HandlerThread, so those refreshes run off the main thread. The
 * refresh in the constructor runs on the caller's thread. Callers read the public fields directly;
 * they are overwritten in place and cleared when no row exists.
 */
package to.lookup.payment.ui.server;

import android.app.Application;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;
import android.os.HandlerThread;

public class PaymentAccountDetails {
    public String userId = null;
    public String token = null;
    public String email = null;
    /**
     * Set to -1 until a row is read, and reset to -1 whenever a query finds no row.
     */
    private double mLatitude = -1;
    private double mLongitude = -1;
    public String mImageUrl = null;
    public String mPhoneNumber = null;
    public String mName = null;

    /**
     * Set from the row's timestamp column. When a later query finds no row it keeps its previous
     * value, or -1 if none was ever read.
     */
    public long mTimestamp = -1;

    private final Application application;
    /**
     * Started once in the static block below and shared by every instance, so all observers post
     * to the same looper.
     */
    private static final HandlerThread sWorkerThread = new HandlerThread("lookup-worker");
    private static final Handler sWorkerHandler;
    static {
        sWorkerThread.start();
        sWorkerHandler = new Handler(sWorkerThread.getLooper());
    }

    /**
     * refresh reads the columns by index 0 to 8, so this order must match those getters.
     */
    private static final String[] PROJECTION = {
            Account.ID,
            Account.TOKEN,
            Account.EMAIL,
            Account.TIMESTAMP,
            Account.LATITUDE,
            Account.LONGITUDE,
            Account.IMAGE_URL,
            Account.PHONE_NUMBER,
            Account.NAME,
    };

    private CustomObserver mObserver;
    private class CustomObserver extends ContentObserver {
        public CustomObserver() {
            // Passing the worker handler makes onChange run on the worker thread.
            super(sWorkerHandler);
        }

        @Override
        public void onChange(boolean selfChange) {
            super.onChange(selfChange);

            refresh();
        }
    }

    public PaymentAccountDetails(Application application) {
        this.application = application;

        mObserver = new CustomObserver();
        // notifyForDescendants is true, so changes to URIs under CONTENT_URI also trigger a
        // refresh. Registering before the first query means a change made after registration still
        // causes another refresh.
        application.getContentResolver().registerContentObserver(Account.CONTENT_URI, true, mObserver);

        refresh();
    }

    public void refresh() {
        Cursor c = application.getContentResolver().query(Account.CONTENT_URI, PROJECTION, null, null, null);
        // Only the first row is read. A null cursor and an empty result both go to the clearing
        // branch.
        if (c != null && c.moveToFirst()) {
            userId = c.getString(0);
            token = c.getString(1);
            email = c.getString(2);
            mTimestamp = c.getLong(3);
            mLatitude = c.getDouble(4);
            mLongitude = c.getDouble(5);
            mImageUrl = c.getString(6);
            mPhoneNumber = c.getString(7);
            mName = c.getString(8);
        } else {
            userId = null;
            token = null;
            email = null;

            mLatitude = -1;
            mLongitude = -1;

            mImageUrl = null;
            mPhoneNumber = null;
            mName = null;
        }
        // The cursor is closed on both paths, but only after the fields have been read from it.
        if (c != null) c.close();
    }

    public boolean isComplete() {
        // The result depends only on the user id, not on the token or email.
        return userId != null;
    }

    /**
     * Column names and URIs for the account table. PROJECTION and refresh depend on these names.
     */
    public static final class Account {
        public static final String TABLENAME = "account";
        public static final Uri CONTENT_URI = Uri.parse("content://to.lookup.lookupto.provider/account?notify=true");
        public static final Uri CONTENT_URI_NO_NOTIFICATION = Uri.parse("content://to.lookup.lookupto.provider/account?notify=false");

        public static final String ID = "_id";
        public static final String EMAIL = "email";
        public static final String COUNTRY_CODE = "country_code";
        public static final String PHONE_NUMBER = "phone_number";
        public static final String NAME = "name";
        public static final String TOKEN = "token";
        public static final String ADDRESS = "address";
        public static final String TIMESTAMP = "timestamp";
        public static final String LATITUDE = "latitude";
        public static final String LONGITUDE = "longitude";
        public static final String IMAGE_URL = "image_url";
    }
}
