/*
 * Keeps usage counters in SharedPreferences. It counts completed pictures overall, per install day
 * and for non-free pictures; picture shows per picture id, per install day and in total; and paint
 * starts per install day. Day buckets use InstallDays.getDaysSinceInstall at the moment of
 * recording, and the getters rebuild the same keys to read the counts back. Writers that update
 * several counters in one file batch them in a single editor and apply it once.
 */
package com.norsalix.game.colorfy.core;

import android.content.Context;
import android.content.SharedPreferences;

import com.norsalix.game.colorfy.framework.analytics.InstallDays;
import com.norsalix.game.colorfy.framework.utils.SharedPrefs;

import java.util.Date;

public class PictureProgressStore {
    private final String completeCountKey = "completeCount";
    private final String completeCountFile = "complete_count_storage_file";
    private final String completeNumKey = "complete_num";
    private final String totalNotFreeKey = "total_not_free_picture";

    private final String showCountFile = "picture_show_count_storage_file";
    private final String showTotalKey = "picture_show_total";
    private final String startPaintCountFile = "picture_start_paint_count_storage_file";
    private String rewardVideoKey = "get_a_props_with_reward_video_key";
    /**
     * Progress positions, counted from 1, that getMilestoneLabel turns into a label.
     */
    private static final int[] MILESTONES = new int[]{1, 2, 3, 7, 30};
    private static PictureProgressStore instance;
    private Date lastPaintDate;
    private boolean paintEnabled = true;
    private boolean rewardEnabled = false;

    private PictureProgressStore() {
        lastPaintDate = new Date();
    }

    public static PictureProgressStore getInstance() {
        if (instance == null) {
            synchronized (PictureProgressStore.class) {
                if (instance == null) {
                    instance = new PictureProgressStore();
                }
            }
        }
        return instance;
    }

    private String completeNumKeyFor(int installDays) {
        return completeNumKey + "_" + installDays;
    }

    /**
     * Labels only milestone positions: progress 6 gives "7", and progress 4 gives an empty string.
     */
    public String getMilestoneLabel(int progress) {
        String result = "";
        int pValue = progress + 1;

        for (int i = 0; i < MILESTONES.length; i++) {
            if (pValue == MILESTONES[i]) {
                result = pValue + "";

                break;
            }
        }
        return result;
    }


    public void recordComplete(PaintingPicture paintingPicture) {
        int installDays = InstallDays.getDaysSinceInstall();
        int current = getCompleteCount();
        // The overall total goes through SharedPrefs, separately from the per-day file written
        // below.
        SharedPrefs.putInt(completeCountKey, current + 1);

        SharedPreferences prefs = com.ihs.app.framework.AppFramework.getContext().getSharedPreferences(completeCountFile, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();

        // Day 3 uses the key complete_num_3, and getCompleteCountFor builds the same key to read
        // it back.
        String key = completeNumKeyFor(installDays);
        current = prefs.getInt(key, 0);
        editor.putInt(key, current + 1);

        // Free pictures count only toward the overall and per-day totals.
        if (!paintingPicture.isFree()) {
            current = prefs.getInt(totalNotFreeKey, 0);
            editor.putInt(totalNotFreeKey, current + 1);
        }

        // Both per-file counters are committed in one edit, and the disk write happens in the
        // background.
        editor.apply();

    }

    public void setPaintEnabled(boolean enabled) {
        paintEnabled = enabled;
    }

    public int getCompleteCount() {
        return SharedPrefs.getInt(completeCountKey, 0);
    }

    public int getCompleteCountFor(int installDays) {
        return SharedPrefs.getIntFromFile(completeCountFile, completeNumKeyFor(installDays), 0);
    }

    public void recordShow(PaintingPicture paintingPicture) {
        SharedPreferences prefs = com.ihs.app.framework.AppFramework.getContext().getSharedPreferences(showCountFile, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        // Three kinds of counter share this file: keys named by picture id, keys named by day
        // number such as "3", and the total key.
        int current = prefs.getInt(paintingPicture.getId(), 0);
        editor.putInt(paintingPicture.getId(), current + 1);

        int key = InstallDays.getDaysSinceInstall();

        current = prefs.getInt(key + "", 0);
        editor.putInt(key + "", current + 1);

        current = prefs.getInt(showTotalKey, 0);
        editor.putInt(showTotalKey, current + 1);

        editor.apply();

    }

    public void setRewardEnabled(boolean enabled) {
        rewardEnabled = enabled;
    }

    public int getTotalNotFree() {
        return SharedPrefs.getIntFromFile(completeCountFile, totalNotFreeKey, 0);
    }

    public int getShowCountFor(int installDays) {
        SharedPreferences prefs = com.ihs.app.framework.AppFramework.getContext().getSharedPreferences(showCountFile, Context.MODE_PRIVATE);
        return prefs.getInt(installDays + "", 0);
    }

    public int getShowTotal() {
        SharedPreferences prefs = com.ihs.app.framework.AppFramework.getContext().getSharedPreferences(showCountFile, Context.MODE_PRIVATE);
        return prefs.getInt(showTotalKey, 0);
    }

    public int getStartPaintCountFor(int installDays) {
        SharedPreferences prefs = com.ihs.app.framework.AppFramework.getContext().getSharedPreferences(startPaintCountFile, Context.MODE_PRIVATE);

        return prefs.getInt(installDays + "", 0);
    }


    public int getRewardVideoCount() {
        return SharedPrefs.getInt(rewardVideoKey, 0);
    }


    public void recordStartPaint() {
        SharedPreferences prefs = com.ihs.app.framework.AppFramework.getContext().getSharedPreferences(startPaintCountFile, Context.MODE_PRIVATE);

        SharedPreferences.Editor editor = prefs.edit();
        int key = InstallDays.getDaysSinceInstall();
        // Reads the current value through getStartPaintCountFor, which opens the same file, before
        // writing that value plus one.
        int current = getStartPaintCountFor(key);
        editor.putInt(key + "", current + 1);
        editor.apply();


    }
}
