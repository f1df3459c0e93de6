/*
 * Tracks one dot at a Point whose colour fades out in steps. The animated constructor sets the
 * colour's alpha to 102 and posts message 1 after the delay; once that message arrives, each
 * advanceFade call lowers a fade factor, and callers read getColor and isVisible after each step.
 * show restarts the delay, and hide ends the dot at once.
 */
package com.norsalix.game.colorfy.painting.b;

import android.graphics.Color;
import android.graphics.Point;
import android.os.Handler;
import android.os.Message;

import com.badoo.mobile.util.WeakHandler;

public class FadingDot {
    private boolean animated = false;
    private double alpha = 1.0;
    private int red;
    private int green;
    private int blue;
    private int color;
    private boolean visible = false;
    private boolean timerIdle = true;
    private int delay;
    private Point position;
    private WeakHandler scheduler;

    /**
     * This constructor keeps the colour's own alpha, leaves animated false and posts no message,
     * so the dot starts invisible and advanceFade keeps alpha at 1.0 until show is called;
     * advanceFade still rebuilds the colour with alpha 102.
     */
    public FadingDot(Point point, int currentColor) {
        init(point, currentColor);
    }

    public FadingDot(Point point, int currentColor, int delay, boolean isAnimated) {
        this.animated = isAnimated;
        this.delay = delay;
        init(point, Color.argb(102, Color.red(currentColor), Color.green(currentColor), Color.blue(currentColor)));
    }

    private void init(Point point, int color) {
        this.position = point;
        this.color = color;
        this.red = Color.red(this.color);
        this.green = Color.green(this.color);
        this.blue = Color.blue(this.color);
        // Message 1 marks the end of the delay, after which the dot starts fading.
        this.scheduler = new WeakHandler(new Handler.Callback() {
            @Override
            public boolean handleMessage(Message message) {
                if (message.what == 1) {
                    FadingDot.this.timerIdle = false;
                }
                return true;
            }
        });
        this.visible = this.animated;
        if (this.animated) {
            this.scheduler.sendEmptyMessageDelayed(1, this.delay);
        }
    }

    public Point getPosition() {
        return this.position;
    }

    public int getColor() {
        return this.color;
    }

    public boolean isAnimated() {
        return this.animated;
    }

    /**
     * Returns whether the dot is still shown after this step. Each call after the delay subtracts
     * 0.2 and sets the colour alpha to alpha times 102, truncated, e.g. 0.6 gives 61. About five
     * steps take alpha below zero, and the next call then clears the colour and returns false.
     */
    public boolean advanceFade() {
        if (this.alpha < 0.0d) {
            this.visible = false;
            this.color = 0;
        } else {
            if (!this.timerIdle) {
                this.alpha -= 0.2f;
            }
            this.color = Color.argb((int) (this.alpha * 102.0d), this.red, this.green, this.blue);
            this.visible = true;
        }
        return this.visible;
    }

    public boolean isVisible() {
        return this.visible;
    }

    public void show() {
        this.alpha = 1.0d;
        this.visible = true;
        this.color = Color.argb(102, this.red, this.green, this.blue);
        this.scheduler.removeMessages(1);
        this.scheduler.sendEmptyMessageDelayed(1, this.delay);
        // Until the new delay ends, advanceFade holds alpha at 1.0.
        this.timerIdle = true;
    }

    public void hide() {
        this.alpha = -1.0d;
        this.visible = false;
        this.color = 0;
        // Alpha -1 sends the next advanceFade down its below-zero branch, so it returns false.
        // Removing message 1 stops a pending delay from firing.
        this.timerIdle = false;
        this.scheduler.removeMessages(1);
    }
}
