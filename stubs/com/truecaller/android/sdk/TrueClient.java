// Plain stand-in for the Truecaller sign-in SDK: no Truecaller app on this device, so every sign-in reports failure and the app's own phone verification runs.
package com.truecaller.android.sdk;

import android.content.Context;
import android.content.Intent;

/**
 * The sign-in client. It never starts the Truecaller app, so it consumes no activity result.
 */
public class TrueClient {

    private final ITrueCallback mCallback;

    public TrueClient(Context context, ITrueCallback callback) {
        mCallback = callback;
    }

    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        return false;
    }

    /**
     * Asked for a profile: reports that Truecaller is not installed.
     */
    void getTruecallerUserProfile() {
        // Fails at once; the SDK opens the Truecaller app and answers after onActivityResult.
        mCallback.onFailureProfileShared(new TrueError(TrueError.ERROR_TYPE_TRUECALLER_NOT_INSTALLED));
    }
}
