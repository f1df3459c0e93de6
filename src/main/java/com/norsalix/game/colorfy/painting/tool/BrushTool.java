/*
 * Turns touch gestures into brush painting with the selected palette color. Taps, long-press drags
 * and double taps arrive from a TouchHandler, and each one converts screen coordinates to a grid
 * cell. Behaviour then splits on whether sandbox mode is enabled. Outside sandbox mode, drag
 * strokes are kept continuous by rasterizing the gap from the previous cell (lastX, lastY). In
 * sandbox mode a magnifier follows the drag, and a tap on an already painted cell or a double tap
 * flood-fills the connected region found by PathFinder. Painting goes through Tool.fillPixel, and
 * onRegionChanged feeds region completion back into the complete flag, effects, the listener and
 * vibration.
 */
package com.norsalix.game.colorfy.painting.tool;

import android.graphics.Color;
import android.graphics.Point;
import android.os.Handler;
import android.os.Message;
import android.view.MotionEvent;

import com.badoo.mobile.util.WeakHandler;
import com.ihs.commons.config.ConfigManager;
import com.norsalix.game.colorfy.FeatureSwitches;
import com.norsalix.game.colorfy.activities.DrawingActivity;
import com.norsalix.game.colorfy.core.PictureProgressStore;
import com.norsalix.game.colorfy.core.picture.api.PictureInfo;
import com.norsalix.game.colorfy.core.picture.impl.RefreshSlot;
import com.norsalix.game.colorfy.framework.analytics.AnalyticsEvents;
import com.norsalix.game.colorfy.framework.autopilot.FeatureConfig;
import com.norsalix.game.colorfy.framework.utils.CommonUtils;
import com.norsalix.game.colorfy.framework.utils.SharedPrefs;
import com.norsalix.game.colorfy.framework.utils.TouchHandler;
import com.norsalix.game.colorfy.painting.FeedbackType;
import com.norsalix.game.colorfy.painting.helper.LineRasterizer;
import com.norsalix.game.colorfy.painting.helper.PathFinder;
import com.norsalix.game.colorfy.painting.helper.TouchResolver;
import com.norsalix.game.colorfy.painting.b.FadingDot;

import java.util.ArrayList;
import java.util.List;

// 仅负责逻辑层的绘制通知，不负责具体图像层的动画处理
public class BrushTool extends Tool implements PictureInfo.RegionChangeListener {
    private LineRasterizer interpolator = new LineRasterizer();

    private ColorCompleteListener colorCompleteListener;

    private ShowListener showListener;

    // 上次绘制的点
    private int lastX = -1;
    /**
     * -1 means there is no previous cell: interpolateLine skips, and the repeat checks treat the
     * next cell as new unless that cell is itself -1.
     */
    private int lastY = -1;

    /**
     * Last cell passed to setPixel; onRegionChanged places the color-complete effect here.
     */
    private int particleX = 0;
    private int particleY = 0;
    /**
     * Cell of the most recent single tap; onDoubleTap fills only when the double tap lands on this
     * same cell.
     */
    private int touchedX = 0;
    private int touchedY = 0;
    /**
     * True from the first long-press drag event until onTouchEnd, so the per-stroke start actions
     * (guide start, slide counter, first effect) run once per stroke.
     */
    private boolean longPressed = false;


    /**
     * Sandbox tap window flag. handleBrushTap sets it true and schedules message 1 for 300 ms
     * later, and that message clears it. A tap on an already painted cell fills its region only
     * after the window has closed.
     */
    private boolean tapArmed = true;

