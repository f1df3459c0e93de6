/*
 * Shows a coloring picture on a transparent SurfaceView and lets the user pinch-zoom and pan it
 * around a fitted default view, unless the active tool takes the touch. surfaceChanged sets the
 * fitted scale and offsets. The gesture listeners and a tap-driven zoom animation then change
 * scale, offsetX and offsetY, and onDraw passes them to the tool and to the renderer each frame.
 * When the sandbox feature is enabled, a guide marker is placed on a pixel of the current tool's
 * color inside the visible range. It is stopped during pinches and restarted after them and after
 * the zoom animation.
 */
package com.norsalix.game.colorfy.painting.view;

import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.PixelFormat;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.RectF;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.norsalix.game.colorfy.activities.DrawingActivity;
import com.norsalix.game.colorfy.core.picture.impl.PictureImpl;
import com.norsalix.game.colorfy.framework.analytics.AnalyticsEvents;
import com.norsalix.game.colorfy.framework.autopilot.FeatureConfig;
import com.norsalix.game.colorfy.framework.utils.CommonUtils;
import com.norsalix.game.colorfy.painting.FeedbackType;
import com.norsalix.game.colorfy.painting.PaintingCanvas;
import com.norsalix.game.colorfy.painting.b.WeightedPoint;
import com.norsalix.game.colorfy.painting.tool.BrushTool;
import com.norsalix.game.colorfy.painting.tool.Tool;

import java.lang.ref.WeakReference;

/**
 * SurfaceView whose content is drawn in onDraw through the renderer at scale and offset
 * (offsetX, offsetY). Before touches or drawing, setPicture, setPixelRender and setTool must
 * have been called, and surfaceCreated must have run.
 */
public class ColoringView extends SurfaceView implements SurfaceHolder.Callback, Tool.ColorListener {
    /**
     * Fitted scale set in surfaceChanged; it is both the lower zoom limit and the start of the tap
     * zoom.
     */
    private float minScale;
    /**
     * Set when a pinch reaches the upper limit; while set, further zoom-in factors are ignored
     * until a pinch lands back inside the range.
     */
    private boolean atMaxScale = false;
    private boolean atMinScale = false;
    private Context context;
    private Matrix matrix = new Matrix();
    /**
     * Only left and top act as pan limits; they hold the fitted offsets from surfaceChanged.
     * Scrolling overwrites right and bottom with the current content edges.
     */
    private final RectF bounds = new RectF();
    /**
     * Tap zoom progress from 0 to 1, advanced by animationRunnable.
     */
    private float animProgress = 0;
    private AnimatorSet animatorSet = null;//播放动画集合

    private float offsetX;//X偏移
    private float offsetY;//Y偏移
    private float focusY = 0; //果冻图坐标
    private float focusX = 0;
    private float scale;//当前用户缩放比例
    /**
     * Running product of pinch factors that becomes scale only once it lies between minScale and
     * the upper limit.
     */
    private float pendingScale;
    private PictureImpl picture;
    private PaintingCanvas renderer;//渲染
    private GestureDetector gestureDetector;//手势监听器
    private ScaleGestureDetector scaleDetector;//缩放手势监听
    private boolean needsFitScale;//首次缩放需乘以当前比例
    private int visibleLeft = 0;//左边显示
    private int visibleRight = 0;//右边显示
    private int visibleTop = 0;//顶边显示
    private int visibleBottom = 0;//底边显示
    private Tool fillTool;//当前填充工具
    private Tool currentTool;//当前工具
    private enum TouchMode {
        Unknown, Scroll, Scale
    }
    /**
     * Created in surfaceCreated, so startZoomIn and stopAnimations depend on that callback having
     * run.
     */
    private ViewHandler handler;
    private float contentRight;//画布右边
    private float contentBottom;//画布底部
    private TouchMode touchMode = TouchMode.Unknown;
    private static final String TAG = "ColoringView";

