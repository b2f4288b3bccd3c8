/*
 * Builds a raw SQL query over nearby shops with type 2, optionally narrowed to one category and to
 * names or search text matching the typed query. It passes the query through a custom URI built by
 * Tables.appendCustom. The location used is the one read from the application's account at load
 * time, and loading yields a null result when there is none.
 */
package to.lookup.lookupto.views.loader;

import android.content.Context;
import android.database.ContentObserver;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.location.Location;

import to.lookup.lookupto.LookupApplication;
import to.lookup.lookupto.provider.Tables;
import to.lookup.lookupto.utils.L;

public class NearbyLoader extends AsyncLoader<NearbyLoader.Result> {
    private Location mLocation;
    /**
     * mQuery is the typed search text, and mCatId, when not null, limits results to one category.
     */
    private String mQuery,mCatId;

    public NearbyLoader(Context context, Location location, String query,String catid) {
        super(context);
        this.mLocation = location;
        this.mQuery = query;
        this.mCatId = catid;
    }
    static final double DISTANCE_THRESHOLD = 0.99999876815;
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

        L.d("load in background QUERY " + mQuery);

        // The constructor's location is replaced on every load, so the null check below depends on
        // the account's location at that moment.
        mLocation = ((LookupApplication) mContext.getApplicationContext())
                .getAccount().getLocation();
        if (mLocation != null) {
            result = new Result();
            String query;
            // A null or empty search text takes the branch without the LIKE clauses.
            if(mQuery!=null&&!mQuery.isEmpty()){
                // escape single quotes in a copy before embedding the search text in the LIKE
                // clauses, so each reload starts again from the typed text
                String escaped = mQuery.replaceAll("'", "''");
                query = " select * from nearbyshops" +
                        " where "+ (mCatId!=null?"cat_id = " + DatabaseUtils.sqlEscapeString(mCatId) + " AND ":"") + "type"
                        + " = " + 2 + " AND " + "("
                        + "name" + " LIKE " + "\'%" + escaped
                        + "%\'" +" OR "
                        + "search_query" + " LIKE "  + "\'%" + escaped
                        + "%\'" + ")";

            }else{
                // With no search text and category 5, this gives " select * from nearbyshops where
                // cat_id = '5' AND type = 2"; with no category, just "where type = 2".
                query = " select * from nearbyshops" +
                        " where " + (mCatId!=null?"cat_id = " + DatabaseUtils.sqlEscapeString(mCatId) + " AND ":"") + "type"
                                + " = " + 2;
            }
            L.d("QUERY " + query);

            // The whole statement goes in the selection slot with no arguments, through the URI
            // returned by Tables.appendCustom.
            Cursor cursor = mContext.getContentResolver().query(
                    Tables.appendCustom(Tables.NearbyShops.CONTENT_URI
                            .buildUpon()).build(), null, query, null, null);
            result.cursor = cursor;
            // Returns the text as typed, so "Joe's" comes back as "Joe's".
            result.query = mQuery;
            L.d("LOADER CALLED  " + cursor.getCount());
        }

        // Null when the account has no location; callers must handle a null result.
        return result;
    }

    public class Result extends BaseResult {
        public Cursor cursor;
        public String query;
    }

}
