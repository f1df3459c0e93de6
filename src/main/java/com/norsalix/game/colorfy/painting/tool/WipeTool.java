/*
 * Eraser tool. A single tap, while the controller is fading, sends the tapped cell through
 * fillPixel with transparent. In sandbox mode a long-press drag also erases each new cell it
 * enters whose touch TouchResolver accepts, with the magnifier following. Under sandbox rules only
 * painted cells are cleared; in normal mode the request goes through queuePaint. Activating the
 * tool clears the history layer.
 */
package com.norsalix.game.colorfy.painting.tool;

import android.graphics.Color;
import android.graphics.Point;
import android.view.MotionEvent;

import com.norsalix.game.colorfy.core.PictureProgressStore;
import com.norsalix.game.colorfy.framework.analytics.AnalyticsEvents;
import com.norsalix.game.colorfy.framework.autopilot.FeatureConfig;
import com.norsalix.game.colorfy.framework.utils.TouchHandler;
import com.norsalix.game.colorfy.painting.helper.TouchResolver;

public class WipeTool extends Tool {

    private ShowListener showListener;
    /**
     * True between the first drag event and onTouchEnd, so eraser use is counted once per drag
     * rather than per move event.
     */
    private boolean dragging = false;

    /**
     * Last cell erased during a drag, compared so that a cell is erased once while the finger
     * stays on it.
     */
    private int lastX = 0;
    private int lastY = 0;

    private TouchHandler.TouchListener touchListener = new TouchHandler.TouchListener() {
        @Override
        public boolean onLongPressDrag(MotionEvent e) {
            if (!controller.isFading()) {
                return false;
            }

            int x = (int) Math.floor((e.getX() - getOffsetX()) / getScale());
            int y = (int) Math.floor((e.getY() - getOffsetY()) / getScale());

            // 左右互搏， 模式下支持按住拖动，放大镜功能
            if(FeatureConfig.isSandBoxEnabled()) {
                if (!dragging) {
                    controller.onGuideStart();
                    AnalyticsEvents.incrementEraserUseNumber(getMap().getId());
                }

                // The magnifier updates on each sandbox drag event, with true as its painted flag
                // whether or not a cell was erased.
                controller.updateMagnifier(new Point(x, y), e, true);
                if (x != lastX || y != lastY) {
                    if (TouchResolver.isTouchInRange(WipeTool.this, e, x, y)) {
                        eraseAt(x, y);
                        lastX = x;
                        lastY = y;
                    }
                }
            }

            // Outside sandbox mode, drag events erase nothing but are still consumed.
            dragging = true;
            return true;
        }

        @Override
        public boolean onDoubleTap(MotionEvent e) {
            return false;
        }

        @Override
        public boolean onSingleTap(MotionEvent e) {
            if (!controller.isFading()) {
                return false;
            }

            int x = (int) Math.floor((e.getX() - getOffsetX()) / getScale());
            int y = (int) Math.floor((e.getY() - getOffsetY()) / getScale());

            eraseAt(x, y);

            // Counted for every accepted tap, in sandbox and normal mode alike.
            AnalyticsEvents.incrementEraserUseNumber(getMap().getId());

            if (PictureProgressStore.getInstance().getShowTotal() == 1 && FeatureConfig.isSandBoxEnabled()) {
                AnalyticsEvents.logFirstEraserUseSequence();
            }
            return true;
        }

        @Override
        public void onTouchEnd(MotionEvent e) {
            dragging = false;

            if (FeatureConfig.isSandBoxEnabled()) {
                controller.hideMagnifier();
            }
        }

        @Override
        public void onPointerDown(MotionEvent e) {
            if (FeatureConfig.isSandBoxEnabled()) {
                controller.hideMagnifier();
            }
        }
    };

    private TouchHandler gestureDetector = new TouchHandler(touchListener);

    private void eraseAt(int x, int y) {
        fillPixel(x, y, Color.TRANSPARENT);
    }

    @Override
    public ToolType getType() {
        return ToolType.Wipe;
    }

    @Override
    public void setShowListener(ShowListener listener) {
        this.showListener = listener;
    }

    @Override
    public void setActive(boolean active) {
        super.setActive(active);
        if (showListener != null) {
            showListener.onShow();
        }

        if (getHistory() != null && active) {
            // 切换到橡皮擦时清空该图层
            getHistory().clear();
        }
    }


    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return gestureDetector.handleTouchEvent(event);
    }
}
