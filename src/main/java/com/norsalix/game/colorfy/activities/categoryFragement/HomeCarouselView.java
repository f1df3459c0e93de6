/*
 * Builds the home screen's two-page auto-sliding carousel. The constructor inflates the layout and
 * sizes the carousel from the screen width. It then installs a view listener that creates a
 * SubscribePage at position 0 and a FreePictures page at position 1, sets the page count, adds a
 * page-change listener and loads slide intervals from config. Created pages are collected in
 * mCarouselBasesList, which onPageSelected indexes by page position. The public methods start,
 * stop or resume sliding and forward destruction to every page created so far.
 */
package com.norsalix.game.colorfy.activities.categoryFragement;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.bongolight.pixelcoloring.R;
import com.ihs.commons.config.ConfigManager;
import com.norsalix.game.colorfy.Layout.carouselView.CarouselPageListener;
import com.norsalix.game.colorfy.Layout.carouselView.CarouselViewLayout;
import com.norsalix.game.colorfy.Layout.carouselView.CarouselViewListener;
import com.norsalix.game.colorfy.activities.carousels.CarouselBase;
import com.norsalix.game.colorfy.activities.carousels.FreePictures;
import com.norsalix.game.colorfy.activities.carousels.SubscribePage;
import com.norsalix.game.colorfy.framework.utils.CommonUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Wraps a CarouselViewLayout with two pages. Pages are built on demand by the view listener
 * and stored in mCarouselBasesList in the order they are created.
 */
public class HomeCarouselView {
  /**
   * Passed to setPageCount; it matches the two positions createView handles and the two interval
   * entries added in initCarouselSlide.
   */
  private static final int carouselCount = 2;

  private CarouselViewLayout mCarouselView;
  private View mCarouselViewRootView;
  private List<CarouselBase> mCarouselBasesList = new ArrayList<>();
  private Context mContext;
  /**
   * Read only as the inverse of autoSlideEnabled, in initCarouselSlide and updateCarouselView.
   */
  private boolean isCarouselViewStop = false;
  /**
   * Position of the last selected page, so updateCarouselView can return to it.
   */
  private int mDisplayCarouselIndex = 0;
  /**
   * Carousel height computed in initView; it is set before the view listener is installed so
   * FreePictures receives it.
   */
  private int mRootViewHeight = 0;

  public HomeCarouselView(Context context,
      LayoutInflater inflater) {
    mContext = context;
    initView(inflater);
  }

  private void initCarouselSlide() {
    mCarouselView.autoSlideEnabled = !isCarouselViewStop;

    ArrayList<Integer> intervals = new ArrayList<>();
    Integer subscribeInterval = ConfigManager.getInteger(5, "Application", "carousel_rotation_rules",
        "spend",
        "subscribe_duration");
    Integer rewardsInterval = ConfigManager
        .getInteger(5, "Application", "carousel_rotation_rules", "spend",
            "rewards_duration");
    // Config values are seconds; the layout reads ms, one entry per page in page order.
    intervals.add(subscribeInterval * 1000);
    intervals.add(rewardsInterval * 1000);

    mCarouselView.setSlideInterval(intervals);

    // When auto-sliding ends, the carousel jumps without the usual selection path to the index
    // CommonUtils.indexOfMax picks from the intervals list built above.
    mCarouselView.addPageListener(new CarouselPageListener() {
      @Override public void onAutoSlideEnd() {
        int carouselIndex = CommonUtils.indexOfMax(intervals);
        mCarouselView.setCurrentPage(carouselIndex, false);
      }
    });
  }

