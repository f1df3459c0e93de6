package com.norsalix.game.colorfy.activities;

import android.graphics.Point;

import com.bongolight.pixelcoloring.R;
import com.norsalix.game.colorfy.AppHost;
import com.norsalix.game.colorfy.core.PaintingPicture;
import com.norsalix.game.colorfy.core.PictureCatalog;
import com.norsalix.game.colorfy.core.picture.impl.PictureFiles;
import com.norsalix.game.colorfy.painting.tool.Tool;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLog;

import java.io.File;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Job 8, leave and save: save button and back close the screen, onStop saves, the next open restores the progress. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class DrawingLeaveTest {

    @Test
    public void saveAndBackCloseAndProgressIsRestored() {
        DrawingDriver d = DrawingDriver.open("heart.png");
        Tool t = d.pen(0);
        Point p = t.getPalette().getPoints()[0];
        d.zoomIn();
        d.tapCell(t, p);
        assertEquals(t.getColor(), d.picture.getPaintedColor(p.x, p.y));

        // Save: exit interstitial, finish, then the record screen.
        d.activity.findViewById(R.id.btn_save).performClick();
        assertTrue(DrawingDriver.logged("AnalyticsTracker", "{call=exit}"));
        assertTrue(d.activity.isFinishing());
        assertEquals(RecordActivity.class.getName(), shadowOf(d.activity).getNextStartedActivity().getComponent().getClassName());

        // onStop: the progress PNG and sequence file are written, the red dot is set, My Art lists the picture.
        d.controller.pause().stop();
        PaintingPicture heart = PictureCatalog.getCatalog().getPicture("heart.png");
        File png = new File(heart.getThumbnailPath());
        File seq = new File(PictureFiles.getSequencePath(heart));
        assertTrue(AppHost.waitFor(() -> png.length() > 0 && seq.length() == 8));
        assertTrue(heart.isRedDotShown());
        assertTrue(AppHost.waitFor(() -> PictureCatalog.getCatalog().getMyArtPictures().contains(heart)));

        // Back on another picture: exit interstitial and finish.
        ShadowLog.clear();
        DrawingDriver other = new DrawingDriver(DrawingDriver.intentFor("house.png"));
        other.activity.onBackPressed();
        assertTrue(DrawingDriver.logged("AnalyticsTracker", "{call=exit}"));
        assertTrue(other.activity.isFinishing());
        other.controller.pause().stop().destroy();

        // Opening the first picture again reads the saved progress back.
        DrawingDriver again = new DrawingDriver(DrawingDriver.intentFor("heart.png"));
        assertNotSame(d.picture, again.picture);
        assertEquals(t.getColor(), again.picture.getPaintedColor(p.x, p.y));
        assertEquals(1, again.picture.getFilledCellCount());
        assertEquals(t.getColor(), again.pen(0).controller.getOverlayLayer().getBitmap().getPixel(p.x, p.y));
    }
}
