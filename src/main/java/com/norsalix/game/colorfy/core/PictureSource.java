package com.norsalix.game.colorfy.core;

/**
 * Listeners added through addListener get onChanged with no arguments.
 */
public interface PictureSource {

    String getId();

    String getPath();

    String getType();

    int getState();

    void setState(int s);

    int getPictureFilter();

    void setPaintCount(int i);

    void addListener(Listener l);

    void removeListener(Listener l);

    interface Listener {
        void onChanged();
    }
}
