// Plain stand-in for Google Play services' ConnectionResult: its status codes.
package com.google.android.gms.common;

/**
 * Status codes of Google Play services.
 */
public class ConnectionResult {

    public static final int SUCCESS = 0;
}
