package com.norsalix.game.colorfy.activities;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.*;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.*;
import android.graphics.drawable.Drawable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;

import com.bongolight.pixelcoloring.R;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.norsalix.game.colorfy.AppHost;
import com.norsalix.game.colorfy.core.PaintingPicture;
import com.norsalix.game.colorfy.core.PictureCatalog;
import com.norsalix.game.colorfy.core.picture.impl.ColorRegion;
import com.norsalix.game.colorfy.core.picture.impl.PictureImpl;
import com.norsalix.game.colorfy.dialog.IntroDialog;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** Steps shared by the home tests: the start with its first-run prompts answered, grid cells, tabs, painting. */
final class HomeDriver {

    /** Starts from the launcher, then agrees to the GDPR alert and taps the intro's Start, as a new user does. */
    static MainActivity startHome(String prefix) throws Exception {
        MainActivity main = AppHost.startMain(prefix);
        forgetStarted(main);
        agreeGdpr();
        closeIntro(main);
        return main;
    }

    /** Drops the screens started so far (the splash's permission request). */
    static void forgetStarted(Activity a) {
        while (shadowOf(a).getNextStartedActivity() != null) {
        }
    }

    /** A later start of the main screen, laid out. */
    static MainActivity startAgain() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertTrue(AppHost.waitFor(() -> main.findViewById(R.id.refresh_main_recycle_view) != null));
        return main;
    }

    static void agreeGdpr() {
        AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue("GDPR alert shows", alert != null && alert.isShowing());
        alert.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertTrue(AppHost.waitFor(() -> !alert.isShowing()));
    }

    static void closeIntro(FragmentActivity main) {
        assertTrue("intro shows", AppHost.waitFor(() -> shown(main, IntroDialog.class) != null));
        View start = shown(main, IntroDialog.class).getView().findViewById(R.id.introduce_dialog_start_btn);
        assertTrue("intro Start appears", AppHost.waitFor(() -> start.getVisibility() == View.VISIBLE));
        start.performClick();
        assertTrue(AppHost.waitFor(() -> shown(main, IntroDialog.class) == null));
    }

    /** The dialog or page of that type with its view made, or null. */
    static <T extends Fragment> T shown(FragmentActivity a, Class<T> type) {
        for (Fragment f : a.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f) && f.getView() != null) {
                return type.cast(f);
            }
        }
        return null;
    }

    /** Taps the tab whose custom view has this id (the TabLayout tab view holding it). */
    static void tapTab(MainActivity main, int tabViewId) {
        ((View) main.findViewById(tabViewId).getParent()).performClick();
        idle();
    }

    /** Runs the main looper for a few frames. */
    static void idle() {
        int[] n = {0};
        AppHost.waitFor(() -> ++n[0] >= 10);
    }

    static RecyclerView homeGrid(MainActivity main) {
        return main.findViewById(R.id.refresh_main_recycle_view);
    }

    /** Adapter position of the picture in the home grid (after the header), or -1. */
    static int homePosition(RecyclerView grid, String id) {
        BaseQuickAdapter<?, ?> adapter = (BaseQuickAdapter<?, ?>) grid.getAdapter();
        for (int i = 0; adapter.getItem(i) != null; i++) {
            if (((PaintingPicture) adapter.getItem(i)).getId().equals(id)) {
                return i + adapter.getHeaderLayoutCount();
            }
        }
        return -1;
    }

    /** The cell at the adapter position, in view, once its picture has loaded (taps wait for that). */
    static View cell(RecyclerView grid, int position) {
        assertTrue(position >= 0);
        grid.scrollToPosition(position);
        assertTrue(AppHost.waitFor(() -> {
            RecyclerView.ViewHolder h = grid.findViewHolderForAdapterPosition(position);
            return h != null && ((ImageView) h.itemView.findViewById(R.id.picture_item_bg)).getDrawable() != null;
        }));
        return grid.findViewHolderForAdapterPosition(position).itemView;
    }

    static View homeCell(MainActivity main, String id) {
        return cell(homeGrid(main), homePosition(homeGrid(main), id));
    }

    static PaintingPicture picture(String id) {
        return PictureCatalog.getCatalog().getPicture(id);
    }

    /** Paints n cells (all if n < 0) right into the picture model the brush paints, saves as the drawing does. */
    static void paint(String id, int n) {
        PaintingPicture p = picture(id);
        PictureImpl pic = (PictureImpl) p.getPictureInfo();
        int done = 0;
        for (ColorRegion g : pic.getGroups()) {
            for (Point pt : g.getPoints()) {
                if (n >= 0 && done++ >= n) {
                    break;
                }
                pic.paintCell(pt.x, pt.y, pic.getTargetColor(pt.x, pt.y));
            }
        }
        pic.reload();
        assertTrue(id + " saved", AppHost.waitFor(() -> PictureCatalog.getCatalog().getMyArtPictures().contains(p)
                && new java.io.File(p.getThumbnailPath()).exists()));
        idle();
    }

    /** An installed app (browser, store, mail) that handles this intent. */
    static void installHandler(Context c, Intent intent) {
        ResolveInfo info = new ResolveInfo();
        info.activityInfo = new ActivityInfo();
        info.activityInfo.packageName = info.activityInfo.name = "other.app";
        shadowOf(c.getPackageManager()).addResolveInfoForIntent(intent, info);
    }

    static int resId(Drawable d) {
        assertNotNull(d);
        return shadowOf(d).getCreatedFromResId();
    }

    /** True when some pixel shows and all shown pixels are grey. */
    static boolean isGrey(Bitmap b) {
        int shown = 0;
        for (int x = 0; x < b.getWidth(); x++) {
            for (int y = 0; y < b.getHeight(); y++) {
                int c = b.getPixel(x, y);
                if (Color.alpha(c) > 0 && shown++ >= 0 && (Color.red(c) ^ Color.green(c) | Color.green(c) ^ Color.blue(c)) != 0) {
                    return false;
                }
            }
        }
        return shown > 0;
    }
}
