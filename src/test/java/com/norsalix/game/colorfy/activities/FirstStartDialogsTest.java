/*
 * Runs a first app start and a later one on MainActivity and follows the consent alert, the intro
 * and the rate dialog. The later start reuses one MainActivity for three rounds of the dialog, the
 * first from the start itself and the others opened directly by showAgain. tapStar turns a star
 * number into an x inside the bar's content area and sends a down and up there. Before each click
 * that should start an activity, a handler for the expected intent is installed through
 * HomeDriver, and the started intent is then compared with it.
 */
package com.norsalix.game.colorfy.activities;

import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.bongolight.pixelcoloring.R;
import com.ihs.app.framework.GdprManager;
import com.norsalix.game.colorfy.AppHost;
import com.norsalix.game.colorfy.Layout.FiveRatingBar;
import com.norsalix.game.colorfy.dialog.FeedbackDialog;
import com.norsalix.game.colorfy.dialog.IntroDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;

import static com.norsalix.game.colorfy.activities.HomeDriver.shown;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/**
 * Job 6: the first start asks for GDPR consent (agree accepts it) and shows the intro once; the rate dialog comes
 * once, on a start after a finished picture: 5 stars lead to the store page, 1 to 4 to a feedback e-mail, 0 hides
 * Next, cancel closes.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class FirstStartDialogsTest {

    @Test
    public void firstStartPromptsThenRateDialogAfterAFinishedPicture() throws Exception {
        MainActivity first = AppHost.startMain("firststart");
        HomeDriver.forgetStarted(first);
        assertEquals(GdprManager.ConsentState.TO_BE_CONFIRMED, GdprManager.getConsentState());
        // Kept so the later assertSame can prove that no new consent alert was shown on the second
        // start.
        AlertDialog gdpr = ShadowAlertDialog.getLatestAlertDialog();
        HomeDriver.agreeGdpr();
        assertEquals(GdprManager.ConsentState.ACCEPTED, GdprManager.getConsentState());
        HomeDriver.closeIntro(first);
        assertNull(shown(first, FeedbackDialog.class));

        // A later start with a finished picture: the rate dialog, and neither the intro nor the consent alert again.
        HomeDriver.paint("heart.png", -1);
        MainActivity main = HomeDriver.startAgain();
        assertTrue(AppHost.waitFor(() -> shown(main, FeedbackDialog.class) != null));
        assertNull(shown(main, IntroDialog.class));
        assertSame(gdpr, ShadowAlertDialog.getLatestAlertDialog());
        AppHost.screenshot(main, "firststart-rate");

        View dialog = shown(main, FeedbackDialog.class).getView();
        FiveRatingBar stars = dialog.findViewById(R.id.rb_feedback);
        TextView next = dialog.findViewById(R.id.btn_next_feedback);
        assertEquals(View.GONE, next.getVisibility());
        // Any rating from 1 to 4 shows Next with the feedback text; 5 switches it to the review
        // text.
        tapStar(stars, 3);
        assertEquals(View.VISIBLE, next.getVisibility());
        assertEquals(main.getString(R.string.write_a_feedback_button), next.getText().toString());
        tapStar(stars, 3);  // the same star again: 0 stars
        assertEquals(0, stars.getRatingStar());
        assertEquals(View.GONE, next.getVisibility());
        tapStar(stars, 5);
        assertEquals(main.getString(R.string.write_a_review_button), next.getText().toString());
        // The expected store intent is built from the package name and compared by its data string
        // with what the click started.
        Intent store = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + main.getPackageName()));
        HomeDriver.installHandler(main, store);
        next.performClick();
        assertTrue(AppHost.waitFor(() -> shown(main, FeedbackDialog.class) == null));
        assertEquals(store.getDataString(), shadowOf(main).getNextStartedActivity().getDataString());

        // The dialog as showRateDialog shows it, once more for the lower ratings: 2 stars lead to an e-mail.
        HomeDriver.installHandler(main, new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:feedback@support.example")));
        // The dialog is added with an empty tag, so it is found by class through shown, not by
        // tag.
        dialog = showAgain(main);
        tapStar(dialog.findViewById(R.id.rb_feedback), 2);
        dialog.findViewById(R.id.btn_next_feedback).performClick();
        assertTrue(AppHost.waitFor(() -> shown(main, FeedbackDialog.class) == null));
        Intent chooser = shadowOf(main).getNextStartedActivity();
        // The mail intent arrives wrapped in a chooser, and the real one is carried under
        // EXTRA_INTENT.
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("mailto:feedback@support.example", mail.getDataString());

        // Cancel closes without opening anything.
        dialog = showAgain(main);
        dialog.findViewById(R.id.btn_cancel_feedback).performClick();
        assertTrue(AppHost.waitFor(() -> shown(main, FeedbackDialog.class) == null));
        // The earlier getNextStartedActivity calls already took the store and chooser intents, so
        // null here means cancel started nothing.
        assertNull(shadowOf(main).getNextStartedActivity());
    }

    private static View showAgain(MainActivity main) {
        new FeedbackDialog().show(main.getSupportFragmentManager(), "");
        assertTrue(AppHost.waitFor(() -> shown(main, FeedbackDialog.class) != null));
        View view = shown(main, FeedbackDialog.class).getView();
        // Waits for layout so that tapStar computes its x from the bar's real width.
        assertTrue(AppHost.waitFor(() -> view.findViewById(R.id.rb_feedback).getWidth() > 0));
        return view;
    }

    private static void tapStar(FiveRatingBar stars, int star) {
        assertTrue(AppHost.waitFor(() -> stars.getWidth() > 0));
        // The centre of the chosen fifth of the content width: with width 500 and no padding, star
        // 2 gives 0 + 1.5 × 500 / 5 = 150. y stays at 5 px from the top.
        float x = stars.getPaddingLeft() + (star - 0.5f) * (stars.getWidth() - stars.getPaddingLeft() - stars.getPaddingRight()) / 5;
        long t = android.os.SystemClock.uptimeMillis();
        stars.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, 5, 0));
        stars.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, 5, 0));
    }
}
