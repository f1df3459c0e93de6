/*
 * Shows the splash screen: it asks for storage permissions, waits for the remote config to arrive
 * or time out, then waits for the picture catalog to finish loading before opening the main
 * screen. onStart pairs a timeout runnable with a config broadcast receiver; whichever fires first
 * calls waitDataInitToStartGame, and the receiver cancels the timeout. onStop undoes both, and
 * onDestroy removes the catalog observer. The static isFirstShow flag, cleared in goMain, makes
 * any later creation of this activity skip the splash and either return to the main screen or
 * finish.
 */
package com.norsalix.game.colorfy.activities;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.widget.Toast;

import com.bongolight.pixelcoloring.R;
import com.ihs.commons.log.ReportLogger;
import com.norsalix.game.colorfy.activities.activitytools.ShowingView;
import com.norsalix.game.colorfy.activities.activitytools.StartActivity;
import com.norsalix.game.colorfy.core.PictureCatalog;
import com.norsalix.game.colorfy.file.PermissionMessages;
import com.norsalix.game.colorfy.permission.check.PermissionRequester;
import com.norsalix.game.colorfy.permission.check.SupportPermissionRequester;
import com.norsalix.game.colorfy.permission.result.PermissionResultHandler;
import com.norsalix.game.colorfy.permission.result.PermissionResultListener;
import com.norsalix.game.colorfy.framework.analytics.AnalyticsEvents;
import com.norsalix.game.colorfy.framework.autopilot.FeatureConfig;

import java.util.HashMap;
import java.util.Map;

/**
 * 实现开屏功能的页面，该页面的主要功能：
 * 1. 请求系统权限
 * 2. 等待所有的配置从 autopilot 服务器请求完毕
 * 3. 启动游戏
 * <p/>
 */

public class SplashActivity extends com.ihs.app.framework.activity.BaseAppCompatActivity {

    /**
     * Static, so it lasts for the process and is cleared once the main screen has been opened.
     */
    public static boolean isFirstShow = true;
    private IntentFilter mConfigFinishedFilter;
    private BroadcastReceiver mConfigInitedReceiver;
    private static final String TAG = "SplashActivity";
    private com.ihs.commons.notification.NotificationObserver mPictureDataInitFinishedObserver;
    /**
     * Stays false if the framework call throws, so the "_2" event names are used.
     */
    private boolean isFirstLaunch = false;
    private com.badoo.mobile.util.WeakHandler mHandler;
    private Runnable mWaitRunnable;
    /**
     * Set in onStart and read when the config arrives to report the wait time.
     */
    private long mStartTime;

    private PermissionRequester permissionRequester = SupportPermissionRequester.getInstance();
    private PermissionResultListener permissionResultListener = PermissionResultHandler.getInstance();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (isFirstShow) {
            setContentView(R.layout.activity_splash);
            requestPermissions();

            mHandler = new com.badoo.mobile.util.WeakHandler();
            mConfigFinishedFilter = new IntentFilter("net.vallara.autopilot.CONFIG_FETCH_FINISHED");
            try {
                isFirstLaunch = com.ihs.app.framework.AppFramework.isFirstSessionSinceInstall();
            } catch (Exception e) {
                Map<String, String> map = new HashMap<>();
                map.put(AnalyticsEvents.errorEvent, "splash_first_launch_error");
                com.ihs.app.analytics.AnalyticsTracker.logEvent(AnalyticsEvents.appExceptionEvent, map);
            }

            com.ihs.app.analytics.AnalyticsTracker.logEvent(isFirstLaunch ? "autopilot_start" : "autopilot_start_2");
            ShowingView.setCurrentShowingView(ShowingView.ShowingViewEnum.SPLASH);
        } else {
            // Goes back to the main screen only when it was left with the back button; otherwise
            // the activity closes at once.
            if (MainActivity.isMainQuitFromBackPress) {
                goMain();
            } else {
                onClose();
            }
        }

