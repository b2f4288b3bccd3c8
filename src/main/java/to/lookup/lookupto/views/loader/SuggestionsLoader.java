/*
 * Loads every row of the Suggestions table in the background, with no projection, selection or
 * sort, and returns the Cursor inside a Result. Observer registration covers the Suggestions URI
 * and its descendants.
 */
package to.lookup.lookupto.views.loader;

import android.content.Context;
import android.database.ContentObserver;
import android.database.Cursor;

import to.lookup.lookupto.provider.Tables;

/**
 * Loader for the list of suggestions
 */
public class SuggestionsLoader extends AsyncLoader<SuggestionsLoader.Result>{

    String mUserid;

    public SuggestionsLoader(Context context, String userid) {
        super(context);
        mUserid = userid;
    }

    @Override
    protected void registerContentObserver(ContentObserver observer) {
        mContext.getContentResolver().registerContentObserver(Tables.Suggestions.CONTENT_URI, true, observer);
    }

    @Override
    protected void unRegisterContentObserver(ContentObserver observer) {
        mContext.getContentResolver().unregisterContentObserver(observer);
    }

    /**
     * Being an inner, non-static class, each Result holds a reference to the loader that created
     * it.
     */
    public class Result extends BaseResult {
        public Cursor cursor;
    }

    @Override
    public Result loadInBackground() {
        Result result = new Result();
        // All nulls: every column, every row, provider-defined order; the receiver of the Result
        // must close the cursor.
        result.cursor = mContext.getContentResolver().query(Tables.Suggestions.CONTENT_URI,
                null, null,
                null,null);
        return result;
    }


}
