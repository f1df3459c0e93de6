/*
 * Draws a pulsing marker at one point: a filled circle that shrinks slightly and springs back,
 * plus two rings that grow from the base radius to twice it while fading out. configure() sets the
 * center and the base radius, start() launches the first ring and the shrink, and a WeakHandler
 * drives the rest through message codes 1 and 2. When inactive, the cycle is the first ring, then
 * the second ring after appearInterval, then a pause of flashInterval after the second ring ends
 * before start() runs again. When active, start() repeats a single ring every singleFlashInterval,
 * and the finished flag is false while running and true after stop().
 */
package com.norsalix.game.colorfy.painting.layer;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.TimeInterpolator;
import android.animation.TypeEvaluator;
import android.animation.ValueAnimator;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Handler;
import android.os.Message;
import android.view.animation.AccelerateDecelerateInterpolator;

import com.norsalix.game.colorfy.painting.b.WeightedPoint;

public class RippleLayer extends Layer {

    private com.badoo.mobile.util.WeakHandler timer;
    private ValueAnimator diffuseAnimator;
    private ValueAnimator outerDiffuseAnimator;
    private ValueAnimator expandAnimator;
    private Paint innerRingPaint;
    private Paint outerRingPaint;
    private Paint fillPaint;
    private float radius;
    private float baseRadius = 0.5f;
    private float centerX = 0;
    private float centerY = 0;
    private boolean active = false;
    /**
     * These are animator durations and handler delays in ms, read from config with the shown
     * defaults. With the defaults an inactive cycle repeats every 2400 ms: code 1 at 300, the
     * second ring from 300 to 900, then code 2 1500 later.
     */
    private long diffuseDuration = com.ihs.commons.config.ConfigManager.getInt(600, new String[]{"Application", "SandboxPlayMode", "SandboxNewbieGuide", "double_circle_diffuse_time"});
    private long singleFlashInterval = com.ihs.commons.config.ConfigManager.getInt(600, new String[]{"Application", "SandboxPlayMode", "SandboxNewbieGuide", "single_circle_flash_interval"});
    private static final int appearInterval = com.ihs.commons.config.ConfigManager.getInt(300, new String[]{"Application", "SandboxPlayMode", "SandboxNewbieGuide", "double_circle_appear_interval"});
    private static final int flashInterval = com.ihs.commons.config.ConfigManager.getInt(1500, new String[]{"Application", "SandboxPlayMode", "SandboxNewbieGuide", "double_circle_flash_interval"});

    private void init() {
        initTimer();
        initDiffuseAnimators();
    }

    private void initTimer() {
        initPaints();
        timer = new com.badoo.mobile.util.WeakHandler(messageCallback);
    }

    private void initPaints() {
        innerRingPaint = new Paint();
        innerRingPaint.setColor(0x000096ff);
        innerRingPaint.setStyle(Paint.Style.STROKE);
        innerRingPaint.setAlpha(255);
        innerRingPaint.setStrokeWidth(0.05f);

        outerRingPaint = new Paint();
        outerRingPaint.setColor(0x000096ff);
        outerRingPaint.setStyle(Paint.Style.STROKE);
        outerRingPaint.setAlpha(255);
        outerRingPaint.setStrokeWidth(0.05f);

        fillPaint = new Paint();
        fillPaint.setColor(0x000096ff);
        fillPaint.setStyle(Paint.Style.FILL);
        // The fill keeps 80 percent opacity, 204 of 255, while the rings start opaque and their
        // alpha is driven by the diffuse animators.
        fillPaint.setAlpha((int) (255 * 0.8f));
    }

