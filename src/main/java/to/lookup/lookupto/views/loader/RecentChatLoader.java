package to.lookup.lookupto.views.loader;

import android.content.Context;
import android.database.ContentObserver;
import android.database.Cursor;

import to.lookup.lookupto.provider.Tables;

/**
 * One row per user from chat, excluding user_id '1000', each with an unread_count.
 */
public class RecentChatLoader extends AsyncLoader<RecentChatLoader.Result> {
    String mUserid;
    public RecentChatLoader(Context context) {
        super(context);
    }

    @Override
    protected void registerContentObserver(ContentObserver observer) {
        mContext.getContentResolver().registerContentObserver(Tables.Chat.CONTENT_URI, true,
                observer);
    }

    @Override
    protected void unRegisterContentObserver(ContentObserver observer) {
        mContext.getContentResolver().unregisterContentObserver(observer);
    }

    @Override
    public Result loadInBackground() {
        // The alias user lets the correlated count refer to the outer row's user_id rather than
        // the inner chat row. With MAX(timestamp) each group's columns come from its newest row,
        // and the grouped rows are ordered by timestamp, newest first.
        Result result = new Result();
        // latest message per user, with the number of unread messages for that user
        String mQuery = "SELECT *,(SELECT count(*) FROM chat WHERE user_id=user AND is_unread" +
                " = 1) AS unread_count FROM (SELECT" +
                " *,user_id as " +
                "user,MAX(timestamp) FROM chat WHERE user_id != '1000' GROUP BY user_id" +
                " ORDER BY timestamp DESC)";
        result.cursor = mContext.getContentResolver().query(
                Tables.appendCustom(Tables.Chat.CONTENT_URI
                        .buildUpon()).build(), null, mQuery, null, null);
        return result;
    }

    public class Result extends BaseResult {
        public Cursor cursor;
    }

}
