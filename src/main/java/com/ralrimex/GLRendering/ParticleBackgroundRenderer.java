/*
 * Draws a full-screen background texture picked by gender, then a field of particles from a
 * ParticleSystemModel, and animates that field each frame according to the current FinderViewMode.
 * Model positions are offsets from the button centre in units of half the frame width. Particle 74
 * is the centre particle: it grows into the button, fades out when spin starts, and fades back in
 * as a new particle. The public setters lock on this instance while they change the shared fade,
 * spin and callback state. createGLData must run with a device manager before the shader and
 * buffers exist. Each frame 76 quads are written into a CPU array, uploaded into one of two
 * alternating vertex buffers, and drawn with a shared index buffer.
 */
package com.ralrimex.GLRendering;

import android.app.Activity;
import android.content.Context;
import android.opengl.GLES20;
import android.util.Log;

import com.ralrimex.VectorMath.Matrix4x4;
import com.ralrimex.VectorMath.Vector2;
import com.ralrimex.VectorMath.Vector3;
import com.ralrimex.VectorMath.Vector4;
import com.ralrimex.VectorMath.VectorStackAllocator;
import com.ralrimex.utils.Gender;
import com.ralrimex.utils.Utils;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.nio.ShortBuffer;

public class ParticleBackgroundRenderer extends GLRenderer {

    /**
     * Defaults to Background. animate() dispatches on it, and setMode() resets the centre
     * particle's fade state whenever it changes.
     */
    private FinderViewMode _mode;

    // for telling activity we are ready for a name
    public interface ReadyForNameCallback
    {
        /**
         * Posted to the callback activity's UI thread once the Genius centre particle has finished
         * fading in and come to rest at the origin.
         */
        public void onReadyForName();
    }
    private ReadyForNameCallback _readyForNameCallback;
    private Activity _callbackActivity;
    /**
     * Latches after the callback is posted so it fires once. setSpinMode(true) clears it, and so
     * does registering a non-null callback.
     */
    private boolean _readyForName;

    /**
     * Ring thickness in pixels from setButtonPos; drawCentreButton divides it by _buttonSize to
     * size the shadow ring.
     */
    private float _shadowRingWidth;
    /**
     * When true, drawCentreButton writes an empty ring quad and the pulse timer is held at zero.
     */
    private boolean _hideShadowRing; // allow ring to be toggled


    /**
     * Fade durations in seconds for the centre particle. The fade-out one becomes
     * _fadeTimerDuration on entering Genius.
     */
    private final float MAIN_PARTICLE_FADE_IN_TIME = 0.6f;
    private final float MAIN_PARTICLE_FADE_OUT_TIME = 0.6f;
    /**
     * Minimum distance per second that the Genius fade-in moves the centre particle toward the
     * origin, so it reaches exactly zero.
     */
    private final float PARTICLE_CENTRE_MIN_SPEED_FADEIN = 0.2f;
    /**
     * Pulse frequency in cycles per second and fractional amplitude: the button scale swings
     * between 0.95 and 1.05 once per second.
     */
    private final float BUTTON_PULSE_SPEED = 1.0f;
    private final float BUTTON_PULSE_SCALE = 0.05f;

    /**
     * Damping rate and spring strength, both per second, for the centre particle's return to the
     * origin in animateGeniusView.
     */
    private final float PARTICLE_DAMPENING_FADEIN = 16.0f;
    private final float PARTICLE_CENTRE_ACCELERATION_FADEIN = 32.0f;

    /**
     * Seconds of pulse phase for the centre button. It only advances while the Genius centre
     * particle is neither fading out nor spinning.
     */
    private float _AnimationTimer;

    // allocate room for vertices and uvs
    private final int PARTICLE_VERTEX_POS_OFFSET = 0;
    /**
     * Byte offsets and stride of one interleaved vertex: position at 0, uv at 12, colour at 20, 36
     * bytes in all. The 36 also equals the 9 floats times 4 vertices of one quad.
     */
    private final int PARTICLE_VERTEX_UV_OFFSET = 3*4;
    private final int PARTICLE_VERTEX_COLOUR_OFFSET = 3*4 + 2*4;
    private final int PARTICLE_VERTEX_SIZE = 3*4 + 2*4 + 4*4;
    /**
     * CPU staging array of 76 quads of 36 floats. drawParticles fills it, then copies it into
     * _particleSystemFloatBuffer for upload.
     */
    private float[] _particleWriteBuffer;
    /**
     * Direct, native-order float view of the upload memory handed to glBufferData and
     * glBufferSubData.
     */
    private FloatBuffer _particleSystemFloatBuffer;
    private int[] _particleSystemVertexBuffers; // create two, 1 for writing, 1 for rendering
    private int _nextFreeParticleSystemVertexBufferIndex; // so we still use it to render the last frame of particles before swapping over
    private final int NUM_PARTICLE_SYSTEM_BUFFERS = 2;
    /**
     * Shared index buffer of six indices per quad, built once in setupParticleIndexBuffer.
     */
    private int _particleSystemIndexBuffer;

