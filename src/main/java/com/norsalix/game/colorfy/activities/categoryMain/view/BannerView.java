/*
 * Shows up to three picture banners in a swipeable pager, with a row of dots that tracks the
 * current page, and moves to the next page on a timer. initData picks one random drawing from the
 * leading daily-update slice of the drawing list. It picks two more from the rest, removing each
 * pick so the same entry is not chosen twice, and pairs each drawing with a title and body text.
 * setPagerData builds the page views on its first call and only rebinds them on later calls. The
 * timer callback, page selection, attach and detach share mCurrentPosition and one TimerHandler:
 * each selection updates the dots and restarts the timer, and detaching cancels it.
 */
package com.norsalix.game.colorfy.activities.categoryMain.view;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bongolight.pixelcoloring.R;
import com.norsalix.game.colorfy.activities.AutoRefreshDataMgr;
import com.norsalix.game.colorfy.activities.activitytools.StartActivity;
import com.norsalix.game.colorfy.activities.view.ScaledImageView;
import com.norsalix.game.colorfy.data.BannerItemData;
import com.norsalix.game.colorfy.data.DrawingInfo;
import com.norsalix.game.colorfy.data.ImageDataManager;
import com.norsalix.game.colorfy.framework.analytics.StatisticsReporter;
import com.norsalix.game.colorfy.framework.ui.ImageLoader;
import com.norsalix.game.colorfy.framework.ui.ViewPagerAdapter;
import com.norsalix.game.colorfy.framework.utils.DeviceUtils;
import com.norsalix.game.colorfy.framework.utils.TimerHandler;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import net.vallara.land.c.d;

