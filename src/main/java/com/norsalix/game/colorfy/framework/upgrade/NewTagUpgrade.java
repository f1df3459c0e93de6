/*
 * Two upgrade tasks that set the time new categories are counted from. UpgradeHelper runs them by
 * index, so a device already at progress 1 runs only the second.
 */
package com.norsalix.game.colorfy.framework.upgrade;

import com.norsalix.game.colorfy.framework.utils.SharedPrefs;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class NewTagUpgrade extends UpgradeHelper {

    @Override
    protected String getName() {
        return "NewTagUpgradeHelper";
    }

    @Override
    protected List<Runnable> getUpgradeTasks() {

        Runnable firstTimeCalendar=new Runnable() {
            @Override
            public void run() {
                int firstCalendarYear = SharedPrefs.getInt("First_Calendar_Year", 0);
                int firstCalendarMonth = SharedPrefs.getInt("First_Calendar_Month", 0);
                int firstCalendarDay = SharedPrefs.getInt("First_Calendar_Day", 0);
                Calendar calendar=Calendar.getInstance();
                // Calendar months are zero-based and set keeps the current time of day. When both
                // tasks run in one pass, the second overwrites the time stored here.
                calendar.set(firstCalendarYear,firstCalendarMonth,firstCalendarDay);
                SharedPrefs.putLong("first_launch_new_category_time_key",calendar.getTimeInMillis());
            }
        };

        Runnable resetCalendarTime=new Runnable() {
            @Override
            public void run() {
                SharedPrefs.putLong("first_launch_new_category_time_key",Calendar.getInstance().getTimeInMillis());
                SharedPrefs.putInt("Add_New_Picture_Count_New_Key",0);
            }
        };

        List<Runnable> upgradeTasks = new ArrayList<>();

        upgradeTasks.add(firstTimeCalendar);

        upgradeTasks.add(resetCalendarTime);

        return upgradeTasks;
    }

}