    public ColoringView(Context context) {
        super(context);
        initView(context);
    }

    public ColoringView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ColoringView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    private void initView(Context context) {
        this.context = context;
        getHolder().addCallback(this);
        setWillNotDraw(false);
        setZOrderOnTop(true);
        getHolder().setFormat(PixelFormat.TRANSPARENT);
        this.setBackgroundColor(Color.WHITE);
        setHorizontalScrollBarEnabled(true);
        setVerticalScrollBarEnabled(true);

    }

    /**
     * SandBox 果冻图显示
     */
    private void placeGuide(boolean force) {
        if (!FeatureConfig.isSandBoxEnabled()) {
            return;
        }
        // Every step below reads renderer and picture, so setPixelRender and setPicture must
        // already have been called.
        if (renderer.shouldShowGuide()) {
            // This must run before findGuidePoint, which searches the visible range that this call
            // fills in.
            updateVisibleRange();
            Point p = findGuidePoint();
            // This is parsed as !(focus inside range) || (force && scale > 0), so a focus still on
            // screen is kept unless the move is forced.
            if (!(focusX >= visibleLeft && focusX <= visibleRight && focusY >= visibleTop && focusY <= visibleBottom) || force && scale > 0) {
                focusX = p.x;
                focusY = p.y;
                float ratio = 0.5f;
                // The new focus is handed to the particle layer with a fixed weight of 0.5.
                renderer.getParticleLayer().configure(new WeightedPoint(ratio, new PointF(focusX, focusY)));
            }
        }
    }

    /**
     * Moves from the fitted view toward the tap target in steps of 0.1 every 30 ms, about ten
     * steps. Every step runs on the handler, the first one posted by startZoomIn. When progress
     * reaches 1 it resets to 0 and shows the guide.
     */
    private Runnable animationRunnable = new Runnable() {
        @Override
        public void run() {
            animProgress += 0.1f;
            if (animProgress >= 1) {
                handler.removeCallbacks(this);
                animProgress = 0;
                if (renderer.shouldShowGuide()) {
                    updateGuidePosition();
                    startGuide();
                }
            } else {
                // Linear interpolation from the fitted offset in bounds toward the target offset
                // computed in onSingleTapUp; scale moves in the same way from minScale to minScale
                // + scaleStep.
                offsetX = bounds.left + (animOffsetX - bounds.left) * animProgress;
                offsetY = bounds.top + (animOffsetY - bounds.top) * animProgress;
                scale = minScale + scaleStep * animProgress;
                pendingScale = scale;
                // Message 1 makes ViewHandler invalidate, so each step is redrawn before the next
                // one is posted 30 ms later.
                handler.sendEmptyMessage(1);
                handler.postDelayed(this, 30);
            }
        }
    };
    private float animOffsetX;
    private float animOffsetY;
    private float scaleStep;

