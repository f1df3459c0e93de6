/*
 * Builds and sends analytics for the painting flow (daily login stats and picture enter, click,
 * share, begin, complete, abandon and background) to AnalyticsTracker, AutopilotHelper and, when
 * FeatureSwitches.isEsEnabled() is true, EventLogger. Enter, complete and abandon each send an
 * event named with a milestone suffix, chosen from the days since install, and a general event
 * with more parameters. Maps passed through logEventSplittingLargeMaps are cut into events of at
 * most seven parameters. State persists in two SharedPrefs files: "flurry_log_time_file" holds the
 * last-log times behind isLoggedToday and logOncePerDay, and "SandBox_Autopolit" holds one-shot
 * flags and per-picture counters that increment methods write and report methods read.
 */
package com.norsalix.game.colorfy.framework.analytics;

import android.text.TextUtils;

import com.ihs.app.analytics.AnalyticsTracker;
import com.norsalix.game.colorfy.activities.activitytools.StartActivity;
import com.norsalix.game.colorfy.FeatureSwitches;
import com.norsalix.game.colorfy.core.PaintingPicture;
import com.norsalix.game.colorfy.core.PictureProgressStore;
import com.norsalix.game.colorfy.framework.ads.EventLogger;
import com.norsalix.game.colorfy.framework.autopilot.AutopilotHelper;
import com.norsalix.game.colorfy.framework.autopilot.FeatureConfig;
import com.norsalix.game.colorfy.framework.autopilot.TopicIds;
import com.norsalix.game.colorfy.framework.utils.CommonUtils;
import com.norsalix.game.colorfy.framework.utils.SharedPrefs;
import com.norsalix.game.colorfy.painting.PaintingConfig;
import com.norsalix.game.colorfy.painting.helper.BombCount;
import com.norsalix.game.colorfy.painting.helper.BucketCount;

import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

/**
 * All members are static and the class has no instance state; anything that must survive between
 * calls is kept in SharedPrefs.
 */
public class AnalyticsEvents {

    public static String errorEvent = "error";
    public static String appExceptionEvent = "App_Exception";

    /**
     * Supplies the pic_classification value used by the share, enter, begin, click, complete and
     * abandon events.
     */
    public static String getPictureType(PaintingPicture pc) {
        return pc.isAnimated() ? "animated" : "static";
    }

    public static void logLoginStats() {
        // The guard uses the same key as the final logOncePerDay call, so once login_ALL has been
        // sent today the milestone login event is skipped as well.
        if (!isLoggedToday("login_ALL")) {
            LinkedHashMap<String, String> dayBasedLoginEvent = new LinkedHashMap<String, String>();

            // Bucket boundaries shared by every count below; the same array is reused for all six
            // totals.
            int[] counts = new int[]{0, 1, 2, 5, 10, 20, 30, 40, 50, 60, 70, 80, 90, 100, 200, 300, 400};
            dayBasedLoginEvent.put("total_complete", CommonUtils.formatRange(PictureProgressStore.getInstance().getCompleteCount(), counts));
            dayBasedLoginEvent.put("total_not_free_picture", CommonUtils.formatRange(PictureProgressStore.getInstance().getTotalNotFree(), counts));
            dayBasedLoginEvent.put("total_start", CommonUtils.formatRange(PictureProgressStore.getInstance().getShowTotal(), counts));
            dayBasedLoginEvent.put("total_vedio_play_get_tools", CommonUtils.formatRange(PictureProgressStore.getInstance().getRewardVideoCount(), counts));
            dayBasedLoginEvent.put("total_boom_used", CommonUtils.formatRange(PaintingConfig.getTotalBombUsed(), counts));
            dayBasedLoginEvent.put("total_paint_used", CommonUtils.formatRange(PaintingConfig.getTotalBucketUsed(), counts));
            dayBasedLoginEvent.put("user_type", CommonUtils.isVersionUnchanged() ? "new" : "old");
            dayBasedLoginEvent.put("device_type", CommonUtils.isTablet() ? "pad" : "phone");

            // Day index counted from install; the install day itself is 0.
            int installDays = InstallDays.getDaysSinceInstall();
            String milestone = PictureProgressStore.getInstance().getMilestoneLabel(installDays);
            if (!TextUtils.isEmpty(milestone)) {
                // At this point the map holds eight entries, so the milestone event is split into
                // one event of seven parameters and a "_1" event with the last one. The milestone
                // event keeps its own once-per-day key, separate from login_ALL.
                logOncePerDay("login_" + milestone, dayBasedLoginEvent);
            }
            // Added only after the milestone event is sent, so login_days appears only in
            // login_ALL. It reports the install day as 1, the next day as 2, and so on.
            dayBasedLoginEvent.put("login_days", "" + (installDays + 1));
            // With nine entries this goes out as login_ALL with seven parameters and login_ALL_1
            // with the remaining two.
            logOncePerDay("login_ALL", dayBasedLoginEvent);
        }
    }

