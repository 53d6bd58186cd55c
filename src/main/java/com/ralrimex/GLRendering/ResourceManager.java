/*
 * Loads GLSL shaders and images from the app's assets into OpenGL ES 2 objects and caches them,
 * linked programs under the concatenated shader names and textures under their file names. Each
 * texture records the frame stamp of its last use, which update advances once per frame, and a
 * running byte estimate of texture memory is kept. onTrimMemory uses those stamps to delete
 * textures idle for two frames, or all of them at high trim levels, while unitialise deletes every
 * shader, program and texture. Both make this manager's EGL context current for the deletions and
 * then restore what was current before.
 */
package com.ralrimex.GLRendering;

import android.content.ComponentCallbacks2;
import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.opengl.GLES20;
import android.opengl.GLUtils;
import android.util.Log;

import com.ralrimex.utils.Utils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLContext;
import javax.microedition.khronos.egl.EGLDisplay;
import javax.microedition.khronos.egl.EGLSurface;

public class ResourceManager {


    private Context _context;
    private EGLContext _glContext;
    private EGL10 _egl;
    private EGLDisplay _eglDisplay;

    /**
     * Approximate bytes held by textures, counted as width * height * 4 each and lowered as
     * textures are deleted.
     */
    private int _totalTextureMemory;

    private List<Integer> _shaderHandles = new ArrayList<>();
    private Map<String, LoadedTextureHandle> _textures = new HashMap<>();
    private Map<String, ShaderDesc> _shaderPrograms = new HashMap<>();

    private ArrayList<Bitmap> _bitmapPool = new ArrayList<>();

    /**
     * Frame counter advanced by update and compared with each texture's lastUsedFrame to decide
     * which textures are idle.
     */
    private int _frameStamp;

    /**
     * Divisor applied to each image dimension on load; replaced by the constructor argument and
     * forced to 2 on a critical trim.
     */
    private int _downsampleRatio = 2;

    public ResourceManager(Context context, EGLContext glContext, EGL10 egl, EGLDisplay eglDisplay, int textureDownsampleRatio) {
        _downsampleRatio = textureDownsampleRatio;
        _context = context;
        _glContext = glContext;
        _egl = egl;
        _eglDisplay = eglDisplay;
        _frameStamp = 0;
    }

    /**
     * Appends a newline after every line read so the shader source keeps its line structure; the
     * stream is closed before returning.
     */
    public static String convertStreamToString(InputStream is) throws IOException {
        BufferedReader reader = new BufferedReader(new InputStreamReader(is));
        StringBuilder sb = new StringBuilder();
        String line;
        while ((line = reader.readLine()) != null) {
            sb.append(line + "\n");
        }
        is.close();
        return sb.toString();
    }

    /**
     * Loads Shaders/<name>.glsl and compiles it as the given type; a GL context must be current.
     * Returns 0 if the asset cannot be read or does not compile; successful handles are recorded
     * so unitialise can delete them.
     */
    int compileShader(String shaderName, int shaderType) {
        AssetManager assetManager = _context.getAssets();
        InputStream is;
        String shaderContent;
        try {
            is = assetManager.open("Shaders/" + shaderName + ".glsl");
            shaderContent = convertStreamToString(is);
            is.close();
        }
        catch (IOException e) {
            Log.v("", "Failed to load shader " + shaderName);
            e.printStackTrace();
            return 0;
        }

        int shader = GLES20.glCreateShader(shaderType);
        GLES20.glShaderSource(shader, shaderContent);
        GLES20.glCompileShader(shader);
        int[] compiled = new int[1];
        GLES20.glGetShaderiv(shader, GLES20.GL_COMPILE_STATUS, compiled, 0);
        if (compiled[0] == 0) {
            Log.e("", "Failed to compile shader "  + shaderName);
            Log.e("", GLES20.glGetShaderInfoLog(shader));
            GLES20.glDeleteShader(shader);
            shader = 0;
            Utils.Assert(false, "");
        }
        else {
            _shaderHandles.add(shader);
        }

        return shader;
    }

