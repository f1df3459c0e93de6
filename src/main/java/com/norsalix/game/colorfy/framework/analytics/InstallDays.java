/*
 * Gives the number of days between the app framework's recorded install time and now, as counted
 * by CommonUtils.daysBetween.
 */
package com.norsalix.game.colorfy.framework.analytics;

import com.ihs.app.framework.AppFramework;
import com.norsalix.game.colorfy.framework.utils.CommonUtils;

public class InstallDays {

    public static int getDaysSinceInstall() {
        return CommonUtils.daysBetween(getInstallTime(), System.currentTimeMillis());
    }

    public static long getInstallTime() {
        return AppFramework.getInstallTime();
    }
}