    public static void reportPictureGridNum(double grid_num) {
        AutopilotHelper.getInstance().logEvent("topic-6zb1ki89j", "picture_grid_num", grid_num, AutopilotHelper.CachePolicy.LifeTime);
    }

    public static void logPictureSharePageShow(StartActivity.ShowDrawingActivitySource source, PaintingPicture picture, boolean isRate) {
        Map<String, String> eventArgs = new HashMap<>();
        eventArgs.put("source", source.getSourceString());
        eventArgs.put("user_type", CommonUtils.getUpgradeState());
        eventArgs.put("pic_classification", getPictureType(picture));
        eventArgs.put("is_rate", isRate ? "true" : "false");
        AnalyticsTracker.logEvent("picture_share_page_show", eventArgs);
    }

    public static void logPictureEnter(PaintingPicture pictureConfig, StartActivity.ShowDrawingActivitySource source) {
        int daysSinceInstall = InstallDays.getDaysSinceInstall();
        String milestone = PictureProgressStore.getInstance().getMilestoneLabel(daysSinceInstall);
        int totalStart = PictureProgressStore.getInstance().getShowTotal();
        int todayShow = PictureProgressStore.getInstance().getShowCountFor(daysSinceInstall);
        // Encoded as "0" for free pictures and "1" otherwise; logPictureComplete sends is_reward
        // as "true"/"false" instead.
        String isRewardStr = "" + (pictureConfig.isFree() ? 0 : 1);
        String userType = CommonUtils.isVersionUnchanged() ? "new" : "old";
        String pictureType = AnalyticsEvents.getPictureType(pictureConfig);

        if (!TextUtils.isEmpty(milestone)) {
            // The milestone event uses the key PictureName rather than pic_name, and its five
            // parameters go straight to AnalyticsTracker without splitting.
            HashMap<String, String> eventArgs = new HashMap<>();
            eventArgs.put("today_start", "" + todayShow);
            eventArgs.put("total_start", "" + totalStart);
            eventArgs.put("PictureName", pictureConfig.getId());
            eventArgs.put("source", source.getSourceString());
            eventArgs.put("is_reward", isRewardStr);
            AnalyticsTracker.logEvent("enter_" + milestone, eventArgs);
        }

        // Exactly seven entries, the split limit, so picture_enter is sent as a single event;
        // adding an eighth key would move it into a second picture_enter_1 event.
        LinkedHashMap<String, String> eventArgs = new LinkedHashMap<>();
        eventArgs.put("today_start", "" + todayShow);
        eventArgs.put("total_start", "" + totalStart);
        eventArgs.put("pic_name", pictureConfig.getId());
        eventArgs.put("source", source.getSourceString());
        eventArgs.put("is_reward", isRewardStr);
        eventArgs.put("user_type", userType);
        eventArgs.put("pic_classification", pictureType);
        logEventSplittingLargeMaps("picture_enter", eventArgs);
        // When gray pictures are forced, the same parameter map is sent a second time under
        // picture_enter_new_ui.
        if (FeatureConfig.isGrayPictureForced()) {
            logEventSplittingLargeMaps("picture_enter_new_ui", eventArgs);
        }

        if (FeatureSwitches.isEsEnabled()) {
            Map<String, String> esEventArgs = new HashMap<>();
            esEventArgs.put("pic_name", pictureConfig.getId());
            esEventArgs.put("source", source.getSourceString());
            esEventArgs.put("is_reward", isRewardStr);
            esEventArgs.put("complete_percentage", getCompletePercentage(pictureConfig));
            esEventArgs.put("picStatus", pictureConfig.getPaintState().toString());
            EventLogger.logEvent("picture_enter", esEventArgs);
        }

        // The first-picture events fire only for these three sources; entries from any other
        // source skip both of them.
        if (source.getSource() == StartActivity.ShowDrawingActivitySource.Source.HOME_CATEGORY
                || source.getSource() == StartActivity.ShowDrawingActivitySource.Source.FREE_PICTURE
                || source.getSource() == StartActivity.ShowDrawingActivitySource.Source.REFRESH_MAIN) {
            logFirstPictureBegin();
            // Reads today's show count again, after the values above were built, and sends
            // first_picture_begin only when that count is exactly 1.
            if (PictureProgressStore.getInstance().getShowCountFor(daysSinceInstall) == 1) {
                AutopilotHelper.logAppEvent("first_picture_begin");
            }
        }
    }

