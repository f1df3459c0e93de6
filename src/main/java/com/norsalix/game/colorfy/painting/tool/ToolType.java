/*
 * Identifies each tool; applyPaint checks Wipe to switch to erasing.
 */
package com.norsalix.game.colorfy.painting.tool;

public enum ToolType {
    Bomb, Bucket, Brush, Wipe
}
