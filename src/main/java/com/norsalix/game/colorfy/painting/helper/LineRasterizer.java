/*
 * Lists the grid cells that a segment between two cells passes through. x comes from the total
 * arguments and y from the count arguments, and each cell is a RefreshSlot whose last argument is
 * 0. rasterize sorts the segment by direction and slope. Sloped segments that are not exactly 45
 * degrees go to traceShallow or traceSteep, which intersect the line joining the two cell centres
 * with each grid line; level, upright and diagonal ones go to traceLine. No state is kept between
 * calls.
 */
package com.norsalix.game.colorfy.painting.helper;

import com.norsalix.game.colorfy.core.picture.impl.RefreshSlot;

import java.util.ArrayList;
import java.util.List;

public class LineRasterizer {

    // Handles adjacent diagonal cells, straight lines and exact 45-degree lines.
    private List<RefreshSlot> traceLine(float slope, int x0, int x1, int y0, int y1, String direction) {
        List<RefreshSlot> slotList = new ArrayList<>();
        // Cells touching only at a corner yield one cell that shares an edge with both; which one
        // depends on direction, e.g. left_up_to_right_down from (3,3) to (4,4) gives (4,3).
        if (Math.abs(x0 - x1) == 1 && Math.abs(y0 - y1) == 1) {
            RefreshSlot slot = null;
            // An unmatched name returns an empty list.
            switch (direction) {
                case "left_up_to_right_down":
                    slot = new RefreshSlot(x0 + 1, y0, 0);
                    break;
                case "left_down_to_right_up":
                    slot = new RefreshSlot(x0, y0 - 1, 0);
                    break;
                case "right_up_to_left_down":
                    slot = new RefreshSlot(x0 - 1, y0, 0);
                    break;
                case "right_down_to_left_up":
                    slot = new RefreshSlot(x0, y0 - 1, 0);
                    break;
                default:return slotList;
            }
            slotList.add(slot);
            return slotList;
        }
        // Here slope is ±1 only for exact diagonals. Otherwise the segment is vertical or horizontal
        // and only interior cells are listed, e.g. (2,5)→(2,9) gives rows 6, 7 and 8. The same
        // point twice gives slope NaN and an empty list.
        if (slope != 1.0f && slope != -1.0f) {
            if (x0 == x1) {
                if (direction.equals("left_up_to_right_down") || direction.equals("right_up_to_left_down")) {
                    for (int i = 1; i < y1 - y0; i++) {
                        slotList.add(new RefreshSlot(x0, y0 + i, 0));
                    }
                } else {
                    for (int i = 1; i < y0 - y1; i++) {
                        slotList.add(new RefreshSlot(x0, y0 - i, 0));
                    }
                }
            } else if (y0 == y1) {
                if (direction.equals("left_up_to_right_down") || direction.equals("left_down_to_right_up")) {
                    for (int i = 1; i < x1 - x0; i++) {
                        slotList.add(new RefreshSlot(x0 + i, y0, 0));
                    }
                } else {
                    for (int i = 1; i < x0 - x1; i++) {
                        slotList.add(new RefreshSlot(x0 - i, y0, 0));
                    }
                }
            }
            return slotList;
        }
        // For exact diagonals, each interior step adds the diagonal cell and two of its edge
        // neighbours, e.g. left_up_to_right_down from (0,0) to (3,3) adds (1,1), (2,1) and (1,0)
        // for i = 1. In every direction, neither endpoint cell is listed.
        switch (direction) {
            case "left_up_to_right_down":
                for (int i = 1; i < x1 - x0; i++) {
                    slotList.add(new RefreshSlot(x0 + i, y0 + i, 0));
                    slotList.add(new RefreshSlot(x0 + i + 1, y0 + i, 0));
                    slotList.add(new RefreshSlot(x0 + i, (y0 + i) - 1, 0));
                }
                return slotList;
            case "left_down_to_right_up":
                for (int i = 1; i < x1 - x0; i++) {
                    slotList.add(new RefreshSlot(x0 + i, y0 - i, 0));
                    slotList.add(new RefreshSlot((x0 + i) - 1, y0 - i, 0));
                    slotList.add(new RefreshSlot(x0 + i, (y0 - i) - 1, 0));
                }
                return slotList;
            case "right_up_to_left_down":
                for (int i = 1; i < x0 - x1; i++) {
                    slotList.add(new RefreshSlot(x0 - i, y0 + i, 0));
                    slotList.add(new RefreshSlot((x0 - i) - 1, y0 + i, 0));
                    slotList.add(new RefreshSlot(x0 - i, (y0 + i) - 1, 0));
                }
                return slotList;
            case "right_down_to_left_up":
                for (int i = 1; i < x0 - x1; i++) {
                    slotList.add(new RefreshSlot(x0 - i, y0 - i, 0));
                    slotList.add(new RefreshSlot((x0 - i) + 1, y0 - i, 0));
                    slotList.add(new RefreshSlot(x0 - i, (y0 - i) - 1, 0));
                }
                return slotList;
            default :
                return slotList;
        }

    }