        // Logged on every creation, whichever branch ran above.
        if (FeatureConfig.isDoubleClickSandBox()) {
            AnalyticsEvents.logSandboxLossOfNewUsers("1");
        }
    }

    @Override
    protected void onDestroy() {
        // Removed before super.onDestroy so a later catalog notification cannot call goMain on
        // this destroyed activity.
        if (mPictureDataInitFinishedObserver != null) {
            com.ihs.commons.notification.NotificationCenter.removeObserver("picture_init_finished", mPictureDataInitFinishedObserver);
            mPictureDataInitFinishedObserver = null;
        }
        super.onDestroy();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // The handler decides from the results whether permission was granted; only the matching
        // toast is shown here.
        if (permissionResultListener.onRequestPermissionsResult(this, permissions, grantResults)) {
            Toast.makeText(this, R.string.Authorized_success, Toast.LENGTH_LONG).show();
        } else {
            Toast.makeText(this, R.string.Authorized_failed, Toast.LENGTH_LONG).show();
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        ReportLogger.log(TAG, "onResume");
        // Start of the config wait, measured again in logAutopilotReturnEvent.
        mStartTime = System.currentTimeMillis();
        // 配置获取超时后直接进入游戏
        mWaitRunnable = new Runnable() {
            @Override
            public void run() {
                ReportLogger.log(TAG, "Time out");
                logAutopilotResultEvent(false);
                waitDataInitToStartGame();
            }
        };
        // A first launch waits 8 seconds for config and later launches wait 3.5 seconds, before
        // the game starts without it.
        mHandler.postDelayed(mWaitRunnable, isFirstLaunch ? 8000 : 3500);

        mConfigInitedReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                ReportLogger.log(TAG, "Config fetched");
                // Cancels the timeout so the fail result is not logged as well.
                mHandler.removeCallbacks(mWaitRunnable);
                logAutopilotReturnEvent();
                logAutopilotResultEvent(true);
                waitDataInitToStartGame();
            }
        };
        // Registered on every onStart and unregistered in onStop, so a config broadcast is handled
        // only while the activity is started.
        registerReceiver(mConfigInitedReceiver, mConfigFinishedFilter, net.vallara.common.c.a_2.a(this), null);
    }

    @Override
    protected void onStop() {
        super.onStop();
        ReportLogger.log(TAG, "onStop");
        // Null checks cover an onStop without an earlier onStart.
        if (mWaitRunnable != null) {
            mHandler.removeCallbacks(mWaitRunnable);
        }
        if (mConfigInitedReceiver != null) {
            unregisterReceiver(mConfigInitedReceiver);
        }
    }

    private void logAutopilotResultEvent(boolean isSuccess) {
        Map<String, String> map = new HashMap<>();
        map.put("result", isSuccess ? "success" : "fail");
        // The result key is "success" when the config broadcast came and "fail" on timeout.
        com.ihs.app.analytics.AnalyticsTracker.logEvent(isFirstLaunch ? "autopilot_request" : "autopilot_request_2", map);
    }

    private void logAutopilotReturnEvent() {
        long endTime = System.currentTimeMillis();
        Map<String, String> map = new HashMap<>();
        // Whole seconds from integer division, e.g. a 2700 ms wait is reported as "2".
        map.put("success_time", String.valueOf((endTime - mStartTime) / 1000));
        com.ihs.app.analytics.AnalyticsTracker.logEvent(isFirstLaunch ? "autopilot_return" : "autopilot_return_2", map);
    }

    private void goMain() {
        StartActivity.showMainActivity(this);
        onClose();
        // Cleared after the main screen is launched, so this activity shows its splash only once
        // per process.
        isFirstShow = false;
    }

    private void onClose() {
        finish();
    }

    private boolean requestPermissions() {
        final String[] requestedPermissions = {
                // 外部存储读取
                Manifest.permission.READ_EXTERNAL_STORAGE,
                // 外部存储写入
                Manifest.permission.WRITE_EXTERNAL_STORAGE,
        };
        return permissionRequester.requestPermissions(this, requestedPermissions, PermissionMessages.STORAGE_REQUEST_CODE);
    }

    private void waitDataInitToStartGame() {
        // When catalog data is already loaded the game starts at once; otherwise it starts on the
        // "picture_init_finished" notification. Once the game has started, a config broadcast
        // arriving after the timeout finds the splash finishing and does nothing.
        if (isFinishing()) {
            return;
        }
        if (PictureCatalog.getCatalog().isDataInitFinished()) {
            goMain();
        } else if (mPictureDataInitFinishedObserver == null) {
            // Kept in a field so onDestroy can remove this observer, and registered only once, so
            // a later timeout or config broadcast does not start the game a second time.
            mPictureDataInitFinishedObserver = new com.ihs.commons.notification.NotificationObserver() {
                @Override
                public void onReceive(String eventName, com.ihs.commons.utils.DataBundle notification) {
                    goMain();
                }
            };
            com.ihs.commons.notification.NotificationCenter.addObserver("picture_init_finished", mPictureDataInitFinishedObserver);
        }
    }
}
