package com.norsalix.game.colorfy.activities;

import android.app.Dialog;
import android.view.View;

import com.bongolight.pixelcoloring.R;
import com.norsalix.game.colorfy.AppHost;
import com.norsalix.game.colorfy.dialog.LoadingDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * Download-video job: the save button of a saved picture's record screen shows the loading dialog
 * while VideoExporter encodes off the main thread, and the result comes back on the main thread.
 * The host has no H.264 encoder, so the export reports failure: no success toast, and the next tap
 * tries again instead of saying the video is already saved.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class RecordVideoTest {

    @Test
    public void downloadShowsLoadingThenReportsTheHostFailureAndRetries() throws Exception {
        RecordScreen.startApp();
        RecordScreen.paint("house.png", 20);
        RecordActivity record = RecordScreen.open("house.png");
        View download = record.findViewById(R.id.btn_download);

        download.performClick();
        Dialog loading = ShadowDialog.getLatestDialog();
        assertTrue(loading instanceof LoadingDialog);
        assertTrue(loading.isShowing());
        assertTrue("the export calls back", AppHost.waitFor(() -> !loading.isShowing()));
        assertNull("no success toast for a failed export", ShadowToast.getLatestToast());

        download.performClick();
        assertTrue("a failed export is tried again", loading.isShowing());
        assertNull(ShadowToast.getLatestToast());
        assertTrue(AppHost.waitFor(() -> !loading.isShowing()));
        assertNull(ShadowToast.getLatestToast());
    }
}