    public static void logPictureClick(PaintingPicture picture, StartActivity.ShowDrawingActivitySource source, boolean logPictureClickEvent) {
        // The caller decides whether the generic picture_click event is sent; the new-UI event
        // below is checked separately.
        if (logPictureClickEvent) {
            logPictureClickEvent(picture, source);
        }

        // Counts clicks only while gray pictures are forced and only on install day 0. The counter
        // key has no reset in this class, so the first such click reports today_click "1", the
        // next "2".
        if (FeatureConfig.isGrayPictureForced() && InstallDays.getDaysSinceInstall() == 0) {
            Map<String, String> click_event = new HashMap<>();
            //add another event for new ui click_1 event.
            int todayClick = SharedPrefs.getInt("new_ui_first_day_click_count", 0) + 1;
            SharedPrefs.putInt("new_ui_first_day_click_count", todayClick);
            click_event.put("today_click", "" + todayClick);
            click_event.put("picture_name", picture.getId());
            AnalyticsTracker.logEvent("picture_click_1_new_ui", click_event);
        }
    }

    public static void logAbandonIfNotFinished(boolean isFinished, PaintingPicture pc, StartActivity.ShowDrawingActivitySource source) {
        // Abandon is logged only when the caller passes isFinished as true and the picture reports
        // itself as not completed; any other combination logs nothing.
        if (isFinished && !pc.isCompleted()) {
            logPictureAbandon(pc, source);
        }
    }

    public static boolean isLoggedToday(String key) {
        // A key that was never written returns 0, the epoch timestamp, which matches today only if
        // today is that date.
        long time = SharedPrefs.getLongFromFile("flurry_log_time_file", key, 0);
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(time);

        Calendar now = Calendar.getInstance();
        // Compares calendar day, month and year in the default time zone rather than elapsed
        // hours. A log at 23:59 and another at 00:01 the next day therefore count as different
        // days.
        return (calendar.get(Calendar.DAY_OF_MONTH) == now.get(Calendar.DAY_OF_MONTH))
                && calendar.get(Calendar.MONTH) == now.get(Calendar.MONTH)
                && (calendar.get(Calendar.YEAR) == now.get(Calendar.YEAR));
    }

    // return true upon successful log
    public static boolean logOncePerDay(String key, LinkedHashMap<String, String> eventArgs) {
        // The timestamp is written only after the event is sent, under the same key that
        // isLoggedToday checks, so repeated calls on one calendar day send the event once.
        if (!isLoggedToday(key)) {
            logEventSplittingLargeMaps(key, eventArgs);
            SharedPrefs.putLongInFile("flurry_log_time_file", key, new Date().getTime());
            return true;
        }
        return false;
    }

