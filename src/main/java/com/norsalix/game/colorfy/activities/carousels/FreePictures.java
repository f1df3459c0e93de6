/*
 * Builds a carousel page that shows locked pictures in three image slots and bounces the slots
 * every three seconds. A tap offers the first shown picture through a rewarded ad. The shown
 * pictures live in an insertion-ordered map whose ids are saved to shared preferences, so
 * still-unstarted pictures reappear on the next launch, and empty slots are filled by random draws
 * from the catalog's locked list. Each shown picture gets a status listener that drops it and
 * refills the slots when it unlocks. onDestroy stops the timer, animators and listeners.
 */
package com.norsalix.game.colorfy.activities.carousels;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.SystemClock;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;

import com.bongolight.pixelcoloring.R;
import com.norsalix.game.colorfy.activities.MainActivity;
import com.norsalix.game.colorfy.activities.activitytools.StartActivity;
import com.norsalix.game.colorfy.activities.view.ScaledImageView;
import com.norsalix.game.colorfy.dialog.RewardVideoDialog;
import com.norsalix.game.colorfy.framework.ads.AdManager;
import com.norsalix.game.colorfy.framework.ads.EventLogger;
import com.norsalix.game.colorfy.framework.analytics.AnalyticsEvents;
import com.norsalix.game.colorfy.framework.autopilot.AutopilotHelper;
import com.norsalix.game.colorfy.framework.autopilot.FeatureConfig;
import com.norsalix.game.colorfy.framework.utils.CommonUtils;
import com.norsalix.game.colorfy.framework.utils.ScaledImageLoader;
import com.norsalix.game.colorfy.framework.utils.SharedPrefs;
import com.norsalix.game.colorfy.core.PaintingPicture;
import com.norsalix.game.colorfy.core.PictureCatalog;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

public class FreePictures implements CarouselBase {

    /**
     * Preferences key for the ids of the shown pictures, joined with SEPARATOR.
     */
    private static final String DISPLAY_LOCKED_PICTURES_ID = "free_pictures_display_locked_ids";
    private Context mContext;
    private View mRootView;
    /**
     * The min, left and right slots in that order; pictures are assigned to them in the display
     * map's iteration order.
     */
    private List<ScaledImageView> mImageViewList = new ArrayList<>();
    private final int ANIMATION_INTERVAL = 3000;
    private View mDisplayMinParent;
    private View mDisplayLeftParent;
    private View mDisplayRightParent;
    /**
     * Top margin that vertically centres a slot in the carousel height; set in initDisplayImage.
     */
    private float mCentrePointHeight = 0;
    private Handler mHandler = new Handler();
    private AnimatorSet mMinAnimator;
    private AnimatorSet mLeftAnimator;
    private AnimatorSet mRightAnimator;
    private long mLastClickTime = 0;
    /**
     * Keyed by picture id in insertion order. The first entry is the one a tap offers, and the
     * order decides which slot each picture lands in.
     */
    private LinkedHashMap<String, PaintingPicture> mDisPlayPictureMetas = new
            LinkedHashMap<>();
    private int mHeight;
    private Timer mTimer;
    private TimerTask mTimerTask;
    /**
     * Listener registered on each shown picture, kept by id so it can be unregistered later.
     */
    private LinkedHashMap<String, PaintingPicture.StatusListener> mDisplayMetaListener =
            new LinkedHashMap<>();
    private static final int PICTURE_ITEM_ANIMATION_TIME = 300;
    private static final int PICTURE_ITEM_DELAY_TIME = 150;

    private View.OnClickListener mClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Taps within one second of the last accepted tap are ignored, so a quick double tap
            // starts only one reward flow.
            if (SystemClock.elapsedRealtime() - mLastClickTime < 1000) {
                return;
            }

