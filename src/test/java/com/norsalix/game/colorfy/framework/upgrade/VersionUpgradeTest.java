/*
 * Runs with UpdatedInstall as the application, whose first onCreate seeds preferences and loose
 * files the way an older install would have left them, then starts normally. The test waits for
 * one upgrade-finished and one picture-init notification. It then checks the migrated progress,
 * unlocks, my-art order, moved files and the two counters. Finally it re-seeds old-style data,
 * calls onCreate again and, after the second pair of notifications, checks that all of it was left
 * as written.
 */
package com.norsalix.game.colorfy.framework.upgrade;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;

import com.ihs.commons.notification.NotificationCenter;
import com.norsalix.game.colorfy.AppHost;
import com.norsalix.game.colorfy.PixelApplication;
import com.norsalix.game.colorfy.core.PaintingPicture;
import com.norsalix.game.colorfy.core.PictureCatalog;
import com.norsalix.game.colorfy.core.picture.impl.ArtworkImpl.ArtworkState;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * Version upgrades: the first start after an update from versionCode 30 moves the old progress files
 * and prefs into the DB and runs the new-tag and daily-refresh tasks once; a later start of the same
 * version runs none of them again.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = VersionUpgradeTest.UpdatedInstall.class)
public class VersionUpgradeTest {

    /**
     * This is one day in milliseconds, as a long, so 40 * DAY (3,456,000,000) does not overflow
     * int.
     */
    static final long DAY = 24 * 60 * 60 * 1000L;

    /** The app starting over what an install of versionCode 30 left behind. */
    public static class UpdatedInstall extends PixelApplication {
        /**
         * Being static, this limits seeding to the first onCreate; the test's later onCreate call
         * goes straight to the normal start.
         */
        static boolean seeded;

        @Override
        public void onCreate() {
            if (seeded) {
                super.onCreate();
                return;
            }
            seeded = true;
            long now = new Date().getTime();
            // Records the install as first launched at versionCode 30, 40 days ago, with an
            // existing user id.
            getSharedPreferences("app_framework_launch_info", MODE_PRIVATE).edit()
                    .putInt("first_launch_version_code", 30).putLong("install_time", now - 40 * DAY)
                    .putString("user_id", "old-user").commit();
            // This is old-format state: a finished flag for heart.png, unlocks joined by @, my-art
            // ids joined by commas, and a new-picture count of 5 that the new-tag task must reset
            // to 0.
            getSharedPreferences("mysp", MODE_PRIVATE).edit()
                    .putString("Picture_Meta_heart.png", "{\"is_finished\":true}")
                    .putString("UNLOCKED_IDS", "cat.png@fish.png")
                    .putString("MY_ARTS_KEY", "heart.png,boat.png")
                    .putInt("Add_New_Picture_Count_New_Key", 5).commit();
            // The 3-day age set here is what the expected daily-refresh count of 144 is computed
            // from.
            getSharedPreferences("sp", MODE_PRIVATE).edit().putLong("first_launch_dc_time", now - 3 * DAY).commit();
            // These are loose progress files that the checks expect moved into folders named by
            // picture id, e.g. old/house.png to pictures/house.png/house.png.
            write(new File(getFilesDir(), "old/boat_Sequence.txt"));
            write(new File(getFilesDir(), "old/house.png"));
            // super.onCreate runs only after seeding, so the startup sees the old data on its
            // first pass.
            super.onCreate();
        }
    }

    /**
     * Writes three placeholder bytes after creating the parent folders; an IOException is rethrown
     * unchecked, since onCreate cannot throw checked exceptions.
     */
    static void write(File f) {
        f.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(f)) {
            out.write(new byte[]{1, 2, 3});
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }

    private static List<String> ids(List<PaintingPicture> pictures) {
        List<String> ids = new ArrayList<>();
        for (PaintingPicture p : pictures) {
            ids.add(p.getId());
        }
        return ids;
    }

