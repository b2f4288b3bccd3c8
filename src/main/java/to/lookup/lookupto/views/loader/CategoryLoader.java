/*
 * Loads every row of the recommended categories table as a cursor. It observes that URI and its
 * descendants so the loader can react to changes; the query has no selection or sort order, so
 * rows come back in the provider's default order.
 */
package to.lookup.lookupto.views.loader;

import android.content.Context;
import android.database.ContentObserver;
import android.database.Cursor;

import to.lookup.lookupto.provider.Tables;

public class CategoryLoader extends AsyncLoader<CategoryLoader.Result> {
    String mUserid;
    public CategoryLoader(Context context, String id) {
        super(context);
        this.mUserid = id;
    }

    @Override
    protected void registerContentObserver(ContentObserver observer) {
        // Passing true also reports changes to URIs below this one.
        mContext.getContentResolver().registerContentObserver(Tables.RecommendedCategories.CONTENT_URI, true,
                observer);
    }

    @Override
    protected void unRegisterContentObserver(ContentObserver observer) {
        mContext.getContentResolver().unregisterContentObserver(observer);
    }

    @Override
    public Result loadInBackground() {
        Result result = new Result();
        // No selection, arguments or sort order are passed, so every row is returned.
        result.cursor = mContext.getContentResolver().query(Tables.RecommendedCategories.CONTENT_URI, null, null,
                null, null);
        return result;
    }

    public class Result extends BaseResult {
        public Cursor cursor;
    }

}
