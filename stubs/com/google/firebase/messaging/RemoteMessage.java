// Plain stand-in for Firebase's RemoteMessage: a push message over its sender and data map.
package com.google.firebase.messaging;

import java.util.HashMap;
import java.util.Map;

/**
 * One data message, as handed to {@link FirebaseMessagingService#onMessageReceived}.
 */
public class RemoteMessage {

    private final String mFrom;
    private final Map<String, String> mData;

    public RemoteMessage(String from, Map<String, String> data) {
        mFrom = from;
        mData = new HashMap<>(data);
    }

    public String getFrom() {
        return mFrom;
    }

    public Map<String, String> getData() {
        return mData;
    }
}
