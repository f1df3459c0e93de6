/*
 * Runs the colouring screen for one picture, whose id comes from saved state or the launching
 * intent and is looked up in PictureCatalog. initData wires that picture to a PaintingCanvas
 * renderer, the ColoringView and a horizontal pen palette, and PropView bomb and bucket views are
 * added when PropRewardManager is enabled. Feedback comes back through listeners: the first tool
 * refresh logs the start of painting, the picture's completion listener plays an animation and
 * opens the accomplish dialog, and the prop listener opens a reward dialog. A WeakHandler posts a
 * delayed long-press tip, which onStop takes back and onResume posts again. Back, save and
 * completion all leave through onClose, which may show an interstitial, logs an abandon event and
 * finishes.
 */
package com.norsalix.game.colorfy.activities;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Rect;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.bongolight.pixelcoloring.R;
import com.norsalix.game.colorfy.activities.activitytools.ShowingView;
import com.norsalix.game.colorfy.activities.activitytools.StartActivity;
import com.norsalix.game.colorfy.core.PaintingPicture;
import com.norsalix.game.colorfy.core.PictureCatalog;
import com.norsalix.game.colorfy.core.PictureProgressStore;
import com.norsalix.game.colorfy.core.picture.api.PictureInfo;
import com.norsalix.game.colorfy.core.picture.impl.PictureImpl;
import com.norsalix.game.colorfy.dialog.AccomplishDialog;
import com.norsalix.game.colorfy.dialog.DoublePropsRewardDialog;
import com.norsalix.game.colorfy.dialog.LongPressGuideDialog;
import com.norsalix.game.colorfy.dialog.NewbieGuideDialog;
import com.norsalix.game.colorfy.dialog.PropsRewardDialog;
import com.norsalix.game.colorfy.framework.ads.AdManager;
import com.norsalix.game.colorfy.framework.ads.BannerAdController;
import com.norsalix.game.colorfy.framework.ads.EventLogger;
import com.norsalix.game.colorfy.framework.analytics.AnalyticsEvents;
import com.norsalix.game.colorfy.framework.analytics.InstallDays;
import com.norsalix.game.colorfy.framework.autopilot.AutopilotHelper;
import com.norsalix.game.colorfy.framework.autopilot.FeatureConfig;
import com.norsalix.game.colorfy.framework.utils.CommonUtils;
import com.norsalix.game.colorfy.painting.PaintingCanvas;
import com.norsalix.game.colorfy.painting.PaintingConfig;
import com.norsalix.game.colorfy.painting.PropRewardManager;
import com.norsalix.game.colorfy.painting.helper.BombCount;
import com.norsalix.game.colorfy.painting.helper.BucketCount;
import com.norsalix.game.colorfy.painting.helper.ItemSelectListener;
import com.norsalix.game.colorfy.painting.helper.ItemType;
import com.norsalix.game.colorfy.painting.helper.ToggleListener;
import com.norsalix.game.colorfy.painting.tool.BrushTool;
import com.norsalix.game.colorfy.painting.tool.Tool;
import com.norsalix.game.colorfy.painting.view.ColoringView;
import com.norsalix.game.colorfy.painting.view.MagnifierView;
import com.norsalix.game.colorfy.painting.view.PropView;

import java.util.HashMap;
import java.util.Map;

/**
 * initData registers the activity as the picture's completion listener. onItemSelect switches the
 * ColoringView's tool and, for brushes, checks the accumulated count against the prop threshold.
 */
public class DrawingActivity extends com.ihs.app.framework.activity.BaseAppCompatActivity implements PictureInfo.PictureCompletedListener, ItemSelectListener {
    /**
     * Saved-state key for the picture id. After re-creation, initData reads the id from here
     * instead of the intent, and the rest of the state is rebuilt from PictureCatalog.
     */
    private static final String SAVE_PICTURE_ID_KEY = "save_picture_id";

    private ColoringView mColoringView;
    private RecyclerView mPenRecyclerView;

    private ImageView mImageViewSave;
    private RelativeLayout mViewBack;

    private PictureImpl mPicture;
    private PenPalettesAdapter mPenAdapter;
    private PaintingCanvas mPixelRender;
    private PaintingPicture mPictureMeta;

