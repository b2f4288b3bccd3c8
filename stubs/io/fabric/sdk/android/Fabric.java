// Plain stand-in for Fabric (analytics/crash kit host): remembers the kits it was started with, sends nothing.
package io.fabric.sdk.android;

import android.content.Context;

import java.util.Arrays;
import java.util.List;

/**
 * Starts kits for the app; here it only keeps them.
 */
public class Fabric {

    private static List<Object> sKits;

    /**
     * Starts no kit and returns void, unlike Fabric.with, which initialises the kits.
     */
    public static synchronized void with(Context context, Object... kits) {
        sKits = Arrays.asList(kits);
    }
}
