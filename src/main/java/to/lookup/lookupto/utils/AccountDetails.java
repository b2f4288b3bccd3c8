/*
 * Keeps an in-memory copy of the first row of the account table and builds location values from
 * it. The constructor registers a content observer on the account URI and then loads the row.
 * Every later change reruns refresh on the application's work handler, so the public fields are
 * rewritten from that handler's thread. Latitude and longitude use -1 as the unset value. When the
 * latitude and longitude in the general preferences are set, every location getter prefers them
 * over the stored ones.
 */
package to.lookup.lookupto.utils;

import android.database.ContentObserver;
import android.database.Cursor;
import android.location.Location;

import com.google.android.gms.maps.model.LatLng;

import to.lookup.lookupto.LookupApplication;
import to.lookup.lookupto.provider.PreferenceGeneral;
import to.lookup.lookupto.provider.Tables;

public class AccountDetails {

    public String userId = null;
    public String token = null;
    public String email = null;
    public long mTimestamp = -1;
    private double mLatitude = -1;
    private double mLongitude = -1;
    public String mImageUrl = null;
    public String mPhoneNumber = null;
    public String mName = null;
    private CustomObserver mObserver;
    private final LookupApplication application;

    private static final String[] PROJECTION = new String[]{"_id",
            "token", "email", "timestamp",
            "latitude", "longitude", "image_url", "phone_number", "name"};

    public AccountDetails(LookupApplication application) {
        this.application = application;
        mObserver = new CustomObserver();
        // Passing true for notifyForDescendants means a change to any URI below the account URI
        // also triggers refresh.
        application.getContentResolver().registerContentObserver(Tables.Account.CONTENT_URI, true, mObserver);
        refresh();
    }

    public void refresh() {
        final Cursor c = application.getContentResolver().query(Tables.Account.CONTENT_URI, PROJECTION,
                null, null, null);
        if (c != null && c.moveToFirst()) {
            // Column 0 is _id in PROJECTION, so userId holds the row id, and isComplete depends
            // only on it being non-null.
            userId = c.getString(0);
            token = c.getString(1);
            email = c.getString(2);
            mTimestamp = c.getLong(3);
            // A row without a location keeps -1, the "not set" value.
            mLatitude = c.isNull(4) ? -1 : c.getDouble(4);
            mLongitude = c.isNull(5) ? -1 : c.getDouble(5);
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
        if (null != c) {
            c.close();
        }
    }

    public Location getLocation() {
        Location location = null;
        // Example: a stored (12.9, -1) with no preference position passes this test but neither
        // branch below, so null is returned.
        if (mLatitude != -1 || mLongitude != -1 || getTempLatLng() != null) {
            location = new Location("gps");
            final LatLng tempPosition = getTempLatLng();
            if (null != tempPosition) {
                location.setLatitude(tempPosition.latitude);
                location.setLongitude(tempPosition.longitude);
            } else if (mLatitude != -1 && mLongitude != -1) {
                location.setLatitude(mLatitude);
                location.setLongitude(mLongitude);
            } else {
                location = null;
            }
        }
        return location;
    }

    public double getLatitude() {
        final LatLng tempPosition = getTempLatLng();
        return tempPosition != null ? tempPosition.latitude : mLatitude;
    }

    public double getLongitude() {
        final LatLng tempPosition = getTempLatLng();
        return tempPosition != null ? tempPosition.longitude : mLongitude;
    }

    public boolean isComplete() {
        return userId != null;
    }

    private LatLng getTempLatLng() {
        final LatLng position = new LatLng(
                PreferenceGeneral.getInstance(application).getDouble("latitude", -1),
                PreferenceGeneral.getInstance(application).getDouble("longitude", -1));
        // Returns null only when both preference values are -1, so latitude 12.9 with longitude -1
        // still counts as a position.
        return position.latitude == -1 && position.longitude == -1 ? null : position;
    }

    private class CustomObserver extends ContentObserver {

        public CustomObserver() {
            // onChange is delivered on the application's work handler, so refresh runs there and
            // not on the thread that changed the data.
            super(application.getWorkHandler());
        }

        @Override
        public void onChange(boolean selfChange) {
            super.onChange(selfChange);
            refresh();
        }

    }
}