    private PropView mPropBombView;
    private PropView mPropBucketView;
    private PropRewardManager mPropsController;

    private MagnifierView mMagnifierView;
    private long mStartTime;

    private static final int SHOW_PRESS_TIP = 101;
    /**
     * Static, so it is shared by every instance. initData reloads it from preferences and
     * setLongPressConfig sets it to true. Once it is true, the handler callback drops any tip
     * message that is still queued.
     */
    private static boolean mIsPressGuideShowed;
    /**
     * Delay in milliseconds before the long-press tip, read from config when the activity is
     * constructed. It is passed unchanged to every sendEmptyMessageDelayed call for
     * SHOW_PRESS_TIP.
     */
    private final int SHOW_PRESS_DELAY = com.ihs.commons.config.ConfigManager.getInt(15000,
            new String[]{"Application", "NewbieGuide", "Draw_Window_Longtap_show"});
    /**
     * Created in initData. showUserGuideDialog, onStop and onResume rely on it, so they assume
     * initData succeeded.
     */
    private com.badoo.mobile.util.WeakHandler mWeakHandler;
    private boolean mIsUserGuideShowed = false;
    /**
     * True only between an onStop that removed a queued tip and the next onResume that posts it
     * again.
     */
    private boolean mPressTipPending = false;
    private BannerAdController mCGExpressAds;
    StartActivity.ShowDrawingActivitySource mSource;
    /**
     * The flag is checked again when the message is delivered, because setLongPressConfig can set
     * it while the message waits. A tip queued before that moment is then skipped.
     */
    Handler.Callback mCallback = new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            if (msg.what == SHOW_PRESS_TIP && !mIsPressGuideShowed) {
                LongPressGuideDialog longPressGuideDialog = new LongPressGuideDialog();
                longPressGuideDialog.show(getSupportFragmentManager(), "");
            }
            return true;
        }
    };

    /**
     * Forwards every prop grant to updatePropsDialog. The double-reward flag chooses which dialog
     * is shown.
     */
    PropRewardManager.PropListener mPropsChangeListener = new PropRewardManager.PropListener() {
        @Override
        public void onPropGranted(final ItemType propType, boolean isDoubleReward) {
            updatePropsDialog(propType, isDoubleReward);
        }
    };


    @Override
    public void onBackPressed() {
        // The system back key behaves like the on-screen back button: it counts as a user
        // operation and shows the exit interstitial.
        onClose(true, true);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initWindow();
        setContentView(R.layout.activity_drawing);

        // No entry interstitial is shown during the first session after install.
        if(!com.ihs.app.framework.AppFramework.isFirstSessionSinceInstall()){
            AdManager.showInterstitial("homepage", "enter", null);
        }

        init(savedInstanceState);
    }


    @Override
    protected void onDestroy() {
        // The prop views are looked up only when props are enabled, so releasing them uses the
        // same guard. The null check covers the case where initData finished early, before the
        // controller existed.
        if (mPropsController != null && mPropsController.isEnabled()) {
            mPropBombView.release();
            mPropBucketView.release();
        }
        if (mCGExpressAds != null) {
            mCGExpressAds.destroy();
        }
        removeObserver();
        super.onDestroy();
    }

    @Override
    public void onItemSelect(Tool tool) {
        com.ihs.commons.log.ReportLogger.log("pentest", "DrawingActivity onItemSelect");
        updateSelectPen(tool);

        // Only a BrushTool selection is checked. When checkThreshold accepts the picture's
        // accumulated count, the counter is reset so the next check starts from zero.
        if (mPropsController.isEnabled()) {
            if (tool instanceof BrushTool) {
                if (mPropsController.checkThreshold(mPicture.getAccumulated())) {
                    mPicture.resetAccumulated();
                }
            }
        }
        // The change-pen interstitial is controlled by a config flag, and the flag is read on
        // every selection.
        boolean showChangePenAd = com.ihs.commons.config.ConfigManager.getBoolean(false, new String[]{"Application", "change_pen_ad"});
        if (showChangePenAd) {
            AdManager.showInterstitial("homepage", "change_pen", null);
        }
    }


    @Override
    public void onPictureCompleted() {
        // The save button switches to its completed look straight away. The accomplish dialog and
        // the sandbox statistics wait until the completion animation ends.
        mImageViewSave.setBackgroundResource(R.drawable.btn_save_complete);
        mColoringView.playCompleteAnimation(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                showAccomplishDialog();

                if (FeatureConfig.isSandBoxEnabled()) {
                    logSandBoxEvents();
                    if (FeatureConfig.isDoubleClickSandBox()) {
                        AnalyticsEvents.logSandboxLossOfNewUsers("14");
                    }
                }
            }
        });

        // This log runs synchronously, before the animation finishes.
        AnalyticsEvents.logPictureComplete(mPictureMeta, mSource);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // A long-press tip that onStop took back is scheduled again, with its full delay.
        if (mPressTipPending) {
            mPressTipPending = false;
            mWeakHandler.sendEmptyMessageDelayed(SHOW_PRESS_TIP, SHOW_PRESS_DELAY);
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Only the id is stored. initData uses it to fetch the same PictureCatalog entry again.
        outState.putString(SAVE_PICTURE_ID_KEY, mPictureMeta.getId());
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onStop() {
        super.onStop();
        // The long-press tip must not be shown on a stopped or destroyed screen; onResume
        // schedules it again.
        mPressTipPending = mWeakHandler.hasMessages(SHOW_PRESS_TIP);
        mWeakHandler.removeMessages(SHOW_PRESS_TIP);
        // Stops the view animations and pauses any prop views. In sandbox mode it also stops the
        // guide.
        recycleAnimator();
        onStopProps();
        mPictureMeta.getPictureInfo().reload();

        // mStartTime is set once in initData, so every stop logs the time since creation, not
        // since the last resume. Integer division truncates: 59,999 ms is logged as 59 s.
        long totalIntervalSec = (System.currentTimeMillis() - mStartTime) / 1000;
        AnalyticsEvents.logPaintingTime(totalIntervalSec);

        // An unfinished picture is marked with a red dot when the screen stops.
        if (!mPictureMeta.isCompleted()) {
            mPictureMeta.setShownRedDot(true);
        }
    }

    /**
     * Registered at the end of init and removed in onDestroy, so one observer is active per live
     * instance.
     */
    private void addObserver() {
        com.ihs.commons.notification.NotificationCenter.addObserver("hs.app.session.SESSION_END", mSessionEndObserver);
    }

    private void initBanner() {
        final FrameLayout banner = findViewById(R.id.show_banner);
        mCGExpressAds = new BannerAdController("banner", banner);
        // The banner container becomes visible only when the show succeeds. A failure only
        // produces a toast in debug builds.
        mCGExpressAds.startListening(new BannerAdController.BannerShownListener() {
            @Override
            public void onBannerShown(boolean success) {
                if (success) {
                    banner.setVisibility(View.VISIBLE);
                    mCGExpressAds.show();
                } else {
                    if (com.ihs.app.framework.AppFramework.isDebug) {
                        CommonUtils.showToast(DrawingActivity.this, "banner prepare fail", 1000);
                    }
                }
            }
        });
    }

    /**
     * The views must be looked up first, because initData hands mColoringView and the buttons to
     * listeners. If initData fails, the activity is already finishing and nothing below runs. The
     * prop views are looked up before they are bound.
     */
    private void init(Bundle savedInstanceState) {

        initView();

        if (!initData(savedInstanceState)) {
            return;
        }

        if (mPropsController.isEnabled()) {
            initPropsView();
            initPropsData();
        }


        // The newbie guide, and the long-press tip that follows it, are used only outside sandbox
        // mode.
        if (!FeatureConfig.isSandBoxEnabled()) {
            showUserGuideDialog();
        }

        initBanner();

        addObserver();

        ShowingView.setCurrentShowingView(ShowingView.ShowingViewEnum.DRAWING);

        // In debug builds, hidden buttons open the accomplish dialog directly or add 100 bombs or
        // buckets for this picture. Each temporary counter is unregistered right after use.
        if (com.ihs.app.framework.AppFramework.isDebug) {
            View btn = findViewById(R.id.show_accomplish_alert_btn);
            btn.setVisibility(View.VISIBLE);

            btn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showAccomplishDialog();
                }
            });

            View addBombBtn = findViewById(R.id.add_bomb);
            addBombBtn.setVisibility(View.VISIBLE);

            addBombBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    BombCount bombCount = new BombCount(mPictureMeta.getId());
                    bombCount.add(100);
                    bombCount.unregister();
                }
            });


            View addBucketBtn = findViewById(R.id.add_bucket);
            addBucketBtn.setVisibility(View.VISIBLE);
            addBucketBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    BucketCount bucketCount = new BucketCount(mPictureMeta.getId());
                    bucketCount.add(100);
                    bucketCount.unregister();
                }
            });
        }

        AutopilotHelper.logAppEvent("picture_page_shown");

        // A show total of 1, 2 or 3 picks a sub-event; a total of 2, for example, logs "12". Any
        // other total returns early. This is the last step of init, so the return skips nothing
        // else.
        if (FeatureConfig.isDoubleClickSandBox()) {
            String subEvent;
            if (PictureProgressStore.getInstance().getShowTotal() == 1) {
                subEvent = "5";
            } else if (PictureProgressStore.getInstance().getShowTotal() == 2) {
                subEvent = "12";
            } else if (PictureProgressStore.getInstance().getShowTotal() == 3) {
                subEvent = "13";
            } else {
                return;
            }

            AnalyticsEvents.logSandboxLossOfNewUsers(subEvent);
        }
    }

    /**
     * A saved instance state takes priority over the intent extra. If no picture matches the id,
     * the method logs an exception event with the id, finishes, and returns false so that init
     * stops.
     */
    private boolean initData(Bundle savedInstanceState) {
        mStartTime = System.currentTimeMillis();
        String pictureId;
        Intent intent = getIntent();

        if (savedInstanceState != null) {
            pictureId = savedInstanceState.getString(SAVE_PICTURE_ID_KEY);
        } else {
            pictureId = intent.getStringExtra("PICTURE_ID");
        }

        mPictureMeta = PictureCatalog.getCatalog().getPicture(pictureId);

        if (mPictureMeta == null) {
            Map<String, String> info = new HashMap<>();
            info.put(AnalyticsEvents.errorEvent, "drawing_init_data_get_meta_null_" + pictureId);
            com.ihs.app.analytics.AnalyticsTracker.logEvent(AnalyticsEvents.appExceptionEvent, info);
            finish();
            return false;
        }

        String sourceName = intent.getStringExtra(StartActivity.SHOW_SOURCE_KEY);
        // A missing or empty source name falls back to HOME_CATEGORY. Enum valueOf throws
        // IllegalArgumentException for a name that is not a constant.
        StartActivity.ShowDrawingActivitySource.Source source = !TextUtils.isEmpty(sourceName)
                ? StartActivity.ShowDrawingActivitySource.Source.valueOf(sourceName)
                : StartActivity.ShowDrawingActivitySource.Source.HOME_CATEGORY;
        mSource = new StartActivity.ShowDrawingActivitySource(source, null);
        if (intent.hasExtra(StartActivity.SHOW_SOURCE_EXTRA_KEY)) {
            mSource.setExtra(intent.getStringExtra(StartActivity.SHOW_SOURCE_EXTRA_KEY));
        }

        // The picture is used through PictureImpl for its accumulated count, its id and its cell
        // count.
        mPicture = (PictureImpl) mPictureMeta.getPictureInfo();
        mPicture.addCompleteListener(this);

        mPixelRender = new PaintingCanvas(mPicture);
        // The renderer's toggle shows or hides the back and save buttons together. INVISIBLE keeps
        // their layout space.
        mPixelRender.setListener(new ToggleListener() {
            @Override
            public void onToggle(boolean visible) {
                mViewBack.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
                mImageViewSave.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
            }
        });


        // The controller is keyed by picture id. Its listener is set before any prop view is
        // bound.
        mPropsController = new PropRewardManager(mPictureMeta.getId());
        mPropsController.setListener(mPropsChangeListener);


        mColoringView.setPicture(mPicture);
        mColoringView.setPixelRender(mPixelRender);

        // Must be created before showUserGuideDialog, which init calls after initData returns.
        mWeakHandler = new com.badoo.mobile.util.WeakHandler(mCallback);

        // Both guide flags come from preferences and must be set before init calls
        // showUserGuideDialog.
        mIsUserGuideShowed = userGuideAccrued();
        mIsPressGuideShowed = longPressUsedOrShowed();
        initPenRecyclerView();
        PictureProgressStore.getInstance().recordShow(this.mPictureMeta);

        AnalyticsEvents.logPictureEnter(mPictureMeta, mSource);

        if (FeatureConfig.isSandBoxEnabled()) {
            initMagnifier();
        }

        return true;
    }

    /**
     * Runs on every tool refresh, but the rectDrawed guard makes the "picture begin" logging and
     * addToMyArt happen once per activity instance, on the first refresh from any pen.
     */
    private Tool.RefreshListener drawRectListener = new Tool.RefreshListener() {
        @Override
        public void onRefresh() {
            if (!rectDrawed) {
                rectDrawed = true;
                PaintingConfig.logPictureStart();
                PictureProgressStore.getInstance().recordStartPaint();
                int daysSinceInstall = InstallDays.getDaysSinceInstall();
                if (PictureProgressStore.getInstance().getStartPaintCountFor(daysSinceInstall) == 1) {
                    AutopilotHelper.logAppEvent("daily_first_picture_begin");
                }
                AnalyticsEvents.logPictureBegin(mPictureMeta, mSource);
                mPictureMeta.addToMyArt();
            }
        }
    };

    /**
     * Per instance, so a re-created activity logs the picture begin and calls addToMyArt again on
     * its first refresh.
     */
    private boolean rectDrawed = false;

    /**
     * Builds a square magnifier from the configured size, converted with pxToDp, inside the
     * ColoringView's parent. It is then handed to the renderer.
     */
    private void initMagnifier() {
        int magnifierSize = com.ihs.commons.config.ConfigManager.getInt(210, new String[]{"Application", "SandboxPlayMode", "magnifier_size"});
        mMagnifierView = (new MagnifierView.Builder(DrawingActivity.this)).setOffset(100, 200).setSize((int) CommonUtils.pxToDp(magnifierSize), (int) CommonUtils.pxToDp(magnifierSize)).setParent((ViewGroup) mColoringView.getParent()).setScale(1.0F).setStrokeWidth(0).setCornerRadius(0).build();
        mPixelRender.setMagnifierView(mMagnifierView);
    }

    private void initPenRecyclerView() {
        // A one-row horizontal grid. Each pen gets 6 dp of spacing on both sides and 10 dp above,
        // with none below.
        GridLayoutManager layout = new GridLayoutManager(getApplicationContext(), 1, GridLayoutManager.HORIZONTAL, false);
        mPenRecyclerView.setLayoutManager(layout);
        mPenRecyclerView.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public final void getItemOffsets(Rect outRect, View view, RecyclerView parent,
                    RecyclerView.State state) {
                int left = (int) CommonUtils.dpToPx(6f);
                int right = (int) CommonUtils.dpToPx(6f);
                int top = (int) CommonUtils.dpToPx(10f);
                outRect.set(left, top, right, 0);
            }
        });
        mPenAdapter = new PenPalettesAdapter(this, mPicture);
        // A view cache size of zero means views that scroll off are not kept in the cache but go
        // back through the adapter when they return.
        mPenRecyclerView.setItemViewCacheSize(0);
        mPenRecyclerView.setAdapter(mPenAdapter);

        // Sandbox mode starts on the second pen, so the pen list must hold at least two tools
        // there. Otherwise the first pen is selected.
        if (FeatureConfig.isSandBoxEnabled()) {
            updateSelectPen(mPenAdapter.getPenList().get(1));
        } else {
            updateSelectPen(mPenAdapter.getPenList().get(0));
        }

        // Every pen shares one refresh listener, so the first refresh from any of them triggers
        // the start logging.
        for (Tool t : mPenAdapter.getPenList()) {
            t.setRefreshListener(drawRectListener);
        }

    }

    private void initPropsData() {
        // Binds each prop view to this picture's id and its item type.
        mPropBombView.bind(this, mPictureMeta.getId(), ItemType.Bomb);
        mPropBucketView.bind(this, mPictureMeta.getId(), ItemType.Bucket);
    }

    private void initPropsView() {
        mPropBombView = (PropView) findViewById(R.id.prop_bomb_view);
        mPropBucketView = (PropView) findViewById(R.id.prop_bucket_view);
    }

    private void initView() {
        mViewBack = ((RelativeLayout) findViewById(R.id.btn_back));
        mImageViewSave = ((ImageView) findViewById(R.id.btn_save));
        mPenRecyclerView = ((RecyclerView) findViewById(R.id.palette_view));
        mColoringView = ((ColoringView) findViewById(R.id.coloring_GameSurfaceView));

        initViewClickListener();
    }

    private void initViewClickListener() {
        mViewBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Back counts as a user operation and shows the exit interstitial.
                onClose(true, true);
            }
        });

        mImageViewSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Save closes without counting as a user operation, then opens the record screen
                // for the same picture and source.
                onClose(false, true);
                StartActivity.showRecordActivity(
                        DrawingActivity.this, mPictureMeta.getId(), mSource);
            }
        });

    }

    private void initWindow() {
        // On API 28 and later, the window may lay out into short-edge display cutouts.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            WindowManager.LayoutParams lp = getWindow().getAttributes();
            lp.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
            getWindow().setAttributes(lp);
        }
    }

    /**
     * Reports the sandbox statistics for this picture, keyed by its id, plus its total cell count.
     */
    private void logSandBoxEvents() {
        AnalyticsEvents.reportSlideUseNumber(mPicture.getId());
        AnalyticsEvents.reportEraserUseNumber(mPicture.getId());
        AnalyticsEvents.reportSlideAndClickGridNum(mPicture.getId());
        AnalyticsEvents.reportPictureGridNum(mPicture.getCellCount());
        AnalyticsEvents.reportWrongPaintNum(mPicture.getId());
        AnalyticsEvents.reportFastFillUseNumber(mPicture.getId());
    }

    /**
     * The file and the key share the name LONGPRESS_CONFIG. An absent key reads as false, so the
     * tip stays eligible.
     */
    private boolean longPressUsedOrShowed() {
        SharedPreferences sp = com.ihs.app.framework.AppFramework.getContext().getSharedPreferences("LONGPRESS_CONFIG", 0);
        return sp.getBoolean("LONGPRESS_CONFIG", false);
    }

    /**
     * isHandleOperation is passed to the abandon log, and isShowAd controls the exit interstitial.
     * The shown-view marker is reset to UN_KNOW before finishing.
     */
    private void onClose(boolean isHandleOperation, boolean isShowAd) {
        ShowingView.setCurrentShowingView(ShowingView.ShowingViewEnum.UN_KNOW);
        if (isShowAd) {
            AdManager.showInterstitial("homepage", "exit", null);
        }

        AnalyticsEvents.logAbandonIfNotFinished(isHandleOperation, mPictureMeta, mSource);
        finish();
    }

    private void onStopProps() {
        if (mPropsController.isEnabled()) {
            // With props enabled, the first stop clears the first-picture flag, and later stops
            // leave it false.
            if (PaintingConfig.isFirstPictureObtain()) {
                PaintingConfig.setPictureFirstObtain(false);
            }
        }
    }

    private void recycleAnimator() {
        if (mColoringView != null) {
            mColoringView.stopAnimations();
        }

        // The prop views exist only when props are enabled, which is why this guard is needed.
        if (mPropsController.isEnabled()) {
            mPropBombView.pause();
            mPropBucketView.pause();
        }

        if (FeatureConfig.isSandBoxEnabled()) {
            mColoringView.stopGuide();
        }
    }

    private void removeObserver() {
        com.ihs.commons.notification.NotificationCenter.removeObserver("hs.app.session.SESSION_END", mSessionEndObserver);
    }

    /**
     * Sets the in-memory flag, which stops any queued tip, and persists it so that later instances
     * read true in initData. Once the flag is true, further calls do nothing.
     */
    public static void setLongPressConfig() {
        if (!mIsPressGuideShowed) {
            mIsPressGuideShowed = true;
            SharedPreferences longpressConfig = com.ihs.app.framework.AppFramework.getContext().getSharedPreferences("LONGPRESS_CONFIG", 0);
            longpressConfig.edit().putBoolean("LONGPRESS_CONFIG", true).apply();
        }
    }

    /**
     * Passes the picture id as a dialog argument. On completion, the screen closes without the
     * exit ad, then shows the completion interstitial and opens the record screen whether or not
     * the ad succeeded.
     */
    private void showAccomplishDialog() {
        AccomplishDialog accomplishDialog = new AccomplishDialog();
        Bundle bundle = new Bundle();
        bundle.putString("accomplish_picture_id", mPictureMeta.getId());
        accomplishDialog.setArguments(bundle);

        accomplishDialog.setCompletionListener(new AccomplishDialog.CompletionListener() {
            @Override
            public void onCompleted() {
                EventLogger.logClick("complete");
                onClose(false, false);
                AdManager.showInterstitial("homepage", "picture_completed", new AdManager.InterstitialCallback() {
                    @Override
                    public void onInterstitialResult(boolean success) {
                        StartActivity.showRecordActivity(
                                DrawingActivity.this, mPictureMeta.getId(), mSource);
                    }
                });
            }
        });
        accomplishDialog.show(getSupportFragmentManager(), "");
    }

    private void showUserGuideDialog() {
        // A user who has finished the newbie guide gets the tip scheduled now, unless it was
        // already shown. A new user sees the guide first, and the tip is scheduled when the guide
        // finishes. That path relies on the handler's own flag check.
        if (mIsUserGuideShowed) {
            if (!mIsPressGuideShowed) {
                mWeakHandler.sendEmptyMessageDelayed(SHOW_PRESS_TIP, SHOW_PRESS_DELAY);
            }
        } else {
            NewbieGuideDialog newbieGuideDialog = new NewbieGuideDialog();
            newbieGuideDialog.setFinishListener(new NewbieGuideDialog.OnGuideFinishListener() {
                @Override
                public void onGuideFinished() {
                    mWeakHandler.sendEmptyMessageDelayed(SHOW_PRESS_TIP, SHOW_PRESS_DELAY);
                }
            });
            newbieGuideDialog.show(getSupportFragmentManager(), "");
        }
    }

    /**
     * Both dialogs receive the same two arguments. Bomb maps to "bomb" and every other type to
     * "bucket". The two dialogs use different fragment tags.
     */
    private void updatePropsDialog(final ItemType propType, boolean isDoubleReward) {
        if (isDoubleReward) {
            DoublePropsRewardDialog propsRewardDialog = new DoublePropsRewardDialog();

            Bundle bundle = new Bundle();
            bundle.putString("Reward_Props_Type", propType == ItemType.Bomb ? "bomb" : "bucket");
            bundle.putString("Reward_Props_ID", mPictureMeta.getId());
            propsRewardDialog.setArguments(bundle);
            propsRewardDialog.show(getSupportFragmentManager(), "PropsDoubleRewardDialog");
        } else {
            PropsRewardDialog propsRewardDialog = new PropsRewardDialog();

            Bundle bundle = new Bundle();
            bundle.putString("Reward_Props_Type", propType == ItemType.Bomb ? "bomb" : "bucket");
            bundle.putString("Reward_Props_ID", mPictureMeta.getId());
            propsRewardDialog.setArguments(bundle);
            propsRewardDialog.show(getSupportFragmentManager(), "PropsRewardDialog");
        }
    }

    private void updateSelectPen(Tool t) {
        mColoringView.setTool(t);
    }

    /**
     * Reads the newbie-guide flag from the ACCURED_FLAG preferences. An absent key counts as not
     * shown, so the guide dialog opens.
     */
    private boolean userGuideAccrued() {
        SharedPreferences sp = com.ihs.app.framework.AppFramework.getContext().getSharedPreferences("ACCURED_FLAG", 0);
        return sp.getBoolean("ACCURED_FLAG", false);
    }

    /**
     * At session end, logs a background event for the current picture and source while this
     * instance is registered.
     */
    private com.ihs.commons.notification.NotificationObserver mSessionEndObserver = new com.ihs.commons.notification.NotificationObserver() {
        @Override
        public void onReceive(String s, com.ihs.commons.utils.DataBundle notification) {
            AnalyticsEvents.logDrawingBackground(mPictureMeta, mSource);
        }
    };
}