    /**
     * Returns the cached program for this shader pair when present; otherwise compiles both
     * shaders, links them, looks up the fixed attribute and uniform names and caches the result.
     * On link failure nothing is cached and null is returned. Names the program does not use get
     * location -1.
     */
    ShaderDesc compileShaderProgramWithVertexShader(String vertexShaderName, String fragmentShaderName) {
        String lookup = vertexShaderName + fragmentShaderName;
        ShaderDesc existingDesc = _shaderPrograms.get(lookup);

        if (existingDesc == null) {
            int vertexShader = compileShader(vertexShaderName, GLES20.GL_VERTEX_SHADER);
            int fragmentShader = compileShader(fragmentShaderName, GLES20.GL_FRAGMENT_SHADER);

            int program = GLES20.glCreateProgram();
            GLES20.glAttachShader(program, vertexShader);
            Utils.CheckGLError();
            GLES20.glAttachShader(program, fragmentShader);
            Utils.CheckGLError();
            GLES20.glLinkProgram(program);
            Utils.CheckGLError();

            int[] linkStatus = new int[1];
            GLES20.glGetProgramiv(program, GLES20.GL_LINK_STATUS, linkStatus, 0);
            if (linkStatus[0] != 1) {
                Log.e("", "Could not link program: ");
                Log.e("", GLES20.glGetProgramInfoLog(program));
                GLES20.glDeleteProgram(program);
                Utils.Assert(false, "");
            }
            else {
                Utils.CheckGLError();
                ShaderDesc newDesc = new ShaderDesc();
                newDesc.programHandle = program;
                newDesc.positionSlot = GLES20.glGetAttribLocation(program, "Position");
                newDesc.texCoordSlot = GLES20.glGetAttribLocation(program, "TexCoordIn");
                newDesc.colourSlot = GLES20.glGetAttribLocation(program, "ColourIn");
                newDesc.projectionUniform = GLES20.glGetUniformLocation(program, "Projection");
                newDesc.modelViewUniform = GLES20.glGetUniformLocation(program, "Modelview");
                newDesc.textureUniform = GLES20.glGetUniformLocation(program, "Texture");
                newDesc.tintColourSlot = GLES20.glGetUniformLocation(program, "TintColour");
                _shaderPrograms.put(lookup, newDesc);
                Utils.CheckGLError();
                existingDesc = newDesc;
            }
        }
        return existingDesc;
    }


    /**
     * A cache hit only refreshes the last-used frame. On a miss the image is decoded and uploaded
     * on the calling thread outside the lock, then stored; 0 is returned if the image could not be
     * decoded.
     */
    int getTexture(String fileName) {
        LoadedTextureHandle loadedTextureHandle;
        synchronized (_textures) {
            loadedTextureHandle = _textures.get(fileName);
            if (loadedTextureHandle != null) {
                loadedTextureHandle.lastUsedFrame = _frameStamp;
                return loadedTextureHandle.id;
            }
        }

        Log.i("", "Syncronous Texture Load" + fileName);
        Bitmap bitmap = loadBitmap(fileName);

        int textureId = 0;
        if (bitmap != null) {

            loadedTextureHandle = buildTextureFromBitmap(bitmap, fileName);

            // GL keeps its own copy after texImage2D, so the bitmap can be recycled at once.
            recycleBitmap(bitmap);

            synchronized (_textures) {
                _textures.put(fileName, loadedTextureHandle);
            }

            textureId = loadedTextureHandle.id;
        }
        return textureId;
    }

