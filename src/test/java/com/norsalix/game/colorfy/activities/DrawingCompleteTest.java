/*
 * Paints pictures through DrawingDriver with real taps: each pen is selected in the palette and
 * every point of its palette is tapped at its cell centre. After the first pen it checks the pen's
 * and palette's completion, the filled count, the effect view and the vibration; after all pens it
 * finds AccomplishDialog among the support fragments and backs out of it. A second picture, opened
 * after the first is stopped, is painted the same way and its dialog's OK must lead to
 * RecordActivity.
 */
package com.norsalix.game.colorfy.activities;

import android.content.Context;
import android.graphics.Point;
import android.os.Vibrator;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;

import com.bongolight.pixelcoloring.R;
import com.norsalix.game.colorfy.AppHost;
import com.norsalix.game.colorfy.dialog.AccomplishDialog;
import com.norsalix.game.colorfy.painting.tool.Tool;
import com.norsalix.game.colorfy.painting.view.SingleBrushCompleteView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Jobs 4 and 7: a finished colour (check, effect, vibration, counts), then the finished picture (animation, AccomplishDialog back / OK). */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class DrawingCompleteTest {

    /**
     * Selects pen i first, then taps the centre of every point its palette lists, so one call
     * paints the whole colour.
     */
    private static void paintPen(DrawingDriver d, int i) {
        d.selectPen(i);
        Tool t = d.pen(i);
        for (Point p : t.getPalette().getPoints()) {
            d.tapCell(t, p);
        }
    }

    /**
     * Idles 800 ms with frames drawn so the complete animation can end before the dialog is looked
     * for; returns null when no AccomplishDialog fragment is attached, which the back check below
     * relies on.
     */
    private static AccomplishDialog accomplish(DrawingDriver d) {
        d.idle(800);
        for (Fragment f : d.activity.getSupportFragmentManager().getFragments()) {
            if (f instanceof AccomplishDialog) {
                return (AccomplishDialog) f;
            }
        }
        return null;
    }

    /**
     * Searches the coloring view's siblings in its parent for the effect view; null when none is
     * there.
     */
    private static View completeEffect(DrawingDriver d) {
        ViewGroup parent = (ViewGroup) d.view.getParent();
        for (int i = 0; i < parent.getChildCount(); i++) {
            if (parent.getChildAt(i) instanceof SingleBrushCompleteView) {
                return parent.getChildAt(i);
            }
        }
        return null;
    }

    @Test
    public void finishedColourAndFinishedPicture() {
        DrawingDriver d = DrawingDriver.open("heart.png");
        d.zoomIn();
        Tool t = d.pen(0);
        // Counted before painting: with nothing else painted yet, the filled count after the first
        // pen must equal exactly this.
        int cells = t.getPalette().getPoints().length;

        // The last cell of a colour: the pen shows its check, the effect plays, the device vibrates, counts update.
        paintPen(d, 0);
        assertTrue(t.isComplete());
        assertTrue(t.getPalette().isCompleted());
        assertEquals(cells, d.picture.getFilledCellCount());
        View effect = completeEffect(d);
        assertNotNull(effect);
        assertEquals(View.VISIBLE, effect.getVisibility());
        Vibrator vibrator = (Vibrator) RuntimeEnvironment.getApplication().getSystemService(Context.VIBRATOR_SERVICE);
        // The shadow records the length of the last vibration, here 100 ms.
        assertEquals(100, shadowOf(vibrator).getMilliseconds());
        // Pen 1 is still untouched, so finishing one colour must not mark the others.
        assertFalse(d.pen(1).isComplete());

        // Every cell painted: the complete animation, then AccomplishDialog; back keeps the drawing.
        for (int i = 1; i < d.pens().size(); i++) {
            // Starts from 1 because pen 0 was painted above.
            paintPen(d, i);
        }
        assertTrue(d.picture.isAllGroupsFinished());
        AccomplishDialog dialog = accomplish(d);
        assertNotNull(dialog);
        // The dialog must be showing before back is sent to it; the wait's result itself is not
        // asserted.
        AppHost.waitFor(() -> dialog.getDialog() != null && dialog.getDialog().isShowing());
        dialog.getDialog().onBackPressed();
        d.idle(100);
        assertFalse(d.activity.isFinishing());
        assertNull(accomplish(d));
        // The first drawing is paused and stopped before the second picture opens.
        d.controller.pause().stop();
        // A finished picture gets no red dot.
        assertFalse(com.norsalix.game.colorfy.core.PictureCatalog.getCatalog().getPicture("heart.png").isRedDotShown());

        // A second picture: OK leads through the interstitial to the record screen.
        DrawingDriver boat = new DrawingDriver(DrawingDriver.intentFor("boat.png"));
        // Zoomed in before painting, as for the first picture.
        boat.zoomIn();
        for (int i = 0; i < boat.pens().size(); i++) {
            paintPen(boat, i);
        }
        AccomplishDialog ok = accomplish(boat);
        assertNotNull(ok);
        AppHost.waitFor(() -> ok.getView() != null);
        ok.getView().findViewById(R.id.accomplish_alert_ok_text).performClick();
        // OK starts the next screen asynchronously, so the test waits until a started activity is
        // recorded before checking it.
        AppHost.waitFor(() -> shadowOf(boat.activity).peekNextStartedActivity() != null);
        assertTrue(DrawingDriver.logged("AnalyticsTracker", "{call=picture_completed}"));
        assertTrue(boat.activity.isFinishing());
        assertEquals(RecordActivity.class.getName(), shadowOf(boat.activity).getNextStartedActivity().getComponent().getClassName());
    }
}