    Handler.Callback callback = new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            if(msg.what == 1) {
                // 双击重复时间结束
                tapArmed = false;
            }
            return true;
        }
    };

    // 处理刷子工具上的触摸事件
    TouchHandler.TouchListener touchListener = new TouchHandler.TouchListener() {
        @Override
        public boolean onLongPressDrag(MotionEvent e) {
            boolean rasterized = false;

            // While the controller is not fading, the event is left unconsumed by returning false.
            if (!controller.isFading()) {
                return false;
            }

            // 计算点击在格子上的坐标
            int x = (int) Math.floor((e.getX() - getOffsetX()) / getScale());
            int y = (int) Math.floor((e.getY() - getOffsetY()) / getScale());

            // 左右互搏， 模式下支持按住拖动，放大镜功能
            if(FeatureConfig.isSandBoxEnabled()) {
                if (!longPressed) {
                    controller.onGuideStart();
                    AnalyticsEvents.incrementSlideUseNumber(getMap().getId());

                    if (PictureProgressStore.getInstance().getShowTotal() == 1) {
                        AnalyticsEvents.logFirstMagnifierAppearSequence();
                    }
                }

                // In sandbox mode a correct-color cell is painted as soon as the finger enters it.
                // A wrong-color cell is painted only when TouchResolver.isTouchInRange accepts the
                // touch.
                if (getMap().getTargetColor(x, y) == getColor()) {
                    // Staying on the last painted cell paints nothing, so repeated move events do
                    // not repaint it.
                    if (x != lastX || y != lastY) {
                        rasterized = true;
                    } else {
                        rasterized = false;
                    }
                } else {
                    if (x != lastX || y != lastY) {
                        if (TouchResolver.isTouchInRange(BrushTool.this, e, x, y)) {
                            rasterized = true;
                        }

                    } else {
                        rasterized = false;
                    }
                }

                if (rasterized) {
                    paintAt(x, y);
                    lastX = x;
                    lastY = y;
                }
                // The magnifier is updated on every sandbox drag event and is told whether this
                // event painted.
                controller.updateMagnifier(new Point(x, y), e, rasterized);
            } else {
                // Outside sandbox mode every drag event paints, and paintAt bridges any gap from
                // the previous cell before lastX and lastY move on.
                paintAt(x, y);

                if (!longPressed) {
                    enqueueEffectAt(new FadingDot(new Point(x, y), getColor()), FeedbackType.LongPress);
                }

                lastX = x;
                lastY = y;
            }

            // notifyLongPress returns once longPressed is set, so here it adds an effect only on a
            // stroke's first event.
            if(FeatureSwitches.isLongPressEffectEnabled()) {
                notifyLongPress(x, y);
            }
            // Set after the checks above, so that they still see this event as the first of the
            // stroke.
            longPressed = true;

            DrawingActivity.setLongPressConfig();

            return true;
        }

        @Override
        public boolean onDoubleTap(MotionEvent e) {
            // Double taps are consumed only in sandbox double-click mode; otherwise false leaves
            // the event unhandled.
            if (FeatureConfig.isSandBoxEnabled() && FeatureConfig.isDoubleClickSandBox()) {
                int x = (int) Math.floor((e.getX() - getOffsetX()) / getScale());
                int y = (int) Math.floor((e.getY() - getOffsetY()) / getScale());
                // The whole connected region is filled only if the double tap hits the cell of the
                // preceding single tap and that cell's target is the selected color.
                if (controller.isFading() && x ==touchedX && y ==touchedY) {
                    if (getMap().getTargetColor(x, y) == getColor()) {
                        if (!controller.isTapGuideEnabled()) {
                            AnalyticsEvents.logSandboxLossOfNewUsers("9");
                        }
                        fillAt(x, y);

                        if (PictureProgressStore.getInstance().getShowTotal() == 1) {
                            AnalyticsEvents.logFirstFastFillSequence();
                        }
                    }
                }

                 return true;
            }

            return false;
        }

        @Override
        public boolean onSingleTap(MotionEvent e) {
            lastX = -1;
            lastY = -1;

            int x = (int) Math.floor((e.getX() - getOffsetX()) / getScale());
            int y = (int) Math.floor((e.getY() - getOffsetY()) / getScale());

            // Stored before the fading check, so onDoubleTap sees the latest tapped cell even when
            // this tap is otherwise ignored.
            touchedX = x;
            touchedY = y;

            if (!controller.isFading()) {
                return false;
            }

            // 根据总提示数字/问号的范围决定是否需要修改点击的点
            Point p = TouchResolver.resolveTouchPoint(BrushTool.this, e, x, y);

            // There are three tap behaviours: sandbox double-click mode uses handleBrushTap, other
            // sandbox play uses brushPoint, and normal mode paints the resolved cell unless it
            // repeats the last one.
            if(FeatureConfig.isSandBoxEnabled()) {
                if (FeatureConfig.isDoubleClickSandBox()) {
                    handleBrushTap(p); // 左右互搏， 模式下的轻点处理
                } else {
                    brushPoint(p); //原始的左右互搏处理
                }
            }
            else {
                if (lastX != p.x || lastY != p.y) {
                    paintAt(p.x, p.y);
                    lastX = p.x;
                    lastY = p.y;
                }
            }

            // Uses the raw tapped cell, not the resolved point p, to decide whether to activate
            // the guide's particle layer.
            if (controller.shouldShowGuide()) {
                if (controller.getParticleLayer().isCenteredAt(x, y)) {
                    controller.getParticleLayer().setActive(true);
                }
            }

            return true;
        }

        @Override
        public void onTouchEnd(MotionEvent e) {
            // Ending the touch closes the stroke: no interpolation from the old cell, the sandbox
            // magnifier hides, and the next drag counts as a new stroke.
            lastX = -1;
            lastY = -1;

            if (FeatureConfig.isSandBoxEnabled()) {
                controller.hideMagnifier();
            }
            longPressed = false;
        }

        @Override
        public void onPointerDown(MotionEvent e) {
            if (FeatureConfig.isSandBoxEnabled()) {
                controller.hideMagnifier();
            }
        }

    };

    private TouchHandler gestureDetector = new TouchHandler(touchListener);
    /**
     * Delivers message 1 to callback to close the tap window.
     */
    private WeakHandler pulseTimer = new WeakHandler(callback);

    /**
     * A correct-color cell flood-fills its region unless it is already painted with this color. A
     * wrong-color cell is painted once, and repeats on the same cell are skipped.
     */
    private void brushPoint(Point p) {
        if (getMap().getTargetColor(p.x, p.y) == getColor()) {
            if (getMap().getPaintedColor(p.x, p.y) != getColor()) {
                fillAt(p.x, p.y);
            }
        } else {
            if (lastX != p.x || lastY != p.y) {
                paintAt(p.x, p.y);
                lastX = p.x;
                lastY = p.y;
            }
        }
    }

    /**
     * Paints each interpolated slot with the current color, using the slot's total and count
     * fields as the cell's x and y.
     */
    private void paintPixels(List<RefreshSlot> rs) {
        for (RefreshSlot cur : rs) {
            fillPixel(cur.total, cur.count, getColor());
        }
    }

    /**
     * A cell not yet painted with the current color, where the particle layer is not active, is
     * painted once. Otherwise, for example on a second tap on a painted cell, its region is
     * filled, but only when tapArmed is false, meaning the previous tap handled here was more than
     * 300 ms ago.
     */
    private void handleBrushTap(Point p) {
        if (getMap().getPaintedColor(p.x, p.y) != getColor() && !controller.getParticleLayer().isActiveAt(p.x, p.y)) {
            if (lastX != p.x || lastY != p.y) {
                paintAt(p.x, p.y);
                lastX = p.x;
                lastY = p.y;
                if (!controller.isTapGuideEnabled()) {
                    //完成了第一次点击操作，没有完成点击引导，算8
                    AnalyticsEvents.logSandboxLossOfNewUsers("8");
                }
            }
        } else if (!tapArmed) {
            if (!controller.isTapGuideEnabled()) {
                AnalyticsEvents.logSandboxLossOfNewUsers("9");
            }
            fillAt(p.x, p.y);
        }

        // Every tap restarts the window. The pending message is removed before a new 300 ms one is
        // sent, so only the latest tap's timer clears the flag.
        tapArmed = true;//轻点的双击重复框架应该重置
        pulseTimer.removeMessages(1);
        pulseTimer.sendEmptyMessageDelayed(1, 300L);
    }


    // 做一次“连击”通知
    private void notifyLongPress(int x, int y) {
        if (longPressed) {
            return;
        }

        enqueueEffectAt(new FadingDot(new Point(x, y), getColor()), FeedbackType.LongPress);
    }

    /**
     * Fills the cells between the previous cell and (x, y) when they are not neighbours; the
     * rasterizer receives the x pair first, then the y pair. Example: last (2,2) and now (5,3)
     * differ by 3 in x, so the line is filled. A diagonal step to (3,3) is also filled in, while
     * (3,2) is adjacent and needs nothing.
     */
    private void interpolateLine(int x, int y) {
        if (lastX == -1 || lastY == -1) {
            return;
        }

        if (Math.abs(x - lastX) > 1 ||
                Math.abs(y - lastY) > 1 ||
                (Math.abs(x - lastX) == 1 && Math.abs(y - lastY) == 1)) {
            paintPixels(interpolator.rasterize(lastX, x, lastY, y));
        }
    }

    /**
     * Fills the region. If the guide is still showing, it then records in SharedPrefs that the tap
     * guide should not show again and stops the particle layer.
     */
    private void fillAt(int x, int y) {
        // 绘制
        fillPixelsAt(x, y);

        // 首次点击完成，不再显示引导
        // Stop guide
        if (controller.shouldShowGuide()) {
            SharedPrefs.putBoolean("Show_Tap_Guide_Animation", false);
            if (FeatureConfig.isDoubleClickSandBox()) {
                // 完成点击引导，是7
                AnalyticsEvents.logSandboxLossOfNewUsers("7");
            }
            controller.getParticleLayer().stop();
        }
    }

    /**
     * Writes each slot found by PathFinder straight to the overlay layer and the map, using the
     * slot's getIndex value as the color. This bypasses fillPixel, so no sandbox rules, refresh
     * callback or particle effects run per cell.
     */
    private void fillPixelsAt(int x, int y) {
        // 找到所有的格子同一颜色的点
        List<RefreshSlot> list = PathFinder.findPath(getMap(), x, y);
        // 这些点都绘制上正确的颜色（固定颜色瞬间刷新，不需要延时）
        for (int i = 0; i < list.size(); ++i) {
            RefreshSlot rs = list.get(i);
            getAnimationQueue().addPixel(new FadingDot(new Point(rs.total, rs.count), rs.getIndex()));
            getMap().paintCell(rs.total, rs.count, rs.getIndex());
        }

        AnalyticsEvents.incrementFastFillUseNumber(getMap().getId());
    }


    /**
     * Builds one grey translucent dot per point of the palette region; setActive puts them in the
     * history layer when the brush becomes active.
     */
    private ArrayList<FadingDot> buildTapGuide() {
        ArrayList<FadingDot> dots = new ArrayList<>();
        // 当前可以填色的地方
        for (Point p : getPalette().getPoints()) {
            dots.add(new FadingDot(new Point(p.x, p.y), Color.argb(102, 136, 136, 136)));
        }

        return dots;
    }

    @Override
    public ToolType getType() {
        return ToolType.Brush;
    }

    /**
     * Normal mode first bridges the gap from the previous cell, while sandbox mode instead counts
     * hits on correct-color cells. Both then paint through fillPixel with the current color.
     */
    public void paintAt(int x, int y) {
        if (!FeatureConfig.isSandBoxEnabled()) {
            interpolateLine(x, y);
        } else { // 左右互搏
            if (getMap().getTargetColor(x, y) == getColor()) {
                AnalyticsEvents.incrementSlideAndClickGridNum(getMap().getId());
            }
        }
        fillPixel(x, y, getColor());
    }

    /**
     * Records the cell for the completion effect. Outside sandbox mode it also counts the cell and
     * queues a particle effect. The base class then draws the dot and stores the color.
     */
    @Override
    public void setPixel(int x, int y, int color) {
        particleX = x;
        particleY = y;

        if (!FeatureConfig.isSandBoxEnabled()) {
            getMap().incrementAccumulated();
            // 通知绘制临时的特效点
            enqueueEffectAt(new FadingDot(new Point(x, y), color), FeedbackType.Particle);
        }

        super.setPixel(x, y, color);
    }


    /**
     * Reacts only to changes of the brush's own color. It updates the complete flag, queues a
     * completion effect at the last painted cell when active and enabled, and notifies the
     * complete listener. On completion it vibrates if the config allows, with defaults of enabled
     * and 100.
     */
    @Override
    public void onRegionChanged(int color, boolean regionCompleted) {
        if (color == getColor()) {
            setComplete(regionCompleted);
            if(FeatureSwitches.isColorCompleteEffectEnabled()) {
                if (isActive()) {
                    // 根据色彩部分还是完成派发特定事件
                    enqueueEffectAt(new FadingDot(new Point(particleX, particleY), color), FeedbackType.SingleColorComplete);
                }
            }

            // 颜色状态变化，需要通知控制器
            if (colorCompleteListener != null) {
                colorCompleteListener.onColorComplete(color);
            }

            boolean isVibrateOpen = ConfigManager.getBoolean(true,
                    new String[]{"Application", "SandboxPlayMode", "completed_color_vibrate"});


            if (regionCompleted && isVibrateOpen) {
                CommonUtils.vibrate(ConfigManager.getInt(100,
                        new String[]{"Application", "SandboxPlayMode", "completed_color_vibrate_time"}));
            }

            if (FeatureConfig.isDoubleClickSandBox()) {
                AnalyticsEvents.logSandboxLossOfNewUsers("11");
            }

        }
    }

    @Override
    public void enqueueEffectAt(FadingDot f, FeedbackType effectType) {
        super.enqueueEffectAt(f, effectType);
    }

    @Override
    public void enqueueEffect(FeedbackType effectType) {
        super.enqueueEffect(effectType);
    }

    @Override
    public void setColorCompleteListener(ColorCompleteListener colorCompleteListener) {
        this.colorCompleteListener = colorCompleteListener;
    }


    @Override
    public void setShowListener(ShowListener listener) {
        this.showListener = listener;
    }

    /**
     * Besides the show callback, it reports the current color to the complete listener. Activating
     * replaces the history layer with the tap guide dots, and deactivating refreshes the overlay
     * layer.
     */
    @Override
    public void setActive(boolean active) {
        super.setActive(active);
        if (showListener != null) {
            showListener.onShow();
        }

        if (colorCompleteListener != null) {
            colorCompleteListener.onColorComplete(getColor());
        }

        if (getHistory() != null && active) {
            getHistory().replaceAll(buildTapGuide());
        }
        if (getAnimationQueue() != null && !active) {
            getAnimationQueue().refresh();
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
}