    // position values for rendering - allocate stacks
    private VectorStackAllocator<Vector2> _vector2Stack = new VectorStackAllocator<Vector2>(128,16,Vector2.class);
    /**
     * drawParticles and drawCentreButton take temporaries from these stacks inside
     * beginScope/endScope pairs.
     */
    private VectorStackAllocator<Vector3> _vector3Stack = new VectorStackAllocator<Vector3>(128,16,Vector3.class);

    /**
     * Pixels per model unit, set to half the frame width, so a model distance of 1 spans half the
     * frame width.
     */
    private float _particleSystemScale;
    private ShaderDesc _particleShaderDesc;
    /**
     * Screen centre of the particle system in pixels. Every drawn model position is offset from
     * it.
     */
    private Vector2 _buttonPos;
    /**
     * Button diameter in pixels. Divided by _particleSystemScale it gives the centre particle's
     * full size in model units.
     */
    private float _buttonSize;
    private final ParticleSystemModel _particleSystemModel;

    /**
     * Opaque tint of the centre particle while it is the button, chosen by gender in
     * setParticleColours.
     */
    private Vector4 _selectedParticleColour;
    /**
     * Alpha of the field particles. Their RGB is premultiplied by it to suit the GL_ONE,
     * GL_ONE_MINUS_SRC_ALPHA blend used for particles.
     */
    private final float PARTICLE_ALPHA = 0.3f;

    private boolean _spinMode; //whether spin mode is active
    private boolean _fadingOutParticle; //if we are fading out the centre particle
    /**
     * Counts down in seconds and goes below zero; readers clamp the progress derived from it at 1.
     */
    private float _fadeTimer; //timer for fading the centre particle

    /**
     * Length of the current fade: MAIN_PARTICLE_FADE_OUT_TIME after entering Genius, 0.25 after
     * switching to any other mode.
     */
    private float _fadeTimerDuration; //current fading time


    private Gender _genderSelected;

    /**
     * Starts in Background mode and colours particles 0 to 74 of the model straight away through
     * setParticleColours.
     */
    public ParticleBackgroundRenderer(Context context, ParticleBackgroundView babySurfaceView, ParticleSystemModel particleSystemModel, Gender gender ) {
        super(context,babySurfaceView);
        _mode = FinderViewMode.Background;

        _particleSystemModel = particleSystemModel;

        _genderSelected = gender;
        setParticleColours();
    }

    //allow rendering animations to be synced with touch
    public void setGravityCentre(Vector2 pos)
    {
        synchronized ( this ) {
            // Converts a screen point to model space, the inverse of drawing. With scale 540 and
            // the button at (540, 960), a touch at (810, 960) becomes (0.5, 0).
            Vector2 gpos = pos.minus(_buttonPos).DividedBy(_particleSystemScale);
            _particleSystemModel.setGravityCentre(gpos);
        }
    }

    /**
     * Overrides the centred default from createGLData, which is only applied while _buttonPos is
     * still null.
     */
    public void setButtonPos(Vector2 centre, int size, int ringSize) {
        synchronized ( this ) {
            _buttonPos = centre;
            _buttonSize = size;
            _shadowRingWidth = ringSize;
        }
    }

    public void setMode( FinderViewMode mode ) {

        synchronized ( this ) {
            if (mode != _mode) {
                // Index 74 is the centre particle, the last of the 75 coloured model particles.
                // drawCentreButton draws it instead of the particle loop.
                ParticleSystemModel.Particle selParticle = _particleSystemModel.getParticle(74);

                switch( mode ) {
                    // Snaps the centre particle to the origin at full button size and colour. With
                    // _fadeTimer at 0 and no fade-out, animateGeniusView computes progress 1 -
                    // 0/0.6 = 1 on its first frame, so the button shows settled at once.
                    case Genius:
                    {
                        selParticle.pos = new Vector2(0.0f,0.0f);
                        selParticle.size = _buttonSize / _particleSystemScale;
                        selParticle.velocity = new Vector2(0,0);
                        selParticle.colour = new Vector4(_selectedParticleColour);
                        _fadeTimer = 0.0f;
                        _fadeTimerDuration = MAIN_PARTICLE_FADE_OUT_TIME;
                        _fadingOutParticle = false;
                        _hideShadowRing = false;
                        break;
                    }
                    // Other modes drop spin and the gravity pull and restart the timer at its full
                    // 0.25 s. animateBackgroundView then starts at progress 0 and blends over 0.25
                    // s.
                    default:
                    {
                        _spinMode = false;
                        _particleSystemModel.setGravityCentre(Vector2.Zero());
                        _fadeTimerDuration = 0.25f; //fade in and out time
                        _fadeTimer = _fadeTimerDuration;
                        break;
                    }
                }
                _mode = mode;
            }
        }
    }

    public void applyParticleSpinImpulse() {
        synchronized ( this ) {
            _particleSystemModel.applyParticleSpinImpulse();
        }
    }

