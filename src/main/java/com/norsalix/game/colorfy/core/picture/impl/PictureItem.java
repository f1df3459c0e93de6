/*
 * Describes one picture category: its id, its title, an icon URL built from a bundled asset name,
 * and counts for the home row and see-more views, both -1 until set. Each instance registers for
 * its category's data-change notification and passes that event on to its listeners. Listeners are
 * held through weak references, so registering does not keep them alive, and cleared references
 * are pruned while adding or removing.
 */
package com.norsalix.game.colorfy.core.picture.impl;

import com.ihs.commons.utils.DataBundle;
import com.ihs.commons.notification.NotificationCenter;
import com.ihs.commons.notification.NotificationObserver;
import com.norsalix.game.colorfy.core.ArtNotification;
import com.norsalix.game.colorfy.core.PictureSource;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class PictureItem implements PictureSource {
    private String id;
    private String title;
    private String iconUrl;
    //pictures shown on the home row
    private int showCount = -1;
    //pictures shown under see more
    private int seeMoreCount = -1;

    private List<WeakReference<Listener>> listeners = new ArrayList<>();

    public PictureItem(String id, String title, String icon) {
        this.id = id;
        this.title = title;
        this.iconUrl = "file:///android_asset/icon/"+icon+".png";
        // changeObserver is declared below but is already set here, because field initializers run
        // before the constructor body.
        NotificationCenter.addObserver(ArtNotification.dataChangeAction(id), changeObserver);
    }

    private NotificationObserver changeObserver = new NotificationObserver() {
        @Override
        public void onReceive(String s, DataBundle notification) {
            notifyListeners();
        }
    };


    private void notifyListeners() {
        if (listeners.size() == 0) {
            return;
        }
        // Loops over a copy, so a listener that adds or removes listeners inside onChanged does
        // not disturb the loop. Cleared references are skipped here, not removed.
        List<WeakReference<Listener>> weakReferences = new ArrayList<>(listeners);
        for (WeakReference<Listener> listenerWeakReference : weakReferences) {
            Listener listener = listenerWeakReference.get();
            if (listener == null) {
                continue;
            }
            listener.onChanged();
        }
    }

    @Override
    public String getId() {
        return id;
    }

    @Override
    public void setSeeMoreCount(int count) {
        seeMoreCount = count;
    }

    @Override
    public void addListener(Listener listener) {
        if (listener == null) {
            return;
        }
        Iterator<WeakReference<Listener>> iterator = listeners.iterator();
        while(iterator.hasNext()) {
            Listener l = iterator.next().get();
            if (l == null) {
                iterator.remove();
                continue;
            }
            // Compares by identity, so the same listener object is stored at most once.
            if (l == listener) {
                return;
            }
        }
        WeakReference<Listener> reference = new WeakReference<>(listener);
        listeners.add(reference);
    }

    @Override
    public String getTitle() {
        return title;
    }

    @Override
    public void setShowCount(int count){
        showCount = count;
    }

    @Override
    public void removeListener(Listener listener) {
        if (listener == null) {
            return;
        }
        Iterator<WeakReference<Listener>> iterator = listeners.iterator();
        while(iterator.hasNext()) {
            Listener l = iterator.next().get();
            if (l == null) {
                iterator.remove();
                continue;
            }
            if (l == listener) {
                iterator.remove();
                // Stops at the first match, which is the only one because addListener rejects
                // duplicates.
                break;
            }
        }
    }

    @Override
    public String getIconUrl() {
        return iconUrl;
    }

    @Override
    public int getSeeMoreCount() {
        return seeMoreCount;
    }

    @Override
    public int getShowCount() {
        return showCount;
    }
}
