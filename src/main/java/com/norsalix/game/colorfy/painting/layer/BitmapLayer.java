/*
 * Draws a fixed bitmap onto the painting canvas through an identity matrix, with a paint whose
 * alpha fades it; alpha 0 marks the layer finished. A null bitmap draws nothing.
 */
package com.norsalix.game.colorfy.painting.layer;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;

public class BitmapLayer extends Layer {

    private Bitmap bitmap;
    private Paint paint = new Paint();
    private Matrix matrix = new Matrix();

    public BitmapLayer(Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    private void updateFinished(int alpha) {
        setFinished(alpha == 0);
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
}
