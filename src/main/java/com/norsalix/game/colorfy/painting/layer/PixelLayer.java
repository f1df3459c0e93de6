/*
 * Keeps a bitmap of single pixels and paints dots into it, some at once and some fading over timer
 * ticks. Still dots go into pendingPixels and are painted once. Animated dots are kept in pixelMap
 * by position and repainted on each tick while any of them still needs drawing; after that the map
 * is cleared. Ticks come from a WeakHandler message with code 1, posted fadeStep ms ahead, and
 * each tick invalidates the painting view, so the view must be set before the first tick.
 */
package com.norsalix.game.colorfy.painting.layer;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.os.Handler;
import android.os.Message;

import com.norsalix.game.colorfy.painting.FeedbackType;
import com.norsalix.game.colorfy.painting.b.FadingDot;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class PixelLayer extends Layer {

    private ArrayList<FadingDot> pendingPixels = new ArrayList<>();
    private Paint paint = new Paint();
    private int width;
    private int height;
    private Bitmap bitmap;
    private Matrix matrix = new Matrix();
    /**
     * Keys are the x_y strings from keyOf, so there is one entry per pixel position.
     */
    private Map<String, FadingDot> pixelMap = new HashMap<>();
    private com.badoo.mobile.util.WeakHandler timer;
    private int fadeStep;

    public PixelLayer(Bitmap bitmap) {
        this.bitmap = bitmap;
        this.width = bitmap.getWidth();
        this.height = bitmap.getHeight();
        init();
    }

    /**
     * This is a field initializer, so it is already assigned when either constructor reaches
     * init().
     */
    Handler.Callback callback = new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            if (msg.what == 1) {
                onTick();
            }
            return true;
        }
    };

    public PixelLayer(ArrayList<FadingDot> pixels, int width, int height) {
        this.pendingPixels = pixels;
        this.width = width;
        this.height = height;
        init();
    }

    private void commitPixels(Map<String, FadingDot> pixelMap) {
        Iterator<Map.Entry<String, FadingDot>> iterator = pixelMap.entrySet().iterator();
        boolean needDrawing = false;

        while (iterator.hasNext()) {
            Map.Entry<String, FadingDot> element = iterator.next();
            // applyPixel is written first so it runs for every entry; with the operands swapped,
            // the || would skip it once needDrawing is true.
            needDrawing = applyPixel(element.getValue()) || needDrawing;

            // Dots that are no longer visible drop out of the map.
            if (!element.getValue().isVisible()) {
                iterator.remove();
            }

        }

        // One more tick is scheduled while any dot still needs drawing; otherwise the timer stops
        // and the map is emptied.
        if (needDrawing) {
            startFadeTimer();
        } else {
            stopFadeTimer();
        }
    }

    private void updateFinished(int alpha) {
        setFinished(alpha == 0);
    }

    private void registerPixel(FadingDot pixel) {
        // A dot at a position that is already tracked does not replace the tracked one; the
        // tracked dot is shown again and keeps its own state.
        if (!pixelMap.containsKey(keyOf(pixel))) {
            pixelMap.put(keyOf(pixel), pixel);
        } else {
            FadingDot existingPixel = pixelMap.get(keyOf(pixel));
            existingPixel.show();
        }
    }

    private void applyAll(ArrayList<FadingDot> pixels) {
        for (FadingDot pixel : pixels) {
            applyPixel(pixel);
        }
    }

    private String keyOf(FadingDot pixel) {
        // For example, (3, 12) gives 3_12, and the separator keeps it apart from (31, 2), which
        // gives 31_2.
        return pixel.getPosition().x + "_" + pixel.getPosition().y;
    }

    private boolean applyPixel(FadingDot pixel) {
        bitmap.setPixel(pixel.getPosition().x, pixel.getPosition().y, pixel.getColor());
        // The color is written on every call. The returned flag comes from advanceFade and tells
        // commitPixels whether the dot needs another tick.
        return pixel.advanceFade();
    }

    private void init() {
        timer = new com.badoo.mobile.util.WeakHandler(callback);
        // Ticks are spaced at a fifth of the configured fade time, which defaults to 100, so 20 ms
        // unless configured.
        fadeStep = com.ihs.commons.config.ConfigManager.getInt(100, new String[]{"Application", "fad_out_time"}) / 5;
        if (bitmap == null) {
            // Only the pixel-list constructor reaches this branch; the bitmap constructor keeps
            // the given bitmap and its size.
            bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_4444);
        }
        applyAll(pendingPixels);
    }

    private void startFadeTimer() {
        timer.sendEmptyMessageDelayed(1, fadeStep);
    }

    private void stopFadeTimer() {
        timer.removeMessages(1);
        pixelMap.clear();
    }

    private void onTick() {
        commitPixels(pixelMap);
        invalidateView();
    }

    private void invalidateView() {
        paintingView.invalidate();
    }

    public void clear() {
        bitmap.eraseColor(Color.TRANSPARENT);
        pendingPixels.clear();
    }

    public void setAlpha(int alpha) {
        paint.setAlpha(alpha);
        updateFinished(alpha);
    }

    @Override
    public void draw(Canvas canvas) {
        if (bitmap == null) return;
        canvas.drawBitmap(bitmap, matrix, paint);
    }

    public void replaceAll(ArrayList<FadingDot> pixels) {
        // The bitmap is repainted from the given list only; pendingPixels keeps its old contents.
        bitmap.eraseColor(Color.TRANSPARENT);
        applyAll(pixels);
    }


    public void addPixel(FadingDot fadingDot) {
        if (fadingDot.isAnimated()) {
            registerPixel(fadingDot);
            commitPixels(pixelMap);
        } else {
            pendingPixels.add(fadingDot);
            applyPixel(fadingDot);
        }
    }

    public void notifyPixel(FadingDot dot, FeedbackType feedback) {
        paintingView.notifyFeedback(dot, feedback);
    }

    public void notifyEvent(FeedbackType feedback) {
        paintingView.notifyFeedback(feedback);
    }

    public void refresh() {
        // Each tracked dot is hidden and painted once more before the map is cleared, so fading
        // ends at once without waiting for ticks.
        Iterator<Map.Entry<String, FadingDot>> iterator = pixelMap.entrySet().iterator();

        while (iterator.hasNext()) {
            Map.Entry<String, FadingDot> element = iterator.next();
            element.getValue().hide();
            applyPixel(element.getValue());
        }

        stopFadeTimer();
    }

    public Bitmap getBitmap() {
        return bitmap;
    }

}
