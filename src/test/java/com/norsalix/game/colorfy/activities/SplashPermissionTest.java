/*
 * Drives SplashActivity's permission callback directly with hand-built result arrays, after
 * reading the request the splash made while being set up. All cases run on one activity in
 * sequence: all granted, one denied without rationale, both denied with rationale, and a cancelled
 * request with empty arrays. Each case checks the latest toast and whether a new alert dialog
 * appeared. The shadow toast and dialog keep their latest entries across cases, so the order and
 * the toast reset matter.
 */
package com.norsalix.game.colorfy.activities;

import android.Manifest;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.provider.Settings;

import com.bongolight.pixelcoloring.R;
import com.norsalix.game.colorfy.AppHost;
import com.norsalix.game.colorfy.file.PermissionMessages;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The splash asks for storage; its permission result shows the success toast, or on a denial
 * without rationale the settings dialog (its Settings button opens the app's details page) and
 * the failure toast; a cancelled request (empty results) gives the failure toast too.
 */
@RunWith(RobolectricTestRunner.class)
public class SplashPermissionTest {

    /**
     * These aliases give the codes placed in the grantResults arrays, index-aligned with the
     * requested permissions.
     */
    private static final int GRANTED = PackageManager.PERMISSION_GRANTED;
    private static final int DENIED = PackageManager.PERMISSION_DENIED;

    @Test
    public void storagePermissionResultShowsToastsAndSettingsDialog() {
        AppHost.pauseFrames();
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // setup() runs the lifecycle, and the storage request must already have been made during
        // it.
        ShadowActivity.PermissionsRequest request = shadowOf(splash).getLastRequestedPermission();
        assertEquals(PermissionMessages.STORAGE_REQUEST_CODE, request.requestCode);
        String[] storage = request.requestedPermissions;
        assertEquals(Arrays.asList(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE),
                Arrays.asList(storage));

        splash.onRequestPermissionsResult(request.requestCode, storage, new int[]{GRANTED, GRANTED});
        assertEquals(splash.getString(R.string.Authorized_success), ShadowToast.getTextOfLatestToast());
        // A null latest dialog proves no alert has been shown so far in this test.
        assertNull(ShadowAlertDialog.getLatestAlertDialog());

        // One denial out of two is enough for the failure toast and the settings dialog.
        splash.onRequestPermissionsResult(request.requestCode, storage, new int[]{GRANTED, DENIED});
        assertEquals(splash.getString(R.string.Authorized_failed), ShadowToast.getTextOfLatestToast());
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        // The message is the prefix, the word "storage" and the suffix joined with nothing between
        // them.
        assertEquals(PermissionMessages.messagePrefix + "storage" + PermissionMessages.messageSuffix,
                shadowOf(dialog).getMessage().toString());
        assertEquals(PermissionMessages.cancelButtonText, dialog.getButton(DialogInterface.BUTTON_NEGATIVE).getText().toString());
        // The positive button is the Settings button; the dialog must close after it is pressed.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertTrue(AppHost.waitFor(() -> !dialog.isShowing()));
        Intent settings;
        // This loop drains started intents until one carries the details-settings action. If the
        // queue empties first, settings ends up null and assertNotNull fails.
        do {
            // the splash may have started the main screen meanwhile
            settings = shadowOf(splash).getNextStartedActivity();
        } while (settings != null && !Settings.ACTION_APPLICATION_DETAILS_SETTINGS.equals(settings.getAction()));
        assertNotNull(settings);
        // The "package:" data URI aims the settings page at this app.
        assertEquals("package:" + splash.getPackageName(), settings.getDataString());

        // When the system will still explain the request, only the failure toast shows.
        for (String permission : storage) {
            // Rationale is set for both permissions, so the no-rationale branch cannot be taken.
            shadowOf(splash.getPackageManager()).setShouldShowRequestPermissionRationale(permission, true);
        }
        // Clearing recorded toasts keeps the next assertion from passing on the earlier failure
        // toast.
        ShadowToast.reset();
        splash.onRequestPermissionsResult(request.requestCode, storage, new int[]{DENIED, DENIED});
        assertEquals(splash.getString(R.string.Authorized_failed), ShadowToast.getTextOfLatestToast());
        // assertSame proves no new alert dialog was created in this case.
        assertSame(dialog, ShadowAlertDialog.getLatestAlertDialog());

        // A cancelled request delivers empty arrays: nothing was granted.
        splash.onRequestPermissionsResult(request.requestCode, new String[0], new int[0]);
        // Empty arrays grant nothing, so the failure toast is shown.
        assertEquals(splash.getString(R.string.Authorized_failed), ShadowToast.getTextOfLatestToast());
    }
}