    private static String getCompletePercentage(PaintingPicture pictureConfig) {
        // The integer percentage is truncated: 7 filled of 9 cells gives 77.7, which is bucketed
        // as 77. A zero cellCount gives NaN for 0/0, which casts to 0, or Infinity otherwise,
        // which casts to Integer.MAX_VALUE.
        int filledCount = pictureConfig.getPictureInfo().getFilledCellCount();
        int cellCount = pictureConfig.getPictureInfo().getCellCount();
        return CommonUtils.formatRange((int) ((filledCount * 1.0) / (cellCount * 1.0) * 100), new int[]{0, 10, 20, 30, 40, 50, 60, 70, 80, 90, 100});
    }

    /**
     * The flag defaults to true, so the first call sends the Autopilot event and then stores
     * false; every later call on the same stored data does nothing.
     */
    public static void logFirstFastFillSequence() {
        if (SharedPrefs.getBooleanFromFile("SandBox_Autopolit", "first_fast_fill_sequence_1", true)) {
            AutopilotHelper.getInstance().logEvent("topic-6zb1ki89j", "first_fast_fill_sequence_1", AutopilotHelper.CachePolicy.LifeTime);
            SharedPrefs.putBooleanInFile("SandBox_Autopolit", "first_fast_fill_sequence_1", false);
        }
    }

    public static void logPaintingTime(double paintingTime) {
        // Forwards the value unchanged; units are whatever the caller measured.
        AutopilotHelper.logAppEvent("painting_time", paintingTime);
    }

    public static void logPictureComplete(PaintingPicture picture, StartActivity.ShowDrawingActivitySource source) {
        int daysSinceIntsall = InstallDays.getDaysSinceInstall();
        // These counter objects are created per picture id only to read the remaining tool counts,
        // and both are unregistered at the end of this method.
        BombCount mBombCount = new BombCount(picture.getId());
        BucketCount mBucketCount = new BucketCount(picture.getId());
        int totalComplete = PictureProgressStore.getInstance().getCompleteCount();
        // Relies on the store's total already including this completion, so the first-complete app
        // event fires when the total equals 1.
        if (totalComplete == 1) {
            AutopilotHelper.logAppEvent("first_picture_complete");
        }

        //complete_[x] events
        LinkedHashMap<String, String> eventArgs = new LinkedHashMap<>();
        eventArgs.put("today_complete", "" + PictureProgressStore.getInstance().getCompleteCountFor(daysSinceIntsall));
        eventArgs.put("total_complete", "" + totalComplete);
        eventArgs.put("pic_name", picture.getId());
        eventArgs.put("is_reward", "" + (!picture.isFree()));
        // Reports "1" (run out) whenever the remaining count is 0 or lower, and "0" otherwise.
        eventArgs.put("is_boom_run_out", mBombCount.getCount() > 0 ? "0" : "1");
        eventArgs.put("is_paint_run_out", mBucketCount.getCount() > 0 ? "0" : "1");

        Map<String, String> eventComplete = new HashMap<>();
        eventComplete.put("boom_extra", "" + PaintingConfig.getTotalBombCount());
        eventComplete.put("paint_extra", "" + PaintingConfig.getTotalBucketCount());
        eventComplete.put("category", source.getSourceString());

        String milestone = PictureProgressStore.getInstance().getMilestoneLabel(daysSinceIntsall);
        if (!TextUtils.isEmpty(milestone)) {
            // A copy is sent because eventArgs is extended further down, and the milestone event
            // must carry only these six parameters.
            AnalyticsTracker.logEvent("complete_" + milestone, new HashMap<>(eventArgs));
            AnalyticsTracker.logEvent("complete_tool_extra_" + milestone, eventComplete);
            // Only the milestone labelled "1", and only while gray pictures are forced, gets this
            // extra seven-parameter event, which therefore stays one unsplit event.
            if (milestone.equals("1") && FeatureConfig.isGrayPictureForced()) {
                LinkedHashMap<String, String> completeEvent = new LinkedHashMap<>();
                completeEvent.put("today_complete", eventArgs.get("today_complete"));
                completeEvent.put("total_complete", eventArgs.get("total_complete"));
                completeEvent.put("pic_name", eventArgs.get("pic_name"));
                completeEvent.put("is_reward", eventArgs.get("is_reward"));
                completeEvent.put("boom_extra", eventComplete.get("boom_extra"));
                completeEvent.put("source", source.getSourceString());
                completeEvent.put("paint_extra", eventComplete.get("paint_extra"));
                logEventSplittingLargeMaps("complete_1_new_ui", completeEvent);
            }
        }

        // After these six additions the map holds twelve entries, so picture_complete goes out as
        // picture_complete with seven parameters and picture_complete_1 with five.
        eventArgs.put("boom_extra", "" + PaintingConfig.getTotalBombCount());
        eventArgs.put("paint_extra", "" + PaintingConfig.getTotalBucketCount());
        eventArgs.put("source", source.getSourceString());
        eventArgs.put("user_type", CommonUtils.isVersionUnchanged() ? "new" : "old");
        eventArgs.put("pic_classification", getPictureType(picture));
        eventArgs.put("is_today_new", picture.isUnlocked() ? "today_new_picture" : "old_picture");
        AutopilotHelper.logAppEvent("picture_complete");
        logEventSplittingLargeMaps("picture_complete", eventArgs);

        if (FeatureSwitches.isEsEnabled()) {
            Map<String, String> esEventArgs = new HashMap<>();
            esEventArgs.put("pic_name", picture.getId());
            esEventArgs.put("source", source.getSourceString());
            esEventArgs.put("picStatus", picture.getPaintState().toString());
            esEventArgs.put("isReward", "" + (picture.isFree() ? 0 : 1));
            EventLogger.logEvent("picture_complete", esEventArgs);
        }

        // Unregistering after all events are built keeps the counts read above valid for every
        // event in this method.
        mBombCount.unregister();
        mBucketCount.unregister();
    }

