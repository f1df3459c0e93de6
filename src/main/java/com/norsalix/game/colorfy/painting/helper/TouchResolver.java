/*
 * Maps a touch to a picture cell using the touch's position inside the touched cell.
 * resolveTouchPoint keeps the touched cell when brushTool reports it filled. Otherwise it splits
 * the cell into a centre square of side contactRatio times scale, four edge bands and four
 * corners, and tries matching neighbours through firstValidCell, falling back to the touched cell.
 * isTouchInRange reports whether a touch lies inside that centre square. contactRatio is shared by
 * both methods and loaded from config on first use.
 */
package com.norsalix.game.colorfy.painting.helper;

import android.graphics.Point;
import android.view.MotionEvent;

import com.ihs.commons.config.ConfigManager;
import com.ihs.commons.log.ReportLogger;
import com.norsalix.game.colorfy.painting.tool.BrushTool;
import com.norsalix.game.colorfy.painting.tool.Tool;

public class TouchResolver {

    /**
     * Cached for the whole process once non-zero; a configured value of 0 makes each call read the
     * config again.
     */
    private static double contactRatio;

    public static Point resolveTouchPoint(BrushTool brushTool, MotionEvent event, int totalInPicture, int countInPicture) {
        if (brushTool.isFilled(totalInPicture, countInPicture)) {
            return new Point(totalInPicture, countInPicture);
        }

        // a touch outside the centre area of the cell may target a neighbouring cell
        if (contactRatio == 0) {
            contactRatio = ConfigManager.getFloat(1f / 3f,
                    new String[]{"Application", "SandboxPlayMode", "contact_point_optimized_area_ratio"});
        }
        // Example with scale 30 and ratio 1/3: offset 5, so the bands are x or y below 10 and
        // above 20, and the centre runs from 10 to 20.
        double offset = contactRatio * brushTool.getScale() / 2;
        double leftSideLength = 0.5 * brushTool.getScale() - offset;
        double rightSideLength = 0.5 * brushTool.getScale() + offset;
        double horizontalDistance = 0.5 * brushTool.getScale() + offset;
        // These are the touch's coordinates relative to the cell's top-left corner, in the same
        // screen units as scale.
        double pictureTouchX = event.getX() - brushTool.getOffsetX() - (totalInPicture * brushTool.getScale());
        double pictureTouchY = event.getY() - brushTool.getOffsetY() - (countInPicture * brushTool.getScale());
        Point startPoint = null;
        if (pictureTouchX < leftSideLength) {
            if (pictureTouchY < leftSideLength) {
                // In the top-left corner, x < y means the left edge is closer than the top edge,
                // so the left cell is tried first; then the diagonal, then the cell above.
                // Example: (4, 7) tries left, up-left, up.
                if (pictureTouchX < pictureTouchY) {
                    startPoint = firstValidCell(brushTool, new int[][]{
                            {totalInPicture - 1, countInPicture},
                            {totalInPicture - 1, countInPicture - 1},
                            {totalInPicture, countInPicture - 1}
                    });

                } else {
                    startPoint = firstValidCell(brushTool, new int[][]{
                            {totalInPicture, countInPicture - 1},
                            {totalInPicture - 1, countInPicture - 1},
                            {totalInPicture - 1, countInPicture}
                    });
                }
            } else if (pictureTouchY > horizontalDistance) {
                // scale - y is the distance to the bottom edge, so a smaller x sends the left cell
                // to the front.
                if (pictureTouchX < brushTool.getScale() - pictureTouchY) {
                    startPoint = firstValidCell(brushTool, new int[][]{
                            {totalInPicture - 1, countInPicture},
                            {totalInPicture - 1, countInPicture + 1},
                            {totalInPicture, countInPicture + 1}
                    });

                } else {
                    startPoint = firstValidCell(brushTool, new int[][]{
                            {totalInPicture, countInPicture + 1},
                            {totalInPicture - 1, countInPicture + 1},
                            {totalInPicture - 1, countInPicture}
                    });
                }
            } else {
                // The left band between the corners tries only the cell to the left.
                startPoint = firstValidCell(brushTool, new int[][]{
                        {totalInPicture - 1, countInPicture}
                });
            }
        } else if (pictureTouchX > rightSideLength) {
            if (pictureTouchY < leftSideLength) {
                // scale - x is the distance to the right edge; when it exceeds y, the top edge is
                // closer, so the cell above goes first.
                if (brushTool.getScale() - pictureTouchX > pictureTouchY) {
                    startPoint = firstValidCell(brushTool, new int[][]{
                            {totalInPicture, countInPicture - 1},
                            {totalInPicture + 1, countInPicture - 1},
                            {totalInPicture + 1, countInPicture}
                    });

                } else {
                    startPoint = firstValidCell(brushTool, new int[][]{
                            {totalInPicture + 1, countInPicture},
                            {totalInPicture + 1, countInPicture - 1},
                            {totalInPicture, countInPicture - 1}
                    });
                }
            } else if (pictureTouchY > horizontalDistance) {
                // In the bottom-right corner, x > y means the right edge is nearer than the
                // bottom, so the right cell is tried first.
                if (pictureTouchX > pictureTouchY) {
                    startPoint = firstValidCell(brushTool, new int[][]{
                            {totalInPicture + 1, countInPicture},
                            {totalInPicture + 1, countInPicture + 1},
                            {totalInPicture, countInPicture + 1}
                    });

                } else {
                    startPoint = firstValidCell(brushTool, new int[][]{
                            {totalInPicture, countInPicture + 1},
                            {totalInPicture + 1, countInPicture + 1},
                            {totalInPicture + 1, countInPicture}
                    });
                }
            } else {
                startPoint = firstValidCell(brushTool, new int[][]{
                        {totalInPicture + 1, countInPicture}
                });
            }
        } else if (pictureTouchY < leftSideLength) {
            startPoint = firstValidCell(brushTool, new int[][]{
                    {totalInPicture, countInPicture - 1}
            });

        } else if (pictureTouchY > horizontalDistance) {
            startPoint = firstValidCell(brushTool, new int[][]{
                    {totalInPicture, countInPicture + 1}
            });
        }
        // No candidate passed, or the touch was in the centre, so the touched cell is kept.
        if (startPoint == null) {
            startPoint = new Point(totalInPicture, countInPicture);
        }
        return startPoint;

    }

