/*
 * Loads one user's chat messages in timestamp order. The load flag chooses between the full
 * history and only messages whose session_status is "0". It observes the chat URI and its
 * descendants for changes.
 */
package to.lookup.lookupto.views.loader;

import android.content.Context;
import android.database.ContentObserver;
import android.database.Cursor;

import to.lookup.lookupto.provider.Tables;

public class ChatThreadLoader extends AsyncLoader<ChatThreadLoader.Result> {
    String mUserid;
    Boolean History = false;

    public ChatThreadLoader(Context context, String id,Boolean load) {
        super(context);
        this.mUserid = id;
        this.History = load;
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
        Result result = new Result();
        Cursor cursor;
        // A null flag counts as false, so it loads only the session_status "0" rows.
        if (History != null && History) {
            // "" + mUserid makes the id a string argument; a null id becomes the text "null".
            // Ascending order puts the oldest message first.
            cursor = mContext.getContentResolver().query(Tables.Chat.CONTENT_URI, null, "user_id= ?",
                    new String[]{"" + mUserid}, "timestamp ASC");
        }else {
            // Both conditions use placeholders, so for id "42" the arguments are {"42", "0"}.
            cursor = mContext.getContentResolver().query(Tables.Chat.CONTENT_URI, null,
                    "user_id = ?  AND session_status= ?",
                    new String[]{"" + mUserid, "0"}, "timestamp ASC");
        }
        result.cursor = cursor;
        return result;
    }

    public class Result extends BaseResult {
        public Cursor cursor;
    }

}