    /**
     * Counters are stored per pictureId suffix, and reportSlideUseNumber reads the same key.
     * The eraser, grid, wrong-paint and fast-fill counters follow the same increment and report
     * pairing.
     */
    public static void incrementSlideUseNumber(String pictureId) {
        // The picture id is appended to the key without a separator, giving each picture its own
        // counter. A missing key starts at 0, so the first increment stores 1.
        int slide_use_number = SharedPrefs.getIntFromFile("SandBox_Autopolit", "slide_use_number" + pictureId, 0);
        slide_use_number += 1;
        SharedPrefs.putIntInFile("SandBox_Autopolit", "slide_use_number" + pictureId, slide_use_number);
    }

    /**
     * Logs the event; maps with more than 7 parameters are split into several events,
     * the later ones named with a numeric suffix.
     */
    public static void logEventSplittingLargeMaps(String eventName, LinkedHashMap<String, String> eventArgs) {
        // A blank event name, a null map or an empty map sends nothing.
        if (!TextUtils.isEmpty(eventName) && eventArgs != null && eventArgs.size() != 0) {
            // Copies the map so the caller's map is not touched; the copy keeps the caller's
            // insertion order, which decides which parameters land in which chunk.
            Map<String, String> firstEventParams = new LinkedHashMap<>(eventArgs);
            if (firstEventParams.size() <= 7) {
                AnalyticsTracker.logEvent(eventName, firstEventParams);
            } else {
                int j = 0;
                int i = 0;
                // Each chunk is a plain HashMap, so order inside a chunk is not kept, but chunk
                // membership follows insertion order.
                Map<String, String> nextEventParams = new HashMap<String, String>();
                Set<Map.Entry<String, String>> set = firstEventParams.entrySet();
                for (Map.Entry<String, String> entry : set) {
                    nextEventParams.put(entry.getKey(), entry.getValue());
                    j++;
                    // Each chunk is sent as soon as it reaches seven entries. For ten entries, the
                    // first seven go out under eventName and the last three under eventName_1; for
                    // fourteen, two full chunks go out here and nothing remains for the trailing
                    // send.
                    if (j >= 7) {
                        if (i == 0) {
                            AnalyticsTracker.logEvent(eventName, nextEventParams);
                        } else {
                            AnalyticsTracker.logEvent(eventName + "_" + i, nextEventParams);
                        }
                        i += 1;
                        nextEventParams = new HashMap<String, String>();
                        j = 0;
                    }
                }
                // Sends the leftover entries, if any, under the next suffix.
                if (nextEventParams.size() != 0) {
                    AnalyticsTracker.logEvent(i == 0 ? eventName : (eventName + "_" + i), nextEventParams);
                }
            }
        }
    }

