/*
 * Builds the wording of the permission settings dialog; the texts are public static fields so
 * callers can replace them, and describePermissions makes the middle part from permission names.
 */
package com.norsalix.game.colorfy.file;

import android.Manifest;

import java.util.ArrayList;
import java.util.List;

/**
 * Texts of the permission settings dialog and the request code of the storage request.
 * The dialog message is messagePrefix + describePermissions(...) + messageSuffix.
 */
public class PermissionMessages {

    public static final int STORAGE_REQUEST_CODE = 1001;

    public static String messagePrefix = "This app needs the ";
    public static String messageSuffix = " permission to save and share your pictures. Please allow it in Settings.";
    public static String settingsButtonText = "Settings";
    public static String cancelButtonText = "Cancel";

    private static PermissionMessages instance;

    public static PermissionMessages getInstance() {
        if (instance == null) {
            instance = new PermissionMessages();
        }
        return instance;
    }

    /**
     * Turns permission names into a readable phrase, e.g. both storage permissions give "storage".
     */
    public String describePermissions(List<String> permissions) {
        // Names keep first-seen order and duplicates are dropped, so read and write storage give
        // one "storage".
        List<String> names = new ArrayList<>();
        for (String permission : permissions) {
            String name = describePermission(permission);
            if (!names.contains(name)) {
                names.add(name);
            }
        }
        StringBuilder phrase = new StringBuilder();
        // Joins with ", " and puts " and " before the last name: storage, camera and record audio
        // give "storage, camera and record audio"; an empty list gives "".
        for (int i = 0; i < names.size(); i++) {
            if (i > 0) {
                phrase.append(i == names.size() - 1 ? " and " : ", ");
            }
            phrase.append(names.get(i));
        }
        return phrase.toString();
    }

    private String describePermission(String permission) {
        if (Manifest.permission.READ_EXTERNAL_STORAGE.equals(permission)
                || Manifest.permission.WRITE_EXTERNAL_STORAGE.equals(permission)) {
            return "storage";
        }
        // Other names become their part after the last dot, with underscores as spaces and
        // lowercased, so android.permission.RECORD_AUDIO gives "record audio"; a name with no dot
        // is used whole.
        String name = permission.substring(permission.lastIndexOf('.') + 1);
        return name.replace('_', ' ').toLowerCase();
    }
}