public class BannerView extends FrameLayout implements
        ViewPager.OnPageChangeListener {

    private ViewPager mPager;
    /**
     * Page views in banner order; updateViewData binds entry i of mBannerDataList to view i.
     */
    private List<View> mPagerItemViews;
    private ViewPagerAdapter mAdapter;
    private List<BannerItemData> mBannerDataList = new ArrayList<>();

    private LinearLayout mLinDot;
    private LayoutInflater mLayoutInflater;
    /**
     * Last selected pager position; the timer callback advances from it by one.
     */
    private int mCurrentPosition = 0;
    /**
     * Number of banners from the latest initData; it bounds updateViewData and is the modulus in
     * updateDot.
     */
    private int mCount = 0;
    /**
     * Auto-switch period passed to TimerHandler.start; zero means it has not been read yet, so
     * initData fetches it.
     */
    private int mAutoSwitchInterval;
    private TimerHandler mAutoSwitchHandler;
    private Handler.Callback mAutoSwitchCallback;
    /**
     * Touch-down coordinates, compared with each move in dispatchTouchEvent to tell a vertical
     * drag from a horizontal one.
     */
    private float mDownX;
    private float mDownY;

    public BannerView(Context context) {
        super(context);
        mPagerItemViews = new ArrayList<>();
        init();
    }

    public BannerView(Context context, AttributeSet attrs) {
        super(context, attrs);

        mPagerItemViews = new ArrayList<>();
        init();
    }

    public BannerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        mPagerItemViews = new ArrayList<>();
        init();
    }

    /**
     * Refresh the banner data.
     */
    public void refresh() {

        // Re-picks the banners and rebinds the existing page views; the dot row is not rebuilt, so
        // it keeps the count from init.
        initData();
        setPagerData();
    }

    /**
     * Inflation must come first because the pager and dot row are looked up in the inflated
     * layout; setDotView runs last because it sizes the dots from the list that initData filled.
     */
    private void init() {
        mLayoutInflater = LayoutInflater.from(getContext());
        mLayoutInflater.inflate(R.layout.tag_list_header_pager_view, this);

        mPager = (ViewPager) findViewById(R.id.pager);
        mLinDot = (LinearLayout) findViewById(R.id.lin_dot);

        initData();
        setPagerData();
        setDotView();
    }

    private void initData() {
        // The lookup result is scaled by 1000, so 5 becomes 5000; the zero guard means it is read
        // only once unless it comes back as zero.
        if (mAutoSwitchInterval == 0) {
            int s = d.a().a(5, new String[]{"Application", "top_banner_switch_interval"});
            mAutoSwitchInterval = s * 1000;
        }
        if (mAutoSwitchCallback == null) {
            // On each timer tick the callback asks the pager for the page after mCurrentPosition;
            // when the page changes, onPageSelected records it and restarts the timer.
            mAutoSwitchCallback = new Handler.Callback() {
                @Override
                public boolean handleMessage(Message msg) {
                    mPager.setCurrentItem(mCurrentPosition + 1);
                    return false;
                }
            };
        }
        // Created once and reused across refreshes, so every cancel call elsewhere reaches the
        // same timer.
        if (mAutoSwitchHandler == null) {
            mAutoSwitchHandler = new TimerHandler(mAutoSwitchCallback);
        }
        // Old picks are dropped so each call yields a fresh set.
        mBannerDataList.clear();

        Random random = new Random();
        List<DrawingInfo> drawingInfoList = ImageDataManager
                .getInstance().getDrawingInfoList();
        // Splits the drawing list at tokenCount: the first part feeds the daily-new banner and the
        // rest feeds the other two; copying into new ArrayLists lets the pickers remove entries
        // without touching the source list.
        int tokenCount = AutoRefreshDataMgr.getInstances()
                .getEveryDayUpdateCount();
        List<DrawingInfo> timeTop = new ArrayList<>(drawingInfoList.subList(0,
                tokenCount));
        List<DrawingInfo> editorTop = new ArrayList<>(drawingInfoList.subList(
                tokenCount, drawingInfoList.size()));
        drawingInfoList.clear();

        BannerItemData timeTopItemData = getDailyNew(timeTop, random);
        if (timeTopItemData.getDrawingInfo() != null) {
            mBannerDataList.add(timeTopItemData);
        }

        // getRecommend removes its pick from editorTop, so getTodayBest cannot choose that same
        // entry.
        BannerItemData recommendItemData = getRecommend(editorTop, random);
        if (recommendItemData.getDrawingInfo() != null) {
            mBannerDataList.add(recommendItemData);
        }

        BannerItemData popularItemData = getTodayBest(editorTop, random);
        if (popularItemData.getDrawingInfo() != null) {
            mBannerDataList.add(popularItemData);
        }

        // Only banners that have a drawing are counted, so mCount is between 0 and 3.
        mCount = mBannerDataList.size();

        timeTop.clear();
        editorTop.clear();
    }

    /**
     * Takes a random entry, removes it from the given list and pairs it with the daily-new title
     * and text; the list must be non-empty, since Random.nextInt rejects a bound of zero.
     */
    private BannerItemData getDailyNew(List<DrawingInfo> dateTop, Random random) {
        int index = random.nextInt(dateTop.size());
        DrawingInfo drawingInfo = dateTop.get(index);
        String descTitle = getTextFromConfig("BannerSwitchTitle1", "New Images");
        String descDetail = getTextFromConfig("BannerSwitchContent1", "Explore the newest images of today!");
        dateTop.remove(drawingInfo);
        return new BannerItemData(drawingInfo, descTitle, descDetail);
    }

    /**
     * Same pick-and-remove step as getDailyNew, with the editor's-choice texts.
     */
    private BannerItemData getRecommend(List<DrawingInfo> recommend, Random random) {
        int index = random.nextInt(recommend.size());
        DrawingInfo drawingInfo = recommend.get(index);
        String descTitle = getTextFromConfig("BannerSwitchTitle2", "Editor’s Choice");
        String descDetail = getTextFromConfig("BannerSwitchContent2", "Explore the images recommended by editors!");
        recommend.remove(drawingInfo);
        return new BannerItemData(drawingInfo, descTitle, descDetail);
    }

    /**
     * Same pick-and-remove step, with the popular-picks texts; it draws from whatever getRecommend
     * left in the list.
     */
    private BannerItemData getTodayBest(List<DrawingInfo> todayBest, Random random) {
        int index = random.nextInt(todayBest.size());
        DrawingInfo drawingInfo = todayBest.get(index);
        String descTitle = getTextFromConfig("BannerSwitchTitle3", "Popular Picks");
        String descDetail = getTextFromConfig("BannerSwitchContent3", "Explore the most popular images of today! ");
        todayBest.remove(drawingInfo);
        return new BannerItemData(drawingInfo, descTitle, descDetail);
    }

    /**
     * Passes the fallback text and the key path Application, Description, key to d.a().a and
     * returns its result unchanged.
     */
    private String getTextFromConfig(String key, String defaultLan) {
        String result = d.a().a(defaultLan, new String[]{"Application", "Description", key});
        return result;
    }

    /**
     * Views are created only on the first call; later calls reuse the adapter and page views and
     * only rebind their data.
     */
    private void setPagerData() {
        if (mAdapter == null) {
            for (BannerItemData itemData : mBannerDataList) {
                initItemView(itemData);
            }

            mAdapter = new ViewPagerAdapter(mPagerItemViews);
            mPager.setAdapter(mAdapter);
        }

        updateViewData(mBannerDataList);

        mAutoSwitchHandler.cancel(null);
        mAutoSwitchHandler.start(0, mAutoSwitchInterval);
    }

    private void updateViewData(List<BannerItemData> bannerItemDatas) {
        // Rebinds only indices below both mCount and the list size, pairing data i with page view
        // i.
        for (int i = 0; i < mCount; i++) {
            if (bannerItemDatas.size() > i && bannerItemDatas.get(i) != null) {
                setItemViewData(bannerItemDatas.get(i), mPagerItemViews.get(i));
            }
        }
    }

    private void initItemView(BannerItemData bannerItemData) {
        // No parent is passed, so the view is not attached here; it only joins mPagerItemViews,
        // from which the adapter is built.
        View convertView = mLayoutInflater.inflate(
                R.layout.item_tag_main_pager, null);
        setItemViewData(bannerItemData, convertView);
        mPagerItemViews.add(convertView);
    }

    private void setItemViewData(BannerItemData bannerItemData,
                                 View convertView) {
        final DrawingInfo drawingInfo = bannerItemData.getDrawingInfo();
        // The image and the button share this BANNER source, so either tap opens and reports the
        // drawing in the same way.
        final StartActivity.ShowDrawingActivitySource source = new StartActivity.ShowDrawingActivitySource(
                StartActivity.ShowDrawingActivitySource.Source.BANNER, null);
        ScaledImageView scaledImageView = (ScaledImageView) convertView
                .findViewById(R.id.iv);
        scaledImageView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                clickImg(drawingInfo, source);
            }
        });
        ImageLoader.load(drawingInfo, this.getContext(), scaledImageView,
                null);

        // Text sizes scale with screen width against a base of 250: on a screen 1080 pixels wide
        // the factor is 4.32, giving a 57.456px title and 43.2px body and button text.
        float factor = DeviceUtils.getScreenWidth() / 250.0f;

        TextView tvTitle = (TextView) convertView.findViewById(R.id.tv_title);
        tvTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, factor * 13.3f);

        tvTitle.setText(bannerItemData.getTitle());

        TextView tvContent = (TextView) convertView
                .findViewById(R.id.tv_content);
        tvContent.setTextSize(TypedValue.COMPLEX_UNIT_PX, factor * 10f);
        tvContent.setText(bannerItemData.getContent());

        TextView btn = (TextView) convertView
                .findViewById(R.id.button);
        btn.setTextSize(TypedValue.COMPLEX_UNIT_PX, factor * 10f);
        btn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                clickImg(drawingInfo, source);
            }
        });
    }

    private void clickImg(DrawingInfo drawingInfo,
                          StartActivity.ShowDrawingActivitySource source) {
        // Opens the drawing first, then records the click with the same source.
        StartActivity.showDrawingActivity(getContext(), drawingInfo, source);
        StatisticsReporter.reportDrawingClick(drawingInfo, source, true);
    }

    /**
     * Adds one dot per banner, the first marked selected to match page 0, each with a 7.2dp right
     * margin; setDotView runs only from init, so the page listener below is registered once.
     */
    private void setDotView() {
        mLinDot.removeAllViews();
        for (int i = 0; i < mBannerDataList.size(); i++) {
            ImageView imageView = new ImageView(getContext());
            if (i == 0) {
                imageView.setBackgroundResource(R.drawable.white_dot_selected);
            } else {
                imageView
                        .setBackgroundResource(R.drawable.white_dot_unselected);
            }

            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            layoutParams.rightMargin = (int) DeviceUtils.dpToPx(7.2f);
            mLinDot.addView(imageView, layoutParams);
        }

        mPager.addOnPageChangeListener(this);
    }

    private void updateDot(int position) {
        // The modulo maps any position onto a dot index: with 3 banners, position 4 lights dot 1.
        int temp = position % mCount;
        for (int i = 0; i < mLinDot.getChildCount(); i++) {
            ImageView view = (ImageView) mLinDot.getChildAt(i);
            if (i == temp) {
                view.setBackgroundResource(R.drawable.white_dot_selected);
            } else {
                view.setBackgroundResource(R.drawable.white_dot_unselected);
            }
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // A touch down stops ancestors from intercepting the gesture, so horizontal swipes reach
        // the pager. A move that turns out mostly vertical hands the gesture back, so an enclosing
        // list can scroll.
        ViewParent parent = getParent();
        if (parent != null) {
            // The down position is saved so later moves can be measured against it.
            if (ev.getAction() == MotionEvent.ACTION_DOWN) {
                mDownX = ev.getX();
                mDownY = ev.getY();
                parent.requestDisallowInterceptTouchEvent(true);
            } else if (ev.getAction() == MotionEvent.ACTION_MOVE
                    && Math.abs(ev.getY() - mDownY) > Math.abs(ev.getX() - mDownX)) {
                parent.requestDisallowInterceptTouchEvent(false);
            }
        }
        // The event always goes on to normal dispatch; only the parent's permission to intercept
        // changes.
        return super.dispatchTouchEvent(ev);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Restarts the switching stopped when the banner was last detached.
        mAutoSwitchHandler.cancel(null);
        mAutoSwitchHandler.start(0, mAutoSwitchInterval);
    }

    @Override
    protected void onDetachedFromWindow() {
        // A detached banner stops switching, so the timer no longer holds the view.
        mAutoSwitchHandler.cancel(null);
        super.onDetachedFromWindow();
    }

    @Override
    public void onPageSelected(int position) {
        // Stores the position for the next timer tick, then moves the dot and restarts the timer
        // from this page.
        mCurrentPosition = position;
        updateDot(position);

        mAutoSwitchHandler.cancel(null);
        mAutoSwitchHandler.start(0, mAutoSwitchInterval);
    }

    /**
     * No-op: only onPageSelected drives the dots and the timer.
     */
    @Override
    public void onPageScrollStateChanged(int state) {

    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }
}
