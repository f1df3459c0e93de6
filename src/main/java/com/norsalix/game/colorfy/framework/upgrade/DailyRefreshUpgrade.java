/*
 * Stores how many new pictures to add: a configured base count plus a configured per-day count
 * times the whole days since the stored first launch time. It is the single upgrade task, so
 * UpgradeHelper runs it once.
 */
package com.norsalix.game.colorfy.framework.upgrade;

import com.norsalix.game.colorfy.framework.utils.CommonUtils;
import com.norsalix.game.colorfy.framework.utils.SharedPrefs;

import java.util.ArrayList;
import java.util.List;

public class DailyRefreshUpgrade extends UpgradeHelper {

    private void updateNewPictureCount() {
        long firstLaunchTime = SharedPrefs.getLong("first_launch_dc_time", 0L);
        if (firstLaunchTime == 0) {
            com.ihs.commons.log.ReportLogger.log("PixelDailyToAutoRefreshUpgrade", "  not has first launch dc time " + firstLaunchTime);
            return;
        }

        // Example with defaults: 3 days gives 108 + 12 × 3 = 144; a negative span is clamped to 0,
        // giving just 108.
        int betweenTime = CommonUtils.daysBetween(firstLaunchTime, System.currentTimeMillis());
        if (betweenTime < 0) {
            betweenTime = 0;
        }

        int needAddCount = com.ihs.commons.config.ConfigManager.getInt(108, new String[]{"Application", "homepage_optimization"})
                + getUpdatePictureNumber() * betweenTime;

        SharedPrefs.putInt("Add_New_Picture_Count_Key", needAddCount);

        if (com.ihs.app.framework.AppFramework.isDebug) {
            com.ihs.commons.log.ReportLogger.log("PixelDailyToAutoRefreshUpgrade",
                    " add count " + needAddCount + " day is " + betweenTime);
        }
    }

    @Override
    protected String getName() {
        return "PixelDailyToAutoRefreshUpgrade";
    }

    @Override
    protected List<Runnable> getUpgradeTasks() {
        List<Runnable> upgradeTasks = new ArrayList<>();
        upgradeTasks.add(new Runnable() {
            @Override
            public void run() {
                DailyRefreshUpgrade.this.updateNewPictureCount();
            }
        });
        return upgradeTasks;
    }

    public int getUpdatePictureNumber() {
        return com.ihs.commons.config.ConfigManager.getInt(12, new String[]{"Application", "update_picture_number"});
    }

}
