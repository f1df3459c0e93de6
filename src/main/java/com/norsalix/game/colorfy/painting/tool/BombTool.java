/*
 * Handles the bomb power-up. A single tap is accepted only while the controller reports fading,
 * and it is mapped from screen pixels to a grid cell. If that cell is not already settled, each
 * in-bounds cell of the BombLoader offset pattern around it is filled with its own target color,
 * and one use is consumed from the per-picture BombCount. Count changes come back through
 * onCountChanged and are forwarded to the registered color listeners. init must run before the
 * first tap or reset, because it creates the counter.
 */
package com.norsalix.game.colorfy.painting.tool;

import android.view.MotionEvent;

import com.norsalix.game.colorfy.framework.utils.TouchHandler;
import com.norsalix.game.colorfy.painting.helper.BombCount;
import com.norsalix.game.colorfy.painting.helper.BombLoader;

public class BombTool extends Tool implements BombCount.CountListener {

    private BombCount bombCount;
    private ShowListener showListener;
    private BombLoader bombLoader = new BombLoader();

    private TouchHandler.TouchListener touchListener = new TouchHandler.TouchListener() {
        @Override
        public boolean onLongPressDrag(MotionEvent e) {
            return false;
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

            // Screen to grid: subtract the pan offset, divide by the zoom scale, then floor.
            // Example: x 250, offset 10, scale 20 gives floor(12.0) = 12. A touch left of the
            // offset gives a negative cell.
            int x = (int) Math.floor((e.getX() - getOffsetX()) / getScale());
            int y = (int) Math.floor((e.getY() - getOffsetY()) / getScale());

            explodeAt(x, y);
            return true;
        }

        @Override
        public void onTouchEnd(MotionEvent e) {
            // Do nothing
        }

        @Override
        public void onPointerDown(MotionEvent e) {
            // Do nothing
        }
    };

    private TouchHandler gestureDetector = new TouchHandler(touchListener);

    /**
     * A pattern cell must have x below getWidth() and y below getHeight().
     */
    private boolean isOutOfBounds(int x, int y) {
        if (x < 0 || x >= getMap().getWidth() || y < 0 || y >= getMap().getHeight()) {
            return true;
        }
        return false;
    }
    private void explodeAt(int x, int y) {
        // A tap on a cell that already shows its target color, or whose target is transparent,
        // does nothing and does not consume a bomb.
        if (isSettled(x, y)) {
            return;
        }

        int size = bombLoader.getOffsets().size();

        // 偏移量列表按 (x, y) 成对存放
        for (int i = 0; i < size; i += 2) {
            int cellX = x + bombLoader.getOffsets().get(i);
            int cellY = y + bombLoader.getOffsets().get(i + 1);
            // Pattern cells that fall past the picture edge are skipped one by one, so a bomb near
            // a corner still fills the part that lands inside.
            if (isOutOfBounds(cellX, cellY)) {
                continue;
            }
            fillPixel(cellX, cellY, getMap().getTargetColor(cellX, cellY));
        }

        bombCount.consume();
    }


    @Override
    public ToolType getType() {
        return ToolType.Bomb;
    }

    @Override
    public void onCountChanged(int count) {
        notifyListeners(count);
    }

    @Override
    public void addColorListener(ColorListener listener) {
        registerListener(listener);
    }

    @Override
    public void setShowListener(ShowListener listener) {
        this.showListener = listener;
    }

    public void init(String picName) {
        if (bombCount == null) {
            bombCount = new BombCount(picName);
        }

        bombCount.setCountListener(this);
    }

    @Override
    public void setActive(boolean active) {
        super.setActive(active);
        if (showListener != null) {
            showListener.onShow();
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return gestureDetector.handleTouchEvent(event);
    }

    @Override
    public boolean isActive() {
        return super.isActive();
    }

    /**
     * init must have run first, or bombCount is null.
     */
    public void reset() {
        bombCount.unregister();
    }
}