    private void initGestureDetectors(Context context){
        scaleDetector = new ScaleGestureDetector(context, new ScaleListener());
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public void onLongPress(MotionEvent e) {
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                // Panning is refused for multi-finger moves and at the fitted zoom, so the fitted
                // picture cannot be dragged.
                if (e2.getPointerCount() > 1 || (scale <= minScale)) {
                    return false;
                }
                // distanceX/Y are the finger movement since the last scroll event, so subtracting
                // them makes the picture follow the finger.
                offsetX = offsetX - distanceX;
                offsetY = offsetY - distanceY;
                // Screen position of the picture's right and bottom edges plus a 25 dp margin; the
                // bottom also adds half the height left after a square view-width area.
                contentRight = scale * pictureWidth + CommonUtils.dpToPx(25) + offsetX;
                contentBottom = scale * pictureHeight + CommonUtils.dpToPx(25) + (viewHeight - viewWidth) / 2 + offsetY;

                // If the move pushes past a limit on both axes, it is undone completely.
                if ((offsetX > bounds.left || contentRight < viewWidth) && (offsetY > bounds.top  || contentBottom < viewHeight)) {
                    offsetX = offsetX + distanceX;
                    offsetY = offsetY + distanceY;
                } else {
                    if ((offsetX > bounds.left ||
                            contentRight < viewWidth)) {
                        // A left edge dragged past the fitted left offset is snapped back onto it;
                        // content pulled too far left only has this step's X move undone. The Y
                        // branch below does the same.
                        if (offsetX > bounds.left) {
                            offsetX = bounds.left;
                        } else {
                            offsetX = offsetX + distanceX;
                        }
                    } else if (offsetY > bounds.top || contentBottom < viewHeight) {
                        if (offsetY > bounds.top) {
                            offsetY = bounds.top;
                        } else {
                            offsetY = offsetY + distanceY;
                        }
                    }
                }
                bounds.right = contentRight;
                bounds.bottom = contentBottom;
                updateGuidePosition();
                invalidate();
                return true;
            }

            @Override
            public boolean onDown(MotionEvent e) {
                return false;
            }

            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                return false;
            }

