/*
 * Enumerates three view modes: Background, Genius and Daily, with no attached behavior.
 */
package com.ralrimex.GLRendering;

public enum FinderViewMode {
    Background,

    Genius,

    Daily
}
