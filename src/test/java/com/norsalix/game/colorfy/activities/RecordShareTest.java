package com.norsalix.game.colorfy.activities;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.view.View;

import com.bongolight.pixelcoloring.R;
import com.norsalix.game.colorfy.AppHost;
import com.norsalix.game.colorfy.core.PictureCatalog;
import com.norsalix.game.colorfy.core.picture.impl.PictureImpl;
import com.norsalix.game.colorfy.video.VideoExporter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Share job: on a finished picture's record screen, Instagram share writes the PNG at
 * VideoExporter.getFilePath(id) and sends it through the FileProvider (or toasts when Instagram is
 * missing); other share opens a chooser with the image and the share text.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class RecordShareTest {

    @Test
    public void instagramAndOtherShareSendThePictureImage() throws Exception {
        RecordScreen.startApp();
        List<int[]> cells = RecordScreen.paint("heart.png", -1);
        PictureImpl map = (PictureImpl) PictureCatalog.getCatalog().getPicture("heart.png").getPictureInfo();
        RecordActivity record = RecordScreen.open("heart.png");

        // No Instagram: the image is prepared behind the loading dialog, then the not-found toast.
        record.findViewById(R.id.btn_ins).performClick();
        // The loading dialog is already showing when performClick returns; the image work counts
        // as done only once the dialog is dismissed, which waitFor polls for.
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertTrue(AppHost.waitFor(() -> !ShadowDialog.getLatestDialog().isShowing()));
        assertEquals(record.getString(R.string.ins_cannot_found), ShadowToast.getTextOfLatestToast());
        File png = new File(VideoExporter.getFilePath("heart.png"));
        Bitmap image;
        try (InputStream in = new FileInputStream(png)) {
            image = BitmapFactory.decodeStream(in);
        }
        // Integer division gives the pixels per cell. For example, a 640 px wide image of a
        // 32-cell-wide picture gives 20, and the height check confirms the same factor on the
        // other axis.
        int scale = image.getWidth() / map.getWidth();
        assertEquals(map.getHeight() * scale, image.getHeight());
        for (int[] c : cells) {
            // Each painted cell is sampled at its pixel centre, e.g. cell (3, 5) at scale 20 reads
            // pixel (70, 110), and must match the target colour exactly, with no tolerance as in
            // RecordScreen.near.
            assertEquals(map.getTargetColor(c[0], c[1]), image.getPixel(c[0] * scale + scale / 2, c[1] * scale + scale / 2));
        }

        // With Instagram: a SEND of the PNG through the FileProvider, aimed at Instagram.
        ComponentName instagram = new ComponentName("com.instagram.android", "com.instagram.share.ShareHandlerActivity");
        shadowOf(record.getPackageManager()).addActivityIfNotPresent(instagram);
        IntentFilter filter = new IntentFilter(Intent.ACTION_SEND);
        filter.addDataType("image/*");
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        shadowOf(record.getPackageManager()).addIntentFilterForActivity(instagram, filter);
        record.findViewById(R.id.btn_ins).performClick();
        // No waiting here: the started intent must already be recorded when the click returns.
        Intent ins = shadowOf(record).getNextStartedActivity();
        assertNotNull(ins);
        assertEquals(Intent.ACTION_SEND, ins.getAction());
        assertEquals("com.instagram.android", ins.getPackage());
        assertEquals("image/png", ins.getType());
        Uri uri = ins.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("content", uri.getScheme());
        // The authority is the app's package plus ".FileProvider", and the last path segment is
        // the PNG's file name, which ties the URI to the file decoded above.
        assertEquals(record.getPackageName() + ".FileProvider", uri.getAuthority());
        assertEquals(png.getName(), uri.getLastPathSegment());

        // Other share: a chooser holding the same image and the share text.
        record.findViewById(R.id.btn_others).performClick();
        Intent chooser = shadowOf(record).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertEquals(record.getString(R.string.share_dialog_title), chooser.getStringExtra(Intent.EXTRA_TITLE));
        // The read grant on the chooser lets whichever app is picked open the content URI.
        assertTrue((chooser.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("image/png", send.getType());
        // The other-share intent carries the same Uri as the Instagram one, so both shares point
        // at the one exported file.
        assertEquals(uri, send.getParcelableExtra(Intent.EXTRA_STREAM));
        assertEquals(record.getString(R.string.share_content), send.getStringExtra(Intent.EXTRA_TEXT));
        AppHost.screenshot(record, "record-share");
    }
}
