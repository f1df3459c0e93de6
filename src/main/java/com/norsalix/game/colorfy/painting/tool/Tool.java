/*
 * Base class for painting tools. It holds the canvas controller, picture map, palette region, zoom
 * scale and pan offset that subclasses use to map touches to grid cells, plus weakly held color
 * listeners. Subclasses send paint requests to fillPixel, which applies either sandbox rules
 * (applyPaint) or normal rules (queuePaint), commits through setPixel to the overlay layer and the
 * map, and then fires the refresh listener. attach and setPalette must be called before any
 * painting, because getMap, getColor and the layer getters read what they set.
 */
package com.norsalix.game.colorfy.painting.tool;

import android.graphics.Color;
import android.graphics.Point;
import android.view.MotionEvent;

import com.ihs.commons.config.ConfigManager;
import com.norsalix.game.colorfy.core.PictureProgressStore;
import com.norsalix.game.colorfy.core.picture.impl.ColorRegion;
import com.norsalix.game.colorfy.core.picture.impl.PictureImpl;
import com.norsalix.game.colorfy.framework.analytics.AnalyticsEvents;
import com.norsalix.game.colorfy.framework.autopilot.FeatureConfig;
import com.norsalix.game.colorfy.painting.FeedbackType;
import com.norsalix.game.colorfy.painting.PaintingCanvas;
import com.norsalix.game.colorfy.painting.b.FadingDot;
import com.norsalix.game.colorfy.painting.layer.PixelLayer;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

// 所有工具的基类，封装了触碰绘制图像的基本逻辑
public abstract class Tool {
    private boolean active;
    private boolean complete = false;
    public PaintingCanvas controller;
    private float scale;
    private float offsetX;
    private float offsetY;
    private PictureImpl map;
    private ColorRegion palette;

    // 列表中的 Listener 以 WeakReference 进行包装
    private List<WeakReference<ColorListener>> listeners = new ArrayList<>();


    private RefreshListener refreshListener;

    // 当前颜色闪烁时间
    private int continuedTime = ConfigManager.getInt(500, new String[]{"Application", "continued_time"});

    private boolean isOutOfBounds(int x, int y) {
        if (x < 0 || x >= map.getWidth() || y < 0 || y >= map.getHeight()) {
            return true;
        }
        return false;
    }

    public void setScale(float scale) {
        this.scale = scale;
    }

    /**
     * Shows the dot on the overlay layer and stores the color in the map; BrushTool extends this
     * and calls it last.
     */
    public void setPixel(int x, int y, int color) {
        getAnimationQueue().addPixel(new FadingDot(new Point(x, y), color)); // Draw
        getMap().paintCell(x, y, color);
    }

    public void setPalette(ColorRegion palette) {
        this.palette = palette;
    }

    public void enqueueEffectAt(FadingDot effect, FeedbackType type) {
        getAnimationQueue().notifyPixel(effect, type);
    }

    public void enqueueEffect(FeedbackType type) {
        getAnimationQueue().notifyEvent(type);
    }

    /**
     * Normal-mode rule: a settled cell is left alone and the correct color is committed. A wrong
     * color only queues a temporary dot of the current color and does not change the map.
     */
    private void queuePaint(int x, int y, int color) {
        if (isSettled(x, y)) {
            return;
        }
        if(getMap().getTargetColor(x, y) == color) {
            setPixel(x, y, color);
       }else {
           getAnimationQueue().addPixel(new FadingDot(new Point(x, y), getColor(), continuedTime, true));
        }
    }

    /**
     * Sandbox rule: cells off the picture, or transparent in the target, are ignored, and the
     * eraser clears only painted cells. Other tools commit a correct color. A wrong color first
     * clears a cell that holds some other wrong color; otherwise it leaves a translucent mark and
     * counts a wrong paint. Example: target red, painted blue, brush green gives transparent, and
     * a second green tap then gives translucent green.
     */
    private void applyPaint(int x, int y, int color) {
        if (isOutOfBounds(x, y) || getMap().getTargetColor(x, y) == Color.TRANSPARENT) {
            return;
        }

        if (getType() == ToolType.Wipe) {
            // 只擦除已经涂过颜色的格子
            if (getMap().getPaintedColor(x, y) != Color.TRANSPARENT) {
                setPixel(x, y, Color.TRANSPARENT);
            }
        } else {
            if(getMap().getTargetColor(x, y) == color) {
                setPixel(x, y, color);
            } else {
                int targetColor = getMap().getTargetColor(x, y);
                int actualColor = getMap().getPaintedColor(x, y);

                // 尝试绘制一个和目标颜色不一样的颜色
                // 1. 如果目前实际填充的颜色和目标颜色不一样且不是透明色，改为透明色
                // 2. 否则填上半透明的颜色
                if (targetColor != actualColor && actualColor != Color.TRANSPARENT) {
                    setPixel(x, y, Color.TRANSPARENT);
                } else {
                    setPixel(x, y, Color.argb(102, Color.red(color), Color.green(color), Color.blue(color)));
                    AnalyticsEvents.incrementWrongPaintNum(getMap().getId());
                }
            }

            // Logged only for non-eraser paints, while the show total is 1.
            if (PictureProgressStore.getInstance().getShowTotal() == 1) {
                AnalyticsEvents.logImageSequenceLifetime();
            }
        }
    }



