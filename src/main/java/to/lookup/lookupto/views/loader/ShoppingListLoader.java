/*
 * Loads, off the main thread, the Cart rows whose shop_id matches the shop given at construction
 * and whose status is "0", and returns them as a Cursor inside a Result. The two observer methods
 * register and unregister a ContentObserver on the Cart URI for the AsyncLoader base class to use.
 */
package to.lookup.lookupto.views.loader;

import android.content.Context;
import android.database.ContentObserver;
import android.database.Cursor;

import to.lookup.lookupto.provider.Tables;

/**
 * Loader for the list of shopping list
 */
public class ShoppingListLoader extends AsyncLoader<ShoppingListLoader.Result>{

    /**
     * Set once at construction and bound as the first selection argument, so this loader only ever
     * queries one shop.
     */
    String mShopId;

    public ShoppingListLoader(Context context, String shopId) {
        super(context);
        mShopId = shopId;
    }

    @Override
    protected void registerContentObserver(ContentObserver observer) {
        // Passing true also reports changes to URIs below the Cart URI, not only to the URI
        // itself.
        mContext.getContentResolver().registerContentObserver(Tables.Cart.CONTENT_URI, true, observer);
    }

    @Override
    protected void unRegisterContentObserver(ContentObserver observer) {
        mContext.getContentResolver().unregisterContentObserver(observer);
    }

    public class Result extends BaseResult {
        public Cursor cursor;
    }

    @Override
    public Result loadInBackground() {
        Result result = new Result();
        // A null projection returns every column and a null sort order leaves row order to the
        // provider; the cursor is not closed here, so whoever receives the Result owns it.
        result.cursor = mContext.getContentResolver().query(Tables.Cart.CONTENT_URI,
                null, "shop_id = ? AND status = ? ",
                new String[] {mShopId, "0"}, null);
        return result;
    }


}
