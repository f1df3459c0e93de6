/*
 * Full-screen completion dialog for a finished picture. onCreateView positions the views, reads
 * the picture id from the arguments and sums the bomb and bucket counts into obtainedCount, which
 * selects a blue/white or a yellow theme. It then starts a chain: the content drops in, the light
 * fades in and spins, the cup rises, and then the particles and the shine sweep loop. Every
 * animator goes into animators so cancelAnimations can stop them when OK is tapped or the fragment
 * is destroyed. OK calls the CompletionListener at most once; back press only logs and dismisses.
 */
package com.norsalix.game.colorfy.dialog;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.support.constraint.ConstraintLayout;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.TextView;

import com.bongolight.pixelcoloring.R;
import com.ihs.app.analytics.AnalyticsTracker;
import com.norsalix.game.colorfy.activities.activitytools.ShowingView;
import com.norsalix.game.colorfy.activities.view.ScaledImageView;
import com.norsalix.game.colorfy.core.PaintingPicture;
import com.norsalix.game.colorfy.core.PictureCatalog;
import com.norsalix.game.colorfy.framework.autopilot.FeatureConfig;
import com.norsalix.game.colorfy.framework.utils.CommonUtils;
import com.norsalix.game.colorfy.framework.utils.ScaledImageLoader;
import com.norsalix.game.colorfy.painting.PaintingConfig;
import com.norsalix.game.colorfy.painting.helper.BombCount;
import com.norsalix.game.colorfy.painting.helper.BucketCount;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AccomplishDialog extends DialogFragment {
    private View rootView;
    private TextView titleText;
    private TextView contentText;
    private TextView okText;
    private ConstraintLayout contentLayout;
    private ScaledImageView centerImage;
    private ImageView lightImage;
    private View cupView;
    private View animationView;
    private View slideView;
    private View slideContentView;
    private String pictureId;

    private BombCount bombCount;
    private BucketCount bucketCount;
    /**
     * Zero in sandbox mode or without arguments. Above zero selects the blue and white artwork and
     * the good texts; zero selects the yellow artwork and the magnificent texts.
     */
    private int obtainedCount = 0;


    private CompletionListener completionListener;

    /**
     * Collects every animator started here, including the looping ones, so cancelAnimations can
     * reach them all.
     */
    private List<Animator> animators = new ArrayList<>();

    /**
     * Pushes the particle one step away from an anchor at the bottom centre of animationView; the
     * step is a fifteenth of its width, and the vertical move is stretched by 1.2. With width 300
     * and height 200, the anchor is (150, 200) and the step is 20. A particle at (150, 100) gives
     * distanceX 0, distanceY -100 and distance 100, so newX stays 150 and endY = 100 + (-20 × 1.2)
     * = 76.
     */
    private void animateParticle(final View particleView, int delayDuration) {

        final float centerX = animationView.getLayoutParams().width / 2;
        final float centerY = animationView.getLayoutParams().height;
        final float stepLength = animationView.getLayoutParams().width / 15;
        final float distanceX = particleView.getX() - centerX;
        final float distanceY = particleView.getY() - centerY;
        final float distance = (float) Math.sqrt(distanceX * distanceX + distanceY * distanceY);
        final float newX = particleView.getX() + distanceX / distance * stepLength;
        final double offsetY = distanceY / distance * stepLength;

        ObjectAnimator animatorX = ObjectAnimator.ofFloat(particleView, "x", particleView.getX(), newX);

        animatorX.setDuration(1000);
        float endY = particleView.getY() + (float) (offsetY * 1.2);
        ObjectAnimator animatorY = ObjectAnimator.ofFloat(particleView, "y", particleView.getY(), endY);

        animatorY.setDuration(1000);
        ObjectAnimator animatorAlphaIn = ObjectAnimator.ofFloat(particleView, "alpha", 0, 1);
        animatorAlphaIn.setDuration(1000);

        ObjectAnimator animatorAlphaOut = ObjectAnimator.ofFloat(particleView, "alpha", 1, 0);
        animatorAlphaOut.setDuration(500);
        animatorAlphaOut.setStartDelay(500);

        // setDuration on the set overrides each child's duration, so all four run for 1700 ms,
        // with the fade-out still delayed by 500 ms. The end listener restarts the set, and the
        // start delay applies on every start, so each particle loops with its own pause. The
        // explicit start values make it snap back each cycle.
        final AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.playTogether(animatorX, animatorY, animatorAlphaIn, animatorAlphaOut);
        animatorSet.setStartDelay(delayDuration);
        animatorSet.setDuration(1700);
        animatorSet.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                animatorSet.start();
            }
        });
        animatorSet.start();
        animators.add(animatorSet);
    }

    private void setParticleImage(ImageView imageView) {
        if (obtainedCount > 0) {
            imageView.setImageResource(R.drawable.accomplish_alert_partical_item_white);
        } else {
            imageView.setImageResource(R.drawable.accomplish_alert_partical_item_yellow);
        }
    }

    /**
     * Runs from onCreateView, before the fragment sets the dialog's content, which
     * requestWindowFeature requires.
     */
    private void setupWindow() {
        android.app.Dialog dialog = getDialog();
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        Window window = dialog.getWindow();
        window.addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        window.getDecorView().setBackgroundColor(Color.TRANSPARENT);
        window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
        CommonUtils.removeDialogDivider(getDialog());
    }

    /**
     * In sandbox mode the fixed congratulation title is shown, the body text is hidden and the OK
     * button gets a 30 dp top margin to fill the gap. Otherwise title, body and button texts come
     * from PaintingConfig according to obtainedCount.
     */
    private void applyTheme() {
        cupView.setBackgroundResource(obtainedCount > 0 ? R.drawable.accomplish_alert_cup_blue : R.drawable.accomplish_alert_cup_yellow);
        lightImage.setImageResource(obtainedCount > 0 ? R.drawable.accomplish_alert_bg_light_white : R.drawable.accomplish_alert_bg_light_yellow);
        titleText.setBackgroundResource(obtainedCount > 0 ? R.drawable.accomplish_alert_title_blue : R.drawable.accomplish_alert_title_yellow);
        contentLayout.setBackgroundResource(obtainedCount > 0 ? R.drawable.accomplish_alert_bg_blue : R.drawable.accomplish_alert_bg_yellow);
        if (FeatureConfig.isSandBoxEnabled()) {
            titleText.setText(R.string.accomplish_alert_congratulation_text);
            contentText.setVisibility(View.GONE);
            ((ConstraintLayout.LayoutParams) okText.getLayoutParams()).topMargin = (int) CommonUtils.dpToPx(30);
        } else {
            titleText.setText(obtainedCount > 0 ? PaintingConfig.getDrawCompleteGoodTitle() : PaintingConfig.getDrawCompleteMagnificentTitle());
            contentText.setVisibility(View.VISIBLE);
            contentText.setText(obtainedCount > 0 ? PaintingConfig.getDrawCompleteGoodContent() : PaintingConfig.getDrawCompleteMagnificentContent());
            okText.setText(obtainedCount > 0 ? PaintingConfig.getDrawCompleteGoodButton() : PaintingConfig.getDrawCompleteMagnificentButton());
        }
    }

    /**
     * The content drops from one content height above the top edge to the y set in onCreateView.
     * The title follows a parallel path shifted up by the title gap, so the two keep a fixed
     * spacing. The title animator is started on its own, and both take 400 ms. Only the end of the
     * content set triggers animateLightIn.
     */
    private void animateContentIn() {
        float contentStartY = -contentLayout.getLayoutParams().height;
        float contentEndY = contentLayout.getY();
        final long duration = 400;
        ObjectAnimator contentAnimatorY = ObjectAnimator.ofFloat(contentLayout, "y", contentStartY, contentEndY);
        contentAnimatorY.setDuration(duration);
        animators.add(contentAnimatorY);
        float titleStartY = contentStartY - getResources().getDimensionPixelSize(R.dimen.accomplish_title_and_bg_gap);
        float titleEndY = contentEndY - getResources().getDimensionPixelSize(R.dimen.accomplish_title_and_bg_gap);
        ObjectAnimator titleAnimatorY = ObjectAnimator.ofFloat(titleText, "y", titleStartY, titleEndY);
        titleAnimatorY.setDuration(duration);
        animators.add(titleAnimatorY);
        ObjectAnimator contentAlphaAnimator = ObjectAnimator.ofFloat(contentLayout, "alpha", 0f, 1f);
        contentAlphaAnimator.setDuration(duration);
        animators.add(contentAlphaAnimator);
        final AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.playTogether(contentAnimatorY, contentAlphaAnimator);
        animatorSet.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                animateLightIn();
            }
        });
        animatorSet.start();

        titleAnimatorY.start();
        animators.add(animatorSet);
    }

    /**
     * The cup rises from one cup height below its resting y. Its alpha is set to 1 at once so it
     * is visible while it moves. When it arrives, the particle and shine loops start.
     */
    private void animateCupIn() {
        float startY = cupView.getY() + cupView.getLayoutParams().height;
        float endY = cupView.getY();
        ObjectAnimator cupAnimatorY = ObjectAnimator.ofFloat(cupView, "y", startY, endY);
        cupAnimatorY.setDuration(400);
        cupAnimatorY.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                animateParticles();
                animateSlideIn();
            }
        });
        cupAnimatorY.start();
        animators.add(cupAnimatorY);
        cupView.setAlpha(1);
    }

    /**
     * The light fades in over 300 ms and then spins without end at a constant speed, one turn per
     * 20 seconds. animateCupIn is called right away, so the cup rises while the light is still
     * fading in.
     */
    private void animateLightIn() {
        animationView.setAlpha(1);
        final ObjectAnimator rotationAnimator = ObjectAnimator.ofFloat(lightImage, "rotation", 0, 359);
        rotationAnimator.setDuration(20000);
        rotationAnimator.setRepeatCount(ObjectAnimator.INFINITE);
        rotationAnimator.setInterpolator(new LinearInterpolator());
        animators.add(rotationAnimator);

        ObjectAnimator animatorAlpha = ObjectAnimator.ofFloat(lightImage, "alpha", 0, 1);
        animatorAlpha.setDuration(300);
        animatorAlpha.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                rotationAnimator.start();
            }
        });
        animatorAlpha.start();
        animators.add(animatorAlpha);

        animateCupIn();
    }

    /**
     * The shine sweeps along x from one shine width left of 0 to the shine width plus the slide
     * content width, over 1400 ms, while fading in over 700 ms. With a 100 px shine over 300 px of
     * content, x runs from -100 to 400. The end listener restarts the set with a 500 ms delay, so
     * the sweep repeats.
     */
    private void animateSlideIn() {
        slideView = rootView.findViewById(R.id.accomplish_alert_slide);
        slideView.setAlpha(1);
        final ObjectAnimator animatorAlphaIn = ObjectAnimator.ofFloat(slideView, "alpha", 0f, 1f);
        animatorAlphaIn.setDuration(700);
        animators.add(animatorAlphaIn);

        final ObjectAnimator animatorAlphaOut = ObjectAnimator.ofFloat(slideView, "alpha", 1f, 0f);
        animatorAlphaOut.setDuration(700);
        animators.add(animatorAlphaOut);

        float startX = -slideView.getLayoutParams().width;
        float endX = slideView.getLayoutParams().width + slideContentView.getLayoutParams().width;
        ObjectAnimator animatorX = ObjectAnimator.ofFloat(slideView, "x", startX, endX);
        animatorX.setDuration(1400);
        animators.add(animatorX);

        final AnimatorSet animatorSet = new AnimatorSet();
        animators.add(animatorSet);
        animatorSet.play(animatorAlphaIn);
        animatorSet.play(animatorX);
        animatorSet.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                animatorSet.setStartDelay(500);
                animatorSet.start();
            }
        });
        animatorSet.start();
    }

    /**
     * Ten particles start with staggered delays of 0, 600, 1100 and 1400 ms, so they do not all
     * appear at once. Each gets the white or yellow image to match the theme.
     */
    private void animateParticles() {
        ImageView particle1 = rootView.findViewById(R.id.accomplish_alert_particle1);
        setParticleImage(particle1);
        animateParticle(particle1, 0);
        ImageView particle2 = rootView.findViewById(R.id.accomplish_alert_particle2);
        setParticleImage(particle2);
        animateParticle(particle2, 600);
        ImageView particle3 = rootView.findViewById(R.id.accomplish_alert_particle3);
        setParticleImage(particle3);
        animateParticle(particle3, 1100);
        ImageView particle4 = rootView.findViewById(R.id.accomplish_alert_particle4);
        setParticleImage(particle4);
        animateParticle(particle4, 1400);
        ImageView particle5 = rootView.findViewById(R.id.accomplish_alert_particle5);
        setParticleImage(particle5);
        animateParticle(particle5, 1400);
        ImageView particle6 = rootView.findViewById(R.id.accomplish_alert_particle6);
        setParticleImage(particle6);
        animateParticle(particle6, 1100);
        ImageView particle7 = rootView.findViewById(R.id.accomplish_alert_particle7);
        setParticleImage(particle7);
        animateParticle(particle7, 1400);
        ImageView particle8 = rootView.findViewById(R.id.accomplish_alert_particle8);
        setParticleImage(particle8);
        animateParticle(particle8, 1100);
        ImageView particle9 = rootView.findViewById(R.id.accomplish_alert_particle9);
        setParticleImage(particle9);
        animateParticle(particle9, 0);
        ImageView particle10 = rootView.findViewById(R.id.accomplish_alert_particle10);
        setParticleImage(particle10);
        animateParticle(particle10, 600);
    }

    /**
     * Listeners are removed before end() is called, so ending does not fire the restart listeners
     * of the particle and shine loops or the chain into animateLightIn. The list is then emptied
     * so onDestroy can skip a second pass.
     */
    private void cancelAnimations() {
        for (int i = 0; i < animators.size(); i++) {
            Animator animator = animators.get(i);
            if (animator != null) {
                animator.removeAllListeners();
                animator.end();
                animator.cancel();
            }
        }
        animators.clear();
    }

    /**
     * Back press logs the Return action and dismisses without calling the CompletionListener;
     * running animators are left for onDestroy to stop.
     */
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        super.onCreateDialog(savedInstanceState);
        return new Dialog(getActivity(), getTheme()) {
            @Override
            public void onBackPressed() {
                Map<String, String> map = new HashMap<>();
                map.put("Action", "Return");
                AnalyticsTracker.logEvent("Completed_button", map);
                dismiss();
            }
        };
    }

    /**
     * commitAllowingStateLoss lets the dialog be shown even after the activity has saved its
     * state, where a plain commit would throw. Any IllegalStateException that is still thrown is
     * printed rather than passed on.
     */
    @Override
    public void show(FragmentManager manager, String tag) {
        try {
            FragmentTransaction ft = manager.beginTransaction();
            ft.add(this, tag);
            ft.commitAllowingStateLoss();
        } catch (IllegalStateException e) {
            e.printStackTrace();
        }
    }

    public void setCompletionListener(CompletionListener completionListener) {
        this.completionListener = completionListener;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    /**
     * The content is centred vertically and then shifted by the content offset: with a 1920 px
     * screen, 600 px content and a 40 px offset, y = 960 - 300 + 40 = 700. The animation area and
     * the cup are then stacked above that y by their own heights plus the title gap.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.accomplish_dialogfragment, null, false);
        setupWindow();
        contentLayout = rootView.findViewById(R.id.accomplish_dialog_content);
        int y = CommonUtils.getScreenHeight() / 2 - getResources().getDimensionPixelSize(R.dimen.accomplish_dialog_content_height) / 2 + getResources().getDimensionPixelSize(R.dimen.accomplish_alert_content_offset_y);
        contentLayout.setY(y);
        lightImage = rootView.findViewById(R.id.accomplish_alert_bg_light);
        cupView = rootView.findViewById(R.id.accomplish_alert_cup);
        animationView = rootView.findViewById(R.id.accomplish_alert_animation);
        float animationY = contentLayout.getY() - getResources().getDimensionPixelSize(R.dimen.accomplish_alert_animation_height) - getResources().getDimensionPixelSize(R.dimen.accomplish_title_and_bg_gap);
        animationView.setY(animationY);
        slideView = rootView.findViewById(R.id.accomplish_alert_slide);
        slideContentView = rootView.findViewById(R.id.accomplish_alert_slide_content);
        rootView.findViewById(R.id.accomplish_alert_cup_content).setY(contentLayout.getY() - getResources().getDimensionPixelSize(R.dimen.accomplish_alert_cup_height) - getResources().getDimensionPixelSize(R.dimen.accomplish_title_and_bg_gap));
        titleText = rootView.findViewById(R.id.accomplish_alert_title_text);
        contentText = rootView.findViewById(R.id.accomplish_alert_content);
        centerImage = rootView.findViewById(R.id.accomplish_alert_center_image);
        okText = rootView.findViewById(R.id.accomplish_alert_ok_text);

        // Dismisses and stops all animations before calling the listener. The listener is then
        // cleared so a repeated tap cannot call it again.
        okText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Map<String, String> map = new HashMap<>();
                map.put("Action", "click");
                AnalyticsTracker.logEvent("Completed_button", map);
                dismissAllowingStateLoss();
                cancelAnimations();
                if (completionListener != null) {
                    completionListener.onCompleted();
                }
                completionListener = null;
            }
        });
        // Without arguments, obtainedCount stays 0, so the yellow theme is used and no center
        // image is loaded.
        Bundle bundle = getArguments();
        if (bundle != null) {
            pictureId = bundle.getString("accomplish_picture_id");
            bombCount = new BombCount(pictureId);
            bucketCount = new BucketCount(pictureId);
            if (FeatureConfig.isSandBoxEnabled()) {
                obtainedCount = 0;
            } else {
                obtainedCount = bombCount.getCount() + bucketCount.getCount();
            }
            // Animated pictures load their GIF path through the transforming loader; others load
            // the still picture path. An unknown id leaves the center image empty.
            PaintingPicture picture = PictureCatalog.getCatalog().getPicture(pictureId);
            if (picture != null) {
                if (picture.isAnimated()) {
                    ScaledImageLoader.loadImageWithTransform(getActivity(), centerImage, picture.getGifPath(), false);
                } else {
                    ScaledImageLoader.loadImage(getActivity(), centerImage, picture.getPicturePath());
                }
            }
        }

        // obtainedCount must already be set here, because the theme and texts are chosen from it.
        applyTheme();
        animateContentIn();
        ShowingView.setCurrentShowingView(ShowingView.ShowingViewEnum.COMPLETE);
        return rootView;
    }

    /**
     * Unregisters the bomb and bucket counters. Any animators still in the list, such as the
     * endless light spin, are stopped so they do not outlive the fragment.
     */
    @Override
    public void onDestroy() {
        if (bucketCount != null) {
            bucketCount.unregister();
        }
        if (bombCount != null) {
            bombCount.unregister();
        }
        super.onDestroy();
        if (!animators.isEmpty()) {
            cancelAnimations();
        }
        if (bucketCount != null) {
            bucketCount.unregister();
        }
        if (bombCount != null) {
            bombCount.unregister();
        }
    }

    /**
     * Called once, from the OK button, after the dialog is dismissed.
     */
    public interface CompletionListener {
        void onCompleted();
    }

}
