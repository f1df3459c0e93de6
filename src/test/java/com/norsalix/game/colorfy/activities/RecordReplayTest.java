package com.norsalix.game.colorfy.activities;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.View;

import com.bongolight.pixelcoloring.R;
import com.norsalix.game.colorfy.AppHost;
import com.norsalix.game.colorfy.core.PaintingPicture;
import com.norsalix.game.colorfy.core.PictureCatalog;
import com.norsalix.game.colorfy.core.picture.impl.PictureImpl;
import com.norsalix.game.colorfy.video.RecordDecoder;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileInputStream;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * Replay job: a finished gif picture (star.png) opened in RecordActivity replays its painted cells
 * in paint order on the grey thumbnail, loops the GIF's frames, then shows the replay button, which
 * replays again. Checked on the drawn window.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp") // the screen the record layout is designed for (360 of 640 dp picture)
public class RecordReplayTest {

    private static final int ROW = 6;

    @Test
    public void replaysCellsInPaintOrderThenLoopsGifThenOffersReplay() throws Exception {
        RecordScreen.startApp();
        List<int[]> cells = RecordScreen.paint("star.png", -1);
        PaintingPicture star = PictureCatalog.getCatalog().getPicture("star.png");
        assertTrue("finished gif picture", star.isCompleted() && star.isAnimated());
        PictureImpl map = (PictureImpl) star.getPictureInfo();
        int w = map.getWidth();
        int[] first = cells.get(0);
        int[] late = null;
        for (int[] c : cells) {
            late = c[1] == ROW ? c : late; // the last painted cell of a row in view
        }
        RecordDecoder gif = new RecordDecoder();
        gif.open(new FileInputStream(star.getGifPath()), 0);
        List<Bitmap> frames = new ArrayList<>();
        for (int f = 0; f < gif.getFrameCount(); f++, gif.nextFrame()) {
            frames.add(gif.getCurrentFrame());
        }

        RecordActivity record = RecordScreen.open("star.png");
        View replay = record.findViewById(R.id.btn_replay);
        for (int round = 0; round < 2; round++) {
            // Early on: the first painted cell is coloured, a late one still shows the grey thumbnail.
            RecordScreen.run(40);
            Bitmap early = AppHost.draw(record);
            AppHost.screenshot(record, "record-replay-early");
            assertTrue(RecordScreen.near(map.getTargetColor(first[0], first[1]), RecordScreen.cell(record, early, first[0], first[1], w)));
            int grey = RecordScreen.cell(record, early, late[0], late[1], w);
            assertFalse(RecordScreen.near(map.getTargetColor(late[0], late[1]), grey));
            assertEquals(Color.red(grey), Color.blue(grey));
            RecordScreen.run(20L * cells.size());
            assertTrue(RecordScreen.near(map.getTargetColor(late[0], late[1]), RecordScreen.cell(record, AppHost.draw(record), late[0], late[1], w)));
            AppHost.screenshot(record, "record-replay-painted");

            // Then the GIF loops: the frames shown in turn, several times, before the replay button.
            StringBuilder shown = new StringBuilder();
            for (int t = 0; t < 400 && replay.getVisibility() != View.VISIBLE; t++) {
                RecordScreen.run(20);
                int f = frameShown(record, AppHost.draw(record), frames, w);
                if (f > 0 && (shown.length() == 0 || shown.charAt(shown.length() - 1) != (char) ('0' + f))) {
                    shown.append(f);
                }
            }
            assertEquals(View.VISIBLE, replay.getVisibility());
            assertTrue("gif frames looped: " + shown, shown.toString().startsWith("12121212"));
            AppHost.screenshot(record, "record-replay-end");

            replay.performClick();
            assertEquals(View.INVISIBLE, replay.getVisibility());
        }
    }

    /** The index of the GIF frame whose ROW the view shows (transparent pixels on white), or -1. */
    private static int frameShown(RecordActivity record, Bitmap shot, List<Bitmap> frames, int w) {
        for (int f = 0; f < frames.size(); f++) {
            boolean same = true;
            for (int x = 0; x < w && same; x++) {
                int want = frames.get(f).getPixel(x, ROW);
                same = RecordScreen.near(Color.alpha(want) == 0 ? Color.WHITE : want, RecordScreen.cell(record, shot, x, ROW, w));
            }
            if (same) {
                return f;
            }
        }
        return -1;
    }
}
