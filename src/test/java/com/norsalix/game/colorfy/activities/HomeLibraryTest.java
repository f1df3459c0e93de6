package com.norsalix.game.colorfy.activities;

import android.content.Intent;
import android.graphics.drawable.*;
import android.net.Uri;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;

import com.bongolight.pixelcoloring.R;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.norsalix.game.colorfy.AppHost;
import com.norsalix.game.colorfy.core.PaintingPicture;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.util.*;

import static com.norsalix.game.colorfy.activities.HomeDriver.homeCell;
import static com.norsalix.game.colorfy.activities.HomeDriver.isGrey;
import static com.norsalix.game.colorfy.activities.HomeDriver.resId;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/**
 * Job 1: the Library tab lists the refresh_main.csv window in two columns of cells marked by state (grey picture,
 * progress layered over it, heart or finished badge, New tag, GIF icon), under the carousel and over the link footer.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class HomeLibraryTest {

    @Test
    public void libraryGridShowsPicturesByState() throws Exception {
        MainActivity main = HomeDriver.startHome("library");
        HomeDriver.paint("heart.png", 3);   // started, left unfinished
        HomeDriver.paint("house.png", -1);  // finished

        RecyclerView grid = HomeDriver.homeGrid(main);
        assertEquals(2, ((GridLayoutManager) grid.getLayoutManager()).getSpanCount());
        BaseQuickAdapter<?, ?> adapter = (BaseQuickAdapter<?, ?>) grid.getAdapter();
        List<String> ids = new ArrayList<>();
        for (int i = 0; adapter.getItem(i) != null; i++) {
            ids.add(((PaintingPicture) adapter.getItem(i)).getId());
        }
        assertEquals(Arrays.asList("star.png", "heart.png", "cat.png", "house.png", "boat.png", "fish.png",
                "flower.png", "tree.png", "mushroom.png"), ids);
        // Locked pictures exist, so the carousel heads the grid; the links close it.
        assertEquals(1, adapter.getHeaderLayoutCount());
        assertEquals(ids.size() + 2, adapter.getItemCount());
        grid.scrollToPosition(0);
        AppHost.waitFor(() -> grid.findViewHolderForAdapterPosition(0) != null);
        assertNotNull(grid.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.carousel_view));

        // Locked: grey picture, heart badge, no GIF icon; every picture of the day's window has the New tag.
        View cat = homeCell(main, "cat.png");
        assertTrue(isGrey(bitmap(picture(cat))));
        assertEquals(R.drawable.big_heart, resId(badge(cat).getDrawable()));
        assertEquals(View.GONE, cat.findViewById(R.id.gif_item_icon).getVisibility());
        assertEquals(View.VISIBLE, cat.findViewById(R.id.iv_daily_add).getVisibility());
        // Started: the painted progress over the grey picture, no badge.
        View heart = homeCell(main, "heart.png");
        assertTrue(AppHost.waitFor(() -> picture(heart).getDrawable() instanceof LayerDrawable));
        LayerDrawable layers = (LayerDrawable) picture(heart).getDrawable();
        assertEquals(2, layers.getNumberOfLayers());
        assertTrue(isGrey(((BitmapDrawable) layers.getDrawable(0)).getBitmap()));
        assertFalse(isGrey(((BitmapDrawable) layers.getDrawable(1)).getBitmap()));
        assertEquals(android.R.color.transparent, resId(badge(heart).getDrawable()));
        // Finished: the finished badge and background, the picture in colour.
        View house = homeCell(main, "house.png");
        assertEquals(R.drawable.item_accomplish_badge, resId(badge(house).getDrawable()));
        assertEquals(R.drawable.item_accomplish_bg, resId(house.getBackground()));
        assertTrue(AppHost.waitFor(() -> picture(house).getDrawable() instanceof BitmapDrawable
                && !isGrey(bitmap(picture(house)))));
        // GIF picture: the GIF icon.
        View star = homeCell(main, "star.png");
        assertEquals(View.VISIBLE, star.findViewById(R.id.gif_item_icon).getVisibility());
        AppHost.screenshot(main, "library-grid");

        // Footer links open their pages.
        int last = adapter.getItemCount() - 1;
        grid.scrollToPosition(last);
        assertTrue(AppHost.waitFor(() -> grid.findViewHolderForAdapterPosition(last) != null));
        View footer = grid.findViewHolderForAdapterPosition(last).itemView;
        link(main, footer.findViewById(R.id.btn_privacy_policy), "https://studio.example/");
        link(main, footer.findViewById(R.id.btn_terms_of_service), "https://studio.example/terms-of-service.html");
    }

    private static void link(MainActivity main, View button, String url) {
        HomeDriver.installHandler(main, new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
        button.performClick();
        Intent opened = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, opened.getAction());
        assertEquals(url, opened.getDataString());
    }

    private static ImageView picture(View cell) {
        return cell.findViewById(R.id.picture_item_bg);
    }

    private static ImageView badge(View cell) {
        return cell.findViewById(R.id.picture_item_badge);
    }

    private static android.graphics.Bitmap bitmap(ImageView v) {
        Drawable d = v.getDrawable();
        assertTrue(String.valueOf(d), d instanceof BitmapDrawable);
        return ((BitmapDrawable) d).getBitmap();
    }
}
