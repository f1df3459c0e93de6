/*
 * Paints every cell of star.png with its target colour, group by group, while one listener records
 * the paint state at completion and another records each colour reported finished. After painting,
 * it checks the recorded events, the red dot, the stored completion count and the filled-cell
 * count. It then wipes one cell to see the state go back without a second completion.
 */
package com.norsalix.game.colorfy.core.picture.impl;

import android.graphics.Point;

import com.norsalix.game.colorfy.AppHost;
import com.norsalix.game.colorfy.core.PaintingPicture;
import com.norsalix.game.colorfy.core.PictureCatalog;
import com.norsalix.game.colorfy.core.PictureProgressStore;
import com.norsalix.game.colorfy.core.picture.ArtRedDot;
import com.norsalix.game.colorfy.core.picture.api.PictureInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * Painting every colour finishes the picture: each colour reports finished, the artwork turns
 * FINISHED, the completion listener fires once and the completion is counted.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PictureCompletionTest {

    /**
     * A field keeps both listener lambdas strongly reachable for the whole test, since done and
     * colours are not used after registration and could otherwise be collected while painting.
     */
    private Object listeners;

    @Test
    public void paintingEveryColourFinishesAndCountsThePicture() throws Exception {
        AppHost.waitForCatalog();
        PaintingPicture star = PictureCatalog.getCatalog().getPicture("star.png");
        PictureImpl pic = (PictureImpl) star.getPictureInfo();
        // This requires a fresh progress store; the later check expects exactly one completion, so
        // any earlier one would shift the count.
        assertEquals(0, PictureProgressStore.getInstance().getCompleteCount());

        List<ArtworkImpl.ArtworkState> completions = new ArrayList<>();
        List<Integer> finishedColours = new ArrayList<>();
        // The lambda captures the paint state at the moment the listener fires, proving the
        // picture is already FINISHED when completion is announced.
        PictureInfo.PictureCompletedListener done = () -> completions.add(star.getPaintState());
        PictureInfo.RegionChangeListener colours = (colour, completed) -> {
            if (completed) {
                finishedColours.add(colour);
            }
        };
        listeners = new Object[]{done, colours}; // the picture holds its listeners weakly
        pic.addCompleteListener(done);
        pic.addPaintListener(colours);
        star.setShownRedDot(true);

        List<ColorRegion> groups = pic.getGroups();
        for (ColorRegion group : groups) {
            // This runs before each group, so a completion fired before the last group is painted
            // fails here.
            assertTrue(completions.isEmpty());
            for (Point p : group.getPoints()) {
                // Each cell gets its own target colour, so every group can reach its completed
                // state.
                pic.paintCell(p.x, p.y, pic.getTargetColor(p.x, p.y));
            }
        }
        // There is one completed report per group; a colour reported twice would make the list
        // longer than the group count.
        assertEquals(groups.size(), finishedColours.size());
        assertEquals(1, completions.size());
        assertEquals(ArtworkImpl.ArtworkState.FINISHED, completions.get(0));
        assertTrue(star.isCompleted());
        assertFalse(star.isRedDotShown());
        assertFalse(ArtRedDot.hasRedDot());
        assertEquals(1, PictureProgressStore.getInstance().getCompleteCount());
        assertEquals(pic.getCellCount(), pic.getFilledCellCount());

        // Wiping a cell of the finished picture puts it back to PAINTING.
        Point p = groups.get(0).getPoints()[0];
        // Colour 0 stands for the wipe; the state must drop to PAINTING while completions stays at
        // one, so un-finishing never fires the listener again.
        pic.paintCell(p.x, p.y, 0);
        assertEquals(ArtworkImpl.ArtworkState.PAINTING, star.getPaintState());
        assertEquals(1, completions.size());
    }
}
