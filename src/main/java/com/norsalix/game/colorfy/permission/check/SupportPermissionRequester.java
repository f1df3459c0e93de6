/*
 * Requests runtime permissions through ActivityCompat, asking only for those still denied, and
 * returns true when nothing needs asking.
 */
package com.norsalix.game.colorfy.permission.check;

import android.app.Activity;
import android.os.Build;
import android.support.v4.app.ActivityCompat;

import java.util.List;

public class SupportPermissionRequester implements PermissionRequester {

    private static SupportPermissionRequester instance;

    /**
     * Lazily creates one shared instance on first use.
     */
    public static SupportPermissionRequester getInstance() {
        if (instance == null) {
            instance = new SupportPermissionRequester();
        }
        return instance;
    }

    /**
     * Permissions already granted are left out, so the system dialog lists only missing ones.
     * false means a request went out, and its result arrives later under requestId.
     */
    private boolean requestMissingPermissions(Activity activity, String[] permissions, int requestId) {
        List<String> missingPermissions = PermissionUtils.getDeniedPermissions(activity, permissions);
        if (missingPermissions.size() == 0) {
            return true;
        } else {
            ActivityCompat.requestPermissions(activity, missingPermissions.toArray(new String[missingPermissions.size()]), requestId);
            return false;
        }
    }
    @Override
    public boolean requestPermissions(Activity activity, String[] permissions, int requestId) {
        // Below API 23 permissions are granted at install, so true is returned without any check.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return true;
        } else {
            return requestMissingPermissions(activity, permissions, requestId);
        }
    }
}
