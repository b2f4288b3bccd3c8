// Small working replacement for Google Play services' LatLng: an immutable latitude/longitude pair.
package com.google.android.gms.maps.model;

/**
 * A position in degrees, kept as given.
 */
public final class LatLng {

    public final double latitude;
    public final double longitude;

    /**
     * Unlike the library, no clamping, wrapping, equals or hashCode.
     */
    public LatLng(double latitude, double longitude) {
        this.latitude = latitude;
        this.longitude = longitude;
    }

    @Override
    public String toString() {
        return "lat/lng: (" + latitude + "," + longitude + ")";
    }
}