    public void setSpinMode(boolean spinMode) {
        synchronized ( this ) {
            // Only a change of state acts, so repeated calls neither restart the fade nor add
            // another impulse.
            if (_spinMode != spinMode ) {
                _spinMode = spinMode;
                if ( _particleSystemModel == null ) {
                    Log.e("ParticleBackground","Particle system model is null when setting spin");
                } else {
                    _particleSystemModel.setSpinMode( spinMode ) ;

                    // Entering spin re-arms the ready-for-name callback and starts a fade-out from
                    // the full duration, unless one is already under way.
                    if ( spinMode )
                    {
                        _readyForName = false; // reset
                        if ( !_fadingOutParticle ) {
                            _fadeTimer = _fadeTimerDuration;
                            _fadingOutParticle = true;

                        }
                        _particleSystemModel.applyParticleSpinImpulse();
                    } else
                    {
                        // Leaving spin after the fade-out has ended swaps in a new centre particle
                        // and starts its 0.6 s fade-in. If the fade-out is still running,
                        // animateGeniusView does both when it ends.
                        if ( !_fadingOutParticle ) {
                            _fadeTimer = MAIN_PARTICLE_FADE_IN_TIME;
                            _particleSystemModel.swapNewParticle();
                        }
                    }
                }
            }
        }
    }

    public void setReadyForNameCallback( ReadyForNameCallback readyForNameCallback , Activity callbackActivity ) {
        synchronized ( this ) {
            _callbackActivity = callbackActivity;
            _readyForNameCallback = readyForNameCallback;
            // A non-null callback is re-armed so it fires on the next settle; passing null leaves
            // the flag as it was.
            if ( _readyForNameCallback != null ) {
                _readyForName = false;
            }
        }
    }

    /**
     * Read by drawCentreButton and animateGeniusView on the next frame.
     */
    public void setHideShadowRing(boolean hideShadowRing) {
        _hideShadowRing = hideShadowRing;
    }

    public void setGender(Gender gender) {

        synchronized ( this ){
            // Only a real change re-rolls the palettes, since each call picks new random colours
            // for every particle.
            if ( _genderSelected != gender){
                _genderSelected = gender;
                setParticleColours();
            }
        }
    }

    @Override
    protected void createGLData() {
        super.createGLData();

        if (_deviceManager != null) { // null until GL is up: then only the sizes below are set
            _particleShaderDesc = _deviceManager.getResourceManager().compileShaderProgramWithVertexShader("ParticleVertex","ParticleFragment");

            setupParticleBuffers();
        }

        // Integer division of the frame width: 1080 gives 540, and an odd 1081 also gives 540.
        _particleSystemScale = _frameWidth / 2;

        //set default pos in the center of the screen
        if ( _buttonPos == null )
        {
            // Centre of the frame and a third of its width; for example, 1080x1920 gives (540,
            // 960) and 360.
            _buttonPos = new Vector2(_frameWidth/2,_frameHeight/2);
            _buttonSize = _frameWidth/3;
        }
    }

    @Override
    protected void drawFrame()
    {
        // Clears colour and depth; the full-frame background quad drawn next is drawn over the
        // red.
        GLES20.glClearColor( 1.0f, 0.0f, 0.0f, 1.0f );
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT | GLES20.GL_DEPTH_BUFFER_BIT);

        //Disable depth testing
        GLES20.glDisable(GLES20.GL_DEPTH_TEST);

        Utils.CheckGLError();

        //setup
        GLES20.glViewport(0, 0, _frameWidth, _frameHeight);

        setupProjectionMatrix();
        // The view is the camera offset negated, so a camera offset to the right shifts the scene
        // left.
        _viewTransform = Matrix4x4.buildTranslation(_cameraOffset.negative());

        // draw bg
        drawBackground();

        //draw bg particles
        GLES20.glBlendFunc(GLES20.GL_ONE, GLES20.GL_ONE_MINUS_SRC_ALPHA);
        // Blending is on only for particles. GL_ONE as the source factor expects colours already
        // multiplied by alpha, as setParticleColours makes them.
        GLES20.glEnable(GLES20.GL_BLEND);

        drawParticles();


        // Turned off again so the next frame's background is drawn without blending.
        GLES20.glDisable(GLES20.GL_BLEND);

