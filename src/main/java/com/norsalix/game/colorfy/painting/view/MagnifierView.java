/*
 * Shows an enlarged loupe over a touch point inside a parent ViewGroup. Builder adds the view to
 * the parent, hidden, and keeps a snapshot bitmap sized like the parent; the caller writes pixels
 * into it with showPixels, moves the loupe with updatePosition and toggles it with show and hide.
 * onDraw cuts the area around the last focus point out of the snapshot and stretches it over the
 * whole view by scale.
 */
package com.norsalix.game.colorfy.painting.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

/**
 * A floating loupe inside the coloring view's parent. It keeps a bitmap the size of that parent,
 * into which the renderer writes snapshot pixels, and shows the area around the finger enlarged by
 * scale, offset from the finger by (offsetX, offsetY) up and to the left. Hidden until show().
 */
public class MagnifierView extends View {
    private ViewGroup rootVg;
    private Bitmap magnifierBitmap;
    private int offsetX;
    private int offsetY;
    private float scale = 1.0f;
    private int strokeWidth;
    private int cornerRadius;
    /**
     * Last touch point, in parent coordinates, because it indexes the parent-sized snapshot.
     */
    private float focusX;
    private float focusY;
    private final Paint bitmapPaint = new Paint(Paint.FILTER_BITMAP_FLAG);
    private final Paint strokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Rect srcRect = new Rect();
    private final RectF dstRect = new RectF();
    private final Path clipPath = new Path();

    private MagnifierView(Context context) {
        super(context);
        strokePaint.setStyle(Paint.Style.STROKE);
        strokePaint.setColor(Color.GRAY);
    }

    public static class Builder {
        private final Context context;
        private int offsetX;
        private int offsetY;
        private int width;
        private int height;
        private ViewGroup parent;
        private float scale = 1.0f;
        private int strokeWidth;
        private int cornerRadius;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder setOffset(int offsetX, int offsetY) {
            this.offsetX = offsetX;
            this.offsetY = offsetY;
            return this;
        }

        public Builder setSize(int width, int height) {
            this.width = width;
            this.height = height;
            return this;
        }

        public Builder setParent(ViewGroup parent) {
            this.parent = parent;
            return this;
        }

        public Builder setScale(float scale) {
            this.scale = scale;
            return this;
        }

        public Builder setStrokeWidth(int strokeWidth) {
            this.strokeWidth = strokeWidth;
            return this;
        }

        public Builder setCornerRadius(int cornerRadius) {
            this.cornerRadius = cornerRadius;
            return this;
        }

        public MagnifierView build() {
            final MagnifierView view = new MagnifierView(context);
            view.offsetX = offsetX;
            view.offsetY = offsetY;
            // A zero or negative scale falls back to 1, which also keeps the divisions in onDraw
            // finite.
            view.scale = scale > 0 ? scale : 1.0f;
            view.strokeWidth = strokeWidth;
            view.cornerRadius = cornerRadius;
            view.strokePaint.setStrokeWidth(strokeWidth);
            view.rootVg = parent;
            view.setVisibility(GONE);
            // setParent must come before build, since the view is added to the parent here; width
            // and height become its layout size, which updatePosition uses to place it.
            parent.addView(view, new ViewGroup.LayoutParams(width, height));
            // The snapshot bitmap follows the parent's size, so it exists only once the parent is
            // laid out.
            parent.addOnLayoutChangeListener(new OnLayoutChangeListener() {
                @Override
                public void onLayoutChange(View v, int left, int top, int right, int bottom,
                        int oldLeft, int oldTop, int oldRight, int oldBottom) {
                    // Fires on every parent layout, but createBitmap reallocates only when the
                    // size changed.
                    view.createBitmap();
                }
            });
            // Covers a parent that is already laid out when build runs.
            view.createBitmap();
            return view;
        }
    }

    private void createBitmap() {
        int w = getRootVgWidth();
        int h = getRootVgHeight();
        // An unlaid-out parent is 0 by 0, so the bitmap stays null until the first layout with a
        // real size.
        if (w <= 0 || h <= 0) {
            return;
        }
        // A new size replaces the bitmap and drops every pixel written before.
        if (magnifierBitmap == null || magnifierBitmap.getWidth() != w || magnifierBitmap.getHeight() != h) {
            magnifierBitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        }
    }

    public int getRootVgWidth() {
        return rootVg.getWidth();
    }

    public int getRootVgHeight() {
        return rootVg.getHeight();
    }

    public Bitmap getMagnifierBitmap() {
        return magnifierBitmap;
    }

    /**
     * Writes a w by h block of pixels at (x, y) into the snapshot, then shows the area under the
     * finger.
     */
    public void showPixels(MotionEvent event, int[] pixels, int x, int y, int w, int h) {
        // Calls before the bitmap exists, or with an empty block, are ignored, and the loupe does
        // not move either.
        if (magnifierBitmap == null || w <= 0 || h <= 0) {
            return;
        }
        // The array is read from index 0 with a row stride of w, so it must hold w*h values, and
        // the block must lie inside the bitmap.
        magnifierBitmap.setPixels(pixels, 0, w, x, y, w, h);
        updatePosition(event);
    }

    public void updatePosition(MotionEvent event) {
        focusX = event.getX();
        focusY = event.getY();
        int width = getLayoutParams().width;
        int height = getLayoutParams().height;
        // Centres the loupe at the finger minus the offset; finger at (300, 400), offset (0, 200)
        // and a 200 by 200 loupe give left 200 and top 100.
        float left = focusX - offsetX - width / 2f;
        float top = focusY - offsetY - height / 2f;
        // Keeps the loupe inside the parent; when the parent is smaller than the loupe, the max
        // wins and it sits at the top left.
        left = Math.max(0, Math.min(left, getRootVgWidth() - width));
        top = Math.max(0, Math.min(top, getRootVgHeight() - height));
        setX(left);
        setY(top);
        invalidate();
    }

    public void show() {
        setVisibility(VISIBLE);
        // Moving it to the end of the parent's children draws it above views added later.
        bringToFront();
    }

    public void hide() {
        setVisibility(GONE);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (magnifierBitmap == null) {
            return;
        }
        // The source is the view size divided by scale around the focus: a 200 px view at scale 2
        // takes 100 px of the snapshot and draws it twice as large.
        int halfW = (int) (getWidth() / scale / 2);
        int halfH = (int) (getHeight() / scale / 2);
        srcRect.set((int) focusX - halfW, (int) focusY - halfH, (int) focusX + halfW, (int) focusY + halfH);
        dstRect.set(0, 0, getWidth(), getHeight());
        // save and restore scope the rounded clip to the picture, so the border drawn afterwards
        // is not cut.
        canvas.save();
        if (cornerRadius > 0) {
            clipPath.reset();
            clipPath.addRoundRect(dstRect, cornerRadius, cornerRadius, Path.Direction.CW);
            canvas.clipPath(clipPath);
        }
        canvas.drawColor(Color.WHITE);
        canvas.drawBitmap(magnifierBitmap, srcRect, dstRect, bitmapPaint);
        canvas.restore();
        if (strokeWidth > 0) {
            // A stroke is centred on its outline, so insetting by half its width keeps the whole
            // border inside the view.
            float inset = strokeWidth / 2f;
            dstRect.inset(inset, inset);
            canvas.drawRoundRect(dstRect, cornerRadius, cornerRadius, strokePaint);
        }
    }
}
