/*
 * Holds a linked program handle with its attribute and uniform locations, filled by
 * ResourceManager.
 */
package com.ralrimex.GLRendering;

public class ShaderDesc {
    public int programHandle;

    public int positionSlot;
    public int texCoordSlot;
    public int colourSlot;

    public int projectionUniform;
    public int modelViewUniform;
    public int textureUniform;
    public int tintColourSlot;
}