        Utils.CheckGLError();
    }



    @Override
    protected void animate(float elapsedSeconds)
    {
        // update state of particle system
        switch(_mode)
        {
            // Daily reuses the Background animation. Any other mode leaves the particle state
            // unchanged.
            case Genius:
                animateGeniusView(elapsedSeconds);
                break;
            case Background:
                animateBackgroundView(elapsedSeconds);
                break;
            case Daily:
                animateDailyView(elapsedSeconds);
                break;
            default:
                break;
        }
    }

    private void drawBackground()
    {

        ResourceManager resourceManager = _deviceManager.getResourceManager();

        // draw bg texture
        int boyTexture = resourceManager.getTexture("background_boy.jpg");

        int girlTexture = resourceManager.getTexture("background_girl.jpg");

        // Any gender other than MALE gets the girl texture. Both textures are looked up every
        // frame, but only one is drawn.
        int texture = _genderSelected == Gender.MALE ? boyTexture : girlTexture;

        Vector2 size = new Vector2(_frameWidth, _frameHeight);
        // Quad from the origin to the frame size, covering the whole viewport.
        draw2DQuad(texture, Vector2.Zero(), size, _texturedShaderDesc);

    }

    private void drawParticles()
    {
        ResourceManager resourceManager = _deviceManager.getResourceManager();

        // null check resources:
        if (_particleShaderDesc == null) {
            // Retries GL setup if the shader is missing, as when createGLData ran before
            // _deviceManager existed.
            createGLData();
        }

        if (_particleShaderDesc == null) {
            Log.e("ParticleBackground","Could not create particle shader");
            return;
        }

        //write into buffers
        GLES20.glUseProgram(_particleShaderDesc.programHandle);

        GLES20.glUniformMatrix4fv(_particleShaderDesc.projectionUniform, 1, false, _projectionMatrix.elementData(), 0);

        // select fresh buffer to write particles into
        int vertexBuffer = _particleSystemVertexBuffers[_nextFreeParticleSystemVertexBufferIndex];
        // move to next buffer for writing
        _nextFreeParticleSystemVertexBufferIndex++;
        // Alternates 0, 1, 0, 1, so each frame writes into the buffer the previous frame's draw
        // did not use.
        _nextFreeParticleSystemVertexBufferIndex = _nextFreeParticleSystemVertexBufferIndex % NUM_PARTICLE_SYSTEM_BUFFERS;

        // Only model particles 0 to 73 go through this loop. Slots 74 and 75 are filled by
        // drawCentreButton.
        int numParticleSystemRenderParticles = 74;
        for (int i = 0; i<numParticleSystemRenderParticles; i++ ) {
            _vector2Stack.beginScope();
            _vector3Stack.beginScope();
            ParticleSystemModel.Particle particle = _particleSystemModel.getParticle(i);
            // Pixel position is the button centre plus model position times scale, with z fixed at
            // 0. Model (0.5, -0.2) with scale 540 and the button at (540, 960) lands at (810,
            // 852).
            final Vector3 position = Vector3.newInstance(_buttonPos.plus(particle.pos.times(_particleSystemScale, _vector2Stack), _vector2Stack), 0.0f, _vector3Stack);
            // particle.size is a full width in model units, so half of it in pixels is the quad's
            // half-extent; size 0.1 gives 27 px.
            float halfSize = particle.size * _particleSystemScale / 2.0f;

            //write the particle's quad into the cpu side buffer

            int vertOffset = i * 4 * 9; // 4 vertices of 9 floats for each particle
            // Offset i x 36 floats puts quad i at vertices 4i to 4i+3, matching the index buffer.
            // It runs before endScope while the scoped position is still in use.
            writeParticle( vertOffset, halfSize, position, particle.colour );
            _vector2Stack.endScope();
            _vector3Stack.endScope();

        }

        //centre button and its shadow ring are written after the background particles
        drawCentreButton();

        ((Buffer) _particleSystemFloatBuffer).position(0);

        // Copies the whole staging array, including slots 74 and 75. The position is rewound
        // before the put and again before the upload, because put leaves it at the end.
        _particleSystemFloatBuffer.put(_particleWriteBuffer);

        GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, vertexBuffer);
        GLES20.glBindBuffer(GLES20.GL_ELEMENT_ARRAY_BUFFER, _particleSystemIndexBuffer);

        ((Buffer) _particleSystemFloatBuffer).position(0);
        // Uploads 76 quads x 36 floats x 4 bytes = 10944 bytes, the full size allocated for each
        // vertex buffer.
        GLES20.glBufferSubData(GLES20.GL_ARRAY_BUFFER, 0, (numParticleSystemRenderParticles + 2) * 36 * 4 /*size in bytes*/, _particleSystemFloatBuffer);

        ((Buffer) _particleSystemFloatBuffer).position(0);
        GLES20.glEnableVertexAttribArray(_particleShaderDesc.positionSlot);
        GLES20.glEnableVertexAttribArray(_particleShaderDesc.texCoordSlot);
        GLES20.glEnableVertexAttribArray(_particleShaderDesc.colourSlot);

        // A 36-byte stride with offsets 0, 12 and 20 reads position, uv and colour from the layout
        // writeParticle produces.
        GLES20.glVertexAttribPointer(_particleShaderDesc.positionSlot, 3, GLES20.GL_FLOAT, false, PARTICLE_VERTEX_SIZE, PARTICLE_VERTEX_POS_OFFSET);
        GLES20.glVertexAttribPointer(_particleShaderDesc.texCoordSlot, 2, GLES20.GL_FLOAT, false, PARTICLE_VERTEX_SIZE, PARTICLE_VERTEX_UV_OFFSET);
        GLES20.glVertexAttribPointer(_particleShaderDesc.colourSlot, 4, GLES20.GL_FLOAT, false, PARTICLE_VERTEX_SIZE, PARTICLE_VERTEX_COLOUR_OFFSET);

        // Six indices per quad for 76 quads gives 456 unsigned shorts, read from offset 0 of the
        // bound index buffer.
        GLES20.glDrawElements(GLES20.GL_TRIANGLES, (numParticleSystemRenderParticles + 2 ) * 6, GLES20.GL_UNSIGNED_SHORT, 0);

        Utils.CheckGLError();
    }

    /**
     * Writes 36 floats from offset as four vertices in the order bottom-right, top-right,
     * top-left, bottom-left, each as x, y, z, u, v, r, g, b, a. v is 1 on the vertices at
     * position.Y - halfSize. A halfSize of 0 collapses all four vertices onto one point, so the
     * quad covers no pixels.
     */
    private void writeParticle( int offset, float halfSize, Vector3 position, Vector4 colour )
    {
        int writeBufferIndex = offset;
        //quad of 4 vertices (pos.xyz, uv.xy, colour.rgba)
        _particleWriteBuffer[writeBufferIndex++] = position.X + halfSize; // bottom right
        _particleWriteBuffer[writeBufferIndex++] = -halfSize + position.Y;
        _particleWriteBuffer[writeBufferIndex++] = position.Z;
        _particleWriteBuffer[writeBufferIndex++] = 1.0f;
        _particleWriteBuffer[writeBufferIndex++] = 1.0f;

        _particleWriteBuffer[writeBufferIndex++] = colour.X;
        _particleWriteBuffer[writeBufferIndex++] = colour.Y;
        _particleWriteBuffer[writeBufferIndex++] = colour.Z;
        _particleWriteBuffer[writeBufferIndex++] = colour.W;

        _particleWriteBuffer[writeBufferIndex++] = position.X + halfSize; // top right
        _particleWriteBuffer[writeBufferIndex++] = position.Y + halfSize;
        _particleWriteBuffer[writeBufferIndex++] = position.Z;
        _particleWriteBuffer[writeBufferIndex++] = 1.0f;
        _particleWriteBuffer[writeBufferIndex++] = 0.0f;

        _particleWriteBuffer[writeBufferIndex++] = colour.X;
        _particleWriteBuffer[writeBufferIndex++] = colour.Y;
        _particleWriteBuffer[writeBufferIndex++] = colour.Z;
        _particleWriteBuffer[writeBufferIndex++] = colour.W;

        _particleWriteBuffer[writeBufferIndex++] = -halfSize + position.X;// top left
        _particleWriteBuffer[writeBufferIndex++] = position.Y + halfSize;
        _particleWriteBuffer[writeBufferIndex++] = position.Z;
        _particleWriteBuffer[writeBufferIndex++] = 0.0f;
        _particleWriteBuffer[writeBufferIndex++] = 0.0f;

        _particleWriteBuffer[writeBufferIndex++] = colour.X;
        _particleWriteBuffer[writeBufferIndex++] = colour.Y;
        _particleWriteBuffer[writeBufferIndex++] = colour.Z;
        _particleWriteBuffer[writeBufferIndex++] = colour.W;

        _particleWriteBuffer[writeBufferIndex++] = -halfSize + position.X;// bottom left
        _particleWriteBuffer[writeBufferIndex++] = -halfSize + position.Y;
        _particleWriteBuffer[writeBufferIndex++] = position.Z;
        _particleWriteBuffer[writeBufferIndex++] = 0.0f;
        _particleWriteBuffer[writeBufferIndex++] = 1.0f;

        _particleWriteBuffer[writeBufferIndex++] = colour.X;
        _particleWriteBuffer[writeBufferIndex++] = colour.Y;
        _particleWriteBuffer[writeBufferIndex++] = colour.Z;
        _particleWriteBuffer[writeBufferIndex++] = colour.W;
    }

    private void drawCentreButton()
    {
        //Draw Centre Button Particle Graphic
        ParticleSystemModel.Particle particle = _particleSystemModel.getParticle(74);

        final Vector2 position = _buttonPos.plus(particle.pos.times(_particleSystemScale));
        float halfSize = particle.size * _particleSystemScale;
        _vector2Stack.beginScope();
        _vector3Stack.beginScope();
        final Vector3 vec3Pos = Vector3.newInstance(_buttonPos.plus(particle.pos.times(_particleSystemScale, _vector2Stack), _vector2Stack), 0.0f, _vector3Stack);
        // Half of the centre particle's full size in model units: the button quad's half-extent
        // before pulsing and scaling to pixels.
        float baseButtonSize = particle.size / 2.0f;
        // Slot 75 is rewritten every frame because the draw always covers 76 quads. When no ring
        // is shown, it gets a zero-size, transparent quad.
        if ( _mode == FinderViewMode.Genius && !_hideShadowRing){
            // Ring full width in model units. Once the particle reaches button size, the last term
            // is 0 and the width is size x (1 + ring / button). For button 360, ring 60 and scale
            // 540 that is 0.667 x 7/6 = 0.778, a half-extent of 210 px against the button's 180.
            // Below button size, the last term shrinks the ring.
            float shadowRingWidth = particle.size + particle.size * _shadowRingWidth / _buttonSize - (_buttonSize/_particleSystemScale - particle.size) / 4.0f;

            // A ring no wider than the button's half-size is skipped. At size 0.1, the width is
            // 0.1 + 0.0167 - 0.1417 = -0.025, which is below 0.05.
            if (shadowRingWidth>baseButtonSize) {
                //this is the ring around the centre, it should only show once the particle has been centered.
                float shadowRingSize = _particleSystemScale * shadowRingWidth / 2.0f;
                Vector4 shadowRingColour = new Vector4(0, 0, 0, 0.1f);
                // Slot 75 (75 x 36 = 2700 floats) is written after the button quad, so it is drawn
                // over it.
                writeParticle(2700, shadowRingSize, vec3Pos, shadowRingColour);
            } else
                writeParticle(2700, 0.0f, new Vector3(0.0f, 0.0f, 0.0f), new Vector4(0.0f, 0.0f, 0.0f, 0.0f));
        } else
            writeParticle(2700, 0.0f, new Vector3(0.0f, 0.0f, 0.0f), new Vector4(0.0f, 0.0f, 0.0f, 0.0f));
        // The pulse is applied in model units before converting to pixels. A base of 0.333 at a
        // pulse peak becomes 0.35, a 189 px half-extent at scale 540.
        baseButtonSize = applyButtonPulseScale(baseButtonSize);
        // Slot 74 (74 x 36 = 2664 floats) holds the button, straight after the 74 field particles.
        writeParticle(2664, baseButtonSize * _particleSystemScale, vec3Pos, particle.colour);
        _vector2Stack.endScope();
        _vector3Stack.endScope();

    }

    private float applyButtonPulseScale(float baseButtonSize)
    {

        // One sine cycle every 1/BUTTON_PULSE_SPEED seconds. At 0.25 s the phase is pi/2, giving
        // scale 1.05; at 0.75 s the scale is 0.95.
        double pulseTime = _AnimationTimer * BUTTON_PULSE_SPEED * Math.PI * 2.0;

        double pulseScale = 1.0 + BUTTON_PULSE_SCALE * Math.sin(pulseTime);

        return (float)(baseButtonSize*pulseScale);
    }

    /**
     * Builds a static index buffer of two triangles per quad, (0,1,2) and (2,3,0) offset by 4i. In
     * writeParticle's order that is bottom-right, top-right, top-left, then top-left, bottom-left,
     * bottom-right. The highest index, 4 x numberOfParticles - 1 (303 for 76), has to fit an
     * unsigned short.
     */
    private void setupParticleIndexBuffer( int numberOfParticles )
    {
        //Setup index buffer
        int numShorts = numberOfParticles * 6;
        ByteBuffer indexByteBuffer = ByteBuffer.allocateDirect(numShorts*2);
        // Native byte order so the shorts reach GL with the byte layout this device uses.
        indexByteBuffer.order(ByteOrder.nativeOrder());
        ShortBuffer indexShortBuffer = indexByteBuffer.asShortBuffer();
        short[] indices = new short[numShorts]; //ccw

        for (int i=0; i<numberOfParticles; i++) {
            indices[i*6+0] = (short) (i*4+0);
            indices[i*6+1] = (short) (i*4+1);
            indices[i*6+2] = (short) (i*4+2);
            indices[i*6+3] = (short) (i*4+2);
            indices[i*6+4] = (short) (i*4+3);
            indices[i*6+5] = (short) (i*4+0);
        }

        indexShortBuffer.put(indices);
        ((Buffer) indexShortBuffer).position(0);

        _particleSystemIndexBuffer = Utils.generateOpenGLBuffer();
        GLES20.glBindBuffer(GLES20.GL_ELEMENT_ARRAY_BUFFER, _particleSystemIndexBuffer);
        // Size in bytes is shorts x 2. The position was rewound to 0 first, so every index is
        // sent.
        GLES20.glBufferData(GLES20.GL_ELEMENT_ARRAY_BUFFER, indexShortBuffer.capacity() * 2, indexShortBuffer, GLES20.GL_STATIC_DRAW);
        // Unbound afterwards; drawParticles binds it again before each draw.
        GLES20.glBindBuffer(GLES20.GL_ELEMENT_ARRAY_BUFFER, 0);
    }

    private void setupParticleVertexBuffers(int numberOfParticles)
    {
        _particleSystemVertexBuffers = new int[NUM_PARTICLE_SYSTEM_BUFFERS];

        // number of floats in the buffer that fills the vertex buffers
        int particleSystemFloatBufferSize = numberOfParticles *                //particle count
                PARTICLE_VERTEX_SIZE;   //floats per particle (4 vertices of 9 floats)

        //write cpu side buffer
        int numParticleWriteBufferFloats = (particleSystemFloatBufferSize / 4) * 4;
        // For 76 quads this is 76 x 36 = 2736 floats; rounding down to a multiple of 4 leaves it
        // unchanged.
        _particleWriteBuffer = new float[numParticleWriteBufferFloats];

        //create cpu side byte buffer
        ByteBuffer particleSystemByteBuffer = ByteBuffer.allocateDirect(particleSystemFloatBufferSize*4);
        // Four bytes per float gives 10944 bytes, in native order so the floats reach GL
        // correctly.
        particleSystemByteBuffer.order(ByteOrder.nativeOrder());

        _particleSystemFloatBuffer = particleSystemByteBuffer.asFloatBuffer();

        //use two buffers to avoid getting in a predicament where we are rendering, but also writing in the next frame
        for ( int i=0; i< NUM_PARTICLE_SYSTEM_BUFFERS; i++)
        {
            _particleSystemVertexBuffers[i] = Utils.generateOpenGLBuffer();
            GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, _particleSystemVertexBuffers[i]);
            // Each GL buffer is sized to the whole float buffer and filled with its fresh
            // contents. Later frames only replace data with glBufferSubData, which cannot grow a
            // buffer.
            GLES20.glBufferData(GLES20.GL_ARRAY_BUFFER, _particleSystemFloatBuffer.capacity()*4, _particleSystemFloatBuffer, GLES20.GL_STATIC_DRAW);
            GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, 0);
        }
    }



    /**
     * The index and vertex buffers share this count of 76 quads: 74 field particles, the button
     * and its ring. drawParticles uploads and draws exactly that many.
     */
    private void setupParticleBuffers()
    {

        // model particles plus the shadow ring around the centre button
        int numberOfParticles = 76;

        // set up index buffer for each particle
        setupParticleIndexBuffer(numberOfParticles);

        //establish particle count here
        setupParticleVertexBuffers(numberOfParticles);

    }

    private void animateDailyView(float elapsedSeconds)
    {
        animateBackgroundView(elapsedSeconds);
    }

    private void animateBackgroundView(float elapsedSeconds)
    {
        // update psmodel with centre particle kept in check

        // use particle system model to animate
        _particleSystemModel.animate( elapsedSeconds );

        // keep in check
        ParticleSystemModel.Particle selParticle = _particleSystemModel.getParticle(74);

        // Progress runs from 0 at the start of a fade to 1 when the timer runs out. _fadeTimer
        // keeps falling below zero every frame, so Math.min holds progress at 1: a timer of -0.1
        // against 0.25 gives 1.4, clamped to 1.
        float timerInterp = Math.min(1.0f - _fadeTimer/_fadeTimerDuration,1.0f);

        // Weights the centre particle's size between the button size and its start size by that
        // progress.
        selParticle.size = Utils.Lerp(_buttonSize / _particleSystemScale, selParticle.startSize, timerInterp);

        for ( int i =0; i<4; i++ )
        {
            // Applies the same weighting to each of the four colour channels, between the selected
            // colour and the start colour.
            selParticle.colour.setElement(i,Utils.Lerp(_selectedParticleColour.getElement(i),selParticle.startColour.getElement(i),timerInterp));
        }

        //calc timer
        _fadeTimer -= elapsedSeconds;

    }

    private void animateGeniusView(float elapsedSeconds)
    {
        // update psmodel with centre particle kept in check

        ParticleSystemModel.Particle selParticle = _particleSystemModel.getParticle(74);

        // The fade-out follows setSpinMode(true) and runs over _fadeTimerDuration. It weights
        // between button and start values in the same argument order as animateBackgroundView.
        if (_fadingOutParticle)
        {
            //fade out centre particle of particle system

            float fadeTimer = 1.0f - _fadeTimer / _fadeTimerDuration;
            float timerInterp = Math.min(fadeTimer,1.0f);

            selParticle.size = Utils.Lerp(_buttonSize / _particleSystemScale, selParticle.startSize, timerInterp);

            for ( int i =0; i<4; i++ )
            {
                selParticle.colour.setElement(i,Utils.Lerp(_selectedParticleColour.getElement(i),selParticle.startColour.getElement(i),timerInterp));
            }

            //calc timer
            _fadeTimer -= elapsedSeconds;

            // The exact comparison works because Math.min returns exactly 1.0f once _fadeTimer
            // reaches 0 or below. A new centre particle is then swapped in and, unless still
            // spinning, a 0.6 s fade-in starts.
            if ( timerInterp == 1.0f )
            {
                _fadingOutParticle = false;
                //if done fading out, swap to new particle
                _particleSystemModel.swapNewParticle();

                if ( !_spinMode )  //start timer again to fade back in
                {
                    _fadeTimer = MAIN_PARTICLE_FADE_IN_TIME;

                }
            }
        } else {

            //Spin mode is handled in particle model itself
            if ( !_spinMode ) {

                _particleSystemModel.setGravityCentre(Vector2.Zero()); //pull back to normal position

                //fade in centre particle of particle system
                float fadeTimer = 1.0f - _fadeTimer / MAIN_PARTICLE_FADE_IN_TIME;
                // Fade-in progress always uses MAIN_PARTICLE_FADE_IN_TIME, not _fadeTimerDuration.
                // After 0.3 s of a 0.6 s fade-in, the timer is 0.3 and progress is 0.5.
                float timerInterp = Math.min(fadeTimer,1.0f);

                _AnimationTimer += elapsedSeconds;

                if (_hideShadowRing)
                {
                    //reset animation timer so that when the ring comes back it pulses on the main button
                    _AnimationTimer = 0.0f;
                }

                float targetButtonSize = _buttonSize / _particleSystemScale;
                // Weights in the reverse order of the fade-out, between the start size and the
                // button size (360 / 540 = 0.667 model units on a 1080-wide frame).
                selParticle.size = Utils.Lerp(selParticle.startSize, targetButtonSize, timerInterp);

                for ( int i =0; i<4; i++ )
                {
                    selParticle.colour.setElement(i,Utils.Lerp(selParticle.startColour.getElement(i),_selectedParticleColour.getElement(i),timerInterp));
                }

                if ( timerInterp == 1.0f ) {
                    // Fires only when the fade-in is complete and the particle is within 0.01
                    // model units of the origin. The flag is set even without a callback;
                    // setReadyForNameCallback re-arms it.
                    if ( !_readyForName && selParticle.pos.Length() < 0.01){
                        if ( _readyForNameCallback != null ){
                            // Posted to the activity's UI thread through runOnUiThread rather than
                            // called here directly.
                            _callbackActivity.runOnUiThread(
                                    new Runnable() {
                                        @Override
                                        public void run()
                                        {
                                            // Checked again because the field can be cleared
                                            // between posting and running.
                                            if ( _readyForNameCallback != null ) {
                                                _readyForNameCallback.onReadyForName();
                                            }
                                        }
                                    }
                            );
                        }
                        _readyForName = true;
                    }
                }

                //calc timer
                selParticle.pos.Add(selParticle.velocity.times(elapsedSeconds));
                // Velocity loses 16 x dt of itself, capped at all of it, so a frame of 1/16 s or
                // longer stops the particle instead of reversing it. At 60 fps that is about 27%
                // per frame.
                selParticle.velocity.Subtract(selParticle.velocity.times(Math.min(1.0f,PARTICLE_DAMPENING_FADEIN * elapsedSeconds) ));
                // Spring pull toward the origin in proportion to distance: at 60 fps velocity
                // drops by about 0.53 x position per frame.
                selParticle.velocity.Subtract(selParticle.pos.times(PARTICLE_CENTRE_ACCELERATION_FADEIN * elapsedSeconds));
                // Also moves at least 0.2 model units per second straight toward the origin,
                // snapping to exactly zero once within that step (0.0033 at 60 fps).
                if ( selParticle.pos.Length() > PARTICLE_CENTRE_MIN_SPEED_FADEIN *elapsedSeconds) {
                    selParticle.pos.Subtract(selParticle.pos.Normalised().times(PARTICLE_CENTRE_MIN_SPEED_FADEIN *elapsedSeconds));
                } else {
                    selParticle.pos = Vector2.Zero();
                }
                // The timer keeps counting below zero; progress stays clamped at 1.
                _fadeTimer -= elapsedSeconds;
            }
        }

        // use particle system model to animate
        _particleSystemModel.animate( elapsedSeconds );

        //also animate selparticle, if in spin mode or fading out
        if ((_spinMode || _fadingOutParticle))
        {
            // The model's per-particle step moves the centre particle only while spinning or
            // fading out; once settled, the spring above drives it.
            _particleSystemModel.animateParticle( selParticle, elapsedSeconds);
        }


    }

    private void setParticleColours(){

        Vector3[] boyColours = new Vector3[] {
                new Vector3(40,73,131),
                new Vector3(66,135,206),
                new Vector3(50,99,96),
                new Vector3(136,182,246),
                new Vector3(197,232,247),
                new Vector3(55,104,134),
                new Vector3(200,228,246)
        };

        Vector3[] girlColours = new Vector3[] {
                new Vector3(211,120,128),
                new Vector3(214,155,150),
                new Vector3(224,110,155),
                new Vector3(230,68,80),
                new Vector3(129,83,88),
                new Vector3(227,201,182),
                new Vector3(239,137,163)
        };

        // Fallback palette when the gender matches neither case below. _selectedParticleColour
        // then keeps whatever value it held.
        Vector3[] colours = boyColours;

        //get selected particle colour

        switch ( _genderSelected )
        {
            case MALE:
                // Byte RGBA divided by 255, with alpha 255 becoming 1, so the button is opaque.
                _selectedParticleColour = new Vector4(91,196,215,255).dividedBy(255f);
                colours = boyColours;
                break;
            case FEMALE:
                _selectedParticleColour = new Vector4(255,135,169,255).dividedBy(255f);
                colours = girlColours;
                break;
        }


        // The range covers the centre particle 74, which gets a field colour and start colour like
        // the others.
        for ( int i =0; i<75; i++)
        {
            ParticleSystemModel.Particle particle = _particleSystemModel.getParticle(i);
            // RGB scaled to 0-1, then premultiplied by 0.3, with alpha 0.3. (40, 73, 131) becomes
            // about (0.047, 0.086, 0.154, 0.3).
            particle.colour = new Vector4(colours[Utils.RandomInt(0,colours.length)].dividedBy(255f).times(PARTICLE_ALPHA),PARTICLE_ALPHA);
            // startColour is the value the fades weight against the selected colour.
            particle.startColour = new Vector4( particle.colour );
        }

        // In Genius the centre particle keeps the button colour after a gender change rather than
        // taking the new field colour.
        if ( _mode == FinderViewMode.Genius)
        {
            ParticleSystemModel.Particle selParticle = _particleSystemModel.getParticle(74);
            selParticle.colour = new Vector4(_selectedParticleColour);

        }
    }
}
