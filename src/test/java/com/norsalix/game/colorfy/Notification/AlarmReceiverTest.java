/*
 * Sends alarm broadcasts to AlarmReceiver carrying a title, a message, an id and an optional class
 * name, lets the main looper deliver them, then reads back what the shadow NotificationManager
 * holds. The first alarm checks the posted notification's channel, texts, auto-cancel flag and the
 * activity intent behind its tap. Two more alarms, one with no class name and one sent while
 * NotificationHelper.skipNotifications is set, must leave the count at that one notification.
 */
package com.norsalix.game.colorfy.Notification;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.norsalix.game.colorfy.activities.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNotificationManager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The alarm notification: a broadcast to the manifest's AlarmReceiver posts a notification that opens the named class. */
@RunWith(RobolectricTestRunner.class)
public class AlarmReceiverTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private final NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
    /**
     * The shadow wraps the same manager the test asks about channels, so posted notifications can
     * be read by id and counted.
     */
    private final ShadowNotificationManager notifications = shadowOf(manager);

    /**
     * Builds an explicit intent to AlarmReceiver; a null className leaves the class-name extra out
     * entirely, which is the case the second alarm covers.
     */
    private void sendAlarm(int id, String className) {
        Intent alarm = new Intent(app, AlarmReceiver.class)
                .putExtra(AlarmReceiver.EXTRA_TITLE, "Time to paint")
                .putExtra(AlarmReceiver.EXTRA_MESSAGE, "New pictures are waiting")
                .putExtra(AlarmReceiver.EXTRA_ID, id);
        if (className != null) {
            alarm.putExtra(AlarmReceiver.EXTRA_CLASS_NAME, className);
        }
        app.sendBroadcast(alarm);
        // Broadcasts go through the main looper, so idling runs the receiver before the caller
        // looks at the notifications.
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void alarmPostsNotificationThatOpensTheClass() {
        sendAlarm(7, MainActivity.class.getName());
        // Looked up by the id sent as EXTRA_ID.
        Notification n = notifications.getNotification(7);
        assertNotNull("the manifest's receiver posts the notification", n);
        assertEquals(NotificationHelper.channelId, n.getChannelId());
        assertNotNull("its channel exists", manager.getNotificationChannel(NotificationHelper.channelId));
        assertEquals("Time to paint", shadowOf(n).getContentTitle().toString());
        assertEquals("New pictures are waiting", shadowOf(n).getContentText().toString());
        assertTrue("a tap dismisses it", (n.flags & Notification.FLAG_AUTO_CANCEL) != 0);
        // The saved intent is the one wrapped in the notification's PendingIntent, so its
        // component is the class the tap opens.
        Intent tap = shadowOf(n.contentIntent).getSavedIntent();
        assertEquals(MainActivity.class.getName(), tap.getComponent().getClassName());
        assertTrue(shadowOf(n.contentIntent).isActivityIntent());

        sendAlarm(8, null);
        // The flag is static; the finally block clears it even if the broadcast throws, so it does
        // not carry into later tests.
        NotificationHelper.skipNotifications = true;
        try {
            sendAlarm(9, MainActivity.class.getName());
        } finally {
            NotificationHelper.skipNotifications = false;
        }
        // Only id 7 from the first alarm counts; ids 8 and 9 must not add entries.
        assertEquals("no class name or skipNotifications: nothing more posted", 1, notifications.size());
    }
}
