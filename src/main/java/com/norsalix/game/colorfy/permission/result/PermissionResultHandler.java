package com.norsalix.game.colorfy.permission.result;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;

import com.norsalix.game.colorfy.file.PermissionMessages;

import java.util.ArrayList;
import java.util.List;

public class PermissionResultHandler implements PermissionResultListener {

    private static PermissionResultHandler instance;

    public static PermissionResultHandler getInstance() {
        if (instance == null) {
            instance = new PermissionResultHandler();
        }
        return instance;
    }

    @Override
    public boolean onRequestPermissionsResult(Activity activity, String[] permissions, int[] grantResults) {
        // An empty grantResults array (a cancelled or interrupted request) counts as not granted.
        boolean allGranted = grantResults.length > 0;
        for (int result : grantResults) {
            if (result != PackageManager.PERMISSION_GRANTED) {
                allGranted = false;
                break;
            }
        }

        if (allGranted) {
            return true;
        }
        // At least one permission has not been granted, or the request was cancelled.
        List<String> deniedAndPermissionNotAskAgainList = new ArrayList<>();
        // Collects every permission for which no rationale should be shown; these are passed as
        // one list to the settings dialog.
        for (int i = 0; i < permissions.length; i++)
            if (!ActivityCompat.shouldShowRequestPermissionRationale(activity, permissions[i]))
                deniedAndPermissionNotAskAgainList.add(permissions[i]);
        if (deniedAndPermissionNotAskAgainList.size() > 0) {
            // Show such a dialog that can navigate the user directly to the app settings
            PermissionSettingsDialog.showSettingsDialog(activity, PermissionMessages.getInstance().describePermissions(deniedAndPermissionNotAskAgainList));
        }
        // False whenever any result was not granted, whether or not the settings dialog appeared.
        return false;
    }
}
