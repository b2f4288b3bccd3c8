/*
 * Every call logs under the one shared tag. The two-argument forms prefix the message with the
 * caller's place and " : ".
 */
package to.lookup.lookupto.utils;

import android.util.Log;

/**
 * Short log calls under one tag; a first argument names the place the line comes from.
 */
public class L {

    private static final String TAG = "Lookup";

    public static void d(String message) {
        // String.valueOf lets a null message log as the text "null".
        Log.d(TAG, String.valueOf(message));
    }

    public static void d(String where, String message) {
        Log.d(TAG, where + " : " + message);
    }

    public static void e(String where, String message) {
        Log.e(TAG, where + " : " + message);
    }

    public static void i(String where, String message) {
        Log.i(TAG, where + " : " + message);
    }
}
