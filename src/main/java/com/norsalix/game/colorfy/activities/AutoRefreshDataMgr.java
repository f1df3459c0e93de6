/*
 * Keeps a picture count that grows by a configured amount each day and stores it in shared
 * preferences along with the time it was saved. start() refreshes the stored count when the app
 * launches and at each session start on which a day has passed since the last save. Each refresh
 * then broadcasts DATA_CHANGE_KEY so listeners can reload. Between saves, getCount adds the days
 * that have passed to the stored value.
 */
package com.norsalix.game.colorfy.activities;

import com.ihs.commons.config.ConfigManager;
import com.ihs.commons.utils.DataBundle;
import com.ihs.commons.notification.NotificationCenter;
import com.ihs.commons.notification.NotificationObserver;
import com.norsalix.game.colorfy.framework.utils.CommonUtils;
import com.norsalix.game.colorfy.framework.utils.SharedPrefs;

import java.util.Date;

public class AutoRefreshDataMgr {
    /**
     * Created on the first getInstances call and reused after that.
     */
    private static AutoRefreshDataMgr mInstances = null;

    private static final String LAST_SAVE_COUNT_KEY = "Add_New_Picture_Count_Key";

    private static final String LAST_SAVE_COUNT_TIME = "last_save_auto_refresh_show_count_time";
    public static final String FIRST_LAUNCH_NEW_CATEGORY_TIME_KEY = "first_launch_auto_refresh_time_key";

    private int mDaysSinceLaunchNewCategory;


    public static final String DATA_CHANGE_KEY = "auto_refresh_data_changed";

    private AutoRefreshDataMgr() {
    }

    public static AutoRefreshDataMgr getInstances() {
        if (mInstances == null) {
            synchronized (AutoRefreshDataMgr.class) {
                if (mInstances == null) {
                    mInstances = new AutoRefreshDataMgr();
                }
            }
        }
        return mInstances;
    }

    public void start() {
        // On the very first call this also records the launch time as now, so the result is 0 and
        // the first-day branch runs.
        mDaysSinceLaunchNewCategory = getDaysSinceLaunchNewCategory();
        // Runs on the first day, or when a day has passed since the last save.
        if (0 == mDaysSinceLaunchNewCategory || getDaysSinceLastSave() != 0) {
            onDayChanged();
        }
        NotificationCenter.addObserver("hs.app.session.SESSION_START", new NotificationObserver() {
            @Override
            public void onReceive(String s, DataBundle notification) {
                if (getDaysSinceLastSave() != 0) {
                    onDayChanged();
                }
            }
        });
    }

    /**
     * Stores the current time on first use and returns that same stored value on every later call.
     */
    private long getLaunchNewCategoryTime() {
        long timeTemp = SharedPrefs.getLong(FIRST_LAUNCH_NEW_CATEGORY_TIME_KEY, 0);
        if (timeTemp == 0) {
            timeTemp = new Date().getTime();
            SharedPrefs.putLong(FIRST_LAUNCH_NEW_CATEGORY_TIME_KEY, timeTemp);
        }
        return timeTemp;
    }

    private int getDaysSinceLaunchNewCategory() {
        return CommonUtils.daysBetween(getLaunchNewCategoryTime(), System.currentTimeMillis());
    }

    private void onDayChanged() {
        saveLastCount();
        NotificationCenter.sendNotification(DATA_CHANGE_KEY);
    }

    /**
     * Returns 0 until a count has been saved, so getCount adds nothing for days before the first
     * save.
     */
    private int getDaysSinceLastSave() {
        long timeTemp = SharedPrefs.getLong(LAST_SAVE_COUNT_TIME, 0);
        if (timeTemp == 0) {
            return 0;
        }

        return CommonUtils.daysBetween(timeTemp, System.currentTimeMillis());
    }


    public int getEveryDayUpdateCount() {
        return ConfigManager.getInt(12, new String[]{"Application", "update_picture_number"});
    }

    private int getLastSaveCount() {
        return SharedPrefs.getInt(LAST_SAVE_COUNT_KEY, 0);
    }

    /**
     * Example: with nothing saved, the count starts from the configured default of 108. With 150
     * saved two days ago and a daily increment of 12, it returns 150 + 2 × 12 = 174. A negative
     * day difference is clamped to 0 so the count never shrinks.
     */
    public int getCount() {

        int count = getLastSaveCount();
        if (count == 0) {
            count = ConfigManager.getInt(108, new String[]{"Application", "homepage_optimization"});
        }

        int daysSinceLastSave = getDaysSinceLastSave();
        daysSinceLastSave = daysSinceLastSave >= 0 ? daysSinceLastSave : 0;

        count += daysSinceLastSave * getEveryDayUpdateCount();
        return count;
    }


    /**
     * getCount must run before the timestamp is overwritten so the accrued days are folded into
     * the stored count. Saving the time first would drop them. After this, getDaysSinceLastSave
     * returns 0 until the next day.
     */
    private void saveLastCount() {
        int count = getCount();
        SharedPrefs.putInt(LAST_SAVE_COUNT_KEY, count);
        SharedPrefs.putLong(LAST_SAVE_COUNT_TIME, System.currentTimeMillis());
    }

}
