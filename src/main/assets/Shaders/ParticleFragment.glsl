precision mediump float;
varying vec2 vTexCoord;
varying vec4 vColour;
void main()
{
    float d = length(vTexCoord - vec2(0.5)) * 2.0;
    gl_FragColor = vColour * (1.0 - smoothstep(0.8, 1.0, d));
}
