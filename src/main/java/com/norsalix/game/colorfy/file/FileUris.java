/*
 * Returns a Uri for a file: from Android N on it comes from FileProvider with authority package
 * name plus ".FileProvider", which must match a declared provider; earlier versions get a plain
 * file Uri.
 */
package com.norsalix.game.colorfy.file;

import android.app.Activity;
import android.net.Uri;
import android.os.Build;
import android.support.v4.content.FileProvider;

import java.io.File;

public class FileUris {

    public static Uri getUriForFile(Activity activity, File file) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            return FileProvider.getUriForFile(activity, activity.getPackageName() + ".FileProvider", file);
        } else {
            return Uri.fromFile(file);
        }
    }

}
