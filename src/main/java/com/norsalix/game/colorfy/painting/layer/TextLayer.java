/*
 * Renders text labels once into an opaque white bitmap at 15 times the layer size, then draws that
 * bitmap scaled back down. The text paint's alpha fades the whole layer, and alpha 0 marks it
 * finished.
 */
package com.norsalix.game.colorfy.painting.layer;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;

import com.norsalix.game.colorfy.painting.b.NamedPoint;

import java.util.List;

public class TextLayer extends Layer {

    private List<NamedPoint> labels;
    private Paint textPaint;
    private Bitmap bitmap;
    private Matrix matrix = new Matrix();
    private int cellSize = 0;

    public TextLayer(List<NamedPoint> labels, Paint textPaint, int size) {
        this.labels = labels;
        this.textPaint = textPaint;
        this.cellSize = size;
        renderLabels();
    }

    private void renderLabels() {
        if (bitmap == null)
            bitmap = Bitmap.createBitmap(15 * cellSize, 15 * cellSize, Bitmap.Config.RGB_565);
        Canvas canvas = new Canvas();
        canvas.setBitmap(bitmap);
        canvas.drawColor(Color.WHITE);
        float scale = 15;
        canvas.scale(scale, scale);
        drawLabels(canvas);
    }

    private void updateFinished(int alpha) {
        setFinished(alpha == 0);
    }

    private void drawLabels(Canvas canvas) {
        for (NamedPoint label : labels) {
            canvas.drawText(label.getName(), label.getPoint().x, label.getPoint().y, textPaint);
        }
    }

    public Bitmap getBitmap() {
        return bitmap;
    }

    public void setAlpha(int alpha) {
        // Only the drawn bitmap picks up this alpha, because the labels were already rendered in
        // the constructor.
        textPaint.setAlpha(alpha);
        updateFinished(alpha);
    }

    @Override
    public void draw(Canvas canvas) {
        if (bitmap == null) return;
        // labels are rendered at 15x and scaled back down when drawn
        float ratio = 0.06666667f;
        matrix.setScale(ratio, ratio);
        canvas.drawBitmap(bitmap, matrix, textPaint);
    }
}
