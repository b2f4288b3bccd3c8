/*
 * Loads the nearby shops rows with type 3 through the custom nearby shops URI. It watches the same
 * nearby shops URI as the other shop loaders, so a change there affects each of them.
 */
package to.lookup.lookupto.views.loader;

import android.content.Context;
import android.database.ContentObserver;
import android.database.Cursor;
import android.location.Location;

import to.lookup.lookupto.provider.Tables;

public class PopularLoader extends AsyncLoader<PopularLoader.Result> {
    private Location mLocation;

    public PopularLoader(Context context, Location location) {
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
        // The location is only checked for null and is not used in the query; when it is null, the
        // result is null.
        if (mLocation != null) {
            result = new Result();
            // A complete SQL statement passed in the selection slot, with no arguments.
            String query = " select * from nearbyshops where  type = 3";
            result.cursor = mContext.getContentResolver().query(
                    Tables.appendCustom(Tables.NearbyShops.CONTENT_URI
                            .buildUpon()).build(), null, query, null, null);
        }

        return result;
    }

    public class Result extends BaseResult {
        public Cursor cursor;
    }

}
