package com.norsalix.game.colorfy.Notification;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Build;

/**
 * Notification settings read by AlarmReceiver, and the channel its notifications are posted to.
 */
public class NotificationHelper {

    public static String channelId = "default";
    public static boolean skipNotifications = false;

    /**
     * Creates the channel channelId (API 26+) if it does not exist yet; call before posting.
     */
    public static void createChannel(Context context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            if (manager != null && manager.getNotificationChannel(channelId) == null) {
                CharSequence name = context.getApplicationInfo().loadLabel(context.getPackageManager());
                manager.createNotificationChannel(new NotificationChannel(channelId, name, NotificationManager.IMPORTANCE_DEFAULT));
            }
        }
    }
}
