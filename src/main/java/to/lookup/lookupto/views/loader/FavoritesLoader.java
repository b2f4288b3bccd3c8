/*
 * Loads every liked shop as a cursor and logs how many rows came back. It observes the liked shops
 * URI and its descendants for changes.
 */
package to.lookup.lookupto.views.loader;

import android.content.Context;
import android.database.ContentObserver;
import android.database.Cursor;

import to.lookup.lookupto.provider.Tables;
import to.lookup.lookupto.utils.L;

public class FavoritesLoader extends AsyncLoader<FavoritesLoader.Result> {
    String mUserid;
    public FavoritesLoader(Context context, String id) {
        super(context);
        this.mUserid = id;
    }

    @Override
    protected void registerContentObserver(ContentObserver observer) {
        mContext.getContentResolver().registerContentObserver(Tables.LikedShops.CONTENT_URI, true,
                observer);
    }

    @Override
    protected void unRegisterContentObserver(ContentObserver observer) {
        mContext.getContentResolver().unregisterContentObserver(observer);
    }

    @Override
    public Result loadInBackground() {
        Result result = new Result();
        // No selection or sort order, so all liked shops come back in the provider's default
        // order.
        Cursor cursor = mContext.getContentResolver().query(Tables.LikedShops.CONTENT_URI, null, null,
                null, null);
        result.cursor = cursor;
        // getCount is called on the cursor right away, so the query must return a cursor here.
        L.e("Count ",cursor.getCount()+"");
        return result;
    }

    public class Result extends BaseResult {
        public Cursor cursor;
    }

}
