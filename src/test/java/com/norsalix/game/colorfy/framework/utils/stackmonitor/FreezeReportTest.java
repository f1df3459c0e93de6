package com.norsalix.game.colorfy.framework.utils.stackmonitor;

import android.content.pm.ApplicationInfo;
import android.os.Environment;

import com.norsalix.game.colorfy.AppHost;
import com.norsalix.game.colorfy.PixelApplication;
import com.norsalix.game.colorfy.activities.SplashActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowSystemClock;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import static org.junit.Assert.assertTrue;

/**
 * Freeze monitor: in a debug build (logging on) the Application starts FrameMonitor; while a screen
 * is shown the main thread is sampled, and a stall is written as a merged stack tree to
 * <external storage>/pixel/*SM.txt and *Simplify_SM.txt.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = FreezeReportTest.DebugBuild.class)
public class FreezeReportTest {

    /** The app as a debuggable build runs it. */
    public static class DebugBuild extends PixelApplication {
        @Override
        public ApplicationInfo getApplicationInfo() {
            ApplicationInfo info = super.getApplicationInfo();
            info.flags |= ApplicationInfo.FLAG_DEBUGGABLE;
            return info;
        }
    }

    private static final Pattern STALL_LINE = Pattern.compile("FreezeReportTest\\.stall\\(FreezeReportTest\\.java:\\d+\\)\\s+(\\d+)");

    /** The main thread busy for 10 frames' worth of time. */
    private static void stall() throws InterruptedException {
        for (int i = 0; i < 10; i++) {
            ShadowSystemClock.advanceBy(Duration.ofMillis(16));
            Thread.sleep(20);
        }
    }

    private static File report(String suffix) {
        File[] files = new File(Environment.getExternalStorageDirectory(), "pixel").listFiles();
        if (files != null) {
            for (File f : files) {
                if (f.length() > 0 && f.getName().endsWith(suffix) && (suffix.startsWith("Simplify") || !f.getName().contains("Simplify"))) {
                    return f;
                }
            }
        }
        return null;
    }

    private static int stallSamples(File f) throws Exception {
        Matcher m = STALL_LINE.matcher(new String(Files.readAllBytes(f.toPath()), "UTF-8"));
        return m.find() ? Integer.parseInt(m.group(1)) : 0;
    }

    @Test
    public void mainThreadStallIsWrittenAsMergedStack() throws Exception {
        AppHost.pauseFrames();
        Robolectric.buildActivity(SplashActivity.class).setup(); // the shown screen is sampled
        stall();
        assertTrue("frames resume and the freeze is reported",
                AppHost.waitFor(() -> report("Simplify_SM.txt") != null && report("SM.txt") != null));
        assertTrue(stallSamples(report("SM.txt")) > 1);
        assertTrue(stallSamples(report("Simplify_SM.txt")) > 1);
    }
}
