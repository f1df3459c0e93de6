package com.norsalix.game.colorfy.activities;

import android.app.Fragment;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.text.Spanned;
import android.text.style.URLSpan;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bongolight.pixelcoloring.R;
import com.norsalix.game.colorfy.AppHost;
import com.norsalix.game.colorfy.activities.Iap.SubscribeDialog;
import com.norsalix.game.colorfy.framework.utils.SharedPrefs;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;
import java.util.*;

import static com.norsalix.game.colorfy.activities.HomeDriver.picture;
import static com.norsalix.game.colorfy.activities.HomeDriver.resId;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/**
 * Job 2: the carousel header holds the subscription page and FreePictures. FreePictures shows 3 locked pictures,
 * keeps them across starts, and a tap plays a rewarded video that unlocks the first one and opens it. A tap on the
 * subscription page opens SubscribeDialog (plans, sliding details, terms/privacy links; the plans only log); the
 * page's button light sweeps every 5 s.
 * FreePictures' "no ad" branch is not reachable: the ad stand-in always has a rewarded ad.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class HomeCarouselTest {

    private static final String SAVED_IDS = "free_pictures_display_locked_ids";

    @Test
    public void carouselUnlocksFreePicturesAndOpensSubscription() throws Exception {
        MainActivity main = HomeDriver.startHome("carousel");
        View header = header(main);
        ViewPager pages = header.findViewById(R.id.containerViewPager);
        assertEquals(2, pages.getAdapter().getCount());

        View free = page(header.findViewById(R.id.free_pictures_display_min));
        assertTrue("three pictures show", AppHost.waitFor(() -> shows(free, R.id.free_pictures_display_min)
                && shows(free, R.id.free_pictures_display_left) && shows(free, R.id.free_pictures_display_right)));
        // They bob: a jump goes 10 dp down and back, so each one ends where it rests.
        View middle = (View) free.findViewById(R.id.free_pictures_display_min).getParent();
        float rest = ((ViewGroup.MarginLayoutParams) middle.getLayoutParams()).topMargin;
        assertTrue("pictures jump", AppHost.waitFor(() -> middle.getY() != rest));
        ShadowLooper.idleMainLooper(400, TimeUnit.MILLISECONDS);
        assertEquals(rest, middle.getY(), 0.5f);

        List<String> ids = savedIds();
        assertEquals(3, new HashSet<>(ids).size());
        for (String id : ids) {
            assertFalse(id, picture(id).isStarted());
        }

        // A tap: the rewarded video, then the first picture unlocks and opens; its place is refilled.
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        free.performClick();
        assertTrue(AppHost.waitFor(() -> shadowOf(main).peekNextStartedActivity() != null));
        Intent open = shadowOf(main).getNextStartedActivity();
        assertEquals(DrawingActivity.class.getName(), open.getComponent().getClassName());
        assertEquals(ids.get(0), open.getStringExtra("PICTURE_ID"));
        assertTrue(picture(ids.get(0)).isStarted());
        assertTrue("the place is refilled", AppHost.waitFor(() -> shows(free, R.id.free_pictures_display_right)));
        List<String> refilled = savedIds();
        assertEquals(ids.subList(1, 3), refilled.subList(0, 2));
        assertFalse(ids.contains(refilled.get(2)) || picture(refilled.get(2)).isStarted());

        // The next start shows the same pictures: its first tap opens the first of them.
        MainActivity again = HomeDriver.startAgain();
        View free2 = page(header(again).findViewById(R.id.free_pictures_display_min));
        assertEquals(refilled, savedIds());
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        free2.performClick();
        assertTrue(AppHost.waitFor(() -> shadowOf(again).peekNextStartedActivity() != null));
        assertEquals(refilled.get(0), shadowOf(again).getNextStartedActivity().getStringExtra("PICTURE_ID"));

        // The subscription page opens the subscription dialog.
        page(header(again).findViewById(R.id.subscribe_page_get_button_text)).performClick();
        assertTrue(AppHost.waitFor(() -> subscribeDialog(again) != null));
        View dialog = subscribeDialog(again).getView();
        // A plan touch that is cancelled, not lifted, drops the pressed look.
        View trial = dialog.findViewById(R.id.subscribe_dialog_button_background);
        trial.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, 5, 0));
        assertEquals(R.drawable.button_yellow_press, resId(trial.getBackground()));
        trial.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_CANCEL, 5, 5, 0));
        assertEquals(R.drawable.button_yellow_normal, resId(trial.getBackground()));
        dialog.findViewById(R.id.subscribe_dialog_button_background).performClick();
        dialog.findViewById(R.id.subscribe_dialog_button_yearly_background).performClick();
        assertNull("plans start nothing (no billing)", shadowOf(again).getNextStartedActivity());
        assertLink(dialog, R.id.subscribe_details_teams_of_use, "https://pixelapp.example/terms-of-service.html");
        assertLink(dialog, R.id.subscribe_details_privacy_policy, "https://pixelapp.example");
        View details = dialog.findViewById(R.id.subscribe_dialog_details);
        float closedY = details.getY();
        dialog.findViewById(R.id.subscribe_dialog_details_layout).performClick();
        assertTrue("details slide up", AppHost.waitFor(() -> details.getY() < closedY));
        View light = dialog.findViewById(R.id.subscribe_dialog_light);
        dialog.findViewById(R.id.subscribe_dialog_close).performClick();
        assertTrue(AppHost.waitFor(() -> subscribeDialog(again) == null));
        // The closed dialog's shine stops.
        float lightX = light.getX();
        ShadowLooper.idleMainLooper(300, TimeUnit.MILLISECONDS);
        assertEquals(lightX, light.getX(), 0f);

        // The subscription page's light sweeps, rests dark for 5 s, then sweeps again.
        View pageLight = header(again).findViewById(R.id.subscribe_page_light);
        int dark = 0;
        boolean sweptAfterRest = false;
        for (int i = 0; i < 240 && !sweptAfterRest; i++) {
            ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
            sweptAfterRest = dark >= 80 && pageLight.getAlpha() > 0;
            dark = pageLight.getAlpha() == 0 ? dark + 1 : 0;
        }
        assertTrue("the light sweeps again after resting", sweptAfterRest);
    }

    private static View header(MainActivity main) {
        RecyclerView grid = HomeDriver.homeGrid(main);
        grid.scrollToPosition(0);
        assertTrue(AppHost.waitFor(() -> grid.findViewHolderForAdapterPosition(0) != null));
        return grid.findViewHolderForAdapterPosition(0).itemView;
    }

    /** The carousel page holding the view. */
    private static View page(View v) {
        while (!(v.getParent() instanceof ViewPager)) {
            v = (View) v.getParent();
        }
        return v;
    }

    private static boolean shows(View page, int id) {
        return ((ImageView) page.findViewById(id)).getDrawable() != null;
    }

    private static List<String> savedIds() {
        return Arrays.asList(SharedPrefs.getString(SAVED_IDS, "").split("@"));
    }

    private static Fragment subscribeDialog(MainActivity main) {
        Fragment f = main.getFragmentManager().findFragmentByTag(SubscribeDialog.TAG);
        return f != null && f.getView() != null ? f : null;
    }

    private static void assertLink(View dialog, int id, String url) {
        CharSequence text = ((TextView) dialog.findViewById(id)).getText();
        URLSpan[] spans = ((Spanned) text).getSpans(0, text.length(), URLSpan.class);
        assertEquals(1, spans.length);
        assertEquals(url, spans[0].getURL());
    }
}
