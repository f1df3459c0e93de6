/*
 * Shows a dialog naming the permissions the app needs, with a settings button that opens this
 * app's system details page and a cancel button.
 */
package com.norsalix.game.colorfy.permission.result;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;

import com.norsalix.game.colorfy.file.PermissionMessages;

public class PermissionSettingsDialog {

    public static void showSettingsDialog(final Activity activity, String requirement) {
        // The message is built from a prefix, the requirement text and a suffix, all from
        // PermissionMessages.
        String message = PermissionMessages.messagePrefix + requirement + PermissionMessages.messageSuffix;
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setMessage(message);
        builder.setPositiveButton(PermissionMessages.settingsButtonText, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Open permission settings of current application.
                Intent intent = new Intent();
                intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                intent.addCategory(Intent.CATEGORY_DEFAULT);
                // The package: scheme selects this app's own details page.
                intent.setData(Uri.parse("package:" + activity.getPackageName()));
                // NEW_TASK starts settings in its own task. NO_HISTORY and EXCLUDE_FROM_RECENTS
                // keep it out of the back stack and out of recents.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
                intent.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
                activity.startActivity(intent);
            }
        });
        // With a null listener the cancel button just closes the dialog.
        builder.setNegativeButton(PermissionMessages.cancelButtonText, null);
        builder.show();
    }

}
