/*
 * A FrameLayout that inflates a layout holding a CarouselViewPager and fills it with pages built
 * by a CarouselViewListener, optionally stepping through them on a timer. Callers must call
 * setIndicatorLayout before setPageCount, because setPageCount sizes the indicator and then
 * installs a fresh adapter. startAutoSlide schedules a one-shot TimerTask whose body posts to the
 * pager, advances one page and reschedules itself. When the next index would wrap to 0, it stops
 * and calls onAutoSlideEnd on each CarouselPageListener.
 */
package com.norsalix.game.colorfy.Layout.carouselView;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.bongolight.pixelcoloring.R;
import com.ihs.app.framework.AppFramework;
import com.ihs.commons.log.ReportLogger;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class CarouselViewLayout extends FrameLayout {
    private Context context;
    public PageAdapter pageAdapter;
    public CarouselIndicator indicator;
    private CarouselViewPager viewPager;

    /**
     * setPageTransformInterval replaces any non-positive value with 400, so the stored value stays
     * positive.
     */
    private int pageTransformInterval = 400;
    private int pageCount;
    private Timer slideTimer;
    /**
     * Per-page delays in ms, indexed by pager position. An empty list means 5000 ms for every
     * page.
     */
    private List<Integer> slideIntervals = new ArrayList<>();
    private CarouselViewListener viewListener;
    private AutoSlideTask slideTask;
    private List<CarouselPageListener> pageChangeListeners = new ArrayList<>();
    /**
     * stopAutoSlide clears this flag. startAutoSlide only logs and returns while it is false.
     */
    public boolean autoSlideEnabled = true;
    /**
     * Registered on the pager in init; all three callbacks are empty.
     */
    public ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        }

        @Override
        public void onPageScrollStateChanged(int state) {
        }

        @Override
        public void onPageSelected(int position) {
        }

    };

    public CarouselViewLayout(Context context) {
        super(context);
        init(context, null, 0, 0);
    }

    public CarouselViewLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs, 0, 0);
    }

    public CarouselViewLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context, attrs, defStyle, 0);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public CarouselViewLayout(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init(context, attrs, defStyleAttr, defStyleRes);
    }

    /**
     * All four constructors funnel here. The layout is inflated attached to this view, and the
     * pager is looked up in it.
     */
    private void init(Context context, AttributeSet attrs, int defStyle, int defStyleRes) {
        this.context = context;
        LayoutInflater inflater = LayoutInflater.from(context);
        View rootView = inflater.inflate(R.layout.view_carousel, this, true);
        viewPager = rootView.findViewById(R.id.containerViewPager);
        viewPager.addOnPageChangeListener(pageChangeListener);
    }

    /**
     * Setting the offscreen limit to the page count keeps every page within range alive. Pages are
     * then not destroyed and rebuilt through the listener while the user scrolls.
     */
    private void initAdapter() {
        pageAdapter = new PageAdapter(AppFramework.getContext());
        viewPager.setAdapter(pageAdapter);
        viewPager.setOffscreenPageLimit(getPageCount());
    }

    private class PageAdapter extends PagerAdapter {
        private Context context;

        public PageAdapter(Context context) {
            this.context = context;
        }

        /**
         * The created view itself is returned as the page key, which isViewFromObject matches by
         * identity. With no listener set, no page is added and null is returned.
         */
        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            if (viewListener != null) {
                Log.i("bugfix", "instantiateItem position = " + position);
                View view = viewListener.createView(position);
                container.addView(view);
                return view;
            }
            return null;
        }

        /**
         * The key object is the page view returned by instantiateItem, so it can be removed
         * directly.
         */
        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        @Override
        public int getCount() {
            return getPageCount();
        }

        /**
         * Determines whether a page View is associated with a specific key object as returned by
         * {@link #instantiateItem(ViewGroup, int)}. This method is required for a PagerAdapter to
         * function properly.
         *
         * @param view   Page View to check for association with <code>object</code>
         * @param object Object to check for association with <code>view</code>
         * @return true if <code>view</code> is associated with the key object <code>object</code>
         */
        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }
    }

    /**
     * A cancelled Timer or TimerTask cannot be scheduled again, so both are recreated after the
     * old ones are cancelled. Because this goes through stopAutoSlide, it also sets
     * autoSlideEnabled to false.
     */
    private void resetTimer() {
        stopAutoSlide();
        slideTask = new AutoSlideTask();
        slideTimer = new Timer();
    }

    /**
     * With no adapter, or with one page or fewer, there is nothing to advance to and no new task
     * is scheduled. The delay comes from the page that is current now.
     */
    private void scheduleAutoSlide() {

        if (viewPager.getAdapter() == null || viewPager.getAdapter().getCount() <= 1) {
            return;
        }
        int slideInterval = getCurrentPageSlideInterval();
        System.out.println("set current auto slide , interval is : " + slideInterval);
        resetTimer();
        slideTimer.schedule(slideTask, slideInterval);
    }

    private void notifyPageListeners() {
        for (int i = 0; i < pageChangeListeners.size(); i++) {
            CarouselPageListener listener = pageChangeListeners.get(i);
            listener.onAutoSlideEnd();
        }
    }

    /**
     * An empty list or a null entry gives 5000 ms. With the list [3000, null], page 0 waits 3000
     * ms and page 1 waits 5000 ms. A non-empty list shorter than the page count throws when the
     * pager reaches a position past its end.
     */
    private int getCurrentPageSlideInterval() {
        int currentIndex = viewPager.getCurrentItem();

        return slideIntervals.size() == 0 || slideIntervals.get(currentIndex) == null ? 5000 : slideIntervals.get(currentIndex);
    }

    /**
     * Timer callbacks run on the timer's own thread, so the page change is posted to the pager's
     * UI thread. With 3 pages the task goes 0 to 1, then 1 to 2. On page 2, (2 + 1) % 3 = 0, so it
     * notifies listeners and stops instead of wrapping.
     */
    private class AutoSlideTask extends TimerTask {
        @Override
        public void run() {
            viewPager.post(new Runnable() {
                @Override
                public void run() {
                    int currentPageIndex = viewPager.getCurrentItem();
                    int newPageIndex = (currentPageIndex + 1) % getPageCount();
                    if (newPageIndex == 0) {
                        notifyPageListeners();
                        System.out.println("auto slide is end ");
                        return;
                    }
                    System.out.println(" auto slide to page index :  " + newPageIndex);
                    viewPager.setCurrentItem(newPageIndex, true);
                    scheduleAutoSlide();
                }
            });
        }
    }

    /**
     * Cancels any pending slide and disables auto sliding until autoSlideEnabled is set true again
     * from outside.
     */
    public void stopAutoSlide() {
        if (slideTimer != null) {
            slideTimer.cancel();
        }
        if (slideTask != null) {
            slideTask.cancel();
        }
        autoSlideEnabled = false;
    }

    public void setCurrentPage(int newPageIndex, boolean isAnim) {

        viewPager.setCurrentItem(newPageIndex, isAnim);
    }

    public void addPageChangeListener(ViewPager.OnPageChangeListener listener) {
        viewPager.addOnPageChangeListener(listener);
    }

    public void setIndicatorLayout(LinearLayout indicatorLayout) {
        indicator = new CarouselIndicator(indicatorLayout);
    }

    public void addPageListener(CarouselPageListener pageListener) {
        pageChangeListeners.add(pageListener);
    }

    /**
     * resetTimer runs before the page-count check, so a pending slide is cancelled even when
     * nothing new is scheduled.
     */
    public void startAutoSlide() {
        if (!autoSlideEnabled) {
            ReportLogger.log("CarouselViewLayout", "Carousele is stop auto slide, please set autoSlide true");
            return;
        }
        resetTimer();
        if (viewPager.getAdapter() == null || viewPager.getAdapter().getCount() <= 1) {
            return;
        }
        slideTimer.schedule(slideTask, getCurrentPageSlideInterval());
    }

    public int getPageCount() {
        return pageCount;
    }

    public List<Integer> getSlideInterval() {
        return slideIntervals;
    }

    /**
     * Cancels the timer on detach so no task keeps posting page changes to a pager that has left
     * the window. slideTimer and slideTask are always created together, so a non-null task implies
     * a timer.
     */
    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (slideTask != null) {
            slideTimer.cancel();
        }
    }

    /**
     * indicator must already exist, so setIndicatorLayout has to be called first. The count is
     * stored before initAdapter, because the adapter and the offscreen limit both read
     * getPageCount.
     */
    public void setPageCount(int pageCount) {
        this.pageCount = pageCount;
        indicator.setCount(pageCount);
        initAdapter();
    }

    public void setPageTransformInterval(int pageTransformInterval) {
        this.pageTransformInterval = pageTransformInterval <= 0 ? 400 : pageTransformInterval;
    }

    /**
     * The list reference is stored as given, and getSlideInterval returns that same list. Edits
     * made through either reference change the delays used by later slides.
     */
    public void setSlideInterval(ArrayList<Integer> slideIntervals) {
        this.slideIntervals = slideIntervals;
    }

    public void setViewListener(CarouselViewListener viewListener) {
        this.viewListener = viewListener;
    }


}
