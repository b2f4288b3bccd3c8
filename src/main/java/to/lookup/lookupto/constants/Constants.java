/*
 * Holds values shared across the app; LOADMORE_COUNT and RUNNING_CHAT_ID are plain mutable
 * statics, so every screen reads and changes the same copy.
 */
package to.lookup.lookupto.constants;

import android.os.Environment;

/**
 * App-wide values: the local database and provider names, the shared paging counter and the id of
 * the chat that is open on screen.
 */
public class Constants {
    /**
     * Raising it makes LookupProvider's helper run onUpgrade on an existing database.
     */
    public static final int DATABASE_VERSION = 2;
    public static final String DATABASE_NAME = "lookup.db";
    public static final String AUTHORITY = "to.lookup.lookupto.provider";
    /**
     * LookupProvider reacts only to the exact text false for notify and true for customquery.
     */
    public static final String PARAMETER_NOTIFY = "notify";
    public static final String PARAMETER_CUSTOMQUERY = "customquery";

    /**
     * The next page the shop lists ask for; screens reset it to 0 and advance it after each page.
     */
    public static int LOADMORE_COUNT = 0;

    /**
     * Shop id of the chat thread on screen, or null when none is open. Incoming messages for it
     * are stored as read.
     */
    public static String RUNNING_CHAT_ID = null;

    /**
     * SEND_PATH is computed once, when ImagePath is first used.
     */
    public static class ImagePath {
        /**
         * Where images taken or picked for sending are kept.
         */
        public static final String SEND_PATH = Environment.getExternalStorageDirectory()
                + "/Lookup/Images/Sent";
    }

    /**
     * delivery_status values of a chat row: 1 while the message waits for the server (a clock is
     * shown), 2 and 3 once the server has it (a tick is shown).
     */
    public interface DELIVERY_STATUS_TYPES {
    }
}
