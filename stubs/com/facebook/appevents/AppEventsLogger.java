// Plain stand-in for Facebook's AppEventsLogger (analytics): counts app activations, sends nothing.
package com.facebook.appevents;

import android.content.Context;

/**
 * Records that the app was activated; nothing leaves the device.
 */
public class AppEventsLogger {

    private static int sActivations;

    public static synchronized void activateApp(Context context) {
        sActivations++;
    }
}
