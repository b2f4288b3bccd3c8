/*
 * Loads the nearby shops rows with type 1 through the custom nearby shops URI. It observes the
 * nearby shops URI and its descendants, and returns a null result when no location was given.
 */
package to.lookup.lookupto.views.loader;

import android.content.Context;
import android.database.ContentObserver;
import android.database.Cursor;
import android.location.Location;

import to.lookup.lookupto.provider.Tables;

public class PromotedShopsLoader extends AsyncLoader<PromotedShopsLoader.Result> {
    private Location mLocation;

    public PromotedShopsLoader(Context context, Location location) {
        super(context);
        this.mLocation = location;
    }

    @Override
    protected void registerContentObserver(ContentObserver observer) {
        mContext.getContentResolver().registerContentObserver(Tables.NearbyShops.CONTENT_URI, true,
                observer);
    }

    @Override
    protected void unRegisterContentObserver(ContentObserver observer) {
        mContext.getContentResolver().unregisterContentObserver(observer);
    }

    @Override
    public Result loadInBackground() {
        Result result = null;
        // The location serves only as a guard; callers must handle the null result when it is
        // missing.
        if (mLocation != null) {
            result = new Result();
            // A complete statement passed as the selection, with no arguments, through the URI
            // built by Tables.appendCustom.
            String mQuery = " select * from nearbyshops where type = 1";
            result.cursor = mContext.getContentResolver().query(
                    Tables.appendCustom(Tables.NearbyShops.CONTENT_URI
                            .buildUpon()).build(), null, mQuery, null, null);
        }

        return result;
    }

    public class Result extends BaseResult {
        public Cursor cursor;
    }

}
