/*
 * Runs one upgrade's steps and records progress in the UpgradeVersion preferences, keyed by
 * getName(). That name must stay stable, since a new name starts from zero. The pre and post
 * runnables run once per app version code, saved under name + Pre and name + Post. Tasks run by
 * index from the stored count, only when the app version changed.
 */
package com.norsalix.game.colorfy.framework.upgrade;

import android.content.Context;

import com.norsalix.game.colorfy.framework.utils.CommonUtils;

import java.util.List;

/**
 * 升级帮助类，按已记录的进度依次执行升级任务
 */
public abstract class UpgradeHelper {

    /**
     * Set by execute; the preference helpers need it, so they work only during execute.
     */
    protected Context context;

    protected abstract String getName();

    protected List<Runnable> getUpgradeTasks() {
        return null;
    }

    private boolean saveVersion(Integer version) {
        return context.getSharedPreferences("UpgradeVersion", Context.MODE_PRIVATE).edit().putInt(getName(), version).commit();
    }

    private Integer getVersion() {
        return context.getSharedPreferences("UpgradeVersion", Context.MODE_PRIVATE).getInt(getName(), 0);
    }

    private boolean savePreVersion() {
        return context.getSharedPreferences("UpgradeVersion", Context.MODE_PRIVATE).edit().putInt(getName() + "Pre", CommonUtils.getVersionCode()).commit();
    }

    private boolean isPreDone() {
        return context.getSharedPreferences("UpgradeVersion", Context.MODE_PRIVATE).getInt(getName() + "Pre", 0)
                == CommonUtils.getVersionCode();
    }

    private boolean savePostVersion() {
        return context.getSharedPreferences("UpgradeVersion", Context.MODE_PRIVATE).edit().putInt(getName() + "Post", CommonUtils.getVersionCode()).commit();
    }

    private boolean isPostDone() {
        return context.getSharedPreferences("UpgradeVersion", Context.MODE_PRIVATE).getInt(getName() + "Post", 0)
                == CommonUtils.getVersionCode();
    }

    protected Runnable getPreRunnable() {
        return null;
    }

    protected Runnable getPostRunnable() {
        return null;
    }

    public void execute(Context context) {
        this.context = context;
        Integer currentVersion = getVersion();
        List<Runnable> runnableList = getUpgradeTasks();

        Runnable preRunnable = getPreRunnable();
        // A failing pre step is logged, and the version is still saved next, so it is not retried.
        if (preRunnable != null && !isPreDone()) {
            try {
                preRunnable.run();
            } catch (Exception e) {
                com.ihs.app.analytics.AnalyticsTracker.logEvent("CGUpgradeException", "error", "pre_" + getName() + "_" + e.getMessage());
            }
        }
        savePreVersion();
        // Example: stored 1 and two tasks runs only index 1. A failing task is logged and still
        // counted.
        if (!CommonUtils.isVersionUnchanged() && runnableList != null && runnableList.size() != 0) {
            if (runnableList.size() > currentVersion) {
                for (int i = currentVersion; i < runnableList.size(); i++) {
                    try {
                        runnableList.get(i).run();
                    } catch (Exception e) {
                        com.ihs.app.analytics.AnalyticsTracker.logEvent("CGUpgradeException", "error", i + "_" + getName()
                                + "_" + e.getMessage());
                    }
                    // Stores the count of tasks done, so a start after a kill resumes with the
                    // next task.
                    saveVersion(i + 1);
                }
            }
        }

        // Runs on every call, so on a start with no version change the count jumps to the list
        // size and unrun tasks are marked done.
        saveVersion(runnableList != null ? runnableList.size() : 0);

        Runnable runnable = getPostRunnable();
        if (runnable != null && !isPostDone()) {
            try {
                runnable.run();
            } catch (Exception e) {
                com.ihs.app.analytics.AnalyticsTracker.logEvent("CGUpgradeException", "error", "last_" + getName()
                        + "_" + e.getMessage());
            }
        }
        savePostVersion();
    }
}
