/*
 * Turns a list of line segments into the flat coordinate array that Canvas.drawLines expects,
 * builds it once in the constructor, and draws it with a paint whose alpha can fade the lines;
 * alpha 0 marks the layer finished.
 */
package com.norsalix.game.colorfy.painting.layer;

import android.graphics.Canvas;
import android.graphics.Paint;

import com.norsalix.game.colorfy.painting.helper.LineSegment;

import java.util.List;

public class LineLayer extends Layer {

    private List<LineSegment> segments;
    private Paint paint = new Paint();
    private float[] linePoints;

    public LineLayer(List<LineSegment> segments) {
        this.segments = segments;
        linePoints = buildLinePoints();
    }

    private void updateFinished(int alpha) {
        setFinished(alpha == 0);
    }

    private float[] buildLinePoints() {
        int segmentCount = segments.size();
        // Each segment takes four floats in the order start x, start y, end x, end y: 3 segments
        // give 12 floats, and segment 2 starts at index 8. Changes made to the list later do not
        // reach the array.
        float[] points = new float[4 * segmentCount];

        for (int i = 0; i < segmentCount; i++) {
            LineSegment segment = segments.get(i);
            int startIndex = 4 * i;
            points[startIndex] = segment.start.x;
            points[startIndex + 1] = segment.start.y;
            points[startIndex + 2] = segment.end.x;
            points[startIndex + 3] = segment.end.y;
        }

        return points;
    }

    public void setAlpha(int alpha) {
        paint.setAlpha(alpha);
        updateFinished(alpha);
    }

    @Override
    public void draw(Canvas canvas) {
        canvas.drawLines(linePoints, paint);
    }

    public float[] getLinePoints() {
        return linePoints;
    }
}
