/*
 * Builds a carousel page promoting the subscription and keeps its animations running. initRootView
 * inflates the layout and routes a tap to MainActivity.showSubscribeDialog. It then calls
 * initView, which styles the texts, loads the UFO frame animation and starts three looping star
 * sets plus a light sweep that repeats every five seconds. onScrollIn and onScrollOut start and
 * stop only the frame animation, while onDestroy tears down all four animator sets. initRootView
 * must run before any other method, because every other member reads fields it sets.
 */
package com.norsalix.game.colorfy.activities.carousels;

import android.animation.Animator;
import android.animation.AnimatorInflater;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bongolight.pixelcoloring.R;
import com.norsalix.game.colorfy.activities.MainActivity;
import com.norsalix.game.colorfy.framework.utils.CommonUtils;

/**
 * Carousel page that advertises the subscription. initRootView sets the fonts, picks the
 * display animation, and starts the star and light loops. A tap opens the subscribe dialog.
 */
public class SubscribePage implements CarouselBase {
    private Context mContext;
    private View mRootView;
    /**
     * Placeholder that playLightAnimation replaces with the set from
     * CommonUtils.createKnifeLightAnimator. The end listener there reads this field when a run
     * ends, so it restarts whichever set is stored at that moment.
     */
    private AnimatorSet mLightSet = new AnimatorSet();
    /**
     * Each of the three star sets is inflated separately from the same animator resource, so each
     * star gets its own independent loop and target.
     */
    private AnimatorSet mStarLeftTopSet;
    private AnimatorSet mStarLeftBottomSet;
    private AnimatorSet mStarRightTopSet;
    private AnimationDrawable mDisplayAnimation;

    @Override
    public View initRootView(Context context, LayoutInflater inflater) {
        mContext = context;
        // Inflated with a null parent, so the root element's layout_ attributes are not applied
        // until the carousel attaches the view.
        mRootView = inflater.inflate(R.layout.subscribepage, null);
        mRootView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onPageClick();
            }
        });
        initView();

        return mRootView;
    }

    @Override
    public View getView() {
        return mRootView;
    }

    private void initView() {
        TextView getButton = (TextView) mRootView.findViewById(R.id.subscribe_page_get_button_text);
        getButton.setTypeface(CommonUtils.getAvenirTypeface());

        TextView desc = (TextView) mRootView.findViewById(R.id.subscribe_page_description);
        desc.setTypeface(CommonUtils.getAvenirTypeface());

        TextView undertext = (TextView) mRootView.findViewById(R.id.subscribe_page_message);
        undertext.setTypeface(CommonUtils.getAvenirTypeface());
        undertext.setText("PICTURES & FEATURES");

        ImageView logo = (ImageView) mRootView.findViewById(R.id.subscribe_page_displayImage);
        logo.setImageResource(R.drawable.ufo_animation);
        // The cast needs the drawable to be an animation-list resource; onScrollIn and
        // onScrollOut drive this animation.
        mDisplayAnimation = (AnimationDrawable) logo.getDrawable();

        playStarAnimation();
        playLightAnimation();
        // Starting the frame animation here means the page animates from creation, even before the
        // carousel calls onScrollIn.
        onScrollIn();
    }

    private void registerStarAnimation(ImageView star, AnimatorSet animatorSet) {
        animatorSet.setTarget(star);
        registerAnimationListener(animatorSet);
    }

    // Restarts the set whenever it ends; the listener is added only once.
    private void registerAnimationListener(final AnimatorSet animatorSet) {
        // getListeners returns null when no listener was ever added, hence the null check. A set
        // that already has any listener, of whatever kind, gets no looping listener from here.
        boolean hasAnimationListener = (animatorSet.getListeners() != null && animatorSet.getListeners().size() > 0);
        if (!hasAnimationListener) {
            animatorSet.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    super.onAnimationEnd(animation);
                    // Starting from inside the end callback begins the next cycle at once, so star
                    // sets repeat with no pause between runs.
                    animatorSet.start();

                }
            });
        }
    }

    private void playStarAnimation() {
        ImageView leftTopStar = (ImageView) mRootView.findViewById(R.id.subscribe_star_letf_top);
        mStarLeftTopSet = (AnimatorSet) AnimatorInflater.loadAnimator(mContext, R.animator.subscribe_star_animation);
        registerStarAnimation(leftTopStar, mStarLeftTopSet);

        ImageView letfBottomStar = (ImageView) mRootView.findViewById(R.id.subscribe_star_letf_bottom);
        mStarLeftBottomSet = (AnimatorSet) AnimatorInflater.loadAnimator(mContext, R.animator.subscribe_star_animation);
        registerStarAnimation(letfBottomStar, mStarLeftBottomSet);

        ImageView rightTopStar = (ImageView) mRootView.findViewById(R.id.subscribe_star_right_top);
        mStarRightTopSet = (AnimatorSet) AnimatorInflater.loadAnimator(mContext, R.animator.subscribe_star_animation);
        registerStarAnimation(rightTopStar, mStarRightTopSet);

        // Each set already has its target and looping listener attached, so the end of the first
        // run restarts it.
        playStarAnimation(mStarLeftBottomSet);
        playStarAnimation(mStarLeftTopSet);
        playStarAnimation(mStarRightTopSet);
    }

    private void playLightAnimation() {
        ImageView getButtonLight = (ImageView) mRootView.findViewById(R.id.subscribe_page_light);
        View buttonBackground = mRootView.findViewById(R.id.subscribe_page_get_button_background);
        // params.width is the width declared in the layout, not a measured width, because initView
        // runs right after inflation, before any layout pass.
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) buttonBackground.getLayoutParams();

        // Replays the light animation after a 5 second delay each time it ends.
        AnimatorListenerAdapter listener = new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                // The delay is set only after a run ends, so the first sweep starts immediately
                // and each later sweep waits 5000 ms before starting.
                mLightSet.setStartDelay(5000);
                mLightSet.start();
            }
        };
        mLightSet = CommonUtils.createKnifeLightAnimator(getButtonLight, 0.0F, params.width, 600, listener);
        mLightSet.start();
    }

    /**
     * A set not yet started is started. One that is started and running is left alone. One that is
     * started but not yet running, still inside its start delay, is started again, which restarts
     * it.
     */
    private void playStarAnimation(AnimatorSet animatorSet) {
        if (!animatorSet.isStarted()) {
            animatorSet.start();
        }
        if (animatorSet.isRunning()) {
            return;
        }
        animatorSet.start();
    }

    @Override
    public void onScrollIn() {
        mDisplayAnimation.start();
    }

    @Override
    public void onScrollOut() {
        mDisplayAnimation.stop();
    }

    /**
     * Listeners are removed before cancel, because cancel fires onAnimationEnd, which restarts the
     * loops.
     */
    @Override
    public void onDestroy() {
        // Every set gets the same treatment. Child animators lose their listeners too, because
        // cancelling a set also cancels its children and fires their end callbacks.
        AnimatorSet[] sets = {mStarLeftTopSet, mStarLeftBottomSet, mStarRightTopSet, mLightSet};
        for (AnimatorSet set : sets) {
            set.removeAllListeners();
            for (Animator child : set.getChildAnimations()) {
                child.removeAllListeners();
            }
            set.cancel();
        }
        mDisplayAnimation.stop();
    }

    private void onPageClick() {
        // mContext is cast to MainActivity, so the page must be created with that activity as its
        // context, or the tap throws ClassCastException.
        MainActivity mainActivity = (MainActivity) mContext;
        mainActivity.showSubscribeDialog();
    }
}
