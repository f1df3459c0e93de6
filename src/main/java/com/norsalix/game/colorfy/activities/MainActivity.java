/*
 * Hosts the two-page home screen: a view pager holding the home/category page and the my-art page,
 * tied to a tab strip whose custom tab views are restyled on select and unselect. onCreate builds
 * the pager before the tab layout because setupWithViewPager needs the pager's adapter, then may
 * show one-time intro and rate dialogs and a GDPR consent alert. In the button-press color mode, a
 * preview button sets the shared PreviewState flag while held; a short tap instead shows a tip and
 * keeps the flag on for a configured delay. Page changes update ShowingView and the my-art red
 * dot, and onPause logs the seconds spent on the screen.
 */
package com.norsalix.game.colorfy.activities;

import android.animation.Animator;
import android.animation.AnimatorInflater;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.support.design.widget.TabLayout;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bongolight.pixelcoloring.R;
import com.ihs.app.framework.GdprManager;
import com.ihs.app.framework.activity.BaseAppCompatActivity;
import com.ihs.commons.config.ConfigManager;
import com.ihs.commons.notification.NotificationCenter;
import com.ihs.commons.notification.NotificationObserver;
import com.ihs.commons.utils.DataBundle;
import com.norsalix.game.colorfy.activities.Iap.SubscribeDialog;
import com.norsalix.game.colorfy.activities.activitytools.ShowingView;
import com.norsalix.game.colorfy.activities.main.MainViewPager;
import com.norsalix.game.colorfy.activities.main.MainViewPagerAdapter;
import com.norsalix.game.colorfy.core.PictureProgressStore;
import com.norsalix.game.colorfy.core.PreviewState;
import com.norsalix.game.colorfy.core.picture.ArtRedDot;
import com.norsalix.game.colorfy.dialog.FeedbackDialog;
import com.norsalix.game.colorfy.dialog.IntroDialog;
import com.norsalix.game.colorfy.FeatureSwitches;
import com.norsalix.game.colorfy.framework.ads.EventLogger;
import com.norsalix.game.colorfy.framework.autopilot.AutopilotHelper;
import com.norsalix.game.colorfy.framework.autopilot.FeatureConfig;
import com.norsalix.game.colorfy.framework.utils.CommonUtils;
import com.norsalix.game.colorfy.framework.utils.SharedPrefs;

import java.util.Date;

public class MainActivity extends BaseAppCompatActivity {

    /**
     * Preference key recording that the rate/feedback dialog was shown; showRateDialog reads it
     * first and sets it right after showing.
     */
    public static final String KEY_RATE_SHOWED = "Dialog";
    /**
     * Preference key for the one-time introduction dialog, written right after the dialog is
     * shown.
     */
    public static final String KEY_INTRODUCE_SHOWED = "introduce_dialog_has_showed";

    /**
     * Page count passed to the adapter; initTabLayout expects tabs to exist at both the HOME and
     * MY_ART indexes.
     */
    private final int mViewPageCount = 2;
    private MainViewPager mViewPager;
    private TabLayout mTabLayout;
    /**
     * Both times are whole seconds since the epoch, set in onResume and onPause to measure one
     * visit.
     */
    private long pageStartTime;
    private long pageEndTime;

    private TabLayout.Tab mCategoryTab;
    private TabLayout.Tab mMyArtTab;
    private ImageView mMyArtRedDotView;
    private View mPreviewColorPictureButton;
    private ImageView mPreviewAnimationView;
    private AnimatorSet mPreviewAnimator;
    /**
     * Time of the last ACTION_DOWN on the preview button, compared on release to tell a tap from a
     * hold.
     */
    private Date mPreviewColorPictureBtnPressTime;
    private View.OnTouchListener mPreviewColorPictureBtnListener;