    // True when the value has no fractional part beyond the first decimal digit's integer boundary.
    private boolean isTenthAligned(float fv) {
        // Equality holds when the fractional part is below 0.1. For example, 1.05 gives 10 == 10,
        // but 1.5 gives 10 != 15. So the tracers skip crossings that land in the first tenth of a
        // cell.
        return ((int) Math.floor(fv)) * 10 == ((int) Math.floor(fv * 10.0f));
    }

    private boolean isUnique(List<RefreshSlot> refreshSlotList, int x0, int y0) {
        for (int i = 0; i < refreshSlotList.size(); i++) {
            // Compares x with the total field and y with the count field of each stored slot,
            // scanning the whole list on each call.
            if (x0 == refreshSlotList.get(i).total && y0 == refreshSlotList.get(i).count) {
                return false;
            }
        }
        return true;
    }

    // Steps along x through cell centres for slopes flatter than 45 degrees.
    private List<RefreshSlot> traceShallow(int x0, int x1, int y0, int y1) {
        boolean flipped;
        float centerX0 = x0 + 0.5f;
        int lastX = x1;
        float centerX1 = lastX + 0.5f;
        float centerY0 = y0 + 0.5f;
        float centerY1 = y1 + 0.5f;
        List<RefreshSlot> lst = new ArrayList<>();
        // The centres were taken before the swap, and the interpolation gives the same line either
        // way. Prepending while the loop counts upward leaves the list ordered from the start
        // point.
        if (x0 > lastX) {
            int tmp = x0;
            x0 = lastX;
            lastX = tmp;
            flipped = true;
        } else {
            flipped = false;
        }
        // At each vertical grid line x, the line is crossed at crossY, and both cells beside it in
        // that row are added once. E.g. (0,0) to (4,1) gives (0,0), (1,0), (2,0), (2,1), (3,1),
        // (4,1), endpoints included.
        for (int x = x0 + 1; x <= lastX; x++) {
            float crossY = (x - centerX0) * (centerY1 - centerY0) / (centerX1 - centerX0) + centerY0;
            if (!isTenthAligned(crossY)) {
                int y = (int) Math.floor(crossY);
                if (isUnique(lst, x - 1, y)) {
                    if (flipped) {
                        lst.add(0, new RefreshSlot(x - 1, y, 0));
                    } else {
                        lst.add(new RefreshSlot(x - 1, y, 0));
                    }
                }
                if (isUnique(lst, x, y)) {
                    if (flipped) {
                        lst.add(0, new RefreshSlot(x, y, 0));
                    } else {
                        lst.add(new RefreshSlot(x, y, 0));
                    }
                }
            }
        }
        return lst;
    }

