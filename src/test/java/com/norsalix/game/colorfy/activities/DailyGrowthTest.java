package com.norsalix.game.colorfy.activities;

import android.support.v7.widget.RecyclerView;

import com.ihs.commons.notification.NotificationCenter;
import com.norsalix.game.colorfy.AppHost;
import com.norsalix.game.colorfy.PixelApplication;
import com.norsalix.game.colorfy.framework.utils.SharedPrefs;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.util.concurrent.TimeUnit;

import static org.junit.Assert.*;

/**
 * Job 7: on the first session of a new day AutoRefreshDataMgr widens the window by the daily number (12) and the
 * home list refreshes to it.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class DailyGrowthTest {

    private static final String SAVED_COUNT = "Add_New_Picture_Count_Key";

    @Test
    public void newDayGrowsTheHomeWindow() throws Exception {
        AppHost.pauseFrames();
        AppHost.waitForCatalog();
        // The first day's window is saved at the catalog load: the default 108 (more than the 9 samples).
        assertTrue(AppHost.waitFor(() -> SharedPrefs.getInt(SAVED_COUNT, 0) != 0));
        assertEquals(108, AutoRefreshDataMgr.getInstances().getCount());
        // A smaller window, as the config Application/homepage_optimization = 5 gives, so the growth shows.
        SharedPrefs.putInt(SAVED_COUNT, 5);

        MainActivity main = HomeDriver.startHome("growth");
        RecyclerView grid = HomeDriver.homeGrid(main);
        assertEquals(5 + 2, grid.getAdapter().getItemCount());
        assertEquals(-1, HomeDriver.homePosition(grid, "heart.png"));  // the window is the last 5 rows

        // Next day, the app comes back to the front: a session starts (sent as the Application does when the
        // first activity starts; AppHost.startMain's finished splash is never stopped, so its count can't reach 0).
        // The device clock can't be moved here: the stored times move a day back instead.
        for (String key : new String[]{"last_save_auto_refresh_show_count_time", "first_launch_auto_refresh_time_key"}) {
            SharedPrefs.putLong(key, SharedPrefs.getLong(key, 0) - TimeUnit.DAYS.toMillis(1));
        }
        NotificationCenter.sendNotification(PixelApplication.SESSION_START);
        assertTrue(AppHost.waitFor(() -> grid.getAdapter().getItemCount() == 9 + 2));
        assertEquals(5 + 12, SharedPrefs.getInt(SAVED_COUNT, 0));
        assertEquals(5 + 12, AutoRefreshDataMgr.getInstances().getCount());
        HomeDriver.cell(grid, HomeDriver.homePosition(grid, "heart.png"));

        // A second session the same day changes nothing.
        NotificationCenter.sendNotification(PixelApplication.SESSION_START);
        HomeDriver.idle();
        assertEquals(5 + 12, SharedPrefs.getInt(SAVED_COUNT, 0));

        // Saved on launch day and reopened two days later: the start refreshes by two days.
        long twoDaysAgo = System.currentTimeMillis() - TimeUnit.DAYS.toMillis(2);
        SharedPrefs.putLong("first_launch_auto_refresh_time_key", twoDaysAgo);
        SharedPrefs.putLong("last_save_auto_refresh_show_count_time", twoDaysAgo);
        AutoRefreshDataMgr.getInstances().start();
        assertEquals(5 + 12 + 2 * 12, SharedPrefs.getInt(SAVED_COUNT, 0));
    }
}
