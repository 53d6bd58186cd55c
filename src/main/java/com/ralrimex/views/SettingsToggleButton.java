/*
 * Draws an on/off switch from an inflated layout: a background image, a sliding thumb and two
 * indicator images whose selected flags mark the current side. The internal flag means the thumb
 * is on the left. The public getter and setToggleStateImmediatly invert it, so the public value is
 * true when the thumb is on the right. toggle flips the flag, and changeState slides the thumb and
 * swaps the indicator selection halfway through. initState and setToggleStateImmediatly apply a
 * state without animation.
 */
package com.ralrimex.views;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.TransitionDrawable;
import android.os.Bundle;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.ralrimex.R;

public class SettingsToggleButton extends RelativeLayout {

    /**
     * Internal flag: true puts the thumb on the left and selects the off indicator; it is the
     * inverse of getState.
     */
    private boolean toggleState = true;
    private ImageView mBg, mThumb;
    private ImageView mThumbOn, mThumbOff;

    public SettingsToggleButton(Context context) {
        super(context);
        init(context, null);
    }

    public SettingsToggleButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public SettingsToggleButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs);
    }

    public SettingsToggleButton(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init(context, attrs);
    }

    private void init(Context context, AttributeSet attrs) {
        LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        layoutInflater.inflate(R.layout.settings_toggle, this, true);
        mBg = (ImageView) findViewById(R.id.toggle_bg);
        mThumb = (ImageView) findViewById(R.id.thumb);
        mThumbOn = (ImageView) findViewById(R.id.thumb_on);
        mThumbOff = (ImageView) findViewById(R.id.thumb_off);
        // Starts with the thumb on the left, so getState reports false until changed.
        initState(toggleState);
    }

    @Override
    public Parcelable onSaveInstanceState() {
        Bundle bundle = new Bundle();
        bundle.putParcelable("instanceState", super.onSaveInstanceState());
        bundle.putBoolean("toggle_state", toggleState);
        return bundle;
    }

    @Override
    public void onRestoreInstanceState(Parcelable state) {
        if (state instanceof Bundle) {
            Bundle bundle = (Bundle) state;
            // Restores the internal value, not the public one, then re-applies it without
            // animation.
            toggleState = bundle.getBoolean("toggle_state");
            state = bundle.getParcelable("instanceState");
        }
        super.onRestoreInstanceState(state);
        initState(toggleState);
    }

    /**
     * Takes the internal value directly, unlike setToggleStateImmediatly, which inverts its
     * argument.
     */
    public void initState(boolean state) {
        mThumbOff.setSelected(state);
        mThumbOn.setSelected(!state);
        alignToggle(state);
        this.toggleState = state;
    }

    private void alignToggle(boolean state) {
        LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // Anchors by layout rule: left edge for true, right edge for false, with padding on both
        // sides.
        params.addRule(state ? ALIGN_LEFT : ALIGN_RIGHT, R.id.toggle_bg);
        params.addRule(CENTER_VERTICAL);

        int padding = getResources().getDimensionPixelSize(R.dimen.toggle_gender_padding);
        params.setMargins(padding, 0, padding, 0);
        mThumb.setLayoutParams(params);
    }

    private static final int TRANSITION_DURATION = 300;
    private boolean mIsAnimate = false;

    public void changeState(final boolean state) {
        mIsAnimate = true;

        // Swaps the indicator selection 150 ms into the 300 ms slide, reading the field at that
        // moment rather than the parameter.
        postDelayed(new Runnable() {
            @Override
            public void run() {
                mThumbOff.setSelected(toggleState);
                mThumbOn.setSelected(!toggleState);
            }
        }, 150);

        // Translate thumb
        int padding = getResources().getDimensionPixelSize(R.dimen.toggle_gender_padding);
        int translateLength;
        // Toward the left, the distance is the gap between the left edges. Toward the right, it is
        // the background's right edge minus the thumb width and padding, e.g. 200 - 60 - 10 = 130
        // px.
        if (state) {
            translateLength = Math.abs(mBg.getLeft() - mThumb.getLeft());
        } else {
            translateLength = Math.abs(mBg.getRight() - mThumb.getWidth() - padding);
        }
        Log.d("qwqw", "Translation length: " + translateLength);
        // Left moves are negative. fillAfter holds the thumb at the end spot until the end
        // listener re-anchors it through layout and clears the animation.
        TranslateAnimation translateAnimation = new TranslateAnimation(0, state ? -translateLength : translateLength, 0, 0);
        translateAnimation.setDuration(TRANSITION_DURATION);
        translateAnimation.setFillAfter(true);
        translateAnimation.setInterpolator(new LinearInterpolator());
        translateAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override public void onAnimationStart(Animation animation) {}

            @Override
            public void onAnimationEnd(Animation animation) {
                alignToggle(toggleState);
                mThumb.clearAnimation();
                Log.d("qwqw", "Toggle anim end: " + toggleState);
                mIsAnimate = false;
            }

            @Override public void onAnimationRepeat(Animation animation) {}
        });
        mThumb.startAnimation(translateAnimation);
    }

    public boolean getState() {
        // The public value is the inverse of the internal flag.
        return !toggleState;
    }

    private TransitionDrawable getTransitionDrawable(boolean state) {
        Drawable[] drawables = new Drawable[2];
        final Resources resources = getResources();
        drawables[0] = resources.getDrawable(state ? R.drawable.bt_boy_switch_fav : R.drawable.bt_switch_fav);
        drawables[1] = resources.getDrawable(!state ? R.drawable.bt_boy_switch_fav : R.drawable.bt_switch_fav);
        TransitionDrawable transitionDrawable = new TransitionDrawable(drawables);
        return transitionDrawable;
    }

    public boolean toggle() {
        // Ignored while a slide is running. Returns the busy flag after the call, which is set
        // either by this slide or by one already running.
        if (!mIsAnimate) {
            toggleState = !toggleState;
            changeState(toggleState);
        }
        return mIsAnimate;
    }

    public void setToggleStateImmediatly(boolean newState) {
        // Stores the inverse so that getState then returns newState. Nothing is animated, and the
        // busy flag is left as is.
        toggleState = !newState;
        mThumbOff.setSelected(toggleState);
        mThumbOn.setSelected(!toggleState);
        alignToggle(toggleState);
    }


    public void setResources(int resBgId, int resToggleOnId, int resToggleOffId) {
        // The background id is applied as the view's background, not its image, while each
        // indicator gets its own image.
        mBg.setBackgroundResource(resBgId);

        mThumbOn.setImageResource(resToggleOnId);
        mThumbOff.setImageResource(resToggleOffId);
    }

}