    public static void logFirstEraserUseSequence() {
        // Same one-shot flag pattern as logFirstFastFillSequence, with its own key.
        if (SharedPrefs.getBooleanFromFile("SandBox_Autopolit", "first_eraser_use_sequence_1", true)) {
            AutopilotHelper.getInstance().logEvent("topic-6zb1ki89j", "first_eraser_use_sequence_1", AutopilotHelper.CachePolicy.LifeTime);
            SharedPrefs.putBooleanInFile("SandBox_Autopolit", "first_eraser_use_sequence_1", false);
        }
    }

    public static void logDrawingBackground(PaintingPicture picture, StartActivity.ShowDrawingActivitySource source) {
        // Sent only to EventLogger; when the switch is off this method does nothing.
        if (FeatureSwitches.isEsEnabled()) {
            Map<String, String> esEventArgs = new HashMap<>();
            esEventArgs.put("pic_name", picture.getId());
            esEventArgs.put("source", source.getSourceString());
            esEventArgs.put("picStatus", picture.getPaintState().toString());
            esEventArgs.put("isReward", "" + (picture.isFree() ? 0 : 1));
            esEventArgs.put("complete_percentage", getCompletePercentage(picture));
            EventLogger.logEvent("drawing_background", esEventArgs);
        }
    }

    public static void reportSlideUseNumber(String pictureId) {
        // Reads the counter written by incrementSlideUseNumber for the same picture id; it reports
        // 0 if nothing was counted.
        AutopilotHelper.getInstance().logEvent("topic-6zb1ki89j", "slide_use_number",
                SharedPrefs.getIntFromFile("SandBox_Autopolit", "slide_use_number" + pictureId, 0), AutopilotHelper.CachePolicy.LifeTime);
    }

    public static void logFirstMagnifierAppearSequence() {
        // One-shot flag: the magnifier event is sent on the first call and suppressed afterward.
        if (SharedPrefs.getBooleanFromFile("SandBox_Autopolit", "first_magnifier_appear_sequence_1", true)) {
            AutopilotHelper.getInstance().logEvent("topic-6zb1ki89j", "first_magnifier_appear_sequence_1", AutopilotHelper.CachePolicy.LifeTime);
            SharedPrefs.putBooleanInFile("SandBox_Autopolit", "first_magnifier_appear_sequence_1", false);
        }
    }

    public static void logPictureBegin(PaintingPicture picture, StartActivity.ShowDrawingActivitySource source) {
        Map<String, String> mapBegin = new HashMap<>();
        mapBegin.put("source", source.getSourceString());
        // Uses getUpgradeState for user_type, while the enter, complete and login events build it
        // from isVersionUnchanged as "new" or "old".
        mapBegin.put("user_type", CommonUtils.getUpgradeState());
        mapBegin.put("pic_classification", getPictureType(picture));
        AnalyticsTracker.logEvent("picture_begin", mapBegin);
    }

    public static void incrementEraserUseNumber(String pictureId) {
        int eraser_use_number = SharedPrefs.getIntFromFile("SandBox_Autopolit", "eraser_use_number" + pictureId, 0);
        eraser_use_number += 1;
        SharedPrefs.putIntInFile("SandBox_Autopolit", "eraser_use_number" + pictureId, eraser_use_number);
    }

