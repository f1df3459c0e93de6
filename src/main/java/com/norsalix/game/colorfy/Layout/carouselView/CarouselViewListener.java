package com.norsalix.game.colorfy.Layout.carouselView;

import android.view.View;

/**
 * Builds the page view for a carousel position. Every position below the page count must get a
 * view, because the pager adds it at once.
 */
public interface CarouselViewListener {
    View createView(int position);
}
