// Stand-in for the maker's framework logger (HSLog): logs to logcat while logging is enabled
// (debug builds).
package com.ihs.commons.log;

import android.util.Log;

import com.ihs.app.framework.AppFramework;

public class ReportLogger {

    private static final String DEFAULT_TAG = "ReportLogger";

    public static boolean isEnabled() {
        return AppFramework.isDebug;
    }

    /** Debug level. */
    public static void log(String tag, String msg) {
        if (isEnabled()) Log.d(tag, String.valueOf(msg));
    }

    /** Debug level, default tag. */
    public static void log(String msg) {
        log(DEFAULT_TAG, msg);
    }

    public static void info(String tag, String msg) {
        if (isEnabled()) Log.i(tag, String.valueOf(msg));
    }

    public static void warn(String tag, String msg) {
        if (isEnabled()) Log.w(tag, String.valueOf(msg));
    }

    public static void error(String tag, String msg) {
        if (isEnabled()) Log.e(tag, String.valueOf(msg));
    }

    public static void error(String msg) {
        error(DEFAULT_TAG, msg);
    }
}
