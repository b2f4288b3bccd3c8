/*
 * Queries all columns of every offer row, sorted by START_TIME ascending, and returns the cursor
 * inside a Result. The AsyncLoader base caches that result and reloads it on changes.
 */
package to.lookup.lookupto.views.loader;

import android.content.Context;
import android.database.ContentObserver;
import android.database.Cursor;

import to.lookup.lookupto.provider.Tables;

/**
 * Every stored offer, oldest first (NotificationAdapter shows them newest first). Reloads when the
 * offer table changes.
 */
public class OffersLoader extends AsyncLoader<OffersLoader.Result> {

    public OffersLoader(Context context) {
        super(context);
    }

    @Override
    protected void registerContentObserver(ContentObserver observer) {
        // notifyForDescendants is true, so a change to any URI under the offer URI also triggers a
        // reload.
        mContext.getContentResolver().registerContentObserver(Tables.Offer.CONTENT_URI, true,
                observer);
    }

    @Override
    protected void unRegisterContentObserver(ContentObserver observer) {
        mContext.getContentResolver().unregisterContentObserver(observer);
    }

    @Override
    public Result loadInBackground() {
        Result result = new Result();
        // The cursor is whatever the resolver returns, which may be null.
        result.cursor = mContext.getContentResolver().query(Tables.Offer.CONTENT_URI, null, null,
                null, Tables.Offer.START_TIME + " ASC");
        return result;
    }

    public class Result extends BaseResult {
        public Cursor cursor;
    }
}
