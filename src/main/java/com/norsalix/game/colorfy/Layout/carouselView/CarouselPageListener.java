package com.norsalix.game.colorfy.Layout.carouselView;

/**
 * Told when auto slide has passed the last page and stops.
 */
public interface CarouselPageListener {
    void onAutoSlideEnd();
}
