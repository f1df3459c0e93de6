/*
 * Turns raw touch events into single tap, long-press drag, double tap, pointer-down and touch-end
 * callbacks on a TouchListener. On ACTION_DOWN, handleTouchEvent copies the event and schedules a
 * delayed long-press message. Moving past a distance threshold cancels both the pending tap and
 * the long press, and ACTION_UP reports a tap only if one is still pending. When the double-click
 * config is on, events also go through a GestureDetector that flags double taps.
 */
package com.norsalix.game.colorfy.framework.utils;

import android.os.Handler;
import android.os.Message;
import android.view.GestureDetector;
import android.view.MotionEvent;

import com.ihs.app.framework.AppFramework;
import com.ihs.commons.config.ConfigManager;
import com.ihs.commons.log.ReportLogger;
import com.norsalix.game.colorfy.framework.autopilot.FeatureConfig;

public class TouchHandler {

    public interface TouchListener {
        boolean onSingleTap(MotionEvent motionEvent);

        void onTouchEnd(MotionEvent motionEvent);

        boolean onLongPressDrag(MotionEvent motionEvent);

        void onPointerDown(MotionEvent motionEvent);

        boolean onDoubleTap(MotionEvent motionEvent);
    }

    /**
     * Both thresholds are read from ConfigManager once, when the class loads, with defaults of 200
     * ms and 15 pixels.
     */
    private static final int LONG_PRESS_TIME = ConfigManager.getInt(200,
            new String[]{"Application", "SandboxPlayMode", "long_press_time"});
    private static final int SCROLL_SINGLE_TAP_DISTANCE = ConfigManager.getInt(15,
            new String[]{"Application", "SandboxPlayMode", "scoll_singletap_distance"});

    private float currentX, currentY, downX, downY;
    private boolean longPressed = false;
    private boolean tapPending = false;
    private TouchListener listener;
    private MotionEvent downEvent;
    private boolean doubleTapped = false;
    private boolean handled = false;

    public TouchHandler(TouchListener listener) {
        this.listener = listener;
    }

    // Message 1 is delivered once the finger has stayed down long enough to count as a long press
    private Handler.Callback longPressCallback = new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    // Clearing tapPending stops the later ACTION_UP from reporting a single tap;
                    // the drag starts from the stored copy of the down event.
                    longPressed = true;
                    tapPending = false;
                    listener.onLongPressDrag(downEvent);
                    break;
            }
            return true;
        }
    };

    GestureDetector.SimpleOnGestureListener gestureListener = new GestureDetector.SimpleOnGestureListener() {

        @Override
        public boolean onDoubleTap(MotionEvent e) {
            // Only sets the flag; handleTouchEvent reports the double tap after onTouchEvent
            // returns true.
            doubleTapped = true;
            return true;
        }

        @Override
        public boolean onDoubleTapEvent(MotionEvent e) {
            return true;

        }

        @Override
        public boolean onDown(MotionEvent e) {
            return super.onDown(e);
        }

        @Override
        public boolean onSingleTapUp(MotionEvent e) {
            // The single-tap callbacks return false, so they never set handled; taps are reported
            // by the switch in handleTouchEvent.
            return false;
        }

        @Override
        public boolean onSingleTapConfirmed(MotionEvent e) {
            return false;
        }
    };
    private com.badoo.mobile.util.WeakHandler longPressHandler = new com.badoo.mobile.util.WeakHandler(longPressCallback);

    private GestureDetector gestureDetector = new GestureDetector(AppFramework.getContext(), gestureListener);

    /**
     * Clears the flag and removes any queued message 1, so a long press can't fire after its
     * gesture ended.
     */
    private void cancelLongPress() {
        if (longPressed) {
            longPressed = false;
        }
        longPressHandler.removeMessages(1);
    }

    private void resetTouchState() {
        cancelLongPress();
        tapPending = false;
    }

    public boolean handleTouchEvent(MotionEvent motionEvent) {
        handled = false;
        if (FeatureConfig.isDoubleClickSandBox()) {
            if (gestureDetector.onTouchEvent(motionEvent)) {
                // A double tap leaves tapPending alone, so the second tap's ACTION_UP can still
                // call onSingleTap, whose result then becomes the return value.
                if (doubleTapped) {
                    doubleTapped = false;
                    listener.onDoubleTap(motionEvent);
                    ReportLogger.log("singleclickevents", "onDoubleTap source");
                }
                handled = true;
            }
        }
        switch (motionEvent.getActionMasked()) {
            // Other actions, such as a second finger lifting, stop the long-press timer but keep
            // tapPending.
            default:
                cancelLongPress();
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
                listener.onPointerDown(motionEvent);
                // A second finger ends the tap and the long press until the next ACTION_DOWN.
                resetTouchState();
                break;
            case MotionEvent.ACTION_DOWN:
                // The passed event may be reused by the framework, so a copy is kept for the
                // long-press callback and the previous copy is recycled.
                if (downEvent != null) {
                    downEvent.recycle();
                }
                downEvent = MotionEvent.obtain(motionEvent);
                downX = motionEvent.getX();
                downY = motionEvent.getY();
                cancelLongPress();
                // getDownTime uses the same uptime clock as message scheduling, so with the
                // default the message fires 200 ms after the finger went down.
                longPressHandler.sendEmptyMessageAtTime(1, motionEvent.getDownTime() + LONG_PRESS_TIME);
                tapPending = true;
                break;
            case MotionEvent.ACTION_UP:
                cancelLongPress();
                if (tapPending) {
                    // Whatever onSingleTap returns replaces a true set by the gesture detector.
                    handled = listener.onSingleTap(motionEvent);
                }
                listener.onTouchEnd(motionEvent);
                break;
            case MotionEvent.ACTION_MOVE:
                currentX = motionEvent.getX();
                currentY = motionEvent.getY();
                if (longPressed) {
                    handled = listener.onLongPressDrag(motionEvent);
                } else {
                    int detaX = (int) (currentX - downX);
                    int detaY = (int) (currentY - downY);
                    int distanceSquare = detaX * detaX + detaY * detaY;
                    // The threshold is 2·d², so movement must exceed d·√2: with d = 15 it is 450,
                    // so a move of 16 and 15 pixels (481) cancels, while 21 and 0 (441) does not.
                    int threshold = SCROLL_SINGLE_TAP_DISTANCE * 2 * SCROLL_SINGLE_TAP_DISTANCE;
                    if (distanceSquare > threshold) {
                        // The anchor moves to the current point, so later checks measure from
                        // here.
                        downX = currentX;
                        downY = currentY;
                        cancelLongPress();
                        tapPending = false;
                    }
                }
                break;
            case MotionEvent.ACTION_CANCEL:
                resetTouchState();
                break;
        }
        return handled;
    }

}
