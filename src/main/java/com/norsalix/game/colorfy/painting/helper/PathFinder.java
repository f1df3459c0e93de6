package com.norsalix.game.colorfy.painting.helper;

import com.norsalix.game.colorfy.core.picture.impl.PictureImpl;
import com.norsalix.game.colorfy.core.picture.impl.RefreshSlot;

import java.util.ArrayList;
import java.util.List;

/**
 * finder to find fillable region after a region has filled with the color
 */

public class PathFinder {
    // directions are numbered from 1 up to this value
    private static int maxDepth = 4;

    /**
     *
     * @param picture all info of the picture
     * @param direction direction to step
     * @param fromSlot start postion of the step
     * @return the slot after step, or null when it is outside the picture
     */
    private static RefreshSlot stepFrom(PictureImpl picture, int direction, RefreshSlot fromSlot) {
        // Direction 1 lowers count, 2 lowers total, 3 raises count and 4 raises total; any other
        // value leaves the position unchanged.
        int total = fromSlot.total;
        int count = fromSlot.count;
        switch (direction) {
            case 1:
                count--;
                break;
            case 2:
                total--;
                break;
            case 3:
                count++;
                break;
            case 4:
                total++;
                break;
            default:
                break;
        }
        if (isOutOfBounds(picture, total, count)) {
            return null;
        }
        // The new slot carries the target color of its own position.
        return new RefreshSlot(total, count, picture.getTargetColor(total, count));
    }

    /**
     * collect the slots connected to the start point which are right aligned with its target color
     *
     * @param picture all info of the picture
     * @param startTotal start point coordinate
     * @param startCount start point coordinate
     * @return the list of path
     */
    public static List<RefreshSlot> findPath(PictureImpl picture, int startTotal, int startCount) {
        // Depth-first walk with an explicit stack. path holds slots in discovery order, starting
        // with the start slot, which is included even if it is not aligned itself.
        List<RefreshSlot> path = new ArrayList<>();
        List<RefreshSlot> refreshSlots = new ArrayList<>();
        // Every slot is compared against the start slot's target index, so the path never mixes
        // target colors.
        int targetIndex = picture.getTargetColor(startTotal, startCount);
        RefreshSlot startSlot = new RefreshSlot(startTotal, startCount, targetIndex);
        path.add(startSlot);
        refreshSlots.add(startSlot);

        // per slot: the next direction to try, 0 while not visited
        int[][] record = new int[picture.getWidth()][picture.getHeight()];
        // Visited slots hold the next direction to try, from 1 to maxDepth. Above maxDepth a slot
        // is exhausted and popped.
        record[startTotal][startCount] = 1;

        while (refreshSlots.size() > 0) {
            RefreshSlot currentSlot = refreshSlots.get(refreshSlots.size() - 1);
            if (record[currentSlot.total][currentSlot.count] > maxDepth) {
                refreshSlots.remove(refreshSlots.size() - 1);
                continue;
            }
            // The loop resumes at the stored direction, so a slot reached again after backtracking
            // does not retry earlier directions.
            for (int i = record[currentSlot.total][currentSlot.count]; i <= maxDepth; i++) {
                RefreshSlot nextSlot = stepFrom(picture, i, currentSlot);
                if (nextSlot == null) {
                    record[currentSlot.total][currentSlot.count]++;
                    continue;
                }
                // Already visited; skipping it prevents cycles and duplicates in path.
                if (record[nextSlot.total][nextSlot.count] > 0) {
                    record[currentSlot.total][currentSlot.count]++;
                    continue;
                }
                if (isAligned(targetIndex, nextSlot)) {
                    refreshSlots.add(nextSlot);
                    path.add(nextSlot);
                    record[currentSlot.total][currentSlot.count]++;
                    // Marks the new slot visited with first direction 1, and break makes it the
                    // next slot explored.
                    record[nextSlot.total][nextSlot.count]++;
                    break;
                } else {
                    record[currentSlot.total][currentSlot.count]++;
                }
            }
        }
        return path;
    }

    /**
     * if a point is right aligned
     * a point is right aligned if it could be join into a region
     *
     * target is the color index
     * Extra is the real color of the point
     *
     * @param targetIndex color to be checked
     * @param nextSlot point to be checked
     * @return if point is right aligned
     */
    private static boolean isAligned(int targetIndex, RefreshSlot nextSlot) {
        return nextSlot.getExtra() != nextSlot.getIndex() && nextSlot.getIndex() == targetIndex;
    }

    private static boolean isOutOfBounds(PictureImpl picture, int total, int count) {
        return total < 0 || total >= picture.getWidth() || count < 0 || count >= picture.getHeight();
    }
}
