/*
 * Turns region points into grid-line segments. buildSegments paints each region's id into a matrix
 * indexed [row][column], where 0 means no region, then scans it twice: row by row for horizontal
 * lines and column by column for vertical ones. A line is drawn along every cell edge that touches
 * a non-zero cell, and neighbouring edges on the same grid line merge into one segment, so two
 * adjacent covered cells share a single line. Results accumulate in one list that is never
 * cleared, so each builder serves one build.
 */
package com.norsalix.game.colorfy.painting.helper;

import android.graphics.Point;
import android.util.TimingLogger;

import com.norsalix.game.colorfy.core.picture.impl.ColorRegion;

import java.util.ArrayList;
import java.util.List;

/**
 * builder to build line in each color edge
 */

public class LineBuilder {
    /**
     * Holds horizontal segments first, then vertical ones, in the order the scans find them.
     */
    private List<LineSegment> segments = new ArrayList<>();

    /**
     * find and add a segment when meet a none region
     * @param m matrix of the colormap
     * @param maxTotal the image total
     * @param maxCount the image count
     */
    private void addHorizontalLines(int[][] m, int maxTotal, int maxCount) {
        // startIndex and endIndex bound the open run on line y = j; equal values mean no run is
        // open, since a started run always has endIndex one past startIndex.
        int startIndex;
        int endIndex;
        // The second run tracks the bottom edge of the last row, which lies on line y = maxCount
        // and has no row below it to scan.
        int startIndex2;
        int endIndex2;
        for (int j = 0; j < maxCount; j++) {
            startIndex = endIndex = startIndex2 = endIndex2 = 0;
            for (int i = 0; i < maxTotal; i++) {
                if (m[j][i] != 0) {
                    if (startIndex == endIndex) {
                        startIndex = i;
                        endIndex = i + 1;
                    } else {
                        endIndex++;
                    }
                    if (j == maxCount - 1) {
                        if (startIndex2 == endIndex2) {
                            startIndex2 = i;
                            endIndex2 = i + 1;
                        } else {
                            endIndex2++;
                        }
                    }
                    if (i == maxTotal - 1) {
                        if (j == maxCount - 1) {
                            segments.add(new LineSegment(startIndex2, j + 1, endIndex2, j + 1));
                            startIndex2 = endIndex2 = 0;
                        }
                        segments.add(new LineSegment(startIndex, j, endIndex, j));
                        startIndex = endIndex = 0;
                    }
                } else {
                    // An empty cell still gets its top edge when the cell above is covered,
                    // because that edge is the covered cell's bottom. Example with one row
                    // [0,5,5,0]: the scan yields (1,0)-(3,0) and (1,1)-(3,1).
                    if (j != 0 && m[j - 1][i] != 0) {
                        if (startIndex == endIndex) {
                            startIndex = i;
                            endIndex = i + 1;
                        } else {
                            endIndex++;
                        }
                        if (i == maxTotal - 1) {
                            segments.add(new LineSegment(startIndex, j, endIndex, j));
                            startIndex = endIndex = 0;
                        }
                    } else {
                        // Any cell with nothing on either side ends the open run.
                        if (startIndex != endIndex) {
                            segments.add(new LineSegment(startIndex, j, endIndex, j));
                            startIndex = endIndex = 0;
                        }
                    }

                    if (j == maxCount - 1) {
                        if (startIndex2 != endIndex2) {
                            segments.add(new LineSegment(startIndex2, j + 1, endIndex2, j + 1));
                            startIndex2 = endIndex2 = 0;
                        }
                    }
                }
            }
        }
    }

    /**
     * find and add a segment when meet a none region
     * @param m matrix of the colormap
     * @param maxTotal the image total
     * @param maxCount the image count
     */
    private void addVerticalLines(int[][] m, int maxTotal, int maxCount) {
        // The same scan with axes swapped: column i gives line x = i, extended where the cell or
        // its left neighbour is non-zero.
        int startIndex;
        int endIndex;
        int startIndex2;
        // This second run collects the right edge of the last column, on line x = maxTotal.
        int endIndex2;
        for (int i = 0; i < maxTotal; i++) {
            startIndex = endIndex = startIndex2 = endIndex2 = 0;
            for (int j = 0; j < maxCount; j++) {
                if (m[j][i] != 0) {
                    if (startIndex == endIndex) {
                        startIndex = j;
                        endIndex = j + 1;
                    } else {
                        endIndex++;
                    }
                    if (i == maxTotal - 1) {
                        if (startIndex2 == endIndex2) {
                            startIndex2 = j;
                            endIndex2 = j + 1;
                        } else {
                            endIndex2++;
                        }
                    }
                    if (j == maxCount - 1) {
                        if (i == maxTotal - 1) {
                            segments.add(new LineSegment(i + 1, startIndex2, i + 1, endIndex2));
                            startIndex2 = endIndex2 = 0;
                        }
                        segments.add(new LineSegment(i, startIndex, i, endIndex));
                        startIndex = endIndex = 0;
                    }
                } else {
                    // An empty cell takes the left edge of a covered cell to its left.
                    if (i != 0 && m[j][i - 1] != 0) {
                        if (startIndex == endIndex) {
                            startIndex = j;
                            endIndex = j + 1;
                        } else {
                            endIndex++;
                        }
                        if (j == maxCount - 1) {
                            segments.add(new LineSegment(i, startIndex, i, endIndex));
                            startIndex = endIndex = 0;
                        }
                    } else {
                        if (startIndex != endIndex) {
                            segments.add(new LineSegment(i, startIndex, i, endIndex));
                            startIndex = endIndex = 0;
                        }
                    }

                    if (i == maxTotal - 1) {
                        if (startIndex2 != endIndex2) {
                            segments.add(new LineSegment(i + 1, startIndex2, i + 1, endIndex2));
                            startIndex2 = endIndex2 = 0;
                        }
                    }
                }
            }
        }
    }

    /**
     * create a list of segment indicate all edge
     * @param regionSet the regions
     * @param maxTotal the image total
     * @param maxCount the image count
     * @return a list of segment indicate all edge
     */
    public List<LineSegment> buildSegments(List<ColorRegion> regionSet, int maxTotal, int maxCount) {
        // Rows are maxCount and columns maxTotal; each point must satisfy 0 <= x < maxTotal and 0
        // <= y < maxCount, or the write below throws ArrayIndexOutOfBoundsException.
        int[][] m = new int[maxCount][maxTotal];
        TimingLogger timingLogger = new TimingLogger("addlinetimetest", "line");
        for (int i = 0; i < maxTotal; i++) {
            for (int j = 0; j < maxCount; j++) {
                m[j][i] = 0;
            }
        }
        timingLogger.addSplit("init done");
        // Where regions overlap, the later region's id wins. A region whose id is 0 leaves its
        // cells looking empty.
        for (ColorRegion cr : regionSet) {
            for (Point p : cr.getPoints()) {
                m[p.y][p.x] = cr.getId();
            }
        }
        timingLogger.addSplit("set done");
        addHorizontalLines(m, maxTotal, maxCount);
        timingLogger.addSplit("addHorizontalLines done");
        addVerticalLines(m, maxTotal, maxCount);
        timingLogger.addSplit("addVerticalLines done");
        // The splits are written under tag addlinetimetest only when that tag is loggable at
        // verbose level.
        timingLogger.dumpToLog();
        return segments;
    }
}
