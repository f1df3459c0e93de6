/*
 * Sends analytics events over HTTP POST as JSON, but only while the ESEnable feature switch is on.
 * logClick and logEvent wrap their input in a JSONObject and pass it to logEventObject.
 * logEventObject adds action, uid and a UTC log_time, wraps the object as {"data":[...]}, and
 * posts it to the ES_URL setting. It then compares the response body with a fixed string and logs
 * ES_log_error when they differ. addSessionObservers registers the two observers, which then send
 * session_start and session_end events.
 */
package com.norsalix.game.colorfy.framework.ads;

import android.text.TextUtils;
import android.util.Log;

import com.ihs.commons.e.d;
import com.ihs.commons.log.ReportLogger;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class EventLogger {

    /**
     * Formats as year-month-day, a literal T, 24-hour time and a literal Z, always in UTC whatever
     * the device zone. A new formatter is built on each call, so none is shared between threads.
     */
    public static String formatUtcTime(Date date) {
        SimpleDateFormat dateFormatUTC = new SimpleDateFormat(
                "yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.getDefault());
        dateFormatUTC.setTimeZone(TimeZone.getTimeZone("UTC"));
        return dateFormatUTC.format(date);
    }

    /**
     * Null or empty text is dropped before the switch is even read.
     */
    public static void logClick(String click) {
        if (TextUtils.isEmpty(click)) {
            return;
        }

        if (isEnabled()) {
            Map<String, String> map = new HashMap<>();
            map.put("click", click);
            logEvent("click", map);
        }
    }

    public static void logEvent(String eventName, Map<String, String> map){
        JSONObject jsonObject = new JSONObject(map);
        logEventObject(eventName, jsonObject);
    }

    private static com.ihs.commons.notification.NotificationObserver sessionStartListener = new com.ihs.commons.notification.NotificationObserver() {
        @Override
        public void onReceive(String s, com.ihs.commons.utils.DataBundle notification) {
            EventLogger.logEventObject("session_start", new JSONObject());
        }
    };

    private static com.ihs.commons.notification.NotificationObserver sessionEndListener = new com.ihs.commons.notification.NotificationObserver() {
        @Override
        public void onReceive(String s, com.ihs.commons.utils.DataBundle notification) {
            EventLogger.logEventObject("session_end", new JSONObject());
        }
    };

    /**
     * Registers the two session observers above; the Application calls it once at start.
     */
    public static void addSessionObservers() {
        com.ihs.commons.notification.NotificationCenter.addObserver("hs.app.session.SESSION_START", sessionStartListener);
        com.ihs.commons.notification.NotificationCenter.addObserver("hs.app.session.SESSION_END", sessionEndListener);
    }

    /**
     * A reply counts as success only if its body equals this string exactly, trailing newline
     * included.
     */
    private static String expectedResponse = "{\"meta\":{\"code\":200}}\n";

    static String getExpectedResponse() {
        return expectedResponse;
    }

    /**
     * Returns with no request while the switch is off.
     */
    public static void logEventObject(final String eventName, final JSONObject eventObject) {
        if (!isEnabled()) {
            return;
        }

        JSONObject postDataObject;
        if (eventObject == null) {
            postDataObject = new JSONObject();
        } else {
            // A non-null eventObject is changed in place, so the caller's object gains, or has
            // overwritten, the action, uid and log_time keys.
            postDataObject = eventObject;
        }

        JSONObject body = new JSONObject();

        JSONArray jsonArray = new JSONArray();
        try {
            postDataObject.put("action", eventName);
            postDataObject.put("uid", com.ihs.app.framework.AppFramework.getUserId());
            postDataObject.put("log_time", formatUtcTime(new Date()));
            jsonArray.put(postDataObject);

            body.put("data", jsonArray);
        } catch (JSONException e) {
            e.printStackTrace();
        }


        String es_url = com.ihs.commons.config.ConfigManager.getString("https://dev-service.example/pixel/upload/log", "Application", "ES_URL");

        // sigKey holds the ESSigHashKey setting and sigHashKey holds ESSigKey; they go to c() in
        // that order.
        String sigKey = com.ihs.commons.config.ConfigManager.getString("YOUR_ES_SIG_HASH_KEY", "Application", "ESSigHashKey");
        String sigHashKey = com.ihs.commons.config.ConfigManager.getString("1", "Application", "ESSigKey");

        final JSONObject logged = postDataObject;
        com.ihs.commons.a.c httpClient = new com.ihs.commons.a.c(es_url, com.ihs.commons.a.a.b.d.POST, body);
        httpClient.c(sigKey, sigHashKey);
        httpClient.a(new com.ihs.commons.a.a_2.b() {
            @Override
            public void a(com.ihs.commons.a.a_2 response) {
                // A mismatched body produces an ES_log_error event tagged with the event name;
                // debug builds also log the full JSON.
                if (response.f().equals(EventLogger.getExpectedResponse())) {
                    if (com.ihs.app.framework.AppFramework.isDebug)
                        Log.d("CGLog", "\n******************** \n eventName : " + eventName + "\n" + logged.toString() + "\n**********************");
                } else {
                    Map<String, String> map = new HashMap<>();
                    map.put("eventName", eventName);
                    com.ihs.app.analytics.AnalyticsTracker.logEvent("ES_log_error", map);
                    if (com.ihs.app.framework.AppFramework.isDebug)
                        Log.d("CGLog", "event error  getResponseCode : " + response.d() + " body message : " + response.f());
                }
            }

            @Override
            public void a(com.ihs.commons.a.a_2 response, d error) {
                ReportLogger.log("ES connection failed", eventName);
            }
        });
        // b() is called last, after the response listener is set on the client.
        httpClient.b();
    }

    /**
     * The setting is read on every call, so a config change applies from the next event.
     */
    public static boolean isEnabled() {
        return com.ihs.commons.config.ConfigManager.getBoolean(false, "Application", "FeatureSwitch", "ESEnable");
    }

}
