/*
 * Lists four kinds of painting feedback.
 */
package com.norsalix.game.colorfy.painting;

public enum FeedbackType {
    Particle,
    Sound,
    SingleColorComplete,
    LongPress
}