    // Steps along y through cell centres for slopes steeper than 45 degrees.
    private List<RefreshSlot> traceSteep(int x0, int x1, int y0, int y1) {
        boolean flipped;
        float centerX0 = x0 + 0.5f;
        float centerX1 = x1 + 0.5f;
        float centerY0 = y0 + 0.5f;
        float centerY1 = y1 + 0.5f;
        List<RefreshSlot> lst = new ArrayList<>();
        // Swaps y0 and y1 without a temporary. flipped then makes the loop prepend, so the list
        // runs from the start point.
        if (y0 > y1) {
            y0 = y0 + y1;
            y1 = y0 - y1;
            y0 = y0 - y1;
            flipped = true;
        } else {
            flipped = false;
        }
        // Example (0,0) to (1,3): y=1 crosses at x 0.67, giving (0,0) and (0,1); y=2 crosses at
        // exactly 1.0, which isTenthAligned skips; y=3 crosses at 1.33, giving (1,2) and (1,3).
        for (int y = y0 + 1; y <= y1; y++) {
            float crossX = (y - centerY0) * (centerX1 - centerX0) / (centerY1 - centerY0) + centerX0;
            if (!isTenthAligned(crossX)) {
                int x = (int) Math.floor(crossX);
                if (isUnique(lst, x, y - 1)) {
                    if (flipped) {
                        lst.add(0, new RefreshSlot(x, y - 1, 0));
                    } else {
                        lst.add(new RefreshSlot(x, y - 1, 0));
                    }
                }
                if (isUnique(lst, x, y)) {
                    if (flipped) {
                        lst.add(0, new RefreshSlot(x, y, 0));
                    } else {
                        lst.add(new RefreshSlot(x, y, 0));
                    }
                }
            }
        }
        return lst;
    }

    public List<RefreshSlot> rasterize(int s0Total, int s1Total, int s0Count, int s1Count) {
        List<RefreshSlot> rlst = new ArrayList<>();
        // The half-cell offsets cancel, so slope is dy/dx in float. A level segment gives 0, an
        // upright one gives ±Infinity and equal points give NaN. None of these reach a tracer,
        // because every tracer branch first requires both coordinates to differ.
        float slope = ((s1Count + 0.5f) - (s0Count + 0.5f)) / ((s1Total + 0.5f) - (s0Total + 0.5f));
        String direction;
        // Branch order settles ties on equal coordinates. A level segment toward lower x fails the
        // first two tests and lands in the third. An upright one toward lower y lands in the
        // second. The direction name then tells traceLine which way to count.
        if (s0Total <= s1Total && s0Count <= s1Count) {
            // Sloped segments are traced per column when |slope| < 1, otherwise per row. Exact
            // diagonals go to traceLine.
            if (slope != 1.0f && s0Total != s1Total && s0Count != s1Count) {
                if (slope < 1.0f) {
                    return traceShallow(s0Total, s1Total, s0Count, s1Count);
                }
                return traceSteep(s0Total, s1Total, s0Count, s1Count);
            }
            direction = "left_up_to_right_down";
        } else if (s0Total <= s1Total && s0Count >= s1Count) {
            // slope is negative here, so slope > -1 means flatter than 45 degrees.
            if (slope != -1.0f && s0Total != s1Total && s0Count != s1Count) {
                if (slope > -1.0f) {
                    return traceShallow(s0Total, s1Total, s0Count, s1Count);
                }
                return traceSteep(s0Total, s1Total, s0Count, s1Count);
            }
            direction = "left_down_to_right_up";
        } else if (s0Total >= s1Total && s0Count <= s1Count) {
            // slope is negative here, so slope > -1 means flatter than 45 degrees.
            if (slope != -1.0f && s0Total != s1Total && s0Count != s1Count) {
                if (slope > -1.0f) {
                    return traceShallow(s0Total, s1Total, s0Count, s1Count);
                }
                return traceSteep(s0Total, s1Total, s0Count, s1Count);
            }
            direction = "right_up_to_left_down";
        } else {
            if (s0Total < s1Total || s0Count < s1Count) {
                return rlst;
            }
            // Both coordinates fall here, so slope is positive and the test matches the first
            // branch.
            if (slope != 1.0f && s0Total != s1Total && s0Count != s1Count) {
                if (slope < 1.0f) {
                    return traceShallow(s0Total, s1Total, s0Count, s1Count);
                }
                return traceSteep(s0Total, s1Total, s0Count, s1Count);
            }
            direction = "right_down_to_left_up";
        }
        // Reached by level, upright and exact 45-degree segments, and by equal points.
        rlst = traceLine(slope, s0Total, s1Total, s0Count, s1Count, direction);
        return rlst;
    }
}
