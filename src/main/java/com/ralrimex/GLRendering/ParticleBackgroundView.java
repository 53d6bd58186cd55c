package com.ralrimex.GLRendering;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.ralrimex.VectorMath.Vector2;
import com.ralrimex.utils.Gender;

/**
 * The particle background. It owns the renderer, hands it the surface and forwards the screens'
 * settings to it.
 */
public class ParticleBackgroundView extends SurfaceView implements SurfaceHolder.Callback {

    private final ParticleBackgroundRenderer _renderer;

    public ParticleBackgroundView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Any gender other than MALE shows the girl background, as the screens choose it.
        _renderer = new ParticleBackgroundRenderer(context, this, new ParticleSystemModel(), Gender.FEMALE);
        getHolder().addCallback(this);
    }

    public ParticleBackgroundRenderer getRenderer() {
        return _renderer;
    }

    public void startRendering() {
        _renderer.startRendering();
    }

    public void pauseRendering() {
        _renderer.pauseRendering();
    }

    public void resumeRendering() {
        _renderer.startRendering();
    }

    public void setGender(Gender gender) {
        _renderer.setGender(gender);
    }

    public void setMode(FinderViewMode mode) {
        _renderer.setMode(mode);
    }

    /**
     * Takes the button's top left corner and width, as View.getX/getY/getWidth give them.
     */
    public void setButtonStats(float x, float y, int width, int ringSize) {
        _renderer.setButtonPos(new Vector2(x + width / 2.0f, y + width / 2.0f), width, ringSize);
    }

    public void setHideShadowRing(boolean hideShadowRing) {
        _renderer.setHideShadowRing(hideShadowRing);
    }

    public void setSpinMode(boolean spinMode) {
        _renderer.setSpinMode(spinMode);
    }

    public void setGravityCentre(Vector2 pos) {
        _renderer.setGravityCentre(pos);
    }

    public void setReadyForNameCallback(ParticleBackgroundRenderer.ReadyForNameCallback callback, Activity activity) {
        _renderer.setReadyForNameCallback(callback, activity);
    }

    public void applyParticleSpinImpulse() {
        _renderer.applyParticleSpinImpulse();
    }

    @Override
    protected void onDetachedFromWindow() {
        // the screen is gone: its frame loop ends with it
        _renderer.pauseRendering();
        super.onDetachedFromWindow();
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        _renderer.setSurface(holder, width, height);
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        _renderer.setSurface(null, 0, 0);
    }
}
