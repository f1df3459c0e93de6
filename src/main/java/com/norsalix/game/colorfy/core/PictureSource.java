/*
 * Contract for a picture source: id, title, icon URL, settable see-more and show counts, and
 * Listener callbacks through onChanged.
 */
package com.norsalix.game.colorfy.core;

public interface PictureSource {

    String getId();

    String getTitle();

    String getIconUrl();

    int getSeeMoreCount();

    void setSeeMoreCount(int count);

    int getShowCount();

    void setShowCount(int count);

    void addListener(Listener l);

    void removeListener(Listener l);

    interface Listener {
        void onChanged();
    }
}
