/*
 * Turns an alarm broadcast into a status-bar notification. onReceive logs the intent and returns
 * early when NotificationHelper.skipNotifications is set or no class-name extra is present.
 * Otherwise it resolves that name to a class by reflection and passes title, message and id to
 * showNotification. showNotification builds a tap action that starts the resolved class in a fresh
 * task, makes sure the channel exists, and posts the notification under the given id, so a later
 * alarm with the same id replaces the earlier notification.
 */
package com.norsalix.game.colorfy.Notification;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.NotificationManagerCompat;

import com.ihs.commons.log.ReportLogger;

public class AlarmReceiver extends BroadcastReceiver {

    /**
     * Extra keys read from the alarm intent; whoever schedules the alarm must put its values under
     * these same keys for onReceive to find them.
     */
    public static String EXTRA_MESSAGE = "message";
    public static String EXTRA_TITLE = "title";
    public static String EXTRA_CLASS_NAME = "calss";
    public static String EXTRA_ID = "id";
    public static int lastAlarmId;

    @Override
    public void onReceive(final Context context, final Intent intent) {
        System.out.println("AlarmReceiver receive");
        ReportLogger.log(AlarmReceiver.class.getSimpleName() + " onReceive:" + intent + " message:" + intent.getStringExtra(EXTRA_MESSAGE) + " id:" + intent.getIntExtra(EXTRA_ID, 0));
        if (NotificationHelper.skipNotifications) return;

        Bundle bundle = intent.getExtras();
        String message = bundle.getString(EXTRA_MESSAGE);
        String title = bundle.getString(EXTRA_TITLE);
        // Bundle.getInt returns 0 when the id extra is absent, so all alarms without an id share
        // one notification slot.
        int id = bundle.getInt(EXTRA_ID);
        String className = bundle.getString(AlarmReceiver.EXTRA_CLASS_NAME);
        if(className == null) return;
        Class<?> cls = null;
        try {
            cls = Class.forName(className);
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }

        showNotification(context,cls,title,message,id);
    }

    public void showNotification(Context context, Class<?> cls, String title, String message, int id) {
        Intent notificationIntent = new Intent(context, cls);
        notificationIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        PendingIntent contentIntent = PendingIntent.getActivity(context, 0, notificationIntent, 0);

        // Finds the drawable named "icon" by name at run time; getIdentifier returns 0 when no
        // such resource exists.
        int icon = context.getResources().getIdentifier("icon", "drawable",
                context.getPackageName());

        NotificationCompat.Builder builder =
                new NotificationCompat.Builder(context, NotificationHelper.channelId)
                        .setSmallIcon(icon)
                        .setContentTitle(title)
                        .setContentText(message)
                        .setPriority(NotificationCompat.PRIORITY_DEFAULT)
                        .setContentIntent(contentIntent)
                        .setAutoCancel(true)
                        .setVisibility(NotificationCompat.VISIBILITY_PUBLIC);

        // Done before notify because on Android 8.0 and later a notification posted to a channel
        // that does not exist is not shown.
        NotificationHelper.createChannel(context);
        NotificationManagerCompat notificationManager =
                NotificationManagerCompat.from(context);


        Notification notification = builder.build();
        // Set on the built notification so that reposting under the same id does not sound or
        // vibrate again.
        notification.flags |= Notification.FLAG_ONLY_ALERT_ONCE;
        notificationManager.notify(id, notification);

    }


}
