package com.ralrimex.listeners;

import android.view.animation.Animation;

/**
 * AnimationListener whose subclasses override only the callbacks they need.
 */
public abstract class SimpleAnimationListener implements Animation.AnimationListener {
    @Override
    public void onAnimationStart(Animation animation) {
    }

    @Override
    public void onAnimationEnd(Animation animation) {
    }

    @Override
    public void onAnimationRepeat(Animation animation) {
    }
}
