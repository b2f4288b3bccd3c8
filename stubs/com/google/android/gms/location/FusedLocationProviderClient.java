// Plain stand-in for Google Play services' fused location: reads the last known location from the platform LocationManager.
package com.google.android.gms.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

import com.google.android.gms.tasks.Task;

/**
 * Gives the newest last known location of any platform provider, or null when none has one.
 * Like the platform, it throws SecurityException without a location permission.
 */
public class FusedLocationProviderClient {

    private final LocationManager mLocationManager;

    FusedLocationProviderClient(Context context) {
        mLocationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
    }

    public Task<Location> getLastLocation() {
        Location best = null;
        for (String provider : mLocationManager.getProviders(false)) {
            Location location = mLocationManager.getLastKnownLocation(provider);
            // Newest by time alone, disabled providers included; the library returns its own fused
            // fix.
            if (location != null && (best == null || location.getTime() > best.getTime())) {
                best = location;
            }
        }
        return new Task<>(best);
    }
}