    private void initDiffuseAnimators() {
        diffuseAnimator = createFloatAnimator(0, 1, diffuseDuration, new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                // Progress runs from 0 to 1 and ring alpha falls as 255*(1-p), so p = 0.5 gives
                // 127; draw() grows this ring from baseRadius to twice it.
                diffuseProgress = (float) animation.getAnimatedValue();
                innerRingPaint.setAlpha((int) (255 * (1f - diffuseProgress)));
                // updateRadius sets the fill radius to 0.9*baseRadius only at progress exactly 0,
                // and to baseRadius otherwise. It competes with expandAnimator, which also writes
                // radius, so the value in effect is whichever listener ran last.
                updateRadius(diffuseProgress);
                paintingView.invalidate();
            }
        }, new AccelerateDecelerateInterpolator());

        outerDiffuseAnimator = createFloatAnimator(0, 1, diffuseDuration, new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                outerProgress = (float) animation.getAnimatedValue();
                outerRingPaint.setAlpha((int) (255 * (1f - outerProgress)));
                updateRadius(outerProgress);
                paintingView.invalidate();
            }
        }, new AccelerateDecelerateInterpolator());

        // When the second ring ends, code 2 is posted after flashInterval, and its handling
        // restarts the whole cycle through start().
        outerDiffuseAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                timer.sendEmptyMessageDelayed(2, flashInterval);
            }
        });
    }

    private void initExpandAnimator() {
        // Animates the fill radius from baseRadius down to 0.9*baseRadius over appearInterval, for
        // example 0.5 to 0.45, with the values supplied by FloatEvaluator.
        expandAnimator = createObjectAnimator(baseRadius, 0.9f * baseRadius, appearInterval,
                new ValueAnimator.AnimatorUpdateListener() {
                    @Override
                    public void onAnimationUpdate(ValueAnimator animation) {
                        float value = (float) animation.getAnimatedValue();
                        radius = value;
                        paintingView.invalidate();
                    }
                }, new AccelerateDecelerateInterpolator());

        expandAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                // On end, including an end caused by cancel, the fill returns to the full
                // baseRadius.
                radius = baseRadius;
            }
        });
    }

    private float diffuseProgress = 0f;
    private float outerProgress = 0f;

    private void updateRadius(float progress) {
        radius = progress == 0 ? baseRadius * 0.9f : baseRadius;
    }

    public RippleLayer() {
        init();
    }

    Handler.Callback messageCallback = new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    // the second ring follows the first one unless a single ring is flashing, or
                    // no start() has run yet, in which case the cycle starts from the first ring
                    if (!active && expandAnimator != null) {
                        outerDiffuseAnimator.start();
                        expandAnimator.start();
                        break;
                    }
                case 2:
                    start();
                    break;
                default:
                    break;
            }
            return false;
        }
    };

    /**
     * initExpandAnimator reads baseRadius: 0.5 unless configure() set another weight. When active,
     * code 1 follows after singleFlashInterval, otherwise after appearInterval.
     */
    public void start() {
        initExpandAnimator();

        // Only the first ring starts here; the second ring is left to code 1.
        diffuseAnimator.start();
        expandAnimator.start();
        // With the defaults this is 600 ms when active and 300 ms otherwise.
        timer.sendEmptyMessageDelayed(1, active ? singleFlashInterval : appearInterval);
        // The layer counts as running until stop() marks it finished again.
        resetFinished(false);
    }

    @Override
    public void draw(Canvas canvas) {
        // A center of (0, 0) is treated as unset, so nothing is drawn before configure(), nor for
        // a point configured at the origin.
        if (centerX == 0 && centerY == 0) return;
        // The 0.5 offset shifts every circle half a unit right and down from the stored point.
        canvas.drawCircle(centerX + 0.5f, centerY + 0.5f, radius, fillPaint);
        // Ring radius is baseRadius*(1+progress): with base 0.5 and progress 0.4 it is 0.7.
        canvas.drawCircle(centerX + 0.5f, centerY + 0.5f, baseRadius * (diffuseProgress + 1), innerRingPaint);
        canvas.drawCircle(centerX + 0.5f, centerY + 0.5f, baseRadius * (outerProgress + 1), outerRingPaint);
    }

    private ValueAnimator createFloatAnimator(float start, float end, long duration,
                                              ValueAnimator.AnimatorUpdateListener updateListener,
                                              TimeInterpolator interpolator) {
        ValueAnimator animator = ValueAnimator.ofFloat(start, end);
        animator.addUpdateListener(updateListener);
        animator.setDuration(duration);
        animator.setInterpolator(interpolator);
        return animator;
    }

    private ValueAnimator createObjectAnimator(float start, float end, long duration,
                                               ValueAnimator.AnimatorUpdateListener updateListener,
                                               TimeInterpolator interpolator) {
        // ofObject with FloatEvaluator yields Float values, which the expand listener casts back
        // to float.
        ValueAnimator animator = ValueAnimator.ofObject(new FloatEvaluator(), start, end);
        animator.addUpdateListener(updateListener);
        animator.setDuration(duration);
        animator.setInterpolator(interpolator);
        return animator;
    }

    public void configure(WeightedPoint point) {
        // The weight becomes the base radius: the rings use it on the next draw, and the shrink on
        // the next start().
        baseRadius = point.getWeight();
        centerX = point.getPoint().x;
        centerY = point.getPoint().y;
    }

    public class FloatEvaluator implements TypeEvaluator {
        public Float interpolate(float fraction, Float startValue, Float endValue) {
            float start = startValue;
            float end = endValue;
            // This is a linear blend; fraction 0.5 between 0.5 and 0.45 gives 0.475.
            return start + (fraction * (end - start));
        }

        @Override
        public Object evaluate(float fraction, Object startValue, Object endValue) {
            return interpolate(fraction, (Float) startValue, (Float) endValue);
        }
    }

    public void setActive(boolean active) {
        this.active = active;
        // Everything is cancelled first, then code 1 is sent at once. If inactive and start() has
        // run before, it plays the second ring and the shrink; otherwise it calls start().
        stop();
        timer.sendEmptyMessage(1);
    }

    public boolean isCenteredAt(int x, int y) {
        // Compares the stored float center with whole numbers, so it matches only centers
        // configured at integer coordinates.
        return centerX == x && centerY == y;
    }

    public void stop() {
        // Animators are cancelled before messages are removed. Cancelling a running second ring
        // runs its end listener, which posts code 2, and the removal below drops that message.
        if (diffuseAnimator != null)
            diffuseAnimator.cancel();
        if (outerDiffuseAnimator != null)
            outerDiffuseAnimator.cancel();
        if (expandAnimator != null)
            expandAnimator.cancel();


        if (timer != null) {
            timer.removeMessages(1);
            timer.removeMessages(2);
        }

        resetFinished(true);
    }

    public void resetFinished(boolean finished) {
        setFinished(finished);
    }

    public boolean isActiveAt(int x, int y) {
        return active && isCenteredAt(x, y);
    }
}
