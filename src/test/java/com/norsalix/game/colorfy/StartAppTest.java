package com.norsalix.game.colorfy;

import android.support.v7.widget.RecyclerView;

import com.bongolight.pixelcoloring.R;
import com.norsalix.game.colorfy.activities.MainActivity;
import com.norsalix.game.colorfy.core.PaintingPicture;
import com.norsalix.game.colorfy.core.PictureCatalog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * The start (README): the Application and the manifest's launcher activity, the splash until the
 * main screen shows the sample pictures. Each screen shown is written to target/screen-start-*.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartAppTest {

    @Test
    public void launcherReachesMainScreenWithSamplePictures() throws Exception {
        MainActivity main = AppHost.startMain("start");
        List<String> ids = new ArrayList<>();
        for (PaintingPicture p : PictureCatalog.getCatalog().getAutoRefreshPictures()) {
            ids.add(p.getId());
        }
        assertEquals(9, ids.size());
        assertTrue(ids.contains("heart.png"));
        // The home grid holds the pictures plus the carousel header and the link footer.
        assertTrue(AppHost.waitFor(() -> {
            RecyclerView home = main.findViewById(R.id.refresh_main_recycle_view);
            return home != null && home.getAdapter().getItemCount() == 11 && home.getChildCount() > 2;
        }));
        AppHost.screenshot(main, "start-main");
    }
}
