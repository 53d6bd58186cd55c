/*
 * Renders a two-position gender switch from an inflated layout: a background image, a sliding
 * thumb and one overlay image per side. The boolean field holds the state, with true meaning male
 * or "M". initState applies a state instantly. toggle flips the field, then changeState animates
 * the background crossfade, the overlay fades and the thumb slide. The slide's end listener
 * re-applies the field so the views settle in layout. Saved state wraps the parent's state
 * together with that field.
 */
package com.ralrimex.views;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.TransitionDrawable;
import android.os.Bundle;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.ralrimex.R;

public class GenderToggleButton extends RelativeLayout {

    /**
     * True for male; the styled attribute in init or a restored state may replace it.
     */
    private boolean gender = true;
    private ImageView mBg, mThumb;
    private ImageView mThumbFemale, mThumbMale;

    public GenderToggleButton(Context context) {
        super(context);
        init(context, null);
    }

    public GenderToggleButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public GenderToggleButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs);
    }

    public GenderToggleButton(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init(context, attrs);
    }

    private void init(Context context, AttributeSet attrs) {
        if (attrs != null) {
            TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.GenderToggle, 0, 0);
            try {
                // Reads the first attribute of the GenderToggle styleable, defaulting to male.
                gender = ta.getBoolean(0, true);
            } finally {
                ta.recycle();
            }
        }

        LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        layoutInflater.inflate(R.layout.gender_toggle, this, true);
        mBg = (ImageView) findViewById(R.id.toggle_bg);
        mThumb = (ImageView) findViewById(R.id.thumb);
        mThumbFemale = (ImageView) findViewById(R.id.thumb_female);
        mThumbMale = (ImageView) findViewById(R.id.thumb_male);
        initState(gender);
    }

    @Override
    public Parcelable onSaveInstanceState() {
        Bundle bundle = new Bundle();
        bundle.putParcelable("instanceState", super.onSaveInstanceState());
        bundle.putBoolean("gender", gender);
        return bundle;
    }

    @Override
    public void onRestoreInstanceState(Parcelable state) {
        // A state that is not a Bundle goes straight to the parent, and the current gender is
        // re-applied.
        if (state instanceof Bundle) {
            Bundle bundle = (Bundle) state;
            gender = bundle.getBoolean("gender");
            state = bundle.getParcelable("instanceState");
        }
        super.onRestoreInstanceState(state);
        initState(gender);
    }

    /**
     * Applies the state without animation: a fresh background showing the given side, only that
     * side's overlay visible, and the thumb pinned left for male or right for female.
     */
    public void initState(boolean isMale) {
        mBg.setImageDrawable(getTransitionDrawable(isMale));
        mThumbMale.setVisibility(isMale ? VISIBLE : INVISIBLE);
        mThumbFemale.setVisibility(!isMale ? VISIBLE : INVISIBLE);
        alignToggle(isMale);
        gender = isMale;
    }

    public void initState(String gender) {
        // Only the exact string "M" selects male; any other string selects female, and null throws
        // a NullPointerException.
        initState(gender.equals("M"));
    }

    private void alignToggle(boolean isMale) {
        // Replaces the thumb's layout params instead of moving it. The thumb aligns to the
        // background's left edge for male or its right edge for female, with the same padding on
        // both sides.
        LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        params.addRule(isMale ? ALIGN_LEFT : ALIGN_RIGHT, R.id.toggle_bg);
        params.addRule(CENTER_VERTICAL);

        int padding = getResources().getDimensionPixelSize(R.dimen.toggle_gender_padding);
        params.setMargins(padding, 0, padding, 0);
        mThumb.setLayoutParams(params);
    }

    private static final int TRANSITION_DURATION = 300;
    private boolean mIsAnimate = false;

    /**
     * Needs the background to be the TransitionDrawable built by initState or the end listener,
     * whose first layer is the side being left. The busy flag set here blocks toggle until the
     * slide ends.
     */
    public void changeState(final boolean isMale) {
        mIsAnimate = true;

        // Change background
        ((TransitionDrawable) mBg.getDrawable()).startTransition(TRANSITION_DURATION);
        // Fade thumbs
        mThumbMale.startAnimation(AnimationUtils.loadAnimation(getContext(),
                isMale ? R.anim.gender_toggle_fade_in : R.anim.gender_toggle_fade_out));
        mThumbFemale.startAnimation(AnimationUtils.loadAnimation(getContext(),
                !isMale ? R.anim.gender_toggle_fade_in : R.anim.gender_toggle_fade_out));

        // Translate thumb
        int padding = getResources().getDimensionPixelSize(R.dimen.toggle_gender_padding);
        int translateLength;
        // Toward male, the distance is the gap between the two left edges. Toward female, it is
        // the background's right edge minus the thumb width and padding, e.g. 200 - 60 - 10 = 130
        // px to the right.
        if (isMale) {
            translateLength = Math.abs(mBg.getLeft() - mThumb.getLeft());
        } else {
            translateLength = Math.abs(mBg.getRight() - mThumb.getWidth() - padding);
        }
        Log.d("qwqw", "Translation length: " + translateLength);
        // Male moves left, so the distance is negated. fillAfter below holds the thumb at the end
        // spot until the listener re-anchors it.
        TranslateAnimation translateAnimation = new TranslateAnimation(0, isMale ? -translateLength : translateLength, 0, 0);
        translateAnimation.setDuration(TRANSITION_DURATION);
        translateAnimation.setFillAfter(true);
        translateAnimation.setInterpolator(new LinearInterpolator());
        translateAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override public void onAnimationStart(Animation animation) {}

            @Override
            public void onAnimationEnd(Animation animation) {
                // Reads the field, not the parameter. It rebuilds the background so its first
                // layer is again the shown side, ready for the next crossfade.
                mBg.setImageDrawable(getTransitionDrawable(gender));
                mThumbMale.setVisibility(gender ? VISIBLE : INVISIBLE);
                mThumbFemale.setVisibility(!gender ? VISIBLE : INVISIBLE);
                alignToggle(gender);
                mThumb.clearAnimation();
                Log.d("qwqw", "Toggle anim end: " + gender);
                mIsAnimate = false;
            }

            @Override public void onAnimationRepeat(Animation animation) {}
        });
        mThumb.startAnimation(translateAnimation);
    }

    public String getGender() {
        return gender ? "M" : "F";
    }

    private TransitionDrawable getTransitionDrawable(boolean isMale) {
        // Layer 0 is the given side's image and layer 1 the other side's, so startTransition fades
        // away from the given side.
        Drawable[] drawables = new Drawable[2];
        final Resources resources = getResources();
        drawables[0] = resources.getDrawable(isMale ? R.drawable.bt_boy_switch_fav : R.drawable.bt_switch_fav);
        drawables[1] = resources.getDrawable(!isMale ? R.drawable.bt_boy_switch_fav : R.drawable.bt_switch_fav);
        TransitionDrawable transitionDrawable = new TransitionDrawable(drawables);
        return transitionDrawable;
    }

    public boolean toggle() {
        // Ignored while a slide is running. Returns the busy flag after the call, which is set
        // either by the slide just started or by one already running.
        if (!mIsAnimate) {
            gender = !gender;
            changeState(gender);
        }
        return mIsAnimate;
    }

}
