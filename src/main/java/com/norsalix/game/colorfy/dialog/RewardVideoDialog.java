/*
 * Offers to unlock a picture by watching a rewarded video ad, and opens the drawing screen once
 * the reward is earned. A small state machine, WATCH, LOADING and TRY_AGAIN, decides what a tap on
 * the watch button does. WATCH shows the reward ad, TRY_AGAIN creates and loads a new ad request,
 * and LOADING does nothing. One callback handles every ad result: if the ad succeeded and
 * rewarded, the dialog unlocks the picture and launches the drawing activity; if not, it releases
 * the request and switches to try-again. The picture and source come from the constructor, or from
 * the saved state after recreation. Button texts come from a remote config map, with English
 * defaults.
 */
package com.norsalix.game.colorfy.dialog;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.bongolight.pixelcoloring.R;
import com.bumptech.glide.Glide;
import com.ihs.app.analytics.AnalyticsTracker;
import com.ihs.commons.config.ConfigManager;
import com.norsalix.game.colorfy.activities.activitytools.StartActivity;
import com.norsalix.game.colorfy.activities.view.ScaledImageView;
import com.norsalix.game.colorfy.core.PaintingPicture;
import com.norsalix.game.colorfy.core.PictureCatalog;
import com.norsalix.game.colorfy.framework.ads.AdManager;
import com.norsalix.game.colorfy.framework.ads.EventLogger;
import com.norsalix.game.colorfy.framework.analytics.AnalyticsEvents;
import com.norsalix.game.colorfy.framework.autopilot.AutopilotHelper;
import com.norsalix.game.colorfy.framework.utils.CommonUtils;
import com.norsalix.game.colorfy.framework.utils.RewardAdAnalytics;
import com.norsalix.game.colorfy.framework.utils.ScaledImageLoader;

import java.util.HashMap;
import java.util.Map;

/**
 * 视屏解锁的弹窗
 */
@SuppressLint("ValidFragment")
public class RewardVideoDialog extends android.support.v4.app.DialogFragment {
    /**
     * Set by the constructor, or by restoreState, which looks the saved id up in PictureCatalog.
     */
    private PaintingPicture picture;

    /**
     * Captured in onAttach. It is used for image loading, Glide and starting the drawing activity.
     */
    private Context context;

    private ScaledImageView coverImage;

    private TextView watchButton;

    private TextView unlockText;

    /**
     * Holds the request created in requestAd. It is released and cleared on a failed result.
     */
    private AdManager adRequest;

    /**
     * Keys into texts. The built-in defaults in bindViews use these same keys.
     */
    private String buttonKey = "Button";
    private String videoUnavailableKey = "Novideo";
    private String retryKey = "Retrybutton";
    private String titleKey = "Title";
    private String loadingKey = "Loadingtext";

    /**
     * Values are cast to String when read.
     */
    private Map<String, ?> texts;

    /**
     * Starts as WATCH. bindViews changes it to TRY_AGAIN for the FREE_PICTURE source,
     * showLoadingView sets LOADING, and showTryAgainState sets TRY_AGAIN.
     */
    private RewardState state = RewardState.WATCH;

    private StartActivity.ShowDrawingActivitySource source;

    /**
     * Created once, on first use. The same instance goes to both showReward and loadRewardAd.
     */
    private AdManager.RewardCallback adCallback;

    /**
     * Bundle keys written by onSaveInstanceState and read by restoreState.
     */
    private String sourceKey = "source_key";
    private String sourceExtraKey = "source_extra";
    private String pictureMetaKey = "picture_meta";

    /**
     * The framework uses this no-argument constructor when it recreates the fragment. picture and
     * source are then rebuilt by restoreState.
     */
    public RewardVideoDialog() {
    }

    public RewardVideoDialog(PaintingPicture picture, StartActivity.ShowDrawingActivitySource source) {
        this.picture = picture;
        this.source = source;
    }

