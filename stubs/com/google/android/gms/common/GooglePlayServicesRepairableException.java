// Plain stand-in for Google Play services: thrown when services need an update (never, with the stand-ins in stubs/).
package com.google.android.gms.common;

/**
 * Google Play services are not available but the user can repair them.
 */
public class GooglePlayServicesRepairableException extends Exception {

    private final int mConnectionStatusCode;

    /**
     * Unlike the library's, this holds no message or repair intent.
     */
    public GooglePlayServicesRepairableException(int connectionStatusCode) {
        mConnectionStatusCode = connectionStatusCode;
    }

    public int getConnectionStatusCode() {
        return mConnectionStatusCode;
    }
}
