/*
 * Forwards each Choreographer frame callback to the renderer's frameCallbackAPI16 method and
 * ignores the frame timestamp; the class is marked for API level 16.
 */
package com.ralrimex.GLRendering;

import android.annotation.TargetApi;
import android.view.Choreographer;

@TargetApi(16)
class FrameCallbackListener implements Choreographer.FrameCallback {

    private GLRenderer _renderer;

    public FrameCallbackListener(GLRenderer renderer) {
        _renderer = renderer;
    }

    @Override
    public void doFrame(long frameTimeNanos) {
        _renderer.frameCallbackAPI16();
    }
}