    /**
     * Rebuilds source and picture from the values saved in onSaveInstanceState.
     */
    private void restoreState(Bundle bundle) {
        String pictureId = bundle.getString(pictureMetaKey);
        String sourceExtra = null;
        String sourceString = bundle.getString(sourceKey);
        StartActivity.ShowDrawingActivitySource.Source sourceRec;
        try {
            // valueOf throws on a null or unknown name. Either case falls back to HOME_CATEGORY
            // and logs an exception event that includes the picture id.
            sourceRec = StartActivity.ShowDrawingActivitySource.Source.valueOf(sourceString);
        } catch (Exception e) {
            sourceRec = StartActivity.ShowDrawingActivitySource.Source.HOME_CATEGORY;
            Map<String, String> map = new HashMap<>();
            map.put(AnalyticsEvents.errorEvent, "reward_video_dialog_source_resume_null_" + pictureId);
            AnalyticsTracker.logEvent(AnalyticsEvents.appExceptionEvent, map);
        }
        source = new StartActivity.ShowDrawingActivitySource(sourceRec, null);
        // The extra is restored only when it was saved, which happens only when the source had
        // one.
        if (bundle.containsKey(sourceExtraKey)) {
            sourceExtra = bundle.getString(sourceExtraKey);
            source.setExtra(sourceExtra);
        }

        picture = PictureCatalog.getCatalog().getPicture(pictureId);

        // If the catalog has no picture with this id, no cover is loaded here. Animated pictures
        // use their GIF path, and others use the plain picture path.
        if (picture != null) {
            if (picture.isAnimated()) {
                ScaledImageLoader.loadImageWithTransform(context, coverImage, picture.getGifPath(), false);
            } else {
                ScaledImageLoader.loadImage(context, coverImage, picture.getPicturePath());
            }
        }
    }

    /**
     * Dispatches a watch-button tap by state. LOADING leads to showLoadingState, whose body is
     * empty, so taps during loading change nothing.
     */
    private void handleState() {
        switch (state) {
            case WATCH:
                showRewardVideo();
                break;
            case LOADING:
                showLoadingState();
                break;
            case TRY_AGAIN:
                requestAd();
                break;
            default:
                break;
        }
    }

    private AdManager.RewardCallback getAdCallback() {
        if (adCallback == null) {
            adCallback = new AdManager.RewardCallback() {
                @Override
                public void onRewardResult(boolean success, boolean rewarded) {
                    // Only a result that is both successful and rewarded unlocks the picture.
                    // Every other combination falls through to try-again.
                    if (success && rewarded) {
                        showDrawing();
                    } else {
                        if (adRequest != null) {
                            adRequest.release();
                            // Clearing the field after release keeps the next requestAd or
                            // cancelAd from touching a released request.
                            adRequest = null;
                        }
                        showTryAgainState();
                    }
                }
            };
        }
        return adCallback;
    }

    private void showDrawing() {
        // dismissAllowingStateLoss allows the dismissal even when the callback arrives after the
        // state has been saved. The picture is marked unlocked before the activity opens.
        dismissAllowingStateLoss();
        picture.setUnlocked(true);
        StartActivity.showDrawingActivity(context, picture, source);
    }

    private void showRewardVideo() {
        RewardAdAnalytics.logRewardAdShow(RewardAdAnalytics.getWillShowEvent("Unlock_Window"));
        // The ad is shown under the "reward" placement and tagged with the source string. Click
        // events are logged only for the home-category and category-all-picture sources.
        AdManager.showReward("reward", source.getSourceString(), getAdCallback());
        AutopilotHelper.logAppEvent("ad_reward_will_show");

        if (source.getSource() == StartActivity.ShowDrawingActivitySource.Source.HOME_CATEGORY) {
            EventLogger.logClick("home_watch_video");
        } else if (source.getSource() == StartActivity.ShowDrawingActivitySource.Source.CATEGORY_ALL_PICTURE) {
            EventLogger.logClick("category_watch_video");
        }
    }

    private void requestAd() {
        showLoadingView();
        // Any previous request is released before a new one is created, so only the newest request
        // is kept in adRequest.
        if (adRequest != null) {
            adRequest.release();
        }
        adRequest = AdManager.create("reward", source.getSourceString());
        adRequest.loadRewardAd(getAdCallback(), 99999999);
        showLoadingView();

        if (source.getSource() == StartActivity.ShowDrawingActivitySource.Source.HOME_CATEGORY) {
            EventLogger.logClick("home_watch_video_try_again");
        } else if (source.getSource() == StartActivity.ShowDrawingActivitySource.Source.CATEGORY_ALL_PICTURE) {
            EventLogger.logClick("category_reward_try_again");
        }
    }

    private void showLoadingState() {

    }

    /**
     * Switches the UI to loading: the button shows the loading text, the unlock text is hidden,
     * and an animated loading image is shown through Glide. This uses getView, so it relies on the
     * view being present.
     */
    private void showLoadingView() {
        state = RewardState.LOADING;
        watchButton.setText((String) texts.get(loadingKey));
        unlockText.setVisibility(View.INVISIBLE);
        ImageView imageView = getView().findViewById(R.id.reward_dialog_loading_image);
        imageView.setVisibility(View.VISIBLE);
        Glide.with(context)
                .load(R.drawable.reward_loading)
                .into(imageView);
    }

