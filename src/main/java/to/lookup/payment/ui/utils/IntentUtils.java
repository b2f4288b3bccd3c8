/*
 * A lazily made singleton. Its startActivity adds FLAG_ACTIVITY_NEW_TASK when the context is not
 * an activity, which Android requires for starts outside an activity. getInstance and clear lock
 * the same class monitor.
 */
package to.lookup.payment.ui.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

/**
 * Starts screens from any context: one that is not an activity, such as the application on a
 * worker thread, starts them in a new task.
 */
public class IntentUtils {

    private static IntentUtils sInstance;

    public static synchronized IntentUtils getInstance() {
        if (sInstance == null) {
            sInstance = new IntentUtils();
        }
        return sInstance;
    }

    public void startActivity(Context context, Intent intent) {
        if (!(context instanceof Activity)) {
            // The flag is added to the caller's own intent, so it stays set if that intent is
            // reused.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    /**
     * Drops the shared instance; the next getInstance makes a new one.
     */
    public void clear() {
        synchronized (IntentUtils.class) {
            sInstance = null;
        }
    }
}