    /**
     * Walks the candidates in order and returns the first one for which isFilled is true and
     * isPixelMatched is false, or null when none qualifies. Coordinates may lie one cell past the
     * picture edge; they are passed to brushTool unchecked.
     */
    private static Point firstValidCell(BrushTool brushTool, int[][] cells) {
        for (int[] cell : cells) {
            int totalInPicture = cell[0];
            int countInPicture = cell[1];
            boolean isFilled = brushTool.isFilled(totalInPicture, countInPicture);
            boolean isPixelMatched = brushTool.isPixelMatched(totalInPicture, countInPicture);
            if (isFilled && !isPixelMatched) {
                return new Point(totalInPicture, countInPicture);
            }
        }
        return null;
    }

    public static boolean isTouchInRange(Tool tool, MotionEvent event, int totalInPicture, int countInPicture) {
        boolean isRightRange = false;
        if (contactRatio == 0) {
            contactRatio = ConfigManager.getFloat(1f / 3f,
                    new String[]{"Application", "SandboxPlayMode", "contact_point_optimized_area_ratio"});
        }
        double offset = contactRatio * tool.getScale() / 2;
        double leftSideLength = 0.5 * tool.getScale() - offset;
        double rightSideLength = 0.5 * tool.getScale() + offset;
        // Unlike resolveTouchPoint, this value is the cell's midpoint, and offset is added and
        // subtracted below, giving the same centre bounds on both axes.
        double horizontalDistance = 0.5 * tool.getScale();
        double pictureTouchX = event.getX() - tool.getOffsetX() - (totalInPicture * tool.getScale());
        double pictureTouchY = event.getY() - tool.getOffsetY() - (countInPicture * tool.getScale());
        // The bounds are strict: with scale 30 and ratio 1/3, both x and y must lie strictly
        // between 10 and 20.
        if (pictureTouchX < rightSideLength &&
                pictureTouchX > leftSideLength) {
            if (pictureTouchY > horizontalDistance - offset &&
                    pictureTouchY < horizontalDistance + offset) {
                isRightRange = true;
            }
        }
        // Each call writes its result to ReportLogger, whether true or false.
        if (isRightRange) {
            ReportLogger.log("isRightRange", "isRightRange true");
        } else {
            ReportLogger.log("isRightRange", "isRightRange false");
        }
        return isRightRange;
    }
}
