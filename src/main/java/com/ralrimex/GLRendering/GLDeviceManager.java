/*
 * Keeps one process-wide EGL display, config and OpenGL ES 2 context, reached through the lazily
 * created getInstance, so that rendering surfaces share GL resources. Call setupDisplay first to
 * initialise the display and choose a config. setupContext then creates the context and its
 * ResourceManager on a temporary surface, and it registers for memory callbacks.
 * makeContextCurrent binds that context to a real surface. shutDown releases the resources, the
 * context and the display in that order. Surfaces registered here decide whether onTrimMemory
 * frees the context at once or hands the trim to the resource manager with the first surface.
 */
package com.ralrimex.GLRendering;

import android.content.ComponentCallbacks2;
import android.content.Context;
import android.content.res.Configuration;

import com.ralrimex.utils.Utils;

import java.util.ArrayList;
import java.util.List;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLContext;
import javax.microedition.khronos.egl.EGLDisplay;
import javax.microedition.khronos.egl.EGLSurface;

class GLDeviceManager implements ComponentCallbacks2 {
	/**
	 * Value 4 is the standard EGL bit for ES 2 renderable configs; EGL10 does not define it, so it
	 * is declared here.
	 */
	private final int EGL_OPENGL_ES2_BIT = 4;
	/**
	 * Standard EGL attribute key 0x3098 for the requested client API version; EGL10 does not
	 * define it either.
	 */
	private int EGL_CONTEXT_CLIENT_VERSION = 0x3098;

	Context _applicationContext;

 	private EGL10 _egl;
    private EGLDisplay  _eglDisplay;
    private EGLConfig   _eglConfig;
    private EGLContext  _eglContext;

    /**
     * Surfaces registered by renderers; onTrimMemory checks whether this is empty and otherwise
     * uses element 0.
     */
    List<EGLSurface> _surfaces = new ArrayList<EGLSurface>();

    private ResourceManager _resourceManager;

 	/**
 	 * Private, so the single instance comes only from getInstance.
 	 */
 	private GLDeviceManager() {
 		_egl = (EGL10) EGLContext.getEGL();
 	}

 	/**
 	 * Runs only once the display is null, so repeated calls keep the existing display and config;
 	 * each EGL failure goes to Utils.Assert.
 	 */
 	public void setupDisplay() {

    	if(_eglDisplay == null) {

 			_eglDisplay = _egl.eglGetDisplay(EGL10.EGL_DEFAULT_DISPLAY);
 			Utils.Assert(_eglDisplay != EGL10.EGL_NO_DISPLAY, "no display");

 			EGLConfig configs[];
 			int version[] = new int[2];
 			Boolean rc = _egl.eglInitialize(_eglDisplay, version);
 			Utils.Assert( rc , "eglInit failed");

 	    	int[] num_config = new int[1];
 	    	configs = new EGLConfig[1];
 	    	_eglConfig = null;

 	    	// Requests an ES 2 config with 8 bits per RGBA channel and no depth or stencil buffer,
 	    	// and keeps at most one match.
 	    	rc = _egl.eglChooseConfig(_eglDisplay,
 	    			new int[] {EGL10.EGL_RENDERABLE_TYPE, EGL_OPENGL_ES2_BIT,
 	    						EGL10.EGL_RED_SIZE, 8,
 	    						EGL10.EGL_GREEN_SIZE, 8,
 	    						EGL10.EGL_BLUE_SIZE, 8,
 	    						EGL10.EGL_ALPHA_SIZE, 8,
 	    						EGL10.EGL_DEPTH_SIZE, 0,
 	    						EGL10.EGL_STENCIL_SIZE, 0,
 	    						EGL10.EGL_NONE},
 	    			configs, 1, num_config);
 	    	// eglChooseConfig can return success with zero matches, so the count is checked before
 	    	// configs[0] is trusted.
 	    	if(num_config[0] > 0) {
 	    		 _eglConfig = configs[0];
 	    	}

            Utils.Assert(rc && _eglConfig != null, "eglChooseConfig");
 		}
	}

 	/**
 	 * Unregisters the memory callbacks, releases the ResourceManager with the given surface,
 	 * destroys the context, and then terminates the display.
 	 */
 	public void shutDown(EGLSurface tempSurface) {

        if(_applicationContext != null) {
            _applicationContext.unregisterComponentCallbacks(this);
        }
        if(_resourceManager != null) {
            _resourceManager.unitialise(tempSurface);
 		    _resourceManager = null;
 		}
 		if(_eglContext != null) {
 			Boolean rc = _egl.eglDestroyContext(_eglDisplay, _eglContext);
 			Utils.Assert(rc, "Failed to Destroy Context");
 			_eglContext = null;
 		}
 		if(_eglDisplay != null) {
 			_egl.eglTerminate(_eglDisplay);
 			_eglDisplay = null;
 		}

 	}

