// Plain stand-in for Firebase instance id (no Firebase on this host): hands out one token until the instance id is deleted.
package com.google.firebase.iid;

import java.io.IOException;
import java.util.UUID;

/**
 * Gives this app instance a messaging token. No server is asked; the token is made when first
 * needed and kept until {@link #deleteInstanceId} drops it, after which a new one is made.
 */
public class FirebaseInstanceId {

    private static final FirebaseInstanceId sInstance = new FirebaseInstanceId();

    private String mToken;

    public static FirebaseInstanceId getInstance() {
        return sInstance;
    }

    public synchronized String getToken() {
        // Never null here; the library's getToken may return null before registration completes.
        if (mToken == null) {
            mToken = UUID.randomUUID().toString();
        }
        return mToken;
    }

    public synchronized void deleteInstanceId() throws IOException {
        mToken = null;
    }
}
