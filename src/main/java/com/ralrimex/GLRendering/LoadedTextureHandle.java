package com.ralrimex.GLRendering;

/**
 * A texture loaded by ResourceManager: its GL name, the frame it was last drawn in and its size.
 */
class LoadedTextureHandle {
    int id;
    int lastUsedFrame;
    int memoryUsed;
    String name;
}
