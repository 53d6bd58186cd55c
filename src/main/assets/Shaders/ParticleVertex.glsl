attribute vec3 Position;
attribute vec2 TexCoordIn;
attribute vec4 ColourIn;
uniform mat4 Projection;
varying vec2 vTexCoord;
varying vec4 vColour;
void main()
{
    vTexCoord = TexCoordIn;
    vColour = ColourIn;
    gl_Position = Projection * vec4(Position, 1.0);
}
