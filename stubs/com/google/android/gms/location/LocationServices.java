// Plain stand-in for Google Play services' LocationServices: hands out the platform-backed fused location client.
package com.google.android.gms.location;

import android.app.Activity;

/**
 * Entry point to the location APIs.
 */
public class LocationServices {

    public static FusedLocationProviderClient getFusedLocationProviderClient(Activity activity) {
        return new FusedLocationProviderClient(activity);
    }
}
