/*
 * Enumerates twelve paint targets, from STATUS_BAR to BG, with no data or behaviour attached.
 */
package com.ralrimex.components;

public enum PaintType {
    STATUS_BAR, HOME, BG_COLOR, TEXT_COLOR, SRC, LEFT, TOP, RIGHT, BOTTOM, BUTTON, PROGRESS, BG;
}
