package com.norsalix.game.colorfy.activities;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.View;

import com.bongolight.pixelcoloring.R;
import com.norsalix.game.colorfy.AppHost;
import com.norsalix.game.colorfy.activities.activitytools.StartActivity;
import com.norsalix.game.colorfy.core.PaintingPicture;
import com.norsalix.game.colorfy.core.PictureCatalog;
import com.norsalix.game.colorfy.core.picture.impl.PictureFiles;
import com.norsalix.game.colorfy.core.picture.impl.PictureImpl;
import com.norsalix.game.colorfy.framework.utils.PictureHeightCalculator;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Shared steps of the record screen tests: paint a picture as the tools do, open RecordActivity, read drawn cells. */
final class RecordScreen {

    private RecordScreen() {
    }

    /** Starts the Application and waits for the first-run install and the catalog. */
    static void startApp() {
        AppHost.pauseFrames();
        RuntimeEnvironment.getApplication();
        AppHost.waitForCatalog();
    }

    /**
     * Paints the first {@code count} opaque cells of the picture (all when count < 0) with their own
     * colour through PictureImpl.paintCell, column by column from the right (not the order the
     * cells are stored in), saves with reload() and waits for the save. Returns the painted cells in
     * paint order as {x, y}.
     */
    static List<int[]> paint(String id, int count) {
        PaintingPicture picture = PictureCatalog.getCatalog().getPicture(id);
        PictureImpl map = (PictureImpl) picture.getPictureInfo();
        List<int[]> cells = new ArrayList<>();
        for (int x = map.getWidth() - 1; x >= 0; x--) {
            for (int y = 0; y < map.getHeight(); y++) {
                if (map.getTargetColor(x, y) != 0 && (count < 0 || cells.size() < count)) {
                    map.paintCell(x, y, map.getTargetColor(x, y));
                    cells.add(new int[]{x, y});
                }
            }
        }
        map.reload();
        File sequence = new File(PictureFiles.getSequencePath(picture));
        assertTrue("progress saved", AppHost.waitFor(() -> sequence.length() == 8L * cells.size()));
        return cells;
    }

    /** Opens RecordActivity with the intent StartActivity.showRecordActivity sends, and waits for its layout. */
    static RecordActivity open(String id) {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        StartActivity.showRecordActivity(host, id, new StartActivity.ShowDrawingActivitySource(
                StartActivity.ShowDrawingActivitySource.Source.MY_ART_SOURCE, null));
        Intent intent = shadowOf(host).getNextStartedActivity();
        RecordActivity record = Robolectric.buildActivity(RecordActivity.class, intent).setup().get();
        assertTrue(AppHost.waitFor(() -> record.findViewById(R.id.record_view).getWidth() > 0));
        return record;
    }

    /** Runs the main looper for ms of clock, a 20 ms frame at a time, as the screen's timers run. */
    static void run(long ms) {
        for (long t = 0; t < ms; t += 20) {
            ShadowLooper.idleMainLooper(20, TimeUnit.MILLISECONDS);
        }
    }

    /** The drawn colour at the centre of cell (x, y) of the record view, which scales the picture to its height. */
    static int cell(Activity activity, Bitmap shot, int x, int y, int pictureWidth) {
        View view = activity.findViewById(R.id.record_view);
        int[] at = new int[2];
        view.getLocationInWindow(at);
        float scale = PictureHeightCalculator.getPictureHeight() / (float) pictureWidth;
        return shot.getPixel(at[0] + (int) ((x + 0.5f) * scale), at[1] + (int) ((y + 0.5f) * scale));
    }

    static boolean near(int a, int b) {
        return Math.abs(Color.red(a) - Color.red(b)) < 24 && Math.abs(Color.green(a) - Color.green(b)) < 24
                && Math.abs(Color.blue(a) - Color.blue(b)) < 24;
    }
}