    public interface RefreshListener {
        void onRefresh();
    }

    public void attach(PaintingCanvas controller, PictureImpl map) {
        this.controller = controller;
        this.map = map;
    }

    public abstract ToolType getType();

    public void addColorListener(ColorListener listener) {
        // Do nothing; overridden by tools that report counts
    }

    public void setColorCompleteListener(ColorCompleteListener listener) {
        // Do nothing
    }

    public void setShowListener(ShowListener listener) {
        // Do nothing
    }

    public void setRefreshListener(RefreshListener listener) {
        refreshListener = listener;
    }

    public void setActive(boolean active) {
        this.active = active;
    }

    public abstract boolean onTouchEvent(MotionEvent event);

    public void setOffsetX(float offsetX) { this.offsetX = offsetX; }

    public void setOffsetY(float offsetY) { this.offsetY = offsetY; }

    public ColorRegion getPalette() {
        return palette;
    }

    public PixelLayer getHistory() {
        return controller.getDotLayer();
    }

    public PixelLayer getAnimationQueue() { return controller.getOverlayLayer(); }

    public PictureImpl getMap() {
        return map;
    }

    public float getScale() {
        return scale;
    }

    public float getOffsetX() {
        return offsetX;
    }

    public float getOffsetY() {
        return offsetY;
    }

    /**
     * setPalette must run before painting, because getColor and getNumber read the palette.
     */
    public int getColor() {
        return palette.getId();
    }

    public int getNumber() {
        return palette.getCurrentIndex();
    }

    public boolean isComplete() {
        return complete;
    }

    public void setComplete(boolean complete) {
        this.complete = complete;
    }

    public boolean isActive() {
        return active;
    }

    public boolean isPixelMatched(int x, int y) {
        return getMap().getPaintedColor(x, y) == getMap().getTargetColor(x, y);
    }

    /**
     * Settled means there is nothing left to do at the cell: it already shows its target, or its
     * target is transparent.
     */
    public boolean isSettled(int x, int y) {
        return getMap().getPaintedColor(x, y) == getMap().getTargetColor(x, y) ||
                getMap().getTargetColor(x, y) == Color.TRANSPARENT;
    }

    /**
     * True when the cell's target is the selected color; the painted state is not checked.
     */
    public boolean isFilled(int x, int y) {
        return getMap().getTargetColor(x, y) == getColor();
    }

    /**
     * Iterates over a copy, so a listener registering during the callback does not disturb the
     * loop. The bomb and bucket tools pass their remaining count here as the value.
     */
    protected void notifyListeners(int color) {
        List<WeakReference<ColorListener>> copy = new ArrayList<>(listeners);

        for (WeakReference<ColorListener> wr : copy) {
            if (wr == null) {
                continue;
            }
            ColorListener listener = wr.get();
            if (listener == null) {
                continue;
            }
            listener.onColor(color);
        }
    }


    /**
     * The refresh listener fires after every call, including calls that changed nothing.
     */
    public void fillPixel(int x, int y, int color) {
        if (FeatureConfig.isSandBoxEnabled()) {
            applyPaint(x, y, color);
        } else {
            queuePaint(x, y, color);
        }

        if (refreshListener != null) {
            refreshListener.onRefresh();
        }
    }

    protected void registerListener(ColorListener listener) {
        if (listener == null) {
            return;
        }

        // Registering the same listener twice keeps a single entry; the comparison is by identity.
        Iterator<WeakReference<ColorListener>> it = listeners.iterator();

        // Removes all cleared
        // references before adding this one
        while (it.hasNext()) {
            WeakReference<ColorListener> weakRef = it.next();

            if (weakRef == null) {
                it.remove();
                continue;
            }
            ColorListener cl = weakRef.get();

            if (cl == null) {
                it.remove();
                continue;
            }

            if (cl == listener) {
                // Exists, return
                return;
            }
        }

        WeakReference<ColorListener> wr = new WeakReference<>(listener);
        listeners.add(wr);
    }

    public interface ColorListener {
        void onColor(int color);
    }

    public interface ColorCompleteListener {
        void onColorComplete(int color);
    }

    public interface ShowListener {
        void onShow();
    }
}
