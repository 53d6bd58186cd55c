/*
 * Drives a particle animation from a daemon thread that runs about sixty frames a second for as
 * long as it is the renderer's current thread. Each frame, under this object's lock, clamps the
 * elapsed time, sizes the frame, calls the subclass's animate, and draws only once setupSurface
 * has built an EGL window surface from the holder that setSurface stored. Until that surface
 * exists the frame takes the view's or the screen's size, so animation can run before GL does;
 * afterwards the surface size is used. Subclasses implement animate and drawFrame, and can draw
 * textured screen-space quads with draw2DQuad after calling setupProjectionMatrix.
 */
package com.ralrimex.GLRendering;

import android.content.Context;
import android.opengl.GLES20;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.SurfaceHolder;

import com.ralrimex.VectorMath.Matrix4x4;
import com.ralrimex.VectorMath.Vector2;
import com.ralrimex.VectorMath.Vector3;
import com.ralrimex.utils.Utils;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLSurface;

/**
 * Runs the frame loop on its own thread from startRendering on: every frame animates, and draws
 * only once the view's surface and an EGL context are up. Frames run under this instance's lock.
 */
abstract class GLRenderer implements Runnable {

    /**
     * Target frame period; run sleeps whatever part of it the frame did not use, so a 5 ms frame
     * is followed by an 11 ms sleep.
     */
    private static final long FRAME_MILLIS = 16;
    // a longer stall is animated as this long, so the particles do not jump away
    private static final float MAX_FRAME_SECONDS = 0.05f;

    protected GLDeviceManager _deviceManager; // set once the EGL context is up
    /**
     * Frame size in pixels: the view's size before GL is up and the surface's size after;
     * setupProjectionMatrix divides by these.
     */
    protected int _frameWidth;
    protected int _frameHeight;
    /**
     * Identity until a subclass calls setupProjectionMatrix; draw2DQuad uploads it as each quad's
     * projection.
     */
    protected Matrix4x4 _projectionMatrix = Matrix4x4.Identity();
    protected Matrix4x4 _viewTransform = Matrix4x4.Identity();
    protected Vector3 _cameraOffset = Vector3.Zero();
    protected ShaderDesc _texturedShaderDesc;

    private final Context _context;
    private final ParticleBackgroundView _surfaceView;
    /**
     * The one thread allowed to run the loop; clearing or replacing it makes the old loop exit at
     * its next check.
     */
    private Thread _thread;
    /**
     * Reset when rendering starts, so the first frame does not count the pause as elapsed time.
     */
    private double _lastFrameTime;

    /**
     * Stored by setSurface and consumed by setupSurface on the render thread, which is the only
     * place the EGL surface is made.
     */
    private SurfaceHolder _holder;
    private int _surfaceWidth;
    private int _surfaceHeight;
    private EGLSurface _eglSurface;

