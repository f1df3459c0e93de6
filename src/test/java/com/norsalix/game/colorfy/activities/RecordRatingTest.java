/*
 * Paints six cells of heart.png, opens its record screen and checks the default description. It
 * then simulates one tap on the rating bar and checks the star count, the new description and the
 * analytics log line. Last, it presses the on-screen back button and expects the screen to finish.
 */
package com.norsalix.game.colorfy.activities;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.bongolight.pixelcoloring.R;
import com.norsalix.game.colorfy.Layout.FiveRatingBar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * Rating and back jobs on a saved (unfinished, static) picture's record screen: a tap on the fourth
 * star sets the thank-you description and logs the static score; the back button closes the screen.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class RecordRatingTest {

    @Test
    public void ratingSetsDescriptionAndLogsScoreThenBackCloses() throws Exception {
        RecordScreen.startApp();
        RecordScreen.paint("heart.png", 6);
        RecordActivity record = RecordScreen.open("heart.png");
        TextView description = record.findViewById(R.id.record_view_grade_description);
        assertEquals(record.getString(R.string.record_view_grade_description), description.getText().toString());

        FiveRatingBar bar = record.findViewById(R.id.rb_record_rating);
        // Splits the content width into five star slots and aims at 3.5 slots, the middle of the
        // fourth. For example, a width of 500 with no padding gives 100 per star, so x is 350,
        // inside the fourth star's range of 300 to 400.
        float x = bar.getPaddingLeft() + (bar.getWidth() - bar.getPaddingLeft() - bar.getPaddingRight()) / 5f * 3.5f;
        float y = bar.getHeight() / 2f;
        long now = SystemClock.uptimeMillis();
        // A DOWN and an UP at the same point, 50 ms apart, make up a single tap.
        bar.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        bar.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
        assertEquals(4, bar.getRatingStar());
        assertEquals(record.getString(R.string.record_view_grade_finished_description), description.getText().toString());
        boolean logged = false;
        // ShadowLog keeps the messages sent to android.util.Log. The OR means any matching entry
        // passes, whatever its position among the others.
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("AnalyticsTracker")) {
            logged |= item.msg.equals("picture_rate {static_score=4}");
        }
        assertTrue("picture_rate logged with the static score", logged);

        // Checked before the click, so the finishing state seen afterwards comes from the back
        // button.
        assertFalse(record.isFinishing());
        record.findViewById(R.id.btn_back).performClick();
        assertTrue(record.isFinishing());
    }
}
