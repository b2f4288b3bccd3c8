// Plain stand-in for Google Play services' GoogleApiClient: only held as a field type, never built.
package com.google.android.gms.common.api;

/**
 * A connection to Google Play services.
 */
public abstract class GoogleApiClient {
}
