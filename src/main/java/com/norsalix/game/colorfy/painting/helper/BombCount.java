/*
 * Keeps a per-key bomb count in a private SharedPreferences file, along with file-wide running
 * totals, and reports each change to a listener through the NotificationCenter. consume and add
 * read the stored values, write the new ones in one apply, then post a notification named
 * bomb_count_change plus the key. The observer registered in the constructor turns that
 * notification back into a call on countListener. An instance stays registered until unregister is
 * called.
 */
package com.norsalix.game.colorfy.painting.helper;

import android.content.Context;
import android.content.SharedPreferences;

import com.ihs.app.framework.AppFramework;
import com.ihs.commons.notification.NotificationCenter;
import com.ihs.commons.notification.NotificationObserver;
import com.ihs.commons.utils.DataBundle;
import com.norsalix.game.colorfy.framework.utils.SharedPrefs;

public class BombCount {
    private String key;
    private CountListener countListener;

    /**
     * Checks the name again before reading bomb_count; when no listener has been set, the change
     * is dropped.
     */
    private NotificationObserver changeListener = new NotificationObserver() {
        @Override
        public void onReceive(String s, DataBundle notification) {
            if (s != null && s.equals("bomb_count_change" + key)) {
                int count = notification.getInt("bomb_count");
                if (BombCount.this.countListener != null) {
                    BombCount.this.countListener.onCountChanged(count);
                }
            }
        }
    };

    public BombCount(String key) {
        this.key = key;
        // Registering here means posts for this key are heard from construction on, even before
        // setCountListener is called.
        NotificationCenter.addObserver("bomb_count_change" + key, changeListener);
    }

    private void broadcastCount(int count) {
        DataBundle notification = new DataBundle();
        notification.putInt("bomb_count", count);
        NotificationCenter.sendNotification("bomb_count_change" + key, notification);
    }

    /**
     * Uses one bomb for this key: the key count goes down 1, the total goes down 1, and the used
     * total goes up 1. Example: 3, 10 and 2 become 2, 9 and 3, and listeners get 2. A stored count
     * of 0 becomes -1.
     */
    public void consume() {
        SharedPreferences sharedPreferences = AppFramework.getContext().getSharedPreferences("picture_bomb_count_file", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        int count = sharedPreferences.getInt(key, 0) - 1;
        editor.putInt(key, count);
        editor.putInt("total_bomb_count_key", sharedPreferences.getInt("total_bomb_count_key", 0) - 1);
        editor.putInt("total_bomb_used_count", sharedPreferences.getInt("total_bomb_used_count", 0) + 1);
        // apply updates the in-memory preferences at once and writes to disk in the background, so
        // a getCount right after already sees the new value.
        editor.apply();

        broadcastCount(count);
    }

    /**
     * add may be negative; it moves the key count and the total by the same amount and leaves the
     * used total unchanged.
     */
    public void add(int add) {
        SharedPreferences sharedPreferences = AppFramework.getContext().getSharedPreferences("picture_bomb_count_file", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        int count = sharedPreferences.getInt(key, 0) + add;
        editor.putInt(key, count);
        editor.putInt("total_bomb_count_key", sharedPreferences.getInt("total_bomb_count_key", 0) + add);
        editor.apply();

        broadcastCount(count);
    }

    public void setCountListener(CountListener listener) {
        this.countListener = listener;
    }

    /**
     * Reads the same file and key that the writers use, with 0 when nothing is stored yet.
     */
    public int getCount() {
        return SharedPrefs.getIntFromFile("picture_bomb_count_file", key, 0);
    }

    public void unregister() {
        NotificationCenter.removeObserver("bomb_count_change" + key, changeListener);
    }

    public interface CountListener {
        void onCountChanged(int count);
    }
}
