/*
 * Grows the number of pictures shown in the NEW category by a configured daily step and publishes
 * it at most about once per day. start works out the days since first launch. On launch day, or
 * when the last save lies a day or more back, it saves and broadcasts the count. It then listens
 * for session starts to repeat the day check. Saving writes the count and a timestamp to shared
 * preferences and the count to the picture store.
 */
package com.norsalix.game.colorfy.core.picture.impl;

import com.ihs.commons.config.ConfigManager;
import com.ihs.commons.utils.DataBundle;
import com.ihs.commons.notification.NotificationCenter;
import com.ihs.commons.notification.NotificationObserver;
import com.norsalix.game.colorfy.core.ArtNotification;
import com.norsalix.game.colorfy.picture.storage.PictureDao;
import com.norsalix.game.colorfy.framework.utils.CommonUtils;
import com.norsalix.game.colorfy.framework.utils.SharedPrefs;

import java.util.Date;

public class NewCategoryBadge {

    private static final String FIRST_LAUNCH_APP_TIME = "first_launch_new_category_time_key";

    private static final String DAILY_NEW_PICTURES_COUNT = "Add_New_Picture_Count_New_Key";

    private static final String LAST_SAVE_DAILY_COUNT_DATE = "last_save_new_category_show_count_time";

    private static NewCategoryBadge instance;

    private int daysSinceLaunch;

    private NewCategoryBadge() {
    }

    public static NewCategoryBadge getInstance() {
        if (instance == null) {
            synchronized (NewCategoryBadge.class) {
                if (instance == null) {
                    instance = new NewCategoryBadge();
                }
            }
        }
        return instance;
    }

    private long getFirstLaunchTime() {
        // A stored 0 means no launch time exists yet, so the current time is recorded on the first
        // call and reused afterwards.
        long launchTime = SharedPrefs.getLong(FIRST_LAUNCH_APP_TIME, 0l);
        if (launchTime == 0) {
            launchTime = new Date().getTime();
            SharedPrefs.putLong(FIRST_LAUNCH_APP_TIME, launchTime);
        }
        return launchTime;
    }

    private int getDaysSinceLaunch() {
        return CommonUtils.daysBetween(getFirstLaunchTime(), System.currentTimeMillis());
    }

    private int getSavedCount() {
        return SharedPrefs.getInt(DAILY_NEW_PICTURES_COUNT, 0);
    }

    private void saveCount() {
        // The grown count must be read before the timestamp is overwritten, because
        // getNewPictureCount measures the gap from the old save time. In the reverse order the gap
        // would be zero and the day's growth would be lost.
        int count = getNewPictureCount();
        SharedPrefs.putInt(DAILY_NEW_PICTURES_COUNT, count);
        SharedPrefs.putLong(LAST_SAVE_DAILY_COUNT_DATE, System.currentTimeMillis());
        PictureDao.getInstance().saveCategoryCount("NEW", count);
    }

    private int getDaysSinceLastSave() {
        long time = SharedPrefs.getLong(LAST_SAVE_DAILY_COUNT_DATE, 0l);
        // With no save recorded, the gap counts as zero days.
        if (time == 0) {
            return 0;
        }
        return CommonUtils.daysBetween(time, System.currentTimeMillis());
    }

    private void refreshNewCategory() {
        saveCount();
        NotificationCenter.sendNotification(ArtNotification.dataChangeAction("NEW"));
    }

    public void start() {
        daysSinceLaunch = getDaysSinceLaunch();
        // Runs on the first day, or when a day has passed since the last save.
        if (daysSinceLaunch == 0 || getDaysSinceLastSave() != 0) { // First period reach
            refreshNewCategory();
        }

        // Re-check on every session start
        NotificationCenter.addObserver("hs.app.session.SESSION_START", new NotificationObserver() {
            @Override
            public void onReceive(String s, DataBundle notification) {
                if (getDaysSinceLastSave() != 0) { // second and more period reach
                    refreshNewCategory();
                }
            }
        });
    }

    // Picture increasing count in one day
    public int getDailyIncrement() {
        return ConfigManager.getInt(3, new String[] {
                "Application",
                "update_new_picture_number"
        });
    }

    public int getNewPictureCount() {
        int currentCount = getSavedCount();
        if (currentCount == 0) {
            currentCount = ConfigManager.getInt(12, new String[] {
                    "Application",
                    "initial_number_of_new_pictures"
            });
        }
        int dayDiff = getDaysSinceLastSave();
        // A negative gap, as when the saved time lies in the future, is clamped to zero so the
        // base count is never reduced.
        if (dayDiff < 0) {
            dayDiff = 0;
        }
        // A saved 12, two days since the last save and an increment of 3 give 12 + 2 × 3 = 18.
        return currentCount + dayDiff * getDailyIncrement();
    }

}
