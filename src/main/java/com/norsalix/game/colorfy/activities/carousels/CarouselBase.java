/*
 * Carousel page contract: build the root view, return it, react to scrolling in and out, and
 * release resources on destroy.
 */
package com.norsalix.game.colorfy.activities.carousels;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

public interface CarouselBase {

    public View initRootView(Context context, LayoutInflater inflater);

    public View getView();

    public void onDestroy();

    public void onScrollIn();

    public void onScrollOut();
}