 	/**
 	 * If the existing context cannot be made current on tempSurface, it is treated as lost: the
 	 * context is destroyed, its ResourceManager is released, and both are recreated below.
 	 */
 	public void setupContext(EGLSurface tempSurface, Context context, int textureDownsampleRatio) {
        //ensure we are listening to events for this context
        if(_applicationContext == null) {
            _applicationContext = context;
            _applicationContext.registerComponentCallbacks(this);
        }

        //make the context if needed and enabled it for the context resources
	    if(_eglContext != null) {
	    	Boolean makeCurrent = _egl.eglMakeCurrent(_eglDisplay, tempSurface, tempSurface, _eglContext);

            //did the context get destroyed ? if so we are going to need to re-initialise all the contexts
	        if(!makeCurrent) {
	            _egl.eglDestroyContext(_eglDisplay, _eglContext);
	            _eglContext = null;
                if(_resourceManager != null) {
                    _resourceManager.unitialise(tempSurface);
                    _resourceManager = null;
                }
	        }
	    }

	    if(_eglContext == null) {
	        // Requests client version 2 to match the ES 2 config chosen in setupDisplay.
	        int[] attrib_list = {EGL_CONTEXT_CLIENT_VERSION, 2, EGL10.EGL_NONE };
	        _eglContext = _egl.eglCreateContext(_eglDisplay, _eglConfig, EGL10.EGL_NO_CONTEXT, attrib_list);
            Utils.Assert(_eglContext != EGL10.EGL_NO_CONTEXT, "Failed to create context");
	        Boolean makeCurrent = _egl.eglMakeCurrent(_eglDisplay, tempSurface, tempSurface, _eglContext);
            Utils.Assert(makeCurrent, "eglMakeCurrent failed");

            Utils.Assert(_eglContext != null && _eglDisplay != null, "Should not be null");
	        // The ResourceManager exists only while a context does, and it is rebuilt each time
	        // the context is recreated.
	        _resourceManager = new ResourceManager(_applicationContext, _eglContext, _egl, _eglDisplay, textureDownsampleRatio);
	    }

    }

	/**
	 * Unbinds any surface and context from this thread, provided a display exists.
	 */
	public void clearCurrentContext() {
    	if(_eglDisplay != null) {
    		 _egl.eglMakeCurrent(_eglDisplay, EGL10.EGL_NO_SURFACE, EGL10.EGL_NO_SURFACE, EGL10.EGL_NO_CONTEXT);
    	}
    }

    /**
     * Returns false without calling EGL if the surface, display or context is null; otherwise it
     * returns eglMakeCurrent's result.
     */
    public boolean makeContextCurrent(EGLSurface surface) {
        boolean contextSet = false;
        if(surface != null && _eglDisplay != null && _eglContext != null) {
            contextSet = _egl.eglMakeCurrent(_eglDisplay, surface, surface, _eglContext);
        }
        return contextSet;
    }

	/**
	 * Created on the first call and returned unchanged afterwards.
	 */
	public static GLDeviceManager getInstance() {
 		if(_instance == null) {
 			_instance = new GLDeviceManager();
 		}
 		return _instance;
 	}

 	public EGL10 getEGL() {
 		return _egl;
 	}

 	public EGLDisplay getDisplay() {
 		return _eglDisplay;
 	}

 	public EGLConfig getConfig() {
 		return _eglConfig;
 	}

 	/**
 	 * Snapshot of one thread's EGL binding; restore uses the outer _egl instance.
 	 */
 	public class ContextDesc {
 		public EGLContext context;
 		public EGLDisplay display;
 		public EGLSurface drawSurface;
 		public EGLSurface readSurface;

 		/**
 		 * Skips rebinding when no context was current at the time saveContext ran.
 		 */
 		public void restore() {
 			if(context != EGL10.EGL_NO_CONTEXT) {
 				_egl.eglMakeCurrent(display, drawSurface, readSurface, context);
 			}
 		}
 	}

 	/**
 	 * Captures the current display, context and read/draw surfaces so a caller can switch contexts
 	 * and put them back with restore.
 	 */
 	public ContextDesc saveContext() {
 		ContextDesc desc = new ContextDesc();
 		desc.context = _egl.eglGetCurrentContext();
 		desc.display = _egl.eglGetCurrentDisplay();
 		desc.readSurface = _egl.eglGetCurrentSurface(EGL10.EGL_READ);
 		desc.drawSurface = _egl.eglGetCurrentSurface(EGL10.EGL_DRAW);
 		return desc;
 	}

 	public ResourceManager getResourceManager() {
 		return _resourceManager;
 	}

 	/**
 	 * Uses a plain list add, so the same surface can appear more than once.
 	 */
 	public void RegisterSurface(EGLSurface surface) {
 		_surfaces.add(surface);
 	}

 	/**
 	 * List remove drops only the first matching entry.
 	 */
 	public void UnregisterSurface(EGLSurface surface) {
 		_surfaces.remove(surface);
 	}

 	@Override
 	public void onTrimMemory(int level) {

 	    // Holds this object's lock for the whole check-and-free sequence.
 	    synchronized (this) {

 	    	if(_resourceManager != null) {

     	        //we free the context resources directly only when all surfaces are destroyed
     	        if(_surfaces.isEmpty()) {
     	        	if(_eglContext != null) {
		 	 	    	// Passes null because no surface is left to make current.
		 	 	    	_resourceManager.unitialise(null);
		 	 	    	_egl.eglDestroyContext(_eglDisplay, _eglContext);
		 	 	    	_eglContext = null;
     	        	}
     	        }
     	        else{
     	        	//defer the trimming into the first surface renderer thread
     		        _resourceManager.onTrimMemory(level, _surfaces.get(0));
     	        }
 	    	}
 	    }
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
	}

	@Override
	public void onLowMemory() {
	}
	
	/**
	 * Backing field for getInstance; null until the first call.
	 */
	private static GLDeviceManager _instance = null;

}
