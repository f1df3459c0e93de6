package com.norsalix.game.colorfy;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;

import com.bongolight.pixelcoloring.R;
import com.norsalix.game.colorfy.activities.MainActivity;
import com.norsalix.game.colorfy.activities.SplashActivity;
import com.norsalix.game.colorfy.core.PaintingPicture;
import com.norsalix.game.colorfy.core.PictureCatalog;
import com.norsalix.game.colorfy.framework.upgrade.UpgradeManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The start (README): the Application and the manifest's launcher activity, the splash until the
 * main screen shows the sample pictures. Each screen shown is written to target/screen-start-*.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartAppTest {

    @Test
    public void launcherReachesMainScreenWithSamplePictures() throws Exception {
        MainActivity main = AppHost.startMain("start");
        List<String> ids = new ArrayList<>();
        for (PaintingPicture p : PictureCatalog.getCatalog().getAutoRefreshPictures()) {
            ids.add(p.getId());
        }
        assertEquals(9, ids.size());
        assertTrue(ids.contains("heart.png"));
        // The home grid holds the pictures plus the carousel header and the link footer.
        assertTrue(AppHost.waitFor(() -> {
            RecyclerView home = main.findViewById(R.id.refresh_main_recycle_view);
            return home != null && home.getAdapter().getItemCount() == 11 && home.getChildCount() > 2;
        }));
        AppHost.screenshot(main, "start-main");
    }

    /** A splash restarted while the pictures load, then a late config broadcast: the main screen starts once. */
    @Test
    @GraphicsMode(GraphicsMode.Mode.LEGACY) // its own sandbox, so the splash shows as on a first start
    public void splashStartsMainOnceWhenRestartedWhileDataLoads() {
        AppHost.pauseFrames();
        UpgradeManager.getInstance().setListener(null); // the pictures load below, after the restart
        ActivityController<SplashActivity> splash = Robolectric.buildActivity(SplashActivity.class).setup();
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS); // the config broadcast
        splash.pause().stop().restart().resume();
        ShadowLooper.idleMainLooper(9, TimeUnit.SECONDS); // the config wait times out
        PictureCatalog.getCatalog().load();
        assertTrue(AppHost.waitFor(splash.get()::isFinishing));
        Context app = RuntimeEnvironment.getApplication();
        app.sendBroadcast(new Intent(PixelApplication.CONFIG_FETCH_FINISHED).setPackage(app.getPackageName()),
                net.vallara.common.c.a_2.a(app));
        ShadowLooper.idleMainLooper();
        int mains = 0;
        for (Intent next; (next = shadowOf(splash.get()).getNextStartedActivity()) != null; ) {
            mains += new ComponentName(app, MainActivity.class).equals(next.getComponent()) ? 1 : 0;
        }
        assertEquals(1, mains);
    }
}
