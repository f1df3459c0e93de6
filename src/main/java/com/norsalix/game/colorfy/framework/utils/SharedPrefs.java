/*
 * Thin wrappers over SharedPreferences opened from AppFramework.getContext() in MODE_PRIVATE,
 * reopening the file on each call. Each write commits one key with apply, which finishes
 * asynchronously. The key-only methods use fixed files: int, string and boolean go to "mysp",
 * while putLong and getLong use "sp", so a value must be read back from the file it was written
 * to. The InFile and FromFile variants take the file name first and the key second.
 */
package com.norsalix.game.colorfy.framework.utils;

import android.content.Context;
import android.content.SharedPreferences;

public class SharedPrefs {

    public static void putInt(String key, int value) {
        Context context = com.ihs.app.framework.AppFramework.getContext();
        SharedPreferences prefs = context.getSharedPreferences("mysp", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putInt(key, value);
        editor.apply();
    }

    /**
     * Longs alone go to "sp", separate from the "mysp" file of the other key-only methods; getLong
     * reads the same file.
     */
    public static void putLong(String key, long value) {
        Context context = com.ihs.app.framework.AppFramework.getContext();
        SharedPreferences prefs = context.getSharedPreferences("sp", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putLong(key, value);
        editor.apply();
    }

    /**
     * Stored in "mysp"; a null value removes the key, as SharedPreferences.Editor.putString does.
     */
    public static void putString(String key, String value) {
        Context context = com.ihs.app.framework.AppFramework.getContext();
        SharedPreferences prefs = context.getSharedPreferences("mysp", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString(key, value);
        editor.apply();
    }

    /**
     * filename selects the preferences file; isFirstOpenToday passes its fixed name as filename
     * and its own argument as key.
     */
    public static void putIntInFile(String filename, String key, int value) {
        Context context = com.ihs.app.framework.AppFramework.getContext();
        SharedPreferences prefs = context.getSharedPreferences(filename, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putInt(key, value);
        editor.apply();
    }

    public static void putLongInFile(String filename, String key, long value) {
        Context context = com.ihs.app.framework.AppFramework.getContext();
        SharedPreferences prefs = context.getSharedPreferences(filename, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putLong(key, value);
        editor.apply();
    }

    public static void putStringInFile(String filename, String key, String value) {
        Context context = com.ihs.app.framework.AppFramework.getContext();
        SharedPreferences prefs = context.getSharedPreferences(filename, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString(key, value);
        editor.apply();
    }

    /**
     * A boolean saved here is read back with getBooleanFromFile using the same filename and key;
     * getBoolean would look in "mysp" instead.
     */
    public static void putBooleanInFile(String filename, String key, boolean value) {
        Context context = com.ihs.app.framework.AppFramework.getContext();
        SharedPreferences prefs = context.getSharedPreferences(filename, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean(key, value);
        editor.apply();
    }

    /**
     * Goes to "mysp", so getBoolean reads it back.
     */
    public static void putBoolean(String key, boolean value) {

        Context context = com.ihs.app.framework.AppFramework.getContext();
        SharedPreferences prefs = context.getSharedPreferences("mysp", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean(key, value);
        editor.apply();
    }

    /**
     * Reads "mysp", the file putInt writes, so getInt pairs with putInt.
     */
    public static int getInt(String key, int defValue) {
        Context context = com.ihs.app.framework.AppFramework.getContext();
        SharedPreferences prefs = context.getSharedPreferences("mysp", Context.MODE_PRIVATE);
        return prefs.getInt(key, defValue);
    }

    /**
     * Returns defValue when the key is absent; a key stored with another type makes
     * SharedPreferences.getInt throw ClassCastException.
     */
    public static int getIntFromFile(String filename, String key, int defValue) {
        Context context = com.ihs.app.framework.AppFramework.getContext();
        SharedPreferences prefs = context.getSharedPreferences(filename, Context.MODE_PRIVATE);
        return prefs.getInt(key, defValue);
    }

    /**
     * Reads "sp", where putLong writes; a value from putLongInFile is found here only if that call
     * named the file "sp".
     */
    public static long getLong(String key, long defValue) {
        Context context = com.ihs.app.framework.AppFramework.getContext();
        SharedPreferences prefs = context.getSharedPreferences("sp", Context.MODE_PRIVATE);
        return prefs.getLong(key, defValue);
    }

    public static long getLongFromFile(String filename, String key, long defValue) {
        Context context = com.ihs.app.framework.AppFramework.getContext();
        SharedPreferences prefs = context.getSharedPreferences(filename, Context.MODE_PRIVATE);
        return prefs.getLong(key, defValue);
    }

    /**
     * Reads "mysp" to pair with putString; a missing key returns defValue, which may itself be
     * null.
     */
    public static String getString(String key, String defValue) {
        Context context = com.ihs.app.framework.AppFramework.getContext();
        SharedPreferences prefs = context.getSharedPreferences("mysp", Context.MODE_PRIVATE);
        return prefs.getString(key, defValue);
    }

    public static String getStringFromFile(String filename, String key, String defValue) {
        Context context = com.ihs.app.framework.AppFramework.getContext();
        SharedPreferences prefs = context.getSharedPreferences(filename, Context.MODE_PRIVATE);
        return prefs.getString(key, defValue);
    }


    /**
     * A file that was never written reads as empty, so defValue comes back.
     */
    public static boolean getBooleanFromFile(String filename, String key, boolean defValue) {
        Context context = com.ihs.app.framework.AppFramework.getContext();
        SharedPreferences prefs = context.getSharedPreferences(filename, Context.MODE_PRIVATE);
        return prefs.getBoolean(key, defValue);

    }

    public static boolean getBoolean(String key, boolean defValue) {
        Context context = com.ihs.app.framework.AppFramework.getContext();
        SharedPreferences prefs = context.getSharedPreferences("mysp", Context.MODE_PRIVATE);
        return prefs.getBoolean(key, defValue);
    }
}
