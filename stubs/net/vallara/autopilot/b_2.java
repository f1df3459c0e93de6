// Stand-in for the autopilot event logger (net.vallara.autopilot.b_2): writes the events to the log.
package net.vallara.autopilot;

import android.util.Log;

public class b_2 {

    private static final String TAG = "Autopilot";

    public static void a(String event) {
        Log.d(TAG, "event " + event);
    }

    public static void a(String event, double value) {
        Log.d(TAG, "event " + event + " = " + value);
    }

    public static void a(String topicId, String event) {
        Log.d(TAG, "topic " + topicId + " event " + event);
    }

    public static void a(String topicId, String event, double value) {
        Log.d(TAG, "topic " + topicId + " event " + event + " = " + value);
    }
}