  private void initView(LayoutInflater inflater) {
    // Inflated with no parent, so the carousel's layout params come from its own parent in the
    // layout file, which the cast below requires to be a RelativeLayout.
    mCarouselViewRootView = inflater.inflate(R.layout.carousel_view_layout, null);
    mCarouselView = (CarouselViewLayout) mCarouselViewRootView.findViewById(R.id.carousel_view);

    RelativeLayout.LayoutParams rlp =
        (RelativeLayout.LayoutParams) mCarouselView.getLayoutParams();
    // The height is a fraction of the screen width: a 1080 px wide phone gets (int)(1080 * 0.496)
    // = 535 px, and a 1600 px wide tablet gets (int)(1600 * 0.33) = 528 px.
    double percent = 0.496;
    if (CommonUtils.isTablet()) {
      percent = 0.33;
    }
    rlp.height = (int) (CommonUtils.getScreenWidth() * percent);
    mCarouselView.setLayoutParams(rlp);
    // Kept so that FreePictures pages built later use the same height as the carousel.
    mRootViewHeight = rlp.height;

    LinearLayout indicatorRootLayout = (LinearLayout) mCarouselViewRootView
        .findViewById(R.id.carouselView_Indicator_LinearLayout);
    mCarouselView.setIndicatorLayout(indicatorRootLayout);

    // The page factory is installed before the page count is given to the layout, and the page
    // listeners are added before sliding is configured.
    setCarouselViewListener(inflater);
    mCarouselView.setPageCount(carouselCount);
    setCarouselPageChangeListener();
    initCarouselSlide();
  }

  private void setCarouselPageChangeListener() {

    mCarouselView.addPageChangeListener(

        new ViewPager.OnPageChangeListener() {
          @Override
          public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
          }

          @Override
          public void onPageScrollStateChanged(int state) {
          }

          @Override
          public void onPageSelected(int i) {
            // The newly selected page scrolls in and the page before it scrolls out, with position
            // 0 wrapping to the last created page. Selecting 1 means page 1 in and page 0 out.
            // Selecting 0 means page 0 in and page 1 out.
            mCarouselBasesList.get(i).onScrollIn();
            if (i > 0) {
              mCarouselBasesList.get(i - 1).onScrollOut();
            } else {
              mCarouselBasesList.get(mCarouselBasesList.size() - 1).onScrollOut();
            }
            // Remembered for updateCarouselView, and then the selection is passed on to the
            // layout's own listener field so the layout's handling still runs.
            mDisplayCarouselIndex = i;
            mCarouselView.pageChangeListener.onPageSelected(i);
          }
        });
  }

  private void setCarouselViewListener(final LayoutInflater inflater) {
    CarouselViewListener carouselViewListener = new CarouselViewListener() {
      @Override
      public View createView(int position) {

        CarouselBase carouselBase;

        switch (position) {
          case 0:
            carouselBase = new SubscribePage();
            break;
          case 1:
            carouselBase = new FreePictures(mRootViewHeight);
            break;
          default:
            // Positions other than 0 and 1 yield no view and add nothing to mCarouselBasesList.
            return null;
        }

        // The root view is built before the page is recorded, so list order follows creation
        // order, which onPageSelected treats as page position.
        View itemView = carouselBase.initRootView(mContext, inflater);
        mCarouselBasesList.add(carouselBase);
        return itemView;
      }
    };
    mCarouselView.setViewListener(carouselViewListener);
  }

  public CarouselViewLayout getCarouselViewLayout() {
    return mCarouselView;
  }

  public View getCarouselViewRootView() {
    return mCarouselViewRootView;
  }

  /**
   * Reaches only the pages the view listener has already created.
   */
  public void onDestroy() {
    for (CarouselBase carouselBase : mCarouselBasesList) {
      carouselBase.onDestroy();
    }
  }

  public void playCarouselView() {
    mCarouselView.startAutoSlide();
  }

  public void stopCarouselView() {
    mCarouselView.stopAutoSlide();
  }

  /**
   * Restores the last shown page without going through the listener added here, so onScrollIn and
   * onScrollOut are not called. It notifies the layout's listener directly and then restarts
   * auto-sliding.
   */
  public void updateCarouselView() {
    mCarouselView.autoSlideEnabled = !isCarouselViewStop;
    mCarouselView.setCurrentPage(mDisplayCarouselIndex, false);
    mCarouselView.pageChangeListener.onPageSelected(mDisplayCarouselIndex);
    mCarouselView.startAutoSlide();
  }
}
