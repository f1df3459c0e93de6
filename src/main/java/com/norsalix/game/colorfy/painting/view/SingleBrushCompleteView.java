/*
 * Draws a check whose stroke grows along a fixed three-point path while drawAnimator runs from 0
 * to 1. The animator's end listener then starts the alpha fade, and the fade's end hides the view.
 * onMeasure rebuilds the path for the smaller measured side. onDraw copies the leading progress
 * fraction of the path into visiblePath and strokes it. The draw and fade durations come from
 * config, with defaults of 500 ms and 300 ms.
 */
package com.norsalix.game.colorfy.painting.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PathMeasure;
import android.util.AttributeSet;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.FrameLayout;

//绘制完成的对勾动画，结束后淡出
public class SingleBrushCompleteView extends FrameLayout {
	/**
	 * The smaller of the measured width and height. It is 0 until the first onMeasure, so the path
	 * built in init has zero length.
	 */
	private int size;
	private Paint strokePaint;      // 画笔
	private Path visiblePath;
	private float pathLength;       // 路径长度
	private PathMeasure pathMeasure;
	/**
	 * Fraction of the path drawn, from 0 to 1, set by the animator's update listener.
	 */
	private float progress;

	private ValueAnimator drawAnimator;     // 动画绘制
	private AlphaAnimation fadeAnimation;   // Fade

	public SingleBrushCompleteView(Context context) {
		super(context);
		init();
	}

	public SingleBrushCompleteView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public SingleBrushCompleteView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		init();
	}

	private int calcStrokeWidth(int percent) {
		// 传参是0~100,这里将其转成3~8
		double scale = 1.0 - percent / 100.0;
		// Higher percents give thinner strokes: 0 gives 8, 50 gives (int)5.5 = 5, 100 gives 3.
		int result = (int) (5 * scale + 3);
		return result;
	}

	private void init() {
		// pathMeasure and visiblePath must exist before buildPath and onDraw use them.
		pathMeasure = new PathMeasure();
		visiblePath = new Path();
		initPaint();
		buildPath();
		setupAnimator();
		initFade();
	}

	private void initPaint() {
		strokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		strokePaint.setStyle(Paint.Style.STROKE);
		strokePaint.setStrokeJoin(Paint.Join.ROUND);
		strokePaint.setStrokeCap(Paint.Cap.ROUND);
		strokePaint.setStrokeWidth(3);
	}

	/**
	 * The points are fractions of size, with the path left open. For size 100 they are (10,52),
	 * (38,80) and (90,22), giving a length of about 39.6 + 77.9 = 117.5.
	 */
	private void buildPath() {
		Path p = new Path();
		p.moveTo((float) (size * 0.1), (float) (size * 0.52));
		p.lineTo((float) (size * 0.38), (float) (size * 0.8));
		p.lineTo((float) (size * 0.9), (float) (size * 0.22));
		pathMeasure.setPath(p, false);
		pathLength = pathMeasure.getLength();
	}

	//设置淡出动画
	private void initFade() {
		int finishedFadeTime = com.ihs.commons.config.ConfigManager.getInt(300, new String[]{"Application", "finished_fade_time"});
		fadeAnimation = new AlphaAnimation(1.0f, 0.0f);
		fadeAnimation.setDuration(finishedFadeTime);
		fadeAnimation.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				// Hides the view once it has faded to transparent.
				applyVisibility(GONE);
			}

			@Override
			public void onAnimationRepeat(Animation animation) {

			}
		});
	}

	public void setupAnimator() {
		int animationTime = com.ihs.commons.config.ConfigManager.getInt(500, new String[]{"Application", "animation_time"});
		drawAnimator = ValueAnimator.ofFloat(0.0f, 1.0f);
		drawAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
				progress = (float) animation.getAnimatedValue();
				// Each animation frame stores the new fraction and redraws.
				invalidate();
			}
		});

		drawAnimator.addListener(new AnimatorListenerAdapter() {
			@Override
			public void onAnimationEnd(Animator animation) {
				super.onAnimationEnd(animation);
				// Starts the fade once the stroke is complete.
				startAnimation(fadeAnimation);
			}
		});
		drawAnimator.setDuration(animationTime);
		drawAnimator.setInterpolator(new AccelerateDecelerateInterpolator());
	}

	public void setStrokeColor(int strokeColor) {
		strokePaint.setColor(strokeColor);
	}

	public void start() {
		drawAnimator.start();
	}

	public void setStrokeWidthPercent(int percent) {
		strokePaint.setStrokeWidth(calcStrokeWidth(percent));
	}

	public void cancelAnimations() {
		if (drawAnimator != null) {
			// Listeners are removed before end(), so ending here does not start the fade. end()
			// still runs the update listener, so progress jumps to 1 and the full check is drawn.
			drawAnimator.removeAllListeners();
			drawAnimator.end();
			drawAnimator.cancel();
		}
		if (fadeAnimation != null) {
			fadeAnimation.cancel();
		}
		// Also detaches the fade from the view if it has already started.
		clearAnimation();
	}

	public void applyVisibility(int visibility) {
		setVisibility(visibility);
	}


	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (visiblePath == null) {
			return;
		}
		visiblePath.reset();

		final float stopD = pathLength * progress;
		// For a length of 117.5 and a progress of 0.5, the first 58.75 px is copied, starting with
		// a move to the path start.
		pathMeasure.getSegment(0, stopD, visiblePath, true);

		canvas.drawPath(visiblePath, strokePaint);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		int widthSize = MeasureSpec.getSize(widthMeasureSpec);
		int heightSize = MeasureSpec.getSize(heightMeasureSpec);
		// Recomputed on every measure pass so the check follows the view's current size.
		size = Math.min(widthSize, heightSize);
		buildPath();
	}
}