    /**
     * The ad callback can arrive after the view is gone. In that case the UI is not touched: the
     * lifecycle state is logged, the ad is released and the dialog is dismissed.
     */
    private void showTryAgainState () {
        unlockText.setVisibility(View.VISIBLE);
        if (getView() != null) {
            getView().findViewById(R.id.reward_dialog_loading_image).setVisibility(View.INVISIBLE);
            state = RewardState.TRY_AGAIN;
            unlockText.setText((String) texts.get(videoUnavailableKey));
            watchButton.setText((String) texts.get(retryKey));
        } else {
            Map<String, String> map = new HashMap<>();
            map.put(AnalyticsEvents.errorEvent, "reward_dialog_call_back_view_null" + getLifecycle().getCurrentState().name());
            AnalyticsTracker.logEvent(AnalyticsEvents.appExceptionEvent, map);
            cancelAd();
            dismissAllowingStateLoss();
        }
    }

    /**
     * Called from the cancel button, on release of the back key, in onStop and in
     * onSaveInstanceState.
     */
    private void cancelAd() {
        if (adRequest != null) {
            adRequest.release();
        }
    }

    @Override
    public void show(android.support.v4.app.FragmentManager manager, String tag) {
        // Unlike the other dialogs, exceptions from commit are not caught here and reach the
        // caller.
        FragmentTransaction ft = manager.beginTransaction();
        ft.add(this, tag);
        ft.commit();
    }

    public void bindViews(View rootView) {
        // If the config map is empty, all five keys fall back to built-in English texts. For
        // example, buttonKey maps to "Watch a Video".
        texts = ConfigManager.getMap("Application", "UnlockPop-ups");
        if (texts.isEmpty()) {
            Map<String, String> messages = new HashMap<>();
            messages.put(buttonKey, "Watch a Video");
            messages.put(loadingKey, "Loading...");
            messages.put(videoUnavailableKey, "Video Ad is not available");
            messages.put(retryKey, "Try Again");
            messages.put(titleKey, "Unlock this picture");
            texts = messages;
        }
        rootView.findViewById(R.id.cancel_reward).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cancelAd();
                RewardVideoDialog.this.dismiss();

            }
        });

        getDialog().setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface v, int keyCode, KeyEvent event) {
                // The request is released only when the back key comes up. Because onKey returns
                // false, the default back handling still runs.
                if ((keyCode == KeyEvent.KEYCODE_BACK) && (event.getAction() == KeyEvent.ACTION_UP)) {
                    cancelAd();
                }
                return false;
            }
        });

        // The plain picture path is used here, even for animated pictures.
        ScaledImageLoader.loadImage(getActivity(), coverImage, picture.getPicturePath());


        watchButton = rootView.findViewById(R.id.watch_video_button);
        watchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                handleState();
            }
        });
        unlockText = rootView.findViewById(R.id.textview_unlock);
        // FREE_PICTURE opens straight in try-again mode, so the first tap calls requestAd instead
        // of showing an ad.
        if (source.getSource().equals(StartActivity.ShowDrawingActivitySource.Source.FREE_PICTURE)) {
            state = RewardState.TRY_AGAIN;
            unlockText.setText((String) texts.get(videoUnavailableKey));
            watchButton.setText((String) texts.get(retryKey));
        } else {
            unlockText.setText((String) texts.get(titleKey));
            watchButton.setText((String) texts.get(buttonKey));
        }
    }

    @Override
    public void onAttach(Context context) {
        // Kept for loaders and for launching the activity from the ad callback.
        this.context = context;
        super.onAttach(context);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        Window window = getDialog().getWindow();
        if (window != null) {
            window.addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        View v = inflater.inflate(R.layout.rewardvide0dialog, container);
        window.getDecorView().setBackgroundColor(Color.TRANSPARENT);
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        CommonUtils.removeDialogDivider(getDialog());

        // coverImage must be found before restoreState, which loads into it. restoreState must run
        // before bindViews, which reads picture and source.
        coverImage = v.findViewById(R.id.cover_picture);

        if (savedInstanceState != null) {
            restoreState(savedInstanceState);
        }

        bindViews(v);
        return v;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // The ad is released before saving, so no pending request outlives the saved state.
        cancelAd();
        // restoreState parses this constant name with Source.valueOf.
        outState.putString(sourceKey, source.getSource().name());
        if (source.hasExtra()) {
            outState.putString(sourceExtraKey, source.getExtra());
        }
        // Only the picture id is saved. restoreState looks the picture up in the catalog again.
        outState.putString(pictureMetaKey, picture.getId());
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onStop() {
        // The ad request is released each time the dialog stops.
        cancelAd();
        super.onStop();
    }

    /**
     * The states that handleState dispatches on.
     */
    enum RewardState {
        WATCH, TRY_AGAIN, LOADING
    }
}
