// Plain stand-in for the Truecaller sign-in SDK: why a sign-in failed.
package com.truecaller.android.sdk;

/**
 * A failed sign-in, by type.
 */
public class TrueError {

    /** The Truecaller app is not on this device. */
    public static final int ERROR_TYPE_TRUECALLER_NOT_INSTALLED = 1;

    /**
     * No getErrorType() reads this back here, unlike the SDK's TrueError.
     */
    private final int mErrorType;

    public TrueError(int errorType) {
        mErrorType = errorType;
    }
}
