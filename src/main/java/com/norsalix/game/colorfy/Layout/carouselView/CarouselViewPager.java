/*
 * A ViewPager subclass used as the carousel's pager. Both constructors call init, which has an
 * empty body, so it behaves as a plain ViewPager.
 */
package com.norsalix.game.colorfy.Layout.carouselView;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

public class CarouselViewPager extends ViewPager {
    private float downX = 0;
    private float downY = 0;
    private float swipeThreshold = 5.0F;

    public CarouselViewPager(Context context) {
        super(context);
        init();
    }

    public CarouselViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
    }
}