    /**
     * Static so other screens can read it; set true only when back leaves this activity and reset
     * to false in onResume.
     */
    public static boolean isMainQuitFromBackPress = false;
    /**
     * Milliseconds: a release sooner than this after the press counts as a tap, otherwise as a
     * hold. Defaults to 350.
     */
    private int mPreviewClickHoldDuration = ConfigManager.getInt(350, new String[]{"Application", "Preview", "Preview_Click_Hold_Distinguish"});
    private String mPreviewBtnTipsString = CommonUtils.getConfigString("Hold to preview", "Home_Preview_Button_Click_Tip");
    /**
     * How long, in milliseconds, the tap tip toast stays up; defaults to 2000.
     */
    private int mPreviewTipsShowingTimes = ConfigManager.getInt(2000, new String[]{"Application", "Preview", "Preview_Button_Click_Tip_Duration"});
    /**
     * After a tap, how many milliseconds the color preview stays on before the delayed runnable
     * turns it off; defaults to 3000.
     */
    private int mPreviewBtnUpAndColorPictureDuration = ConfigManager.getInt(3000, new String[]{"Application", "Preview", "Preview_Button_Click_Duration"});

    /**
     * Schedules the delayed preview reset on the looper of the thread that builds the activity;
     * cleared and nulled in clearPreview.
     */
    private Handler mPreviewBtnTouchUpHandler = new Handler();
    /**
     * Ends a tap-triggered preview; each new press removes it so a pending reset cannot cut short
     * a new hold.
     */
    private Runnable mPreviewBtnTouchUpRunnable = new Runnable() {
        @Override
        public void run() {
            onColorChanged(false);
        }
    };

    /**
     * Re-reads the red-dot state whenever the my-art red dot notification fires, so the tab badge
     * follows changes made elsewhere.
     */
    private NotificationObserver mMyArtRedDotObserver = new NotificationObserver() {
        @Override
        public void onReceive(String notification, DataBundle payload) {
            mMyArtRedDotView.setVisibility(ArtRedDot.hasRedDot() ? View.VISIBLE : View.GONE);
        }
    };

    /**
     * Reacts only when consent moves to TO_BE_CONFIRMED; every other transition is ignored.
     */
    private GdprManager.ConsentListener gdprConsentListener = new GdprManager.ConsentListener() {
        @Override
        public void onConsentChanged(GdprManager.ConsentState oldConsent, GdprManager.ConsentState newConsent) {
            if (newConsent == GdprManager.ConsentState.TO_BE_CONFIRMED) {
                showGdprConsentAlert();
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main_activity);
        // The pager gets its adapter here, before initTabLayout calls setupWithViewPager and
        // fetches tabs by index; in the other order those tabs would not exist.
        initViewPage();
        initTabLayout();

        // Intro first, then rate dialog; each checks its own stored flag, so both can appear on
        // the same launch.
        showIntroductionDialog();

        showRateDialog();

        initGDPR();
    }

    private void clearNotification() {
        NotificationCenter.removeObserver("my_art_red_dot_changed", mMyArtRedDotObserver);
    }

    /**
     * If consent is already pending the alert is shown at once and no listener is registered;
     * otherwise the listener waits for a later change back to pending.
     */
    private void initGDPR() {
        GdprManager.ConsentState consent = GdprManager.getConsentState();
        if (consent == GdprManager.ConsentState.TO_BE_CONFIRMED) {
            showGdprConsentAlert();
        } else {
            GdprManager.addConsentListener(this.gdprConsentListener);
        }
    }

    private void showGdprConsentAlert() {
        GdprManager.showConsentAlert(this, GdprManager.AlertStyle.AGREE_STYLE, "http://cdn.example/apps/privacy.html", null);
    }

    private void initTabLayout() {
        mTabLayout = (TabLayout) findViewById(R.id.main_tab_layout);
        mTabLayout.setupWithViewPager(mViewPager);
        // Tabs are looked up by the adapter's fragment indexes and given views already in the
        // layout as custom views, which selectCategory and selectMyArt later restyle.
        mCategoryTab = mTabLayout.getTabAt(MainViewPagerAdapter.FragmentType.HOME.getValue());
        mCategoryTab.setCustomView(findViewById(R.id.main_category_tab));
        mMyArtTab = mTabLayout.getTabAt(MainViewPagerAdapter.FragmentType.MY_ART.getValue());
        mMyArtTab.setCustomView(findViewById(R.id.main_my_art_tab));

        // Each tab change restyles both the newly selected tab and the one it replaced;
        // reselecting a tab does nothing.
        mTabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                if (tab == mCategoryTab) {
                    selectCategory(true);
                } else if (tab == mMyArtTab) {
                    selectMyArt(true);
                }
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
                if (tab == mCategoryTab) {
                    selectCategory(false);
                } else if (tab == mMyArtTab) {
                    selectMyArt(false);
                }
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });

        mMyArtRedDotView = (ImageView) findViewById(R.id.main_myArt_red_dot);
        // Sets the initial badge state before subscribing; later changes arrive through
        // mMyArtRedDotObserver, which onDestroy removes.
        mMyArtRedDotView.setVisibility(ArtRedDot.hasRedDot() ? View.VISIBLE : View.GONE);
        NotificationCenter.addObserver("my_art_red_dot_changed", mMyArtRedDotObserver);
        TextView categoryTextView = (TextView) findViewById(R.id.categoriesText);
        String categoryDescription;
        String categoryDescriptionKey;
        // With gray pictures forced, the first tab is labeled as a library rather than categories;
        // the literal and its config key go together to getConfigString.
        if (FeatureConfig.isGrayPictureForced()) {
            categoryDescription = "LIBRARY";
            categoryDescriptionKey = "main_tab_library";
        } else {
            categoryDescription = "CATEGORIES";
            categoryDescriptionKey = "main_tab_category";
        }
        categoryTextView.setText(CommonUtils.getConfigString(categoryDescription, categoryDescriptionKey));
    }

    private void initViewPage() {
        mViewPager = (MainViewPager) findViewById(R.id.main_view_pager);
        mViewPager.setAdapter(new MainViewPagerAdapter(getSupportFragmentManager(), mViewPageCount));
        mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                setShowingView(position);
                if (position == MainViewPagerAdapter.FragmentType.MY_ART.getValue()) {
                    ArtRedDot.refresh();
                } else {
                    ArtRedDot.markAllAsRead();
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
    }

    /**
     * Runs on every onResume but does its work once, because the field stays set after the first
     * call. In button-press color mode the button is shown, wired and the preview flag reset; in
     * any other mode the button is removed from its parent, and later resumes leave it out.
     */
    private void initPreviewColorPictureBtn() {
        if (mPreviewColorPictureButton != null) {
            return;
        }
        mPreviewColorPictureButton = findViewById(R.id.main_colour_picture);
        if (FeatureConfig.getColorMode() == FeatureConfig.ColorMode.BUTTON_PRESS_SHOW_COLOR_PICTURE) {
            mPreviewColorPictureButton.setVisibility(View.VISIBLE);
            initPreviewBtnListener();
            mPreviewColorPictureButton.setOnTouchListener(mPreviewColorPictureBtnListener);
            // Starts from the uncolored state so the first press passes the check in
            // onColorChanged and plays the animation.
            PreviewState.setChanged(false);
        } else {
            ViewGroup parent = (ViewGroup) mPreviewColorPictureButton.getParent();
            parent.removeView(mPreviewColorPictureButton);
        }
    }

    private void initPreviewBtnListener() {
        if (mPreviewColorPictureBtnListener != null) {
            return;
        }
        mPreviewColorPictureBtnListener = new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                // Down swaps to the pressed drawable, records the time, cancels any pending tap
                // reset and turns the preview on; up and cancel both restore the drawable and
                // decide tap versus hold. Returning true for every action keeps the rest of the
                // gesture coming to this view.
                switch (motionEvent.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        mPreviewColorPictureButton.setBackgroundResource(R.drawable.main_preview_color_btn_press);
                        mPreviewColorPictureBtnPressTime = new Date();
                        // Without this, a reset posted by an earlier tap could switch the preview
                        // off in the middle of this hold.
                        mPreviewBtnTouchUpHandler.removeCallbacks(mPreviewBtnTouchUpRunnable);
                        onColorChanged(true);
                        return true;
                    case MotionEvent.ACTION_CANCEL:
                    case MotionEvent.ACTION_UP:
                        mPreviewColorPictureButton.setBackgroundResource(R.drawable.main_preview_color_btn);
                        onReleasePreviewBtn();
                        return true;
                    default:
                        return true;
                }
            }
        };
    }

    /**
     * Skips when the flag already matches, so the animation plays only on an off-to-on change;
     * turning off just clears the flag.
     */
    private void onColorChanged(boolean isColor) {
        if (isColor == PreviewState.isChanged()) {
            return;
        }
        if (isColor) {
            showPreviewColorPictureAnimation();
        }
        PreviewState.setChanged(isColor);
    }

    private void onReleasePreviewBtn() {
        // Example with the 350 ms default: a release 200 ms after the press is a tap, so the tip
        // shows and the preview turns off after the posted delay; a release at 500 ms is a hold
        // and turns it off at once.
        boolean isClickEvent = (new Date().getTime() - mPreviewColorPictureBtnPressTime.getTime()) < mPreviewClickHoldDuration;
        if (isClickEvent) {
            CommonUtils.showToast(MainActivity.this, mPreviewBtnTipsString, mPreviewTipsShowingTimes);
            mPreviewBtnTouchUpHandler.postDelayed(mPreviewBtnTouchUpRunnable, mPreviewBtnUpAndColorPictureDuration);
        } else {
            onColorChanged(false);
        }
    }

    /**
     * Switches the category tab's background, icon and label color between pressed and normal
     * looks; only selection logs a click event.
     */
    private void selectCategory(boolean isSelected) {
        View tabView = mCategoryTab.getCustomView();
        ImageView icon = (ImageView) findViewById(R.id.categories_icon);
        TextView label = (TextView) findViewById(R.id.categoriesText);
        if (isSelected) {
            tabView.setBackgroundResource(R.drawable.tap_press);
            icon.setImageResource(R.drawable.category_icon_press);
            label.setTextColor(Color.parseColor("#ffffff"));
            EventLogger.logClick("categories");
        } else {
            tabView.setBackgroundResource(R.drawable.tap_normal);
            icon.setImageResource(R.drawable.category_icon_normal);
            label.setTextColor(Color.parseColor("#A4E8D1"));
        }
    }

    /**
     * Same styling as selectCategory for the my-art tab, logging its own click name on selection.
     */
    private void selectMyArt(boolean isSelected) {
        View tabView = mMyArtTab.getCustomView();
        ImageView icon = (ImageView) findViewById(R.id.my_art_icon);
        TextView label = (TextView) findViewById(R.id.myArtText);
        if (isSelected) {
            tabView.setBackgroundResource(R.drawable.tap_press);
            icon.setImageResource(R.drawable.my_art_icon_press);
            label.setTextColor(Color.parseColor("#ffffff"));
            EventLogger.logClick("myArt");
        } else {
            tabView.setBackgroundResource(R.drawable.tap_normal);
            icon.setImageResource(R.drawable.my_art_icon_normal);
            label.setTextColor(Color.parseColor("#A4E8D1"));
        }
    }

    /**
     * Maps a pager position to the ShowingView value. On the home page, forced gray pictures give
     * AUTO_REFRESH; otherwise a non-empty fragment back stack gives CATEGORY_ALL_PIC and an empty
     * one HOME. Any other position leaves the current value unchanged.
     */
    private void setShowingView(int position) {
        ShowingView.ShowingViewEnum showingViewEnum;
        if (position == MainViewPagerAdapter.FragmentType.HOME.getValue()) {
            if (FeatureConfig.isGrayPictureForced()) {
                showingViewEnum = ShowingView.ShowingViewEnum.AUTO_REFRESH;
            } else {
                showingViewEnum = getSupportFragmentManager().getBackStackEntryCount() > 0
                        ? ShowingView.ShowingViewEnum.CATEGORY_ALL_PIC : ShowingView.ShowingViewEnum.HOME;
            }
        } else if (position == MainViewPagerAdapter.FragmentType.MY_ART.getValue()) {
            showingViewEnum = ShowingView.ShowingViewEnum.MY_ART;
        } else {
            return;
        }
        ShowingView.setCurrentShowingView(showingViewEnum);
    }

    /**
     * The view and the inflated AnimatorSet are created on first use and reused; the end listener
     * hides the view again, so each start shows it for one run of the animation.
     */
    private void showPreviewColorPictureAnimation() {
        if (mPreviewAnimationView == null) {
            mPreviewAnimationView = (ImageView) findViewById(R.id.preview_color_picture_animation_view);
        }
        mPreviewAnimationView.setVisibility(View.VISIBLE);
        if (mPreviewAnimator == null) {
            mPreviewAnimator = (AnimatorSet) AnimatorInflater.loadAnimator(this, R.animator.preview_color_picture_animation);
            mPreviewAnimator.setTarget(mPreviewAnimationView);
            mPreviewAnimator.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    super.onAnimationEnd(animation);
                    mPreviewAnimationView.setVisibility(View.GONE);
                }
            });
        }
        mPreviewAnimator.start();
    }

    @Override
    public void onBackPressed() {
        final FragmentManager manager = getSupportFragmentManager();
        // A stacked fragment is popped first; only with an empty back stack does back leave the
        // activity.
        if (manager.getBackStackEntryCount() > 0) {
            //pop fragment back stack
            manager.popBackStack();
        } else {
            // Flagged before leaving, and the red dot is cleared when my art is the page on
            // screen, since onPageSelected will not run for it.
            isMainQuitFromBackPress = true;
            if (mViewPager.getCurrentItem() == MainViewPagerAdapter.FragmentType.MY_ART.getValue()) {
                ArtRedDot.markAllAsRead();
            }
            super.onBackPressed();
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Seconds, not milliseconds, so the value logged in onPause is in seconds: resuming at
        // 1000 and pausing at 1042 logs 42.
        pageStartTime = System.currentTimeMillis() / 1000;
        initPreviewColorPictureBtn();
        // Re-applies the current page's ShowingView value, which onPageSelected sets only when the
        // page changes.
        setShowingView(mViewPager.getCurrentItem());
        isMainQuitFromBackPress = false;
    }

    @Override
    protected void onPause() {
        pageEndTime = System.currentTimeMillis() / 1000;
        // The long difference of two second counts is narrowed to int before being logged as
        // choose_picture_time.
        int duration = (int) (pageEndTime - pageStartTime);
        String eventId = "choose_picture_time";
        AutopilotHelper.logAppEvent(eventId, duration);
        super.onPause();

    }

    @Override
    protected void onStop() {
        super.onStop();

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the animator and any pending reset, then drops the red-dot observer and consent
        // listener registered in initTabLayout and initGDPR so they no longer call into this
        // activity.
        clearPreview();
        clearNotification();
        GdprManager.removeConsentListener(gdprConsentListener);
    }

    /**
     * Listeners are removed before cancel because cancelling an AnimatorSet also delivers
     * onAnimationEnd; the handler and runnable are nulled only after the pending reset is removed.
     */
    private void clearPreview() {
        if (mPreviewAnimator != null) {
            mPreviewAnimator.removeAllListeners();
            mPreviewAnimator.cancel();
        }
        if (mPreviewBtnTouchUpHandler != null) {
            mPreviewBtnTouchUpHandler.removeCallbacks(mPreviewBtnTouchUpRunnable);
            mPreviewBtnTouchUpHandler = null;
            mPreviewBtnTouchUpRunnable = null;
        }
    }

    /**
     * Gated by a feature switch and the stored flag, so the intro appears at most once while that
     * preference persists.
     */
    private void showIntroductionDialog() {
        if (!FeatureSwitches.isIntroductionEnabled()) {
            return;
        }

        if (SharedPrefs.getBoolean(KEY_INTRODUCE_SHOWED, false)) {
            return;
        }
        new IntroDialog().show(getSupportFragmentManager(), "");
        SharedPrefs.putBoolean(KEY_INTRODUCE_SHOWED, true);
    }

    public void showSubscribeDialog() {
        // Uses the framework fragment manager, unlike the other dialogs here, which use the
        // support one.
        new SubscribeDialog().show(getFragmentManager(), SubscribeDialog.TAG);
    }

    /**
     * Shown at most once and only once a picture is complete: with a completed count of 0 it
     * returns without setting the flag, so a later launch checks again.
     */
    public void showRateDialog() {
        boolean dialogEnabled = false;

        boolean shown = SharedPrefs.getBoolean(KEY_RATE_SHOWED, false);
        if (shown) {
            return;
        }

        if (PictureProgressStore.getInstance().getCompleteCount() > 0) {
            dialogEnabled = true;
        }

        if (!dialogEnabled) {
            return;
        }

        new FeedbackDialog().show(getSupportFragmentManager(), "");
        SharedPrefs.putBoolean(KEY_RATE_SHOWED, true);
    }
}
