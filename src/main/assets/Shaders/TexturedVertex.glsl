attribute vec3 Position;
attribute vec2 TexCoordIn;
uniform mat4 Projection;
varying vec2 vTexCoord;
void main()
{
    vTexCoord = TexCoordIn;
    gl_Position = Projection * vec4(Position, 1.0);
}