    public static void logImageSequenceLifetime() {
        // One-shot flag sending an app-level Autopilot event instead of a topic event.
        if (SharedPrefs.getBooleanFromFile("SandBox_Autopolit", "image_sequence_1_lifetime", true)) {
            AutopilotHelper.logAppEvent("image_sequence_1_lifetime");
            SharedPrefs.putBooleanInFile("SandBox_Autopolit", "image_sequence_1_lifetime", false);
        }
    }

    public static void logPictureClickEvent(PaintingPicture pic, StartActivity.ShowDrawingActivitySource source) {
        Map<String, String> clickEventArgs = new HashMap<>();
        clickEventArgs.put("source", source.getSourceString());
        clickEventArgs.put("user_type", CommonUtils.getUpgradeState());
        clickEventArgs.put("pic_classification", getPictureType(pic));
        clickEventArgs.put("is_today_new", pic.isUnlocked() ? "today_new_picture" : "old_picture");
        AnalyticsTracker.logEvent("picture_click", clickEventArgs);
        // Every call sends both the tracker event and the Autopilot app event; no once-only guard
        // applies.
        AutopilotHelper.logAppEvent("picture_click");
    }

    public static void reportEraserUseNumber(String pictureId) {
        // Pairs with incrementEraserUseNumber through the same per-picture key.
        AutopilotHelper.getInstance().logEvent("topic-6zb1ki89j", "eraser_use_number",
                SharedPrefs.getIntFromFile("SandBox_Autopolit", "eraser_use_number" + pictureId, 0), AutopilotHelper.CachePolicy.LifeTime);
    }

    /**
     * Called from logPictureEnter only for the home category, free picture and refresh sources,
     * each time such an entry happens.
     */
    private static void logFirstPictureBegin() {
        AutopilotHelper.logAppEvent(TopicIds.homepageEnterPictureEvent);
    }

    /**
     * Reached only through logAbandonIfNotFinished after isCompleted() returned false.
     */
    private static void logPictureAbandon(PaintingPicture pictureConfig, StartActivity.ShowDrawingActivitySource source) {
        HashMap<String, String> eventArgs = new HashMap<String, String>();
        eventArgs.put("pic_name", pictureConfig.getId());

        int totalComplete = PictureProgressStore.getInstance().getCompleteCount();
        eventArgs.put("total_complete", "" + totalComplete);

        // Computed once and reused by the milestone, general and EventLogger abandon events, so
        // all three report the same bucket.
        String completePercentage = getCompletePercentage(pictureConfig);
        eventArgs.put("complete_percentage_quit", completePercentage);
        int installDays = InstallDays.getDaysSinceInstall();
        String milestone = PictureProgressStore.getInstance().getMilestoneLabel(installDays);

        if (!TextUtils.isEmpty(milestone)) {
            // The milestone abandon event has three parameters and goes straight to
            // AnalyticsTracker.
            AnalyticsTracker.logEvent("abandon_" + milestone, eventArgs);
        }

        String userType = CommonUtils.getUpgradeState();
        // abandon events.
        LinkedHashMap<String, String> abandonEventArgs = new LinkedHashMap<String, String>();
        abandonEventArgs.put("source", source.getSourceString());
        abandonEventArgs.put("user_type", userType);
        abandonEventArgs.put("pic_classification", getPictureType(pictureConfig));
        abandonEventArgs.put("pic_name", pictureConfig.getId());
        // Re-reads isCompleted() at send time rather than reusing the caller's check.
        abandonEventArgs.put("is_finish", "" + (pictureConfig.isCompleted() ? "true" : "false"));
        abandonEventArgs.put("total_complete_quit", "" + totalComplete);
        abandonEventArgs.put("complete_percentage_quit", completePercentage);
        logEventSplittingLargeMaps("picture_abandon", abandonEventArgs);

        if (FeatureSwitches.isEsEnabled()) {
            Map<String, String> esEventArgs = new HashMap<>();
            esEventArgs.put("pic_name", pictureConfig.getId());
            esEventArgs.put("source", source.getSourceString());
            esEventArgs.put("picStatus", pictureConfig.getPaintState().toString());
            esEventArgs.put("isReward", "" + (pictureConfig.isFree() ? 0 : 1));
            esEventArgs.put("complete_percentage", completePercentage);
            EventLogger.logEvent("picture_abandon", esEventArgs);
        }
    }

