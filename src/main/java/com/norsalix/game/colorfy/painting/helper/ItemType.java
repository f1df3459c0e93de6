/*
 * Two item kinds; Bomb has ordinal 0 and Bucket ordinal 1.
 */
package com.norsalix.game.colorfy.painting.helper;

public enum ItemType {
    Bomb,
    Bucket;
}
