// Stand-in for the maker's framework analytics (HSAnalytics): events are only written to logcat.
package com.ihs.app.analytics;

import android.util.Log;

import java.util.LinkedHashMap;
import java.util.Map;

public class AnalyticsTracker {

    private static final String TAG = "AnalyticsTracker";

    public static void logEvent(String eventName) {
        Log.i(TAG, eventName);
    }

    public static void logEvent(String eventName, Map<String, ?> params) {
        Log.i(TAG, eventName + " " + params);
    }

    /** Parameters given as key, value, key, value, ... */
    public static void logEvent(String eventName, String... keyValues) {
        Map<String, String> params = new LinkedHashMap<>();
        for (int i = 0; i + 1 < keyValues.length; i += 2) {
            params.put(keyValues[i], keyValues[i + 1]);
        }
        logEvent(eventName, params);
    }
}
