/*
 * Draws a white ring that grows outward from the view's center and fades until it disappears.
 * startRipple resets the paint and radius, then posts a runnable that reads the center from the
 * layout params and starts a self-repeating timer message. Each message grows the ring, redraws it
 * and schedules the next one until the stroke is fully transparent.
 */
package com.norsalix.game.colorfy.painting.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.View;

public class LongPressRippleView extends View {
    private float radius;
    private float maxRadius;

    private float centerX;
    private float centerY;

    private com.badoo.mobile.util.WeakHandler timer;
    private Paint strokePaint;
    private Paint fillPaint;

    private final int rippleFlags = 0;

    public LongPressRippleView(Context context) {
        super(context);
        strokePaint = new Paint();
        fillPaint = new Paint();
        initRipple();
    }

    public LongPressRippleView(Context context, AttributeSet attrs) {
        super(context, attrs);
        strokePaint = new Paint();
        fillPaint = new Paint();
        initRipple();
    }

    public LongPressRippleView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        strokePaint = new Paint();
        fillPaint = new Paint();
        initRipple();
    }

    Handler.Callback messageCallback = new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            if (msg.what == 0) {
                // Each tick adds 9.5 to the radius and 20 less opacity. Starting from alpha 204,
                // the tenth tick takes it to 4, which is clamped to 0, so the ring stops after
                // growing from 95 to 190.
                radius = growRipple(strokePaint, radius);

                invalidate();

                if (strokePaint.getAlpha() != 0) {
                    timer.sendEmptyMessageDelayed(0, 50L);
                }
            }
            return true;
        }
    };

    private float growRipple(Paint paint, float radius) {
        radius += 9.5;
        // The stroke width is 18% of the radius, so the ring thickens as it grows, reaching about
        // 34 at radius 190.
        paint.setStrokeWidth(radius * 0.18f);
        int opacity = paint.getAlpha() - 20;
        // Values below 10 are forced to 0, which is the stop condition checked in messageCallback.
        paint.setAlpha(opacity < 10 ? 0 : opacity);
        return radius;
    }

    private void setupPaint(Paint paint) {
        paint.setAntiAlias(true);
        paint.setColor(Color.parseColor("#ffffff"));
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(0);
        paint.setAlpha(204);
    }

    private void initRipple() {
        radius = 0;

        setupPaint(strokePaint);
        setupPaint(fillPaint);

        timer = new com.badoo.mobile.util.WeakHandler(messageCallback);
    }

    /**
     * Resetting the paint restores alpha 204, so a new call restarts the fade from full strength.
     */
    public void startRipple() {
        setupPaint(strokePaint);
        setupPaint(fillPaint);
        int startRadius = 95;
        radius = startRadius;
        maxRadius = startRadius;

        timer.post(new Runnable() {
            @Override
            public void run() {
                // Deferred by a post so the layout params are read later; the center comes from
                // their width and height, not from the measured size.
                LongPressRippleView.this.centerX = getLayoutParams().width / 2;
                LongPressRippleView.this.centerY = getLayoutParams().height / 2;
                timer.sendEmptyMessage(0);
            }
        });
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvas.drawCircle(centerX, centerY, radius, strokePaint);

    }
}
