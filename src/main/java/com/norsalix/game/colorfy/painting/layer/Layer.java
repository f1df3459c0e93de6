/*
 * Base for the painting layers: each subclass draws itself on a canvas, and Layer holds the shared
 * painting view, set through setPaintingView, and a finished flag that stays false until a
 * subclass sets it.
 */
package com.norsalix.game.colorfy.painting.layer;

import android.graphics.Canvas;

import com.norsalix.game.colorfy.painting.PaintingBase;

public abstract class Layer {

    PaintingBase paintingView;
    private boolean finished = false;

    public void setPaintingView(PaintingBase paintingView) {
        this.paintingView = paintingView;
    }

    public abstract void draw(Canvas canvas);

    public void setFinished(boolean finished) {
        this.finished = finished;
    }

    public boolean isFinished() {
        return finished;
    }
}
