// Plain stand-in for Firebase's FirebaseMessagingService: a platform Service; a push is delivered by handing a RemoteMessage to onMessageReceived.
package com.google.firebase.messaging;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * A platform service that receives push messages. Nothing arrives from a server on this host; a
 * caller delivers a message by calling {@link #onMessageReceived}.
 */
public class FirebaseMessagingService extends Service {

    public void onMessageReceived(RemoteMessage remoteMessage) {
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
