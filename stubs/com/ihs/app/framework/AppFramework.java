// Stand-in for the maker's app framework application (HSApplication and its launch/session info):
// the app context, the debug flag and the launch info, recorded by init() from the Application.
package com.ihs.app.framework;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import java.util.UUID;

public class AppFramework {

    public static boolean isDebug;

    private static final String PREFS = "app_framework_launch_info";
    private static final String KEY_FIRST_VERSION = "first_launch_version_code";
    private static final String KEY_INSTALL_TIME = "install_time";
    private static final String KEY_USER_ID = "user_id";

    private static Context context;
    private static int currentVersionCode;
    private static int firstLaunchVersionCode;
    private static long installTime;
    private static boolean firstSessionSinceInstall;
    private static String userId;

    /**
     * Call first in Application.onCreate: publishes the context and records the launch info (the
     * first run after install stores its versionCode, install time and a user id).
     */
    public static void init(Application application) {
        context = application;
        isDebug = (application.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
        try {
            currentVersionCode = application.getPackageManager()
                    .getPackageInfo(application.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            currentVersionCode = 0;
        }
        SharedPreferences prefs = application.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        firstSessionSinceInstall = !prefs.contains(KEY_FIRST_VERSION);
        if (firstSessionSinceInstall) {
            prefs.edit()
                    .putInt(KEY_FIRST_VERSION, currentVersionCode)
                    .putLong(KEY_INSTALL_TIME, System.currentTimeMillis())
                    .putString(KEY_USER_ID, UUID.randomUUID().toString())
                    .commit();
        }
        firstLaunchVersionCode = prefs.getInt(KEY_FIRST_VERSION, currentVersionCode);
        installTime = prefs.getLong(KEY_INSTALL_TIME, System.currentTimeMillis());
        userId = prefs.getString(KEY_USER_ID, "");
    }

    public static Context getContext() {
        return context;
    }

    public static int getCurrentVersionCode() {
        return currentVersionCode;
    }

    public static int getFirstLaunchVersionCode() {
        return firstLaunchVersionCode;
    }

    /** Install time in ms (the time of the first run after install). */
    public static long getInstallTime() {
        return installTime;
    }

    /** True during the first process run after install. */
    public static boolean isFirstSessionSinceInstall() {
        return firstSessionSinceInstall;
    }

    public static String getUserId() {
        return userId;
    }
}
