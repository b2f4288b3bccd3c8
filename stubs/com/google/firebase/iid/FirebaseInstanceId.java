// Plain stand-in for Firebase instance id (no Firebase on this host): hands out one token per process.
package com.google.firebase.iid;

import java.util.UUID;

/**
 * Gives this app instance a messaging token. No server is asked; the token is made once and kept
 * for the life of the process.
 */
public class FirebaseInstanceId {

    private static final FirebaseInstanceId sInstance = new FirebaseInstanceId();

    private final String mToken = UUID.randomUUID().toString();

    public static FirebaseInstanceId getInstance() {
        return sInstance;
    }

    public String getToken() {
        return mToken;
    }
}
