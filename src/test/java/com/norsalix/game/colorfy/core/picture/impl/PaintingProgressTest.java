package com.norsalix.game.colorfy.core.picture.impl;

import android.graphics.Point;

import com.norsalix.game.colorfy.AppHost;
import com.norsalix.game.colorfy.core.PaintingPicture;
import com.norsalix.game.colorfy.core.PictureCatalog;
import com.norsalix.game.colorfy.core.picture.api.PictureRepository;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

/**
 * Painting a picture, saving it (PictureInfo.reload, the save thread) and opening it again: a
 * fresh PictureImpl restores the painted cells and the counts.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PaintingProgressTest {

    @Test
    public void savedProgressIsRestoredWhenThePictureIsOpenedAgain() throws Exception {
        AppHost.waitForCatalog();
        PictureRepository catalog = PictureCatalog.getCatalog();
        PaintingPicture heart = catalog.getPicture("heart.png");
        PictureImpl pic = (PictureImpl) heart.getPictureInfo();
        List<ColorRegion> groups = pic.getGroups();
        assertTrue(groups.size() >= 2);
        ColorRegion first = groups.get(0);
        ColorRegion second = groups.get(1);
        for (Point p : first.getPoints()) {
            paint(pic, p);
        }
        Point lone = second.getPoints()[0];
        Point blank = second.getPoints()[1];
        Point wrong = second.getPoints()[2];
        paint(pic, lone);
        pic.paintCell(wrong.x, wrong.y, first.getId()); // a wrong colour is kept, not counted
        int painted = first.getPoints().length + 1;
        assertEquals(painted, pic.getFilledCellCount());
        assertEquals(ArtworkImpl.ArtworkState.PAINTING, heart.getPaintState());

        pic.reload();
        assertTrue("the save reaches My Art", AppHost.waitFor(() -> catalog.getMyArtPictures().contains(heart)));
        synchronized (PictureImpl.class) {
            // the save thread holds this lock until its files are written
        }

        // Switching to another picture and back builds the picture again from the saved files.
        assertNotSame(pic, catalog.getPicture("house.png").getPictureInfo());
        PictureImpl reopened = (PictureImpl) heart.getPictureInfo();
        assertNotSame(pic, reopened);
        assertEquals(pic.getCellCount(), reopened.getCellCount());
        assertEquals(painted, reopened.getFilledCellCount());
        assertEquals(painted, reopened.getPaintedCells().size());
        assertEquals(first.getPoints().length, reopened.getGroupPainted(first.getId()));
        assertEquals(1, reopened.getGroupPainted(second.getId()));
        assertEquals(second.getId(), reopened.getPaintedColor(lone.x, lone.y));
        assertEquals(0, reopened.getPaintedColor(blank.x, blank.y));
        assertEquals(first.getId(), reopened.getPaintedColor(wrong.x, wrong.y));
        assertEquals(painted, reopened.getAccumulated());
        assertEquals(ArtworkImpl.ArtworkState.PAINTING, heart.getPaintState());
    }

    /** As the brush does: the cell's target colour, counted toward the props threshold. */
    private static void paint(PictureImpl pic, Point p) {
        pic.incrementAccumulated();
        pic.paintCell(p.x, p.y, pic.getTargetColor(p.x, p.y));
    }
}
