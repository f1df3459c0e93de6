/*
 * Sets up app-wide services when the process starts, then chains the picture work: the upgrades
 * run first, their finish callback loads the catalog and starts the remote folder sync, and a
 * successful sync with changed files migrates the picture database and loads the catalog again.
 * SessionCallbacks counts started activities to mark session start and end, and sends the
 * config-fetched broadcast once, on the first activity start.
 */
package com.norsalix.game.colorfy;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.ihs.app.framework.AppFramework;
import com.ihs.commons.config.ConfigManager;
import com.ihs.commons.log.ReportLogger;
import com.ihs.commons.notification.NotificationCenter;
import com.norsalix.game.colorfy.core.PictureCatalog;
import com.norsalix.game.colorfy.core.PictureDbMigrator;
import com.norsalix.game.colorfy.core.picture.impl.PictureFiles;
import com.norsalix.game.colorfy.framework.ads.AdManager;
import com.norsalix.game.colorfy.framework.ads.EventLogger;
import com.norsalix.game.colorfy.framework.analytics.AnalyticsEvents;
import com.norsalix.game.colorfy.framework.sync.FolderSync;
import com.norsalix.game.colorfy.framework.upgrade.DailyRefreshUpgrade;
import com.norsalix.game.colorfy.framework.upgrade.FolderSyncUpgrade;
import com.norsalix.game.colorfy.framework.upgrade.NewTagUpgrade;
import com.norsalix.game.colorfy.framework.upgrade.PictureInfoUpgrade;
import com.norsalix.game.colorfy.framework.upgrade.UpgradeManager;
import com.norsalix.game.colorfy.framework.utils.QueuedWorkHack;
import com.norsalix.game.colorfy.framework.utils.stackmonitor.FrameMonitor;

import java.util.Arrays;
import java.util.List;

/**
 * Starts what nothing else starts: the framework context, the session notifications, the
 * upgrades that install the pictures, the catalog load and the config-fetched broadcast.
 */
public class PixelApplication extends Application {

    public static final String SESSION_START = "hs.app.session.SESSION_START";
    public static final String SESSION_END = "hs.app.session.SESSION_END";
    public static final String CONFIG_FETCH_FINISHED = "net.vallara.autopilot.CONFIG_FETCH_FINISHED";

    /**
     * Activities started and not yet stopped; 0 means no activity of the app is visible.
     */
    private int startedActivities = 0;
    /**
     * Set on the first activity start, so the broadcast goes out once per process.
     */
    private boolean configBroadcastSent = false;

    @Override
    public void onCreate() {
        super.onCreate();
        AppFramework.init(this);
        QueuedWorkHack.init(AppFramework.isDebug);
        if (ReportLogger.isEnabled()) {
            FrameMonitor.init();
            FrameMonitor.enableLifecycle(false);
        }
        EventLogger.addSessionObservers();
        registerActivityLifecycleCallbacks(new SessionCallbacks());

        // The listener is set before startUpgrades, so the catalog load is in place whenever the
        // upgrades finish.
        UpgradeManager.getInstance().setListener(new UpgradeManager.OnFinishListener() {
            @Override
            public void onFinish() {
                // Loading waits for the upgrades, so the catalog sees the pictures they install.
                PictureCatalog.getCatalog().load();
                syncRemotePictures();
            }
        });
        UpgradeManager.getInstance().startUpgrades(this, Arrays.<Object>asList(FolderSyncUpgrade.class,
                PictureInfoUpgrade.class, NewTagUpgrade.class, DailyRefreshUpgrade.class));
    }

    /**
     * The remote folder mirrors assets/resource/; its URL (ending in '/') comes from the config,
     * next to Folder_Sync_Interval. An empty URL means no sync.
     */
    private void syncRemotePictures() {
        String url = ConfigManager.getString("", "Application", "Description", "Folder_Sync_Url");
        if (TextUtils.isEmpty(url)) {
            return;
        }
        new FolderSync().syncFromRemote(url, PictureFiles.getResourceDir(), 60000, new FolderSync.Callback() {
            @Override
            public void onSyncFinished(boolean success, List<String> changedFiles) {
                // A failed sync or one with no file list leaves the catalog as it is; otherwise
                // the database is migrated for the changed files before the catalog reloads.
                if (success && changedFiles != null) {
                    PictureDbMigrator.migrateIfChanged(changedFiles);
                    PictureCatalog.getCatalog().load();
                }
            }
        });
    }

    private class SessionCallbacks implements ActivityLifecycleCallbacks {
        @Override
        public void onActivityStarted(Activity activity) {
            // The count goes from 0 to 1 only on the first start after every activity stopped;
            // switching screens starts the next activity before the previous one stops, so the
            // count stays above 0 and no new session begins.
            if (startedActivities++ == 0) {
                NotificationCenter.sendNotification(SESSION_START);
                AnalyticsEvents.logLoginStats();
            }
            if (!configBroadcastSent) {
                // SplashActivity registers its receiver in onStart, so the broadcast goes out after it.
                configBroadcastSent = true;
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        // setPackage limits the broadcast to this app's own receivers.
                        sendBroadcast(new Intent(CONFIG_FETCH_FINISHED).setPackage(getPackageName()),
                                net.vallara.common.c.a_2.a(PixelApplication.this));
                    }
                });
            }
        }

        @Override
        public void onActivityStopped(Activity activity) {
            // Mirrors the increment in onActivityStarted: SESSION_END fires when the last started
            // activity stops.
            if (--startedActivities == 0) {
                NotificationCenter.sendNotification(SESSION_END);
            }
        }

        @Override
        public void onActivityDestroyed(Activity activity) {
            // Runs for every destroyed activity, not only for ad screens.
            AdManager.onAudienceNetworkClosed(activity);
        }

        @Override
        public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        }

        @Override
        public void onActivityResumed(Activity activity) {
        }

        @Override
        public void onActivityPaused(Activity activity) {
        }

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
        }
    }
}
