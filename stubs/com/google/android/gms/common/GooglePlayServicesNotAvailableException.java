// Plain stand-in for Google Play services: thrown when services are missing (never, with the stand-ins in stubs/).
package com.google.android.gms.common;

/**
 * Google Play services are not available and cannot be repaired.
 */
public class GooglePlayServicesNotAvailableException extends Exception {

    public final int errorCode;

    public GooglePlayServicesNotAvailableException(int errorCode) {
        this.errorCode = errorCode;
    }
}
