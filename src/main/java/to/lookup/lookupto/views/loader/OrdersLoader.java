/*
 * Loads all orders as a cursor, newest first by timestamp. It observes the orders URI and its
 * descendants so the loader can react to changes.
 */
package to.lookup.lookupto.views.loader;

import android.content.Context;
import android.database.ContentObserver;
import android.database.Cursor;

import to.lookup.lookupto.provider.Tables;

public class OrdersLoader extends AsyncLoader<OrdersLoader.Result> {
    String mUserid;
    public OrdersLoader(Context context, String id) {
        super(context);
        this.mUserid = id;
    }

    @Override
    protected void registerContentObserver(ContentObserver observer) {
        mContext.getContentResolver().registerContentObserver(Tables.Orders.CONTENT_URI, true,
                observer);
    }

    @Override
    protected void unRegisterContentObserver(ContentObserver observer) {
        mContext.getContentResolver().unregisterContentObserver(observer);
    }

    @Override
    public Result loadInBackground() {
        Result result = new Result();
        // The descending timestamp sort puts the most recent order at the top; no rows are
        // filtered.
        result.cursor = mContext.getContentResolver().query(Tables.Orders.CONTENT_URI, null, null,
                null, "timestamp DESC");
        return result;
    }

    public class Result extends BaseResult {
        public Cursor cursor;
    }

}
