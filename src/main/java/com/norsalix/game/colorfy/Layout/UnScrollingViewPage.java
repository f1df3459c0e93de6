/*
 * A ViewPager that never takes a touch, so pages change only from code.
 */
package com.norsalix.game.colorfy.Layout;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * A ViewPager that ignores swipes, so pages change only through setCurrentItem.
 */
public class UnScrollingViewPage extends ViewPager {

    public UnScrollingViewPage(Context context) {
        super(context);
    }

    public UnScrollingViewPage(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // False here leaves every gesture to the page's children, and false from onTouchEvent
        // keeps the pager from dragging.
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        return false;
    }
}