    public static void incrementSlideAndClickGridNum(String pictureId) {
        // Same per-picture counter pattern as incrementSlideUseNumber; reportSlideAndClickGridNum
        // reads this key.
        int slide_and_click_grid_num = SharedPrefs.getIntFromFile("SandBox_Autopolit", "slide_and_click_grid_num" + pictureId, 0);
        slide_and_click_grid_num += 1;
        SharedPrefs.putIntInFile("SandBox_Autopolit", "slide_and_click_grid_num" + pictureId, slide_and_click_grid_num);
    }

    public static void reportSlideAndClickGridNum(String pictureId) {
        // Reports 0 for a picture with no stored count.
        AutopilotHelper.getInstance().logEvent("topic-6zb1ki89j", "slide_and_click_grid_num",
                SharedPrefs.getIntFromFile("SandBox_Autopolit", "slide_and_click_grid_num" + pictureId, 0), AutopilotHelper.CachePolicy.LifeTime);
    }

    public static void incrementWrongPaintNum(String pictureId) {
        // Same per-picture counter pattern; reportWrongPaintNum reads this key.
        int wrong_paint_num = SharedPrefs.getIntFromFile("SandBox_Autopolit", "wrong_paint_num" + pictureId, 0);
        wrong_paint_num += 1;
        SharedPrefs.putIntInFile("SandBox_Autopolit", "wrong_paint_num" + pictureId, wrong_paint_num);
    }

    public static void reportWrongPaintNum(String pictureId) {
        // Reports the stored count for this picture id, or 0 if none.
        AutopilotHelper.getInstance().logEvent("topic-6zb1ki89j", "wrong_paint_num",
                SharedPrefs.getIntFromFile("SandBox_Autopolit", "wrong_paint_num" + pictureId, 0), AutopilotHelper.CachePolicy.LifeTime);
    }

    public static void incrementFastFillUseNumber(String pictureId) {
        // Same per-picture counter pattern; reportFastFillUseNumber reads this key.
        int fast_fill_use_number = SharedPrefs.getIntFromFile("SandBox_Autopolit", "fast_fill_use_number" + pictureId, 0);
        fast_fill_use_number += 1;
        SharedPrefs.putIntInFile("SandBox_Autopolit", "fast_fill_use_number" + pictureId, fast_fill_use_number);
    }

    public static void reportFastFillUseNumber(String pictureId) {
        // Reports the stored count for this picture id, or 0 if none.
        AutopilotHelper.getInstance().logEvent("topic-6zb1ki89j", "fast_fill_use_number",
                SharedPrefs.getIntFromFile("SandBox_Autopolit", "fast_fill_use_number" + pictureId, 0), AutopilotHelper.CachePolicy.LifeTime);
    }

    public static void logSandboxLossOfNewUsers(String label) {
        // Nothing is logged unless isVersionUnchanged() returns true.
        if (!CommonUtils.isVersionUnchanged())
            return;//only new users.

        // Each label has its own flag, so every step label is sent at most once per stored data,
        // while different labels are sent independently.
        if (SharedPrefs.getBooleanFromFile("SandBox_Autopolit", "sandbox_loss_of_new_users" + label, false)) {
            return;
        }
        Map<String, String> eventArgs = new HashMap<>();
        eventArgs.put("step", label);
        AnalyticsTracker.logEvent("sandbox_loss_of_new_users", eventArgs);
        SharedPrefs.putBooleanInFile("SandBox_Autopolit", "sandbox_loss_of_new_users" + label, true);
    }
}
