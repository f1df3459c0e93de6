/*
 * Serves remote config values and forwards event logging through a lazily created singleton,
 * deciding on each getConfig call whether a value comes from the in-memory ValueCache or is
 * fetched again through net.vallara.autopilot.a_2. Cached values sit under the key topicId:param.
 * The OneDay policy also keeps one day number in the private ap_cache SharedPreferences, and every
 * OneDay key shares it. The cache lives only in memory, so after a process restart every policy
 * fetches again, while the stored day number survives.
 */
package com.norsalix.game.colorfy.framework.autopilot;

import android.content.Context;
import android.content.SharedPreferences;

import com.ihs.commons.log.ReportLogger;

import net.vallara.autopilot.b_2;

public class AutopilotHelper {

    public static enum CachePolicy {
        LifeTime,
        OneTime,
        OneDay,
    }
    /*
     * CachePolicy_LifeTime : means when it get value from autopilot, this value only GetConfig once. put into cahce at first time, then while every get, get cache;
     * CachePolicy_OneTime : means while every getconfig, get autopilot value;
     * CachePolicy_OneDay : means while first getconfig of today, get autopilot value, then cache for today
     * */

    private static AutopilotHelper instance;

    /**
     * Double-checked locking: the outer check skips the lock once the instance exists, and the
     * inner check stops two racing threads from each building one.
     */
    public static AutopilotHelper getInstance(){

        if (instance == null){
            synchronized (AutopilotHelper.class) {
                if (instance == null) {
                    instance = new AutopilotHelper();

                }

            }

        }

        return instance;

    }

    private ValueCache cache = new ValueCache();

    private SharedPreferences prefs;


    /**
     * Reads preferences from AppFramework.getContext(), so that context has to exist before the
     * first getInstance call.
     */
    private AutopilotHelper(){
        Context context = com.ihs.app.framework.AppFramework.getContext();
        prefs = context.getSharedPreferences("ap_cache", Context.MODE_PRIVATE);

    }



    /**
     * Static, so event logging works without creating the singleton; the event name is also
     * written to ReportLogger.
     */
    public static void logAppEvent(String event) {
        b_2.a(event);
        ReportLogger.log("AutopilotHelper -- logAppEvent -- " + event);

    }

    public static void logAppEvent(String event, double value) {
        b_2.a(event, value);
        ReportLogger.log("AutopilotHelper -- logAppEvent -- " + event);

    }

    private boolean isFetchValid(){
        return true;

    }

    /**
     * LifeTime counts as cached whenever the key is present, OneTime never does, and OneDay needs
     * both the key and a stored day number equal to today's.
     */
    private boolean isCached(String topicId, String param, CachePolicy policy){
        boolean cached = false;

        switch (policy){
            case LifeTime:
                cached = cache.contains(topicId + ":" + param);

                break;

            case OneTime:
                break;

            case OneDay:
                int dateInSeconds = getTodayStamp();

                if (dateInSeconds == getLastFetchDay() && cache.contains(topicId + ":" + param)) {
                    cached = true;

                }

                break;



        }

        return  cached;

    }

    private int getLastFetchDay(){
        // Returns 0 when nothing was stored yet, which differs from any current day number, so the
        // first OneDay call always fetches.
        int lastDay = prefs.getInt("key_ap_oneday_test_last_get_time_stamp", 0);

        return lastDay;

    }

    private void markFetchedToday(){
        // Whole days since the Unix epoch: milliseconds divided by 1000 and then by 86400, so
        // 172,800,000 ms gives 2; the day turns at UTC midnight, not at local midnight.
        int dateInSeconds = (int)(System.currentTimeMillis()/1000/(60 * 60 * 24));
        prefs.edit().putInt("key_ap_oneday_test_last_get_time_stamp", dateInSeconds).apply();

    }

    private int getTodayStamp(){
        // Must use the same formula as markFetchedToday, or the equality test in isCached would
        // never hold.
        int dateInSeconds = (int)(System.currentTimeMillis()/1000/(60 * 60 * 24));

        return dateInSeconds;

    }

    /**
     * On a miss the fetched result is cached for LifeTime and OneDay, and OneDay also records
     * today; OneTime neither reads nor writes the cache. Example: getConfig(t, "p", "x", LifeTime)
     * fetches once, and later calls in the same process return the stored value.
     */
    public  String getConfig(String topicId, String param, String defaultVal, CachePolicy policy){
        String result;
        if (isCached(topicId, param, policy)){
            result = cache.getString(topicId + ":" + param, defaultVal);
            ReportLogger.log("AutopilotHelper -- getConfig --  from cached " + topicId + " -- " + param + " : " + result);

        }else{
            result = net.vallara.autopilot.a_2.a(topicId, param, defaultVal);
            ReportLogger.log("AutopilotHelper -- getConfig --  from sdk " + topicId + " -- " + param + " : " + result);

            if (!policy.equals(CachePolicy.OneTime)){
                cache.put(topicId + ":" + param, result);

            }

            if (policy.equals(CachePolicy.OneDay)){
                markFetchedToday();

            }

        }

        return result;

    }

    public void logEvent(String topicId, String event, double value, CachePolicy policy) {
        // The policy only matters for LifeTime, where isFetchValid is consulted; both overloads
        // apply the same rule.
        if (!policy.equals(CachePolicy.LifeTime) || isFetchValid()){
            b_2.a(topicId, event, value);
            ReportLogger.log("AutopilotHelper -- logEvent -- " + topicId + " -- " + event);

        }else{
            ReportLogger.log("AutopilotHelper -- logEvent skipped due to fetch time out-- " + topicId + " -- " + event);

        }

    }

    public  void logEvent(String topicId, String event, CachePolicy policy) {
        if (!policy.equals(CachePolicy.LifeTime) || isFetchValid()){
            b_2.a(topicId, event);
            ReportLogger.log("AutopilotHelper -- logEvent -- " + topicId + " -- " + event);

        }else{
            ReportLogger.log("AutopilotHelper -- logEvent skipped due to fetch time out-- " + topicId + " -- " + event);

        }

    }

}
