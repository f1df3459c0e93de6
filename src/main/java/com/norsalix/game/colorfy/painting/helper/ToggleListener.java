package com.norsalix.game.colorfy.painting.helper;

/**
 * Callback for a toggle whose open or closed state has just changed.
 */
public interface ToggleListener {

    /**
     * The toggle state was changed
     * @param open {@code true} if the toggle was opened, {@code false} if it was closed.
     */
    void onToggle(boolean open);
}
