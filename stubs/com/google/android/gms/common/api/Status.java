// Plain stand-in for Google Play services' Status: the status code of a failed request.
package com.google.android.gms.common.api;

/**
 * The outcome of a request, as a status code.
 */
public class Status {

    /**
     * No getStatusCode or isSuccess here, unlike the library.
     */
    private final int mStatusCode;

    public Status(int statusCode) {
        mStatusCode = statusCode;
    }

    @Override
    public String toString() {
        return "Status{statusCode=" + mStatusCode + "}";
    }
}
