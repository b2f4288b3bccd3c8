/*
 * Builds a notification for a foreground service, using the app name as both title and text; the
 * constructor also stores the system notification manager in a protected field.
 */
package to.lookup.lookupto.utils;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.NotificationCompat;

import to.lookup.lookupto.R;

public class AppNotification {

    Context mContext;
    protected NotificationManager mNotificationManager;

    public AppNotification(Context context) {
        this.mContext = context;
        mNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    public Notification getServiceNotification(final Context context) {
        final Intent notificationIntent = new Intent();
        // The intent names no target, and request code 0 with FLAG_CANCEL_CURRENT cancels and
        // replaces any matching earlier pending intent on each call.
        PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, notificationIntent, PendingIntent.FLAG_CANCEL_CURRENT);
        NotificationCompat.Builder mBuilder =
                new NotificationCompat.Builder(context);

        Notification notification = mBuilder.setContentTitle(context.getString(R.string.app_name))
                .setContentText(context.getString(R.string.app_name))
                .setSmallIcon(R.drawable.ic_lookup_notification)
                .setDefaults(Notification.DEFAULT_LIGHTS)
                .setContentIntent(pendingIntent)
                .build();

        // The foreground-service bit is ORed in after build, so the flags set by the builder are
        // kept.
        notification.flags |= Notification.FLAG_FOREGROUND_SERVICE;
        return notification;
    }
}