    /**
     * Four vertices of five floats (x, y, z, u, v) at four bytes each make 80 bytes, direct and in
     * native order as client-side vertex arrays need.
     */
    private final FloatBuffer _quadBuffer = ByteBuffer.allocateDirect(4 * 5 * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();

    GLRenderer(Context context, ParticleBackgroundView surfaceView) {
        _context = context;
        _surfaceView = surfaceView;
    }

    protected abstract void drawFrame();

    protected abstract void animate(float elapsedSeconds);

    /**
     * Compiles the textured shader only once GL is up; it is called again whenever the frame size
     * changes, so overrides should rebuild size-dependent data here too.
     */
    protected void createGLData() {
        if (_deviceManager != null) {
            _texturedShaderDesc = _deviceManager.getResourceManager().compileShaderProgramWithVertexShader("TexturedVertex", "TexturedFragment");
        }
    }

    synchronized void startRendering() {
        // A second call while a loop is running does nothing; after pauseRendering it starts a
        // fresh thread.
        if (_thread == null) {
            fitFrameToView();
            _lastFrameTime = Utils.getTime();
            _thread = new Thread(this, "ParticleBackgroundRenderer");
            _thread.setDaemon(true);
            _thread.start();
        }
    }

    synchronized void pauseRendering() {
        // The loop notices at its next check and ends; the EGL surface and context are kept for
        // the next start.
        _thread = null;
    }

    /**
     * Called by the view with its surface, or with null when the surface is destroyed. The old EGL
     * surface is dropped; the next frame makes one for the new surface.
     */
    synchronized void setSurface(SurfaceHolder holder, int width, int height) {
        // _deviceManager is non-null here because setupSurface sets it together with _eglSurface;
        // the lock keeps this from running in the middle of a frame.
        if (_eglSurface != null) {
            _deviceManager.UnregisterSurface(_eglSurface);
            _deviceManager.getEGL().eglDestroySurface(_deviceManager.getDisplay(), _eglSurface);
            _eglSurface = null;
        }
        _holder = holder;
        _surfaceWidth = width;
        _surfaceHeight = height;
    }

    @Override
    public void run() {
        // Checked under the lock on every iteration, so a pause or restart stops this loop within
        // one frame.
        while (isRenderThread()) {
            long start = System.currentTimeMillis();
            frameCallbackAPI16();
            // Time left in the 16 ms slot; a frame that overruns does not sleep at all.
            long wait = FRAME_MILLIS - (System.currentTimeMillis() - start);
            if (wait > 0) {
                try {
                    Thread.sleep(wait);
                } catch (InterruptedException e) {
                    return;
                }
            }
        }
    }

    private synchronized boolean isRenderThread() {
        return _thread == Thread.currentThread();
    }

    /**
     * One frame: animates by the time since the last frame, then draws if GL is up.
     */
    void frameCallbackAPI16() {
        // The whole frame holds the lock, so setSurface cannot destroy the surface while it is
        // being drawn or swapped.
        synchronized (this) {
            double now = Utils.getTime();
            // A 0.2 s stall is animated as 0.05 s; normal frames pass through unchanged.
            float elapsedSeconds = Math.min((float) (now - _lastFrameTime), MAX_FRAME_SECONDS);
            _lastFrameTime = now;
            // Runs before animate, so the animation works at the current size.
            fitFrameToView();
            animate(elapsedSeconds);
            if (setupSurface()) {
                drawFrame();
                // The resource manager update and the buffer swap happen only on frames that drew.
                _deviceManager.getResourceManager().update();
                _deviceManager.getEGL().eglSwapBuffers(_deviceManager.getDisplay(), _eglSurface);
            }
        }
    }

    /**
     * Until GL is up the frame has the view's size (or the screen's before layout), so the
     * animation has its scale without a surface.
     */
    private void fitFrameToView() {
        // Once GL is up, the surface size set in setupSurface is kept instead.
        if (_deviceManager == null) {
            int width = _surfaceView.getWidth();
            int height = _surfaceView.getHeight();
            // A view that has not been laid out yet reports zero, so the screen size stands in
            // until layout.
            if (width == 0 || height == 0) {
                DisplayMetrics metrics = _context.getResources().getDisplayMetrics();
                width = metrics.widthPixels;
                height = metrics.heightPixels;
            }
            // Data is rebuilt only when the size really changes, not on every frame.
            if (width != _frameWidth || height != _frameHeight) {
                _frameWidth = width;
                _frameHeight = height;
                createGLData();
            }
        }
    }

    /**
     * Returns true when the surface and EGL context are up and current on this thread.
     */
    private boolean setupSurface() {
        // Creation is tried once per surface sent by the view; a failure clears _holder so it is
        // not retried on every frame.
        if (_eglSurface == null && _holder != null) {
            try {
                GLDeviceManager deviceManager = GLDeviceManager.getInstance();
                deviceManager.setupDisplay();
                EGLSurface surface = deviceManager.getEGL().eglCreateWindowSurface(deviceManager.getDisplay(), deviceManager.getConfig(), _holder, null);
                if (surface == null || surface == EGL10.EGL_NO_SURFACE) {
                    _holder = null;
                    return false;
                }
                deviceManager.setupContext(surface, _context.getApplicationContext(), 1);
                deviceManager.RegisterSurface(surface);
                _eglSurface = surface;
                _deviceManager = deviceManager;
                // From here on the frame takes the surface's size, not the view's.
                _frameWidth = _surfaceWidth;
                _frameHeight = _surfaceHeight;
                createGLData();
            } catch (RuntimeException e) {
                Log.e("GLRenderer", "Could not set up the GL surface", e);
                _holder = null;
            }
        }
        // The context is made current on every frame; if that fails, the frame animates but does
        // not draw.
        return _eglSurface != null && _deviceManager.makeContextCurrent(_eglSurface);
    }

    /**
     * Pixel space with the origin at the top left, as view coordinates are.
     */
    protected void setupProjectionMatrix() {
        // Maps x from 0..width to -1..1 and y from 0..height to 1..-1; with a width of 1080, x =
        // 540 lands at 0, and y = 0 lands on the top edge.
        _projectionMatrix = new Matrix4x4(
                2.0f / _frameWidth, 0, 0, -1,
                0, -2.0f / _frameHeight, 0, 1,
                0, 0, -1, 0,
                0, 0, 0, 1);
    }

    /**
     * pos is the quad's top-left corner and size extends right and down, in the pixel space of
     * setupProjectionMatrix; a null shader, as before GL is up, draws nothing.
     */
    protected void draw2DQuad(int textureId, Vector2 pos, Vector2 size, ShaderDesc shader) {
        if (shader == null) {
            return;
        }
        float left = pos.X, top = pos.Y, right = pos.X + size.X, bottom = pos.Y + size.Y;
        ((Buffer) _quadBuffer).position(0);
        // Corners in fan order top-left, top-right, bottom-right, bottom-left, with u and v
        // running from 0 to 1 across and down.
        _quadBuffer.put(new float[] {
                left, top, 0, 0, 0,
                right, top, 0, 1, 0,
                right, bottom, 0, 1, 1,
                left, bottom, 0, 0, 1});

        GLES20.glUseProgram(shader.programHandle);
        GLES20.glUniformMatrix4fv(shader.projectionUniform, 1, false, _projectionMatrix.elementData(), 0);
        GLES20.glUniformMatrix4fv(shader.modelViewUniform, 1, false, _viewTransform.elementData(), 0);
        GLES20.glUniform4f(shader.tintColourSlot, 1, 1, 1, 1);
        GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textureId);
        GLES20.glUniform1i(shader.textureUniform, 0);

        // No buffer objects are bound, so the attribute pointers below read straight from
        // _quadBuffer.
        GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, 0);
        GLES20.glBindBuffer(GLES20.GL_ELEMENT_ARRAY_BUFFER, 0);
        ((Buffer) _quadBuffer).position(0);
        GLES20.glEnableVertexAttribArray(shader.positionSlot);
        GLES20.glVertexAttribPointer(shader.positionSlot, 3, GLES20.GL_FLOAT, false, 5 * 4, _quadBuffer);
        ((Buffer) _quadBuffer).position(3);
        GLES20.glEnableVertexAttribArray(shader.texCoordSlot);
        GLES20.glVertexAttribPointer(shader.texCoordSlot, 2, GLES20.GL_FLOAT, false, 5 * 4, _quadBuffer);
        // Shaders with a colour attribute get a constant white value instead of an array.
        if (shader.colourSlot >= 0) {
            GLES20.glDisableVertexAttribArray(shader.colourSlot);
            GLES20.glVertexAttrib4f(shader.colourSlot, 1, 1, 1, 1);
        }

        // Four fan vertices make the two triangles of the rectangle.
        GLES20.glDrawArrays(GLES20.GL_TRIANGLE_FAN, 0, 4);
        // Disabled again so that later draws by other code do not read this client buffer.
        GLES20.glDisableVertexAttribArray(shader.positionSlot);
        GLES20.glDisableVertexAttribArray(shader.texCoordSlot);
        Utils.CheckGLError();
    }
}
