package com.norsalix.game.colorfy;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import com.norsalix.game.colorfy.activities.MainActivity;
import com.norsalix.game.colorfy.core.PictureCatalog;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Test helpers: start the app as Android does, run the main looper while work finishes, save screens. */
public final class AppHost {

    static final long FRAME_MS = 20;

    public interface Condition {
        boolean met();
    }

    /**
     * The carousel and dialogs run looping animations; with frames paused they advance only
     * with the clock, so idling the looper ends. Call before creating activities.
     */
    public static void pauseFrames() {
        ShadowChoreographer.setPaused(true);
    }

    /** Idles the main looper a frame at a time (letting worker threads run between rounds) until the condition holds. */
    public static boolean waitFor(Condition condition) {
        for (int i = 0; i < 1000; i++) {
            ShadowLooper.idleMainLooper(FRAME_MS, TimeUnit.MILLISECONDS);
            if (condition.met()) {
                return true;
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                return false;
            }
        }
        return false;
    }

    /** Waits until the first-run install and the catalog load have finished. */
    public static void waitForCatalog() {
        assertTrue("catalog loads", waitFor(() -> PictureCatalog.getCatalog().isDataInitFinished()));
    }

    /**
     * Starts the manifest's launcher activity and follows the splash to the main screen, saving
     * target/screen-PREFIX-splash.png and target/screen-PREFIX-main.png.
     */
    public static MainActivity startMain(String prefix) throws Exception {
        pauseFrames();
        Context app = RuntimeEnvironment.getApplication();
        assertTrue(app instanceof PixelApplication);
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Class<? extends Activity> launcher = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
        final Activity splash = Robolectric.buildActivity(launcher, launch).setup().get();
        waitFor(() -> splash.getWindow().getDecorView().getWidth() > 0);
        screenshot(splash, prefix + "-splash");

        assertTrue("splash goes on to the main screen", waitFor(splash::isFinishing));
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        waitFor(() -> main.getWindow().getDecorView().getWidth() > 0);
        return main;
    }

    /** Draws the activity's whole window, as the screen shows it, into a bitmap. */
    public static Bitmap draw(Activity activity) {
        View v = activity.getWindow().getDecorView();
        Bitmap b = Bitmap.createBitmap(Math.max(1, v.getWidth()), Math.max(1, v.getHeight()), Bitmap.Config.ARGB_8888);
        v.draw(new Canvas(b));
        return b;
    }

    /** Draws the activity's window into target/screen-NAME.png. */
    public static File screenshot(Activity activity, String name) throws Exception {
        Bitmap b = draw(activity);
        File f = new File("target/screen-" + name + ".png");
        try (FileOutputStream o = new FileOutputStream(f)) {
            b.compress(Bitmap.CompressFormat.PNG, 100, o);
        }
        return f;
    }
}
