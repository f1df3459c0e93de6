/*
 * Contract for handling the outcome of a permission request.
 */
package com.norsalix.game.colorfy.permission.result;

import android.app.Activity;

public interface PermissionResultListener {
    boolean onRequestPermissionsResult(Activity activity, String[] permissions, int[] grantResults);
}
