/*
 * Runs as a foreground service with a notification from AppNotification, and briefly takes a
 * partial wake lock on a separate thread.
 */
package to.lookup.lookupto.services;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.os.PowerManager;
import android.support.annotation.Nullable;

import to.lookup.lookupto.utils.AppNotification;

public class XMPPService extends Service {

    @Override
    public void onCreate() {
        super.onCreate();
        AppNotification notification = new AppNotification(getApplicationContext());
        // The notification id passed to startForeground must not be zero.
        startForeground(2,notification.getServiceNotification(this));

        new Thread(new Runnable() {
            @Override
            public void run() {
                PowerManager manager = (PowerManager) getSystemService(Context.POWER_SERVICE);
                // A PARTIAL_WAKE_LOCK keeps the CPU running while it is held; the tag "knock"
                // names the lock in system diagnostics.
                PowerManager.WakeLock wakeLock = manager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "knock");
                wakeLock.acquire();
                try {
                    wakeLock.release();
                } catch (Exception e) {
                }

            }
        }).start();
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        // Returning null means clients cannot bind to this service; it can only be started.
        return null;
    }
}
