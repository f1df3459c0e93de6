/*
 * Keeps the view transform (scale and offset) for a cell-based picture, draws an ordered list of
 * layers through it, and places feedback views over the host view. drawLayers fills white,
 * translates, then scales, and draws each unfinished layer in insertion order. Cell (x, y) lands
 * on screen at x * scale + offsetX, y * scale + offsetY, and addMarker, showRipple and
 * showCompleteEffect use that same mapping to position views in the host's parent. setActivity and
 * setHostView must come before those feedback calls, because the views are built with the activity
 * and added to the parent taken from the host.
 */
package com.norsalix.game.colorfy.painting;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.bongolight.pixelcoloring.R;
import com.norsalix.game.colorfy.framework.utils.CommonUtils;
import com.norsalix.game.colorfy.painting.b.FadingDot;
import com.norsalix.game.colorfy.painting.layer.Layer;
import com.norsalix.game.colorfy.painting.view.LongPressRippleView;
import com.norsalix.game.colorfy.painting.view.SingleBrushCompleteView;

import java.util.ArrayList;
import java.util.List;

public class PaintingBase {
    private float offsetY;
    private float offsetX;
    private float scale;
    private FrameLayout bubbleContainer;
    private LongPressRippleView rippleView;
    private SingleBrushCompleteView completeView;

    private List<Layer> layers = new ArrayList<>();
    private View hostView;
    private Bitmap bubbleBitmap;
    private ViewGroup parentGroup;
    /**
     * A value of 0 means not yet captured. setScale fills it from the previous scale, and
     * drawColorBubble measures zoom growth from it.
     */
    private float initialScale = 0.0f;
    /**
     * Progress in 0..255 as handed to setProgress; showCompleteEffect turns it into a stroke width
     * percentage.
     */
    private int completeLevel = 0;
    private Activity activity;
    private Canvas layerCanvas;

    private void drawColorBubble(View shadowView, final FadingDot dot) {
        int alpha = 191;
        // The bubble bitmap is built once and reused for every bubble until setScale clears it, so
        // it keeps the color of the dot that built it.
        if (bubbleBitmap == null) {
            // Zoom progress from the captured scale toward screenWidth / 8: with initialScale 10
            // and a 1080 px screen, scale 72.5 gives 62.5 / 125 = 0.5.
            float currentRatio = (scale - initialScale) / (CommonUtils.getScreenWidth() / 8f - initialScale);
            int defaultSize = 35;
            int defaultMin = 15;
            // The square side grows from 15 px at the captured scale to 50 px at screenWidth / 8;
            // ratio 0.5 gives 17 + 15 = 32.
            int width = ((int) (defaultSize * currentRatio)) + defaultMin;
            int red = Color.red(dot.getColor());
            int green = Color.green(dot.getColor());
            int blue = Color.blue(dot.getColor());
            bubbleBitmap = Bitmap.createBitmap(width, width, Bitmap.Config.ARGB_4444);
            Canvas canvas = new Canvas();
            canvas.setBitmap(bubbleBitmap);
            // Each channel is lightened by 50 and capped, so 230 becomes 255 and 100 becomes 150.
            if ((red += 50) > 255) {
                red = 255;
            }
            if ((green += 50) > 255) {
                green = 255;
            }
            if ((blue += 50) > 255) {
                blue = 255;
            }
            canvas.drawColor(Color.argb(alpha, red, green, blue));
        }
        com.e.a.c particleView = new com.e.a.c(activity, 10, bubbleBitmap, 300L);
        particleView.a(0.1f, 0.25f).a(shadowView, 6);
    }

    /**
     * The translate runs before the scale, so the offset stays in screen pixels while everything
     * drawn afterwards uses cell units.
     */
    private Canvas prepareCanvas(Canvas canvas) {
        canvas.drawColor(Color.WHITE);
        canvas.translate(offsetX, offsetY);
        canvas.scale(scale, scale);
        return canvas;
    }

    public void setScale(float scale) {
        // The first call stores the old scale, which is still 0, so the capture really happens on
        // the second call. Calls with 10 and then 12 leave initialScale at 10.
        if (initialScale == 0.0f) {
            initialScale = this.scale;
        }
        this.scale = scale;
        // The bubble size depends on the scale, so the cached bitmap is dropped and rebuilt on the
        // next bubble.
        bubbleBitmap = null;
    }

    public void setOffset(float offsetX, float offsetY) {
        this.offsetX = offsetX;
        this.offsetY = offsetY;
    }

    public void setProgress(int progress) {
        completeLevel = progress;
    }

    public void setActivity(Activity activity) {
        this.activity = activity;
    }

    public void drawLayers(Canvas canvas) {
        layerCanvas = prepareCanvas(canvas);

        // Layers are drawn in the order they were added, so later ones end up on top. Finished
        // layers are skipped but stay in the list.
        for (int i = 0; i < layers.size(); i++) {
            if (!layers.get(i).isFinished()) {
                layers.get(i).draw(layerCanvas);
            }
        }

    }

    public void setHostView(View hostView) {
        this.hostView = hostView;
        // The parent is read only here, so the host must already be attached when this is called.
        // All overlay views go into this parent.
        parentGroup = (ViewGroup) hostView.getParent();
    }