            @Override
            public void onShowPress(MotionEvent e) {
            }

            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                // A tap only starts the zoom when the renderer reports progress above 100 and the
                // view is exactly at the fitted scale.
                if (renderer.getProgress() > 100){
                    if(scale == minScale){
                        atMinScale = false;
                        // The target scale is viewWidth / 10. For example, on a 1080 px wide
                        // screen the target is 108, and with a 100 px wide picture animOffsetX =
                        // (1080 - 108 * 100) / 2 = -4860, which centers the enlarged picture
                        // horizontally.
                        scaleStep = viewWidth / 10.0F - minScale;
                        animOffsetX = (viewWidth - viewWidth / 10.0F * pictureWidth) / 2.0F;
                        animOffsetY = (viewHeight - viewWidth / 10.0F * pictureHeight) / 2.0F;
                        //中心点展开
                        startZoomIn();
                        needsFitScale = false;
                    }
                }
                return true;
            }
        });
    }
    private int pictureWidth;
    private int pictureHeight;
    /**
     * Updates the sandbox guide position.
     */
    private void updateGuidePosition() {
        placeGuide(false);
    }

    public void startGuide() {
        if (FeatureConfig.isSandBoxEnabled()) {
            renderer.getParticleLayer().start();
            AnalyticsEvents.logSandboxLossOfNewUsers("6");
        }
    }
    /**
     * Computes the visible pixel range for the sandbox guide.
     */
    private void updateVisibleRange() {
        // Converts the screen origin to picture pixels and clamps negative values to 0. For
        // example, offsetX = -500 and scale = 10 give visibleLeft = 50.
        int x = (int) Math.ceil(-offsetX / scale);
        int y = (int) Math.ceil(-offsetY / scale);
        visibleLeft = x < 0 ? 0 : x;
        visibleTop = y < 0 ? 0 : y;
        // The width is taken from the screen size, not from the current offset. With a 1080 px
        // screen at scale 10, right = 108 - 1 = 107, so visibleRight = 157.
        int right = (int) Math.floor(CommonUtils.getScreenWidth() / scale) - 1;
        int bottom = (int) Math.floor(CommonUtils.getScreenHeight() / scale) - 3;
        visibleRight = visibleLeft + right;
        visibleBottom = visibleTop + bottom;
    }

    /**
     * Finds a pixel of the current color near the center of the visible range.
     */
    private Point findGuidePoint() {
        if (scale > 0) {
            int x = visibleLeft;
            int y = visibleTop;
            int cX = visibleLeft + (visibleRight - visibleLeft) / 2;
            int cY = visibleTop + (visibleBottom - visibleTop) / 2;
            // Scans every pixel in the visible range, so the cost grows with its area, which is
            // largest at the fitted zoom.
            for (int i = visibleLeft; i < visibleRight; i++) {
                for (int j = visibleTop; j < visibleBottom; j++) {
                    // A pixel is accepted only if its target color matches the current tool and it
                    // is strictly nearer the center than the current best on both axes. The search
                    // starts from the top-left corner.
                    if (picture.getTargetColor(i, j) == currentTool.getColor() && Math.abs(i - cX) < Math.abs(i - x) && Math.abs(j - cY) < Math.abs(j - y)) {
                        // At least one of the four neighbours must share the color, which skips
                        // isolated pixels.
                        if (picture.getTargetColor(i - 1, j) == currentTool.getColor() ||
                                picture.getTargetColor(i + 1, j) == currentTool.getColor() ||
                                picture.getTargetColor(i, j - 1) == currentTool.getColor() ||
                                picture.getTargetColor(i, j + 1) == currentTool.getColor()) {
                            x = i;
                            y = j;
                        }
                    }
                }
            }
            // If no pixel replaced the top-left start, (0, 0) is returned instead.
            if (x == visibleLeft && y == visibleTop) {
                x = 0;
                y = 0;
            }
            return new Point(x, y);
        }
        return new Point(0, 0);
    }

    /**
     * The tool gets the same transform used to draw the frame, so its touch coordinates map to the
     * picture the way the frame shows it.
     */
    private void syncToolTransform() {
        currentTool.setOffsetX(offsetX);
        currentTool.setOffsetY(offsetY);
        currentTool.setScale(scale);
    }

    private void clampOffsets() {
        // When both axes are out of range, each combination of edges is handled separately.
        // Subtracting (offsetX - bounds.left) is the same as setting offsetX to bounds.left.
        // Adding the gap (viewWidth - contentRight) moves the right edge back to the view edge.
        if ((offsetX > bounds.left || contentRight < viewWidth) &&  (offsetY > bounds.top || contentBottom < viewHeight)) {
            if(offsetX > bounds.left && offsetY > bounds.top){
                offsetX -= (offsetX - bounds.left);
                offsetY -= (offsetY - bounds.top);
            }else if(offsetX > bounds.left  && contentBottom < viewHeight){
                offsetX -=  (offsetX - bounds.left);
                offsetY += (viewHeight - contentBottom);
            } else if(contentRight < viewWidth && offsetY > bounds.top){
                offsetX += (viewWidth - contentRight);
                offsetY -=  (offsetY - bounds.top);
            }else if(contentRight < viewWidth && contentBottom < viewHeight){
                offsetX +=(viewWidth - contentRight);
                offsetY += (viewHeight - contentBottom);
            }
        } else if (contentRight < viewWidth
                || offsetX > bounds.left) {
            if (offsetX > bounds.left) {
                offsetX = offsetX - (offsetX - bounds.left);
            } else if (contentRight < viewWidth) {
                offsetX = offsetX + (viewWidth -
                        contentRight);
            }
        } else if (contentBottom < viewHeight
                || offsetY > bounds.top) {
            if (offsetY > bounds.top) {
                offsetY = offsetY - (offsetY - bounds.top);
            } else if (contentBottom < viewHeight) {

                offsetY = offsetY + (viewHeight -
                        contentBottom);
            }
        } else {
            // Nothing is out of range, so this is the one path that skips the redraw.
            return;
        }
        invalidate();
    }

    /**
     * 中心点展开
     */
    private void startZoomIn() {
        handler.post(animationRunnable);
    }
    /**
     * A weak reference means the view is not held by messages still waiting in the queue.
     */
    private static class ViewHandler extends Handler {
        private WeakReference<ColoringView> viewRef;
        ViewHandler(ColoringView view){
            viewRef=new WeakReference<>(view);
        }

        @Override
        public void handleMessage(Message msg) {
            ColoringView view = viewRef.get();
            if (view != null && msg.what == 1) {
                view.invalidate();
            }
        }
    }

    private int viewWidth;
    private int viewHeight;
    @Override
    public void onColor(int paletteIndex) {
        // Palette index 0 switches back to the most recently set BrushTool.
        if (paletteIndex == 0) {
            setTool(fillTool);
        }
    }


    public void playCompleteAnimation(AnimatorListenerAdapter listener) {
        currentTool.enqueueEffect(FeedbackType.SingleColorComplete);
        scale = minScale;
        pendingScale = minScale;
        atMinScale = true;
        // Returns to the fitted view at once. The animators below change the View's own scaleX and
        // scaleY properties from 2 to 1 over 600 ms, which are separate from the scale field used
        // for rendering.
        offsetX = bounds.left;
        offsetY = bounds.top;
        Log.i("scaleanimator","paintComplete");
        animatorSet = new AnimatorSet();// 动画特效
        animatorSet.playTogether(
                ObjectAnimator.ofFloat(this, "scaleX", 2.0F, 1.0F).setDuration(600L),
                ObjectAnimator.ofFloat(this, "scaleY", 2.0F, 1.0F).setDuration((600L)));
        animatorSet.addListener(listener);
        animatorSet.start();
        invalidate();
    }

    public void setTool(Tool tool) {
        // The old tool is deactivated before the new one is attached, so only one tool is active
        // at a time.
        if (currentTool != null) {
            currentTool.setActive(false);
        }
        currentTool = tool;
        currentTool.attach(renderer, picture);
        currentTool.setActive(true);
        currentTool.addColorListener(this);

        // The last BrushTool set is kept so that onColor can return to it.
        if (currentTool instanceof BrushTool) {
            fillTool = currentTool;
        }
        // Forced because findGuidePoint looks for the new tool's color, so the old guide position
        // may no longer be valid.
        placeGuide(true);
        if (FeatureConfig.isSandBoxEnabled()) {
            renderer.hideMagnifier();
        }

        invalidate();
    }

    public void stopGuide() {
        if (FeatureConfig.isSandBoxEnabled()) {
            renderer.getParticleLayer().stop();
        }
    }

    /**
     * Stops pending messages and the running animation.
     */
    public void stopAnimations() {
        if (handler != null) {
            // A null token clears both animationRunnable posts and pending redraw messages.
            handler.removeCallbacksAndMessages(null);
        }
        if (animatorSet != null) {
            // Listeners are removed before end(), which would otherwise notify them, so the
            // listener passed to playCompleteAnimation does not run when the animation is stopped
            // this way.
            animatorSet.removeAllListeners();
            animatorSet.end();
            animatorSet.cancel();
            animatorSet = null;
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        syncToolTransform();
        renderer.drawFrame(canvas, scale, offsetX, offsetY);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        boolean eventConsumed;

        // A tool that consumes the event bypasses both gesture detectors, so no pan or zoom
        // happens during that event.
        if (currentTool.onTouchEvent(event)) {

            // The current tool gets the event first and may consume it
            invalidate();
            touchMode = TouchMode.Unknown;
            eventConsumed = true;
        } else {
            // Both detectors always see the event. touchMode is assigned after them, so
            // onScaleBegin reads the mode left by the previous event.
            boolean gestureEvent = gestureDetector.onTouchEvent(event);
            eventConsumed = this.scaleDetector.onTouchEvent(event) || gestureEvent;
            touchMode = event.getPointerCount() == 2 ? TouchMode.Scale : TouchMode.Scroll;
        }
        return eventConsumed;
    }

    public void setPicture(PictureImpl picture){
        this.picture = picture;
    }

    public void setPixelRender(PaintingCanvas render) {
        this.renderer = render;
        this.renderer.setHostView(this);
        // The cast requires the view's context to be a DrawingActivity; any other context throws
        // ClassCastException.
        this.renderer.setActivity((DrawingActivity) context);
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        // Detectors and handler are built here, so touch handling and the zoom animation depend on
        // the surface existing.
        initGestureDetectors(context);
        needsFitScale = true;
        pendingScale = 1;
        // Sizes come from the screen, not from this view's measured size.
        viewWidth = CommonUtils.getScreenWidth();
        viewHeight = CommonUtils.getScreenHeight();
        handler = new ViewHandler(this);

    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        pictureWidth = picture.getThumbnail().getWidth();
        pictureHeight = picture.getThumbnail().getHeight();
        // Fits the picture width with 25 dp on each side. For example, a 1080 px screen, 50 dp
        // equal to 150 px and a 93 px wide thumbnail give scale 10, and a 1920 px tall screen with
        // a 93 px tall thumbnail gives offsetY = (1920 - 930) / 2 = 495.
        scale = (viewWidth-CommonUtils.dpToPx(50))/pictureWidth;
        minScale = scale;
        offsetX = CommonUtils.dpToPx(25);
        offsetY = (viewHeight - scale * pictureHeight) / 2;
        contentRight = viewWidth - CommonUtils.dpToPx(25);
        contentBottom = viewHeight - offsetY;
        // Stores the fitted offsets as the left and top pan limits.
        bounds.set(offsetX,offsetY,0,0);
        matrix.postScale(minScale, minScale, 0, -(viewHeight - viewWidth) / (minScale * 2));
        invalidate();


    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {

    }

    private class ScaleListener implements ScaleGestureDetector.OnScaleGestureListener {
        @Override
        public boolean onScale(ScaleGestureDetector detector) {//手势缩放回调
            com.ihs.commons.log.ReportLogger.log("ScaleListenertest", "onScale");
            float factor = detector.getScaleFactor();
            // A factor in a direction already clamped is rejected. Returning false tells
            // ScaleGestureDetector not to start a new baseline, so the movement keeps adding up.
            if (atMaxScale && factor > 1 || atMinScale && factor < 1) {
                return false;
            }
            // pendingScale starts at 1 after surfaceCreated, so the first pinch seeds it with the
            // current scale times the factor.
            if (needsFitScale) {
                pendingScale = pendingScale * (scale * factor);
                needsFitScale = false;
            } else {
                pendingScale = pendingScale * factor;
            }
            // The upper limit is viewWidth / 8, for example 135 on a 1080 px screen.
            if (pendingScale > viewWidth / 8.0F) {
                scale = viewWidth / 8.0F;
                atMaxScale = true;
                return false;
            } else if (pendingScale < minScale) {
                scale = minScale;
                atMinScale = true;
                invalidate();
                return false;
            } else {
                atMinScale = false;
                atMaxScale = false;
            }
            scale = pendingScale;
            final float focusX = detector.getFocusX();
            final float focusY = detector.getFocusY();
            // Keeps the picture point under the fingers still. With the focus at 540, offsetX 40
            // and factor 1.1, the distance 500 grows by 50, so offsetX becomes -10.
            float distX = focusX - offsetX;
            float distY = focusY - offsetY;
            offsetX = offsetX - (distX * factor - distX);
            offsetY = offsetY - (distY * factor - distY);
            contentRight = scale * pictureWidth + CommonUtils.dpToPx(25) + offsetX;
            contentBottom = scale * pictureHeight + CommonUtils.dpToPx(25) + (viewHeight - viewWidth) / 2 + offsetY;
            invalidate();
            clampOffsets();
            return true;
        }

        @Override
        public boolean onScaleBegin(ScaleGestureDetector detector) {
            if (renderer.shouldShowGuide()) {
                stopGuide();
            }
            // Pinching only starts once touchMode has been set to Scale by an earlier two-pointer
            // event.
            return touchMode == TouchMode.Scale;
        }

        @Override
        public void onScaleEnd(ScaleGestureDetector detector) {
            updateGuidePosition();
            if (renderer.shouldShowGuide()) {
                startGuide();
            }
        }
    }
}