    @Test
    public void updateMovesOldStateOnceAndRunsTasksOnce() {
        Application app = RuntimeEnvironment.getApplication();
        AtomicInteger finished = new AtomicInteger();
        AtomicInteger loaded = new AtomicInteger();
        NotificationCenter.addObserver("kCGUpgradeFinished", (name, b) -> finished.incrementAndGet());
        NotificationCenter.addObserver("picture_init_finished", (name, b) -> loaded.incrementAndGet());
        // Waits for one upgrade-finished notification and one catalog load before any migrated
        // state is checked.
        assertTrue(AppHost.waitFor(() -> finished.get() == 1 && loaded.get() == 1));

        assertEquals(ArtworkState.FINISHED, PictureCatalog.getCatalog().getPicture("heart.png").getPaintState());
        // boat.png left only a sequence file and house.png only an image file; each counts as
        // started.
        assertEquals(ArtworkState.PAINTING, PictureCatalog.getCatalog().getPicture("boat.png").getPaintState());
        assertEquals(ArtworkState.PAINTING, PictureCatalog.getCatalog().getPicture("house.png").getPaintState());
        assertTrue(new File(app.getFilesDir(), "pictures/house.png/house.png").exists());
        assertTrue(new File(app.getFilesDir(), "pictures/boat.png/boat_Sequence.txt").exists());
        // The file must be moved rather than copied, so the old copy is gone.
        assertFalse(new File(app.getFilesDir(), "old/house.png").exists());
        // The my-art order follows the stored comma-separated list.
        assertEquals(Arrays.asList("heart.png", "boat.png"), ids(PictureCatalog.getCatalog().getMyArtPictures()));
        List<String> locked = ids(PictureCatalog.getCatalog().getLockedPictures());
        // Unlocked ids leave the locked list, while tree.png, never unlocked, must stay locked.
        assertFalse(locked.contains("cat.png") || locked.contains("fish.png"));
        assertTrue(locked.contains("tree.png"));
        SharedPreferences mysp = app.getSharedPreferences("mysp", Context.MODE_PRIVATE);
        SharedPreferences sp = app.getSharedPreferences("sp", Context.MODE_PRIVATE);
        assertEquals("NewTagUpgrade resets the new-picture count", 0, mysp.getInt("Add_New_Picture_Count_New_Key", -1));
        // The new-tag task stamps the current time; one minute of tolerance covers the test's run
        // time.
        assertTrue(Math.abs(new Date().getTime() - sp.getLong("first_launch_new_category_time_key", 0)) < 60000);
        assertEquals("DailyRefreshUpgrade: 108 + 12 a day for 3 days", 144, mysp.getInt("Add_New_Picture_Count_Key", -1));

        // The next start of the same version: old-install data appearing again must stay untouched.
        mysp.edit().putString("UNLOCKED_IDS", "tree.png").putInt("Add_New_Picture_Count_New_Key", 5).commit();
        // This re-seeds old-format data: an unlock, a count of 5, a refresh time 10 days old and a
        // new sequence file. A second migration would consume all of it.
        sp.edit().putLong("first_launch_dc_time", System.currentTimeMillis() - 10 * DAY).commit();
        write(new File(app.getFilesDir(), "old/tree_Sequence.txt"));
        // seeded is already true, so this onCreate goes straight to the normal start.
        app.onCreate();
        assertTrue(AppHost.waitFor(() -> finished.get() == 2 && loaded.get() == 2));
        assertTrue(ids(PictureCatalog.getCatalog().getLockedPictures()).contains("tree.png"));
        // tree.png must still be unstarted, so the new old/tree_Sequence.txt was not moved in.
        assertEquals(ArtworkState.NOT_START, PictureCatalog.getCatalog().getPicture("tree.png").getPaintState());
        assertTrue(new File(app.getFilesDir(), "old/tree_Sequence.txt").exists());
        assertEquals(5, mysp.getInt("Add_New_Picture_Count_New_Key", -1));
        // This stays 144, so the 10-day-old refresh time did not trigger a recount.
        assertEquals(144, mysp.getInt("Add_New_Picture_Count_Key", -1));
    }
}