    public void addMarker(final FadingDot marker) {
        // The container is created once and then moved onto each new marker's cell.
        if (bubbleContainer == null) {
            bubbleContainer = new FrameLayout(activity);
            parentGroup.addView(bubbleContainer);
        }
        // The cast relies on the parent producing RelativeLayout.LayoutParams for views added
        // without params, as a RelativeLayout does.
        RelativeLayout.LayoutParams layerLayoutParams = (RelativeLayout.LayoutParams) bubbleContainer.getLayoutParams();
        layerLayoutParams.leftMargin = (int) Math.floor(marker.getPosition().x * scale + offsetX);
        layerLayoutParams.topMargin = (int) Math.floor(marker.getPosition().y * scale + offsetY);
        // The container covers exactly one cell on screen, rounded up to whole pixels.
        layerLayoutParams.width = (int) Math.ceil(scale);
        layerLayoutParams.height = (int) Math.ceil(scale);
        bubbleContainer.setLayoutParams(layerLayoutParams);
        // Posting defers the particles to a later turn of the UI message queue, after the new
        // layout params have been requested.
        bubbleContainer.post(new Runnable() {
            @Override
            public void run() {
                drawColorBubble(bubbleContainer, marker);
            }
        });
    }

    public void notifyFeedback(FadingDot dot, FeedbackType action) {
        // Every feedback type is ignored until an activity is set. Types not listed in the switch
        // do nothing.
        if (!isActive()) {
            return;
        }
        switch (action) {
            case Particle:
                addMarker(dot);
                break;
            case LongPress:
                showRipple(dot);
                break;
            case SingleColorComplete:
                showCompleteEffect(dot);
                break;
        }
    }

    public void notifyFeedback(FeedbackType action) {
        // This runs even without an activity, since hideCompleteView checks its own view.
        switch (action) {
            case SingleColorComplete:
                hideCompleteView();
                break;
        }
    }

    public void addLayer(Layer layerImpl) {
        layers.add(layerImpl);
        // The layer gets a back reference to this object as well as a place in the draw order.
        layerImpl.setPaintingView(this);
    }

    public void showRipple(FadingDot dot) {

        // The ripple view is created once as a 130 dp square and reused for each long press.
        if (rippleView == null) {
            rippleView = new LongPressRippleView(activity);
            int width = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 130, activity.getResources().getDisplayMetrics());
            int height = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 130, activity.getResources().getDisplayMetrics());

            RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(width, height);
            rippleView.setLayoutParams(lp);
            parentGroup.addView(rippleView);
        }

        RelativeLayout.LayoutParams rippleLayoutParams = (RelativeLayout.LayoutParams) rippleView.getLayoutParams();
        int tapX = (int) Math.ceil(dot.getPosition().x * scale + offsetX);
        int tapY = (int) Math.ceil(dot.getPosition().y * scale + offsetY);
        // This centres the ripple on the middle of the cell. For example, with scale 40, offset 0,
        // cell x 3 and a 390 px ripple: 120 - 195 + 20 = -55.
        rippleLayoutParams.leftMargin = tapX - rippleLayoutParams.width / 2 + (int) Math.ceil(scale) / 2;
        rippleLayoutParams.topMargin = tapY - rippleLayoutParams.height / 2 + (int) Math.ceil(scale) / 2;
        rippleView.setLayoutParams(rippleLayoutParams);

        rippleView.startRipple();

    }

    public void showCompleteEffect(FadingDot dot) {
        if (completeView == null) {
            completeView = new SingleBrushCompleteView(activity);
            completeView.setBackgroundColor(activity.getResources().getColor(R.color.window_background));
            parentGroup.addView(completeView);
        }

        RelativeLayout.LayoutParams completeViewLayoutParams = (RelativeLayout.LayoutParams) completeView.getLayoutParams();
        // Like the bubble container, the complete view covers exactly the tapped cell.
        completeViewLayoutParams.leftMargin = (int) Math.floor(dot.getPosition().x * scale + offsetX);
        completeViewLayoutParams.topMargin = (int) Math.floor(dot.getPosition().y * scale + offsetY);
        completeViewLayoutParams.height = (int) Math.ceil(scale);
        completeViewLayoutParams.width = (int) Math.ceil(scale);
        completeView.setLayoutParams(completeViewLayoutParams);
        // Integer math maps 0..255 onto 0..100: 255 gives 100, and 128 gives 12800 / 255 = 50.
        completeView.setStrokeWidthPercent(completeLevel * 100 / 255);
        completeView.setStrokeColor(dot.getColor());
        completeView.applyVisibility(View.VISIBLE);
        completeView.setupAnimator();
        completeView.start();
    }

    public void invalidate() {
        if (hostView != null) {
            hostView.invalidate();
        }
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

    public void clearLayers() {
        layers.clear();
    }

    public boolean isActive() {
        return activity != null;
    }

    public void hideCompleteView() {
        // The view is only hidden if it is visible, and its animations are cancelled before it
        // goes GONE.
        if (completeView != null && completeView.getVisibility() == View.VISIBLE) {
            completeView.cancelAnimations();
            completeView.applyVisibility(View.GONE);
        }
    }
}
