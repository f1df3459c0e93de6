/*
 * Draws five stars in equal cells across the padded width and lets a tap choose the rating.
 * onTouchEvent maps the lifted finger's x to a cell, setRating stores the value, redraws and tells
 * the listener, and onDraw lights the stars below ratingStar. buildStar refills one shared Path
 * per star, so drawing allocates nothing.
 */
package com.norsalix.game.colorfy.Layout;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * A row of five stars. A tap on star n sets the rating to n (1 to 5); a tap on the star that is
 * already the rating resets it to 0. Each change is reported to the listener.
 */
public class FiveRatingBar extends View {
    private static final int MAX_STAR = 5;
    private static final int COLOR_ON = Color.parseColor("#FFC107");
    private static final int COLOR_OFF = Color.parseColor("#D8D8D8");

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path starPath = new Path();
    /**
     * Always from 0 to MAX_STAR; 0 means no star is lit.
     */
    private int ratingStar = 0;
    private OnRatingListener onRatingListener;

    public FiveRatingBar(Context context) {
        super(context);
    }

    public FiveRatingBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public FiveRatingBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setOnRatingListener(OnRatingListener listener) {
        onRatingListener = listener;
    }

    public int getMaxStar() {
        return MAX_STAR;
    }

    public int getRatingStar() {
        return ratingStar;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The wanted size is 40 dp per star; at density 2 that is 400 px plus padding wide and 80
        // px plus padding high, which resolveSize fits to the parent's limits.
        int starSize = (int) (40 * getResources().getDisplayMetrics().density);
        int width = resolveSize(starSize * MAX_STAR + getPaddingLeft() + getPaddingRight(), widthMeasureSpec);
        int height = resolveSize(starSize + getPaddingTop() + getPaddingBottom(), heightMeasureSpec);
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float cellWidth = cellWidth();
        float contentHeight = getHeight() - getPaddingTop() - getPaddingBottom();
        // Nine tenths of half the smaller of cell width and content height keeps each star inside
        // its cell; 500 px wide and 80 px high with no padding gives cells of 100 and a radius of
        // 36.
        float radius = Math.min(cellWidth, contentHeight) / 2f * 0.9f;
        float centerY = getPaddingTop() + contentHeight / 2f;
        for (int i = 0; i < MAX_STAR; i++) {
            float centerX = getPaddingLeft() + cellWidth * i + cellWidth / 2f;
            buildStar(centerX, centerY, radius);
            paint.setColor(i < ratingStar ? COLOR_ON : COLOR_OFF);
            canvas.drawPath(starPath, paint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled()) {
            return false;
        }
        switch (event.getAction()) {
            // Claiming the down event is what lets the view receive the matching up event.
            case MotionEvent.ACTION_DOWN:
                return true;
            case MotionEvent.ACTION_UP:
                // The cell under the finger, counted from 1; with 100 px cells and no padding, x =
                // 250 gives 3. Touches in the padding or past the last star clamp to 1 or 5.
                int star = (int) ((event.getX() - getPaddingLeft()) / cellWidth()) + 1;
                star = Math.max(1, Math.min(MAX_STAR, star));
                // Lifting on the current rating clears it; any other star differs from the current
                // value, so every tap changes the rating.
                setRating(star == ratingStar ? 0 : star);
                performClick();
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }

    @Override
    public boolean performClick() {
        return super.performClick();
    }

    private void setRating(int rating) {
        ratingStar = rating;
        invalidate();
        if (onRatingListener != null) {
            onRatingListener.onRatingChanged(ratingStar);
        }
    }

    private float cellWidth() {
        // The floor of 1 keeps the touch division finite before layout or when padding takes all
        // the width.
        return Math.max(1f, (getWidth() - getPaddingLeft() - getPaddingRight()) / (float) MAX_STAR);
    }

    /**
     * A five-pointed star, point up, with the inner radius at 0.4 of the outer one.
     */
    private void buildStar(float cx, float cy, float radius) {
        starPath.reset();
        float inner = radius * 0.4f;
        // Ten vertices 36 degrees apart, starting straight up and alternating outer and inner
        // radius, give five points and five notches.
        for (int i = 0; i < 10; i++) {
            double angle = Math.PI / 5 * i - Math.PI / 2;
            float r = (i % 2 == 0) ? radius : inner;
            float x = cx + (float) (r * Math.cos(angle));
            float y = cy + (float) (r * Math.sin(angle));
            if (i == 0) {
                starPath.moveTo(x, y);
            } else {
                starPath.lineTo(x, y);
            }
        }
        starPath.close();
    }

    public interface OnRatingListener {
        void onRatingChanged(int ratingStar);
    }
}