            mLastClickTime = SystemClock.elapsedRealtime();
            EventLogger.logClick("home_carousel");
            Iterator iterator = mDisPlayPictureMetas.entrySet().iterator();
            // Only the first shown picture is offered; with nothing shown, the tap is logged and
            // nothing else happens.
            if (iterator.hasNext()) {
                final Map.Entry entry = (Map.Entry) iterator.next();
                final PaintingPicture picture = (PaintingPicture) entry.getValue();

                final StartActivity.ShowDrawingActivitySource source = new StartActivity
                        .ShowDrawingActivitySource(StartActivity.ShowDrawingActivitySource
                        .Source.FREE_PICTURE, null);
                AnalyticsEvents.logPictureClick(picture, source, false);
                if (FeatureConfig.isDoubleClickSandBox()) {
                    AnalyticsEvents.logSandboxLossOfNewUsers("4");
                }
                AdManager.showReward("reward", source.getSourceString(), new AdManager.RewardCallback() {
                    @Override
                    public void onRewardResult(boolean isCached, boolean complete) {
                        // With no cached ad, a dialog for the picture is shown, which needs
                        // mContext to be a MainActivity. An ad played to completion unlocks the
                        // picture and opens it. A cached but unfinished ad leads to nothing.
                        if (!isCached) {
                            RewardVideoDialog rewardDialog = new RewardVideoDialog(picture, source);
                            rewardDialog.show(((MainActivity) mContext).getSupportFragmentManager(), RewardVideoDialog.class.getName());
                        } else if (complete) {
                            picture.setUnlocked(true);
                            StartActivity.showDrawingActivity(mContext, picture, source);
                        }
                    }
                });
                AutopilotHelper.logAppEvent("ad_reward_will_show");
            }
        }
    };

    private final String SEPARATOR = "@";
    private WeakReference<FreePictures> mPicturesWeakReference;

    /**
     * height is the carousel height, in the same units as the slot layout heights, and is used to
     * centre the slots.
     */
    public FreePictures(int height) {
        mHeight = height;
        mPicturesWeakReference = new WeakReference<>(this);
    }


    @Override
    public View initRootView(Context context, LayoutInflater inflater) {
        mContext = context;
        mRootView = inflater
                .inflate(R.layout.free_pictures_layout, null);
        mRootView.setOnClickListener(mClickListener);
        initDisplayImage();
        initAndPlayPictureItemAnimation();
        initDisplayPictureMeta();
        return mRootView;
    }

    @Override
    public View getView() {
        return mRootView;
    }

    @Override
    public void onDestroy() {
        recycleAnimator(mMinAnimator);
        recycleAnimator(mLeftAnimator);
        recycleAnimator(mRightAnimator);

        // Both are cancelled and nulled, so no further ticks post animations and a second call
        // does nothing.
        if (mTimer != null) {
            mTimer.cancel();
            mTimer = null;
        }
        if (mTimerTask != null) {
            mTimerTask.cancel();
            mTimerTask = null;
        }
        // Unregisters the status listeners so unlock events no longer reach this carousel.
        clearPictureMetaListener();
    }

    @Override
    public void onScrollIn() {

    }

    @Override
    public void onScrollOut() {

    }

    private void recycleAnimator(AnimatorSet animatorSet) {
        if (animatorSet != null) {
            // Listeners are dropped first so ending the set triggers no callbacks during teardown.
            animatorSet.removeAllListeners();
            animatorSet.end();
            animatorSet.cancel();
        }
    }

    private void initDisplayPictureMeta() {
        loadLastLaunchDisplayPicture();
        updateDisplay();
    }

    private void loadLastLaunchDisplayPicture() {
        String lastLockedPicturesIdString = SharedPrefs.getString(DISPLAY_LOCKED_PICTURES_ID, "");
        // With no saved ids, every slot is filled by random draws.
        if (lastLockedPicturesIdString.length() == 0) {
            return;
        }
        String[] pictureIDs = lastLockedPicturesIdString.split(SEPARATOR);
        for (String pictureId : pictureIDs) {
            PaintingPicture picture = PictureCatalog.getCatalog().getPicture(pictureId);
            // Saved pictures that no longer exist or have been started are dropped, and their
            // slots are refilled by random draws.
            if (picture != null && !picture.isStarted()) {
                addPictureMetaToDisplay(picture);
            }
        }
    }

    private void updateDisplay() {

        fillDisplayPictureMeta();
        // Images load only while the hosting activity is not destroyed, and a non-activity context
        // counts as alive. Once the activity is gone, the listeners are removed instead.
        boolean isActivityAlive = !(mContext instanceof Activity) || !((Activity) mContext)
                .isDestroyed();
        if (isActivityAlive) {
            Iterator iterator = mDisPlayPictureMetas.entrySet().iterator();
            // Pictures fill the slots in map order, and slots beyond the number of pictures are
            // cleared; with two shown pictures, the right slot goes blank.
            for (int i = 0; i < mImageViewList.size(); i++) {
                ScaledImageView scaledImageView = mImageViewList.get(i);
                if (iterator.hasNext()) {
                    PaintingPicture paintingPicture = (PaintingPicture) ((Map.Entry) iterator
                            .next()).getValue();
                    ScaledImageLoader.loadImage(mContext, scaledImageView, paintingPicture.getPicturePath());
                } else {
                    scaledImageView.setImageDrawable(null);
                }
            }
        } else {
            clearPictureMetaListener();
        }

    }

    private void fillDisplayPictureMeta() {
        // Empty slots left to fill: three slots with one restored picture leaves two to draw.
        int planToFill = mImageViewList.size() - mDisPlayPictureMetas.size();
        if (planToFill <= 0) {
            return;
        }
        boolean getNewDisPlayPicture = false;
        List<PaintingPicture> lockPaintingPictures = PictureCatalog.getCatalog()
                .getLockedPictures();
        // Without locked pictures the empty slots stay empty and nothing is saved.
        if (lockPaintingPictures == null || lockPaintingPictures.size() <= 0) {
            return;
        }
        // Draws remove entries from this copy, not from the catalog's list.
        LinkedList<PaintingPicture> lockPaintingPicturesCopy = new
                LinkedList<>(lockPaintingPictures);
        // Draws locked pictures at random without replacement. A draw that is already shown is
        // skipped and its slot is drawn for again, until the locked pictures run out.
        for (int i = mDisPlayPictureMetas.size(); i < mImageViewList.size(); i++) {
            // Math.random() lies in [0, 1), so scaling by the size gives an index from 0 to size
            // minus 1; with five pictures left, 0.73 picks index 3.
            int randomIndex = (int) (Math.random() * lockPaintingPicturesCopy
                    .size());
            PaintingPicture paintingPicture = lockPaintingPicturesCopy.get(randomIndex);
            if (mDisPlayPictureMetas.get(paintingPicture.getId()) == null) {
                addPictureMetaToDisplay(paintingPicture);
                getNewDisPlayPicture = true;
            } else {
                i--;
            }
            lockPaintingPicturesCopy.remove(randomIndex);
            if (lockPaintingPicturesCopy.size() == 0) {
                break;
            }
        }
        // Saved only when a new picture was added, so a fill that added nothing leaves the stored
        // ids untouched.
        if (getNewDisPlayPicture) {
            saveDisplayLockedPicturesID();
        }

    }

    /**
     * Each id is followed by the separator, so ids a and b give "a@b@"; split on load drops the
     * trailing empty piece.
     */
    private void saveDisplayLockedPicturesID() {
        StringBuilder stringBuilder = new StringBuilder();
        Iterator iterator = mDisPlayPictureMetas.entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry entry = (Map.Entry) iterator.next();
            Object key = entry.getKey();
            stringBuilder.append(mDisPlayPictureMetas.get(key).getId())
                    .append(SEPARATOR);
        }
        SharedPrefs.putString(DISPLAY_LOCKED_PICTURES_ID, stringBuilder.toString());
    }

    /**
     * The listener acts only on UNLOCK. It unregisters itself, drops the picture and refills the
     * slots, so the unlocked picture is replaced on screen.
     */
    private void addPictureMetaToDisplay(final PaintingPicture picture) {
        mDisPlayPictureMetas.put(picture.getId(), picture);
        PaintingPicture.StatusListener unLockEventListener = new PaintingPicture.StatusListener() {
            @Override
            public void onStatusChanged(PaintingPicture.PictureStatus pictureStatus) {
                if (pictureStatus == PaintingPicture.PictureStatus.UNLOCK) {
                    picture.removeStatusListener(this, mContext);
                    removePictureMetaFromDisplay(picture);
                    updateDisplay();
                }
            }
        };
        mDisplayMetaListener.put(picture.getId(), unLockEventListener);
        picture.addStatusListener(unLockEventListener, mContext);
    }

    /**
     * Does not unregister the listener; the only caller removes it first.
     */
    private void removePictureMetaFromDisplay(PaintingPicture picture) {
        mDisPlayPictureMetas.remove(picture.getId());
        mDisplayMetaListener.remove(picture.getId());
    }

    /**
     * Unregisters the listeners of shown pictures but leaves the pictures in the display map.
     */
    private void clearPictureMetaListener() {
        Iterator iterator = mDisPlayPictureMetas.entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry entry = (Map.Entry) iterator.next();
            Object key = entry.getKey();
            PaintingPicture value = (PaintingPicture) entry.getValue();
            PaintingPicture.StatusListener listener = mDisplayMetaListener.get(key);
            if (listener != null) {
                value.removeStatusListener(listener, mContext);
            }
        }
        mDisplayMetaListener.clear();
    }

    private void initDisplayImage() {
        ScaledImageView scaledImageViewDisPlayMin = (ScaledImageView) mRootView.findViewById(R.id
                .free_pictures_display_min);
        mDisplayMinParent = (View) scaledImageViewDisPlayMin.getParent();
        mImageViewList.add(scaledImageViewDisPlayMin);
        // Centre margin is half the carousel height minus half the slot height in integer maths;
        // 400 and 200 give 100.
        mCentrePointHeight = mHeight / 2 - mDisplayMinParent.getLayoutParams().height / 2;
        setPictureItemCenter(mDisplayMinParent, 0);

        ScaledImageView scaledImageViewDisPlayLeft = (ScaledImageView) mRootView.findViewById(R
                .id.free_pictures_display_left);
        mDisplayLeftParent = (View) scaledImageViewDisPlayLeft.getParent();
        mImageViewList.add(scaledImageViewDisPlayLeft);
        // The side slots sit 9 dp below the centred min slot.
        setPictureItemCenter(mDisplayLeftParent, (int) CommonUtils.dpToPx(9));

        ScaledImageView scaledImageViewDisPlayRight = (ScaledImageView) mRootView.findViewById(R
                .id.free_pictures_display_right);
        mDisplayRightParent = (View) scaledImageViewDisPlayRight.getParent();
        mImageViewList.add(scaledImageViewDisPlayRight);
        setPictureItemCenter(mDisplayRightParent, (int) CommonUtils.dpToPx(9));
    }

    /**
     * The three bounces start 0, 150 and 300 ms after each tick, making a wave from min to left to
     * right.
     */
    private void initAndPlayPictureItemAnimation() {
        mMinAnimator = getJumpAnimator(mDisplayMinParent);
        mMinAnimator.setStartDelay(0);

        mLeftAnimator = getJumpAnimator(mDisplayLeftParent);
        mLeftAnimator.setStartDelay(PICTURE_ITEM_DELAY_TIME);

        mRightAnimator = getJumpAnimator(mDisplayRightParent);
        mRightAnimator.setStartDelay(2 * PICTURE_ITEM_DELAY_TIME);

        // The Timer runs its task on its own thread, so each tick posts to mHandler to start the
        // animators on the thread that built this object.
        mTimerTask = new TimerTask() {
            @Override
            public void run() {
                AnimationStarter runnable = new AnimationStarter(mPicturesWeakReference);
                mHandler.post(runnable);
            }
        };
        mTimer = new Timer();
        // First tick after 200 ms, then one every ANIMATION_INTERVAL.
        mTimer.schedule(mTimerTask, 200, ANIMATION_INTERVAL);

    }

    private AnimatorSet getJumpAnimator(View viewGroup) {
        // Animates the y property from the slot's top margin down 10 dp and back,
        // PICTURE_ITEM_ANIMATION_TIME / 2 = 150 ms each way.
        float initialYPosition = ((RelativeLayout.LayoutParams) viewGroup.getLayoutParams())
                .topMargin;
        float jumpYPosition = initialYPosition + CommonUtils.dpToPx(10);
        ObjectAnimator animatorOne = ObjectAnimator.ofFloat(viewGroup, "y", initialYPosition,
                jumpYPosition).setDuration(PICTURE_ITEM_ANIMATION_TIME / 2);
        ObjectAnimator animatorTwo = ObjectAnimator.ofFloat(viewGroup, "y", jumpYPosition,
                initialYPosition).setDuration(PICTURE_ITEM_ANIMATION_TIME / 2);
        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.play(animatorOne).before(animatorTwo);
        return animatorSet;
    }

    private void setPictureItemCenter(View view, int deltaY) {
        ((RelativeLayout.LayoutParams) view.getLayoutParams()).topMargin = (int)
                mCentrePointHeight + deltaY;
    }

    /**
     * Static, so it holds no implicit outer reference. It takes the target from the weak reference
     * when built and does nothing if that reference was already cleared.
     */
    private static class AnimationStarter implements Runnable {
        private FreePictures freePictures;

        AnimationStarter(WeakReference<FreePictures> reference) {
            freePictures = reference.get();
        }

        @Override
        public void run() {
            if (freePictures != null) {
                freePictures.mMinAnimator.start();
                freePictures.mLeftAnimator.start();
                freePictures.mRightAnimator.start();
            }
        }
    }

}