    /**
     * Each call adds one blank 1024 x 1024 texture of 4 MiB while the total is at most 800 MiB
     * (838,860,800 bytes). The time in the name gives each one its own map entry, so trimming
     * frees it like any other texture.
     */
    public void memoryTestAddFakeTexture() {
        if (_totalTextureMemory <= 1024*1024*800) { //800mb
            LoadedTextureHandle loadedTextureHandle;

            int[] textures = new int[1];

            Utils.CheckGLError();
            GLES20.glGenTextures(1, textures, 0);
            Utils.CheckGLError();
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textures[0]);

            GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_NEAREST);
            GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);

            Bitmap bitmap = Bitmap.createBitmap(1024, 1024, Bitmap.Config.ARGB_8888);
            GLUtils.texImage2D(GLES20.GL_TEXTURE_2D, 0, bitmap, 0); // potential performance
            Utils.CheckGLError();

            loadedTextureHandle = new LoadedTextureHandle();

            loadedTextureHandle.memoryUsed = bitmap.getWidth() * bitmap.getHeight() * 4;
            _totalTextureMemory += loadedTextureHandle.memoryUsed;
            Log.i("ResourceManager", "Texture memory used " + (float)_totalTextureMemory/1024.0f/1024.0f);

            loadedTextureHandle.id = textures[0];
            loadedTextureHandle.lastUsedFrame = _frameStamp;
            loadedTextureHandle.name = "FakeMap " + Utils.getTime();
            recycleBitmap(bitmap);

            synchronized (_textures) {
                _textures.put(loadedTextureHandle.name, loadedTextureHandle);
            }
        }
    }

    /**
     * Creates and binds a texture with nearest minification, linear magnification and no mipmaps,
     * uploads the bitmap and adds width * height * 4 bytes to the total; e.g. a 512 x 512 image
     * counts as 1 MiB. The handle is not cached here.
     */
    private LoadedTextureHandle buildTextureFromBitmap(Bitmap bitmap, String name) {
        LoadedTextureHandle loadedTextureHandle;
        int[] textures = new int[1];

        Utils.CheckGLError();
        GLES20.glGenTextures(1, textures, 0);
        Utils.CheckGLError();
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textures[0]);

        GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_NEAREST);
        GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);


        double t0 = Utils.getTime();
        GLUtils.texImage2D(GLES20.GL_TEXTURE_2D, 0, bitmap, 0); // potential performance
        double t1 = Utils.getTime()-t0;
        // Slow uploads are logged, with Utils.getTime differences reported as seconds.
        if (t1 > 0.5) {
            Log.w("RM", "Took " + t1 + " seconds to upload texture ");
        }
        Utils.CheckGLError();

        loadedTextureHandle = new LoadedTextureHandle();

        loadedTextureHandle.memoryUsed = bitmap.getWidth() * bitmap.getHeight() * 4;
        _totalTextureMemory += loadedTextureHandle.memoryUsed;
        Log.i("ResourceManager", "Texture memory used " + (float)_totalTextureMemory/1024.0f/1024.0f);

        loadedTextureHandle.id = textures[0];
        loadedTextureHandle.lastUsedFrame = _frameStamp;
        loadedTextureHandle.name = name;
        return loadedTextureHandle;
    }

    /**
     * Decodes in two passes over one stream: the first reads only the image size, the second
     * decodes with inSampleSize set to the downsample ratio. Returns null if the asset cannot be
     * opened or decoded.
     */
    public Bitmap loadBitmap(String fileName) {
        Bitmap bitmap = null;

        AssetManager assetManager = _context.getAssets();

        boolean success = true;
        try {
            InputStream is = assetManager.open("OpenGLImages/" + fileName);
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds=true;
            BitmapFactory.decodeStream(is, null, options);

            Bitmap poolBitmap = null;
            // Integer division gives the expected decoded size, e.g. 1000 x 600 at ratio 2 becomes
            // 500 x 300.
            int height = options.outHeight / _downsampleRatio;
            int width = options.outWidth / _downsampleRatio;

            // Pooled bitmaps are reused only at full resolution and on an exact size match; a
            // match is removed from the pool so no two loads share it.
            if (_downsampleRatio == 1) {
                synchronized (_bitmapPool) {
                    for (int i = 0; i < _bitmapPool.size(); i++) {
                        Bitmap bm = _bitmapPool.get(i);
                        if (bm.getWidth() == width && bm.getHeight() == height) {
                            poolBitmap = bm;
                            _bitmapPool.remove(bm);
                            break;
                        }
                    }
                }
            }

            BitmapFactory.Options options2 = new BitmapFactory.Options();
            options2.inJustDecodeBounds=false;
            // inMutable lets the decoder write into a reused inBitmap; when no match was found
            // inBitmap is null and a new bitmap is allocated.
            options2.inMutable = true;
            options2.inBitmap = poolBitmap;
            options2.inSampleSize = _downsampleRatio;
            // Rewinds to the start, since the bounds pass has consumed the stream.
            is.reset();
            bitmap = BitmapFactory.decodeStream(is, null, options2);
            is.close();
            Utils.Assert(bitmap != null, "Failed to decode texture " + fileName);
            success = bitmap != null;
        }
        catch(IOException e) {
            Utils.Assert(false, "Failed to load texture " + fileName);
            bitmap = null;
            success = false;
        }

        if (success) {
            Log.i("", "Loaded Texture " + fileName + " width " + bitmap.getWidth() + " height " + bitmap.getHeight());
        }
        return bitmap;
    }

    /**
     * Call once per frame; at stamp 10, trims keep textures last used at 9 and free those last
     * used at 8.
     */
    public void update() {
        _frameStamp++;
    }

    /**
     * Deletes all GL objects with this manager's context made current on the given surface, then
     * restores the previous EGL state. If that context cannot be made current nothing is deleted
     * and the memory total is just reset to 0. The caches are emptied either way, so later
     * requests reload everything.
     */
    public void unitialise(EGLSurface eglSurface) {
        EGLContext previousContext = _egl.eglGetCurrentContext();
        EGLDisplay previousDisplay = _egl.eglGetCurrentDisplay();
        EGLSurface previousReadSurface = _egl.eglGetCurrentSurface(EGL10.EGL_READ);
        EGLSurface previousDrawSurface = _egl.eglGetCurrentSurface(EGL10.EGL_DRAW);

        if (eglSurface == null || _eglDisplay == null || _glContext == null || !_egl.eglMakeCurrent(_eglDisplay, eglSurface, eglSurface, _glContext)) {
            _totalTextureMemory = 0;
        }
        else {
            for (Integer handle : _shaderHandles) {
                GLES20.glDeleteShader(handle);
            }

            for (LoadedTextureHandle handle : _textures.values()) {
                Utils.deleteTexture(handle.id);
                _totalTextureMemory -= handle.memoryUsed;
            }

            for (ShaderDesc handle : _shaderPrograms.values()) {
                GLES20.glDeleteProgram(handle.programHandle);
            }

            _egl.eglMakeCurrent(previousDisplay, previousReadSurface, previousDrawSurface, previousContext);
        }

        Log.i("ResourceManager", "Texture memory used " + (float)_totalTextureMemory/1024.0f/1024.0f);

        _shaderHandles.clear();
        _textures.clear();
        _shaderPrograms.clear();
    }

    /**
     * The bitmap must not be used after this call.
     */
    public void recycleBitmap(Bitmap bitmap) {
        bitmap.recycle();
    }

    /**
     * Reports whether a texture is already loaded without loading it, and if so marks it used this
     * frame so a trim keeps it.
     */
    public boolean checkTextureAndMarkAsUsed(String name) {
        boolean isLoaded = false;
        synchronized (_textures) {
            LoadedTextureHandle textureHandle = _textures.get(name);
            if (textureHandle != null) {
                isLoaded = true;
                textureHandle.lastUsedFrame = _frameStamp;
            }
        }
        return isLoaded;
    }

    /**
     * Does nothing unless a GL context and a draw surface exist and the context can be made
     * current on that surface.
     */
    public void onTrimMemory(int level, EGLSurface eglDrawSurface ) {
        Log.w("ResourceManager", "onTrimMemory " + level);
        if (_glContext != null && eglDrawSurface != null) {
            Boolean freeAll = false;

            Log.i("ResourceManager", "Pre Texture memory used " + (float)_totalTextureMemory/1024.0f/1024.0f);

            EGLContext previousContext = _egl.eglGetCurrentContext();
            EGLDisplay previousDisplay = _egl.eglGetCurrentDisplay();
            EGLSurface previousReadSurface = _egl.eglGetCurrentSurface(EGL10.EGL_READ);
            EGLSurface previousDrawSurface = _egl.eglGetCurrentSurface(EGL10.EGL_DRAW);

            Boolean success = _egl.eglMakeCurrent(_eglDisplay, eglDrawSurface, eglDrawSurface, _glContext);
            if (success) {
                Utils.Assert(success, "eglMakeCurrent failed");

                // Levels of 20 and above free every texture and empty the bitmap pool; lower
                // levels free only textures not used in the current or previous frame.
                if (level >= 20) {
                    freeAll = true;
                }

                synchronized (_textures) {
                    Log.i("ResourceManager", "Texture count " + _textures.size());
                    // Removing through the iterator keeps the loop valid while entries are
                    // deleted.
                    Iterator<Map.Entry<String, LoadedTextureHandle>> it = _textures.entrySet().iterator();
                    while (it.hasNext()) {
                        Map.Entry<String, LoadedTextureHandle> pair = it.next();
                        LoadedTextureHandle entry = pair.getValue();
                        if (freeAll || entry.lastUsedFrame < _frameStamp - 1) {
                            Log.i("ResourceManager", "freeing texture " + entry.name);
                            Utils.deleteTexture(entry.id);
                            _totalTextureMemory -= entry.memoryUsed;
                            Utils.CheckGLError();
                            it.remove();
                        } else {
                            Log.i("ResourceManager", "cannnot free texture " + entry.name + " it is in use");
                        }
                    }
                }

                // Later loads then halve each dimension, a quarter of the full-size memory per
                // texture.
                if (level == ComponentCallbacks2.TRIM_MEMORY_RUNNING_CRITICAL) {
                    _downsampleRatio = 2;
                }

                if (freeAll) {
                    for (int i = 0; i < _bitmapPool.size(); i++) {
                        _bitmapPool.get(i).recycle();
                    }
                    _bitmapPool.clear();
                }

                Log.i("ResourceManager", "Post Texture memory used " + (float)_totalTextureMemory/1024.0f/1024.0f);
                // Releases this context from the thread before restoring what was current on
                // entry.
                Utils.Assert(_egl.eglMakeCurrent(_eglDisplay, EGL10.EGL_NO_SURFACE, EGL10.EGL_NO_SURFACE, EGL10.EGL_NO_CONTEXT), "eglMakeCurrent failed");

                _egl.eglMakeCurrent(previousDisplay, previousReadSurface, previousDrawSurface, previousContext);
            }
        }
    }
}
