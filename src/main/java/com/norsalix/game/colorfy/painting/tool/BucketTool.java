/*
 * Handles the bucket power-up. A tap accepted while the controller is fading is converted to a
 * grid cell. Unless that cell is settled, the cells PathFinder returns are filled through
 * fillPixel with each slot's own color, and one use is consumed from the per-picture BucketCount.
 * Counter changes are forwarded to the registered color listeners. init must run before a fill or
 * reset, because it creates the counter.
 */
package com.norsalix.game.colorfy.painting.tool;

import android.view.MotionEvent;

import com.norsalix.game.colorfy.core.picture.impl.RefreshSlot;
import com.norsalix.game.colorfy.framework.utils.TouchHandler;
import com.norsalix.game.colorfy.painting.helper.BucketCount;
import com.norsalix.game.colorfy.painting.helper.PathFinder;

import java.util.List;

public class BucketTool extends Tool implements BucketCount.CountListener {

    private BucketCount bucketCount;
    private ShowListener showListener;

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

            int x = (int) Math.floor((e.getX() - getOffsetX()) / getScale());
            int y = (int) Math.floor((e.getY() - getOffsetY()) / getScale());

            fillRegionAt(x, y);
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

    private void fillRegionAt(int x, int y) {
        // A settled cell (already correct, or transparent in the target) leaves the counter
        // untouched.
        if (isSettled(x, y)) {
            return;
        }
        List<RefreshSlot> list = PathFinder.findPath(getMap(), x, y);
        for (int i = 0; i < list.size(); ++i) {
            RefreshSlot cur = list.get(i);
            // The slot's getIndex value is the color, and its total and count fields are the
            // cell's x and y.
            fillPixel(cur.total, cur.count, cur.getIndex());
        }

        bucketCount.consume();
    }

    @Override
    public ToolType getType() {
        return ToolType.Bucket;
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
        if (bucketCount == null) {
            bucketCount = new BucketCount(picName);
        }

        // Runs on every init, even when the counter already exists, so the listener is attached
        // again each time.
        bucketCount.setCountListener(this);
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
     * init must have run first, or bucketCount is null.
     */
    public void reset() {
        bucketCount.unregister();
    }

}
