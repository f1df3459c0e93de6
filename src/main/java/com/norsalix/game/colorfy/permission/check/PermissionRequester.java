/*
 * Contract for asking an activity for permissions under a request id.
 */
package com.norsalix.game.colorfy.permission.check;

import android.app.Activity;

public interface PermissionRequester {
    boolean requestPermissions(Activity activity, String[] permissions, int requestId);
}
