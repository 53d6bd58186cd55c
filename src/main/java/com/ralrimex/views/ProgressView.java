/*
 * Draws a circular progress arc whose length is proportional to a current value over a maximum.
 * The arc uses round caps and a sweep gradient running from a minimum color through a maximum
 * color and back. Setters that change stroke or colors clear the cached path, and onDraw then
 * rebuilds the drawing rectangle and gradient. Value changes only update the sweep angle and
 * redraw, optionally animated over one second.
 */
package com.ralrimex.views;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.SweepGradient;
import android.util.AttributeSet;
import android.view.View;

import com.ralrimex.R;
import com.ralrimex.utils.LogUtil;

public class ProgressView extends View {

    private static int DEFAULT_COLOR = Color.WHITE;

    /**
     * This is the full-scale sweep in degrees. With the 5 degree start offset, a full value draws
     * 354 degrees.
     */
    public static final int MAX_ANGLE = 360 - 11;
    public static final int ANIMATION_MILLIS = 1000;

    private int size = 0;
    private int strokeWidth = 4;
    private int halfStrokeWidth = 2;

    private float startAngle = 5f;
    public int sweepAngle;
    private Path fillPath;
    private RectF rect;

    private int mMinColor = DEFAULT_COLOR;
    private int mMaxColor = DEFAULT_COLOR;

    private int mCurrentValue = 0;
    private int mMaxValue;

    private Paint colorPaint;

    public ProgressView(Context context) {
        super(context);
        init(context);
    }

    public ProgressView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public ProgressView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        strokeWidth = context.getResources().getDimensionPixelSize(R.dimen.circular_stroke_width_large);
        // Half the stroke insets the drawing rect so the stroke stays inside the view. Integer
        // division means a 9 px stroke gives 4.
        halfStrokeWidth = strokeWidth / 2;

        colorPaint = new Paint(Paint.ANTI_ALIAS_FLAG){{
            setStrokeWidth(strokeWidth);
            setStrokeCap(Cap.ROUND);
            setStyle(Style.STROKE);
        }};
        // Only the minimum color is set here; the maximum stays white until setColors or
        // setBackgroundColor.
        mMinColor = getResources().getColor(R.color.white_80);
    }

    public void setStrokeWidth(int resId) {
        strokeWidth = getContext().getResources().getDimensionPixelSize(resId);
        halfStrokeWidth = strokeWidth / 2;
        colorPaint.setStrokeWidth(strokeWidth);
        fillPath = null;
        invalidate();
    }

    public void setColors(int minColor, int maxColor) {
        mMinColor = minColor;
        mMaxColor = maxColor;
        fillPath = null;
        invalidate();
    }

    public void setMaxValue(int maxValue) {
        // Must be set before any value is converted, since angleFrom divides by it.
        mMaxValue = maxValue;
    }

    public void setCurrentValue(int currentValue, boolean animate) {
        if (animate) {
            if (currentValue != mCurrentValue) {
                // Animates the angle, not the value. mCurrentValue is updated at once, so a second
                // call mid-animation starts from the new target's angle rather than the drawn one.
                ValueAnimator animation = ValueAnimator.ofInt(angleFrom(mCurrentValue), angleFrom(currentValue));
                animation.setDuration(ANIMATION_MILLIS);
                animation.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                    @Override
                    public void onAnimationUpdate(ValueAnimator animation) {
                        sweepAngle = (Integer) animation.getAnimatedValue();
                        invalidate();
                    }
                });
                animation.start();
                mCurrentValue = currentValue;
            }
        } else {
            mCurrentValue = currentValue;
            sweepAngle = angleFrom(mCurrentValue);
            invalidate();
        }
    }

    @Override
    public void setBackgroundColor(int color) {
        // The color becomes the gradient's maximum color instead of the view background, and super
        // is not called.
        mMaxColor = color;
        fillPath = null;
        LogUtil.d(ProgressView.class, "Set background for profile progress");
        invalidate();
    }

    private int angleFrom(int value) {
        // Scales linearly into 0..349 and truncates, e.g. value 50 of max 100 gives 174.
        return (int) (value * MAX_ANGLE / (float) mMaxValue);
    }

    private int valueFrom(int angle) {
        return (int) (angle * mMaxValue / (float) MAX_ANGLE);
    }

    private void initGradient(Canvas canvas) {

        // Sized from the canvas at rebuild time, so a size change shows only after a setter clears
        // the path.
        rect = new RectF(halfStrokeWidth, halfStrokeWidth, canvas.getWidth() - halfStrokeWidth, canvas.getHeight() - halfStrokeWidth);
        LogUtil.d(ProgressView.class, "Drawing rect: " + rect.toString());

        SweepGradient gradient = new SweepGradient(rect.centerX(), rect.centerY(),
                new int[] {mMinColor, mMaxColor, mMinColor}, null);

        colorPaint.setShader(gradient);

    }

    @Override
    protected void onDraw(Canvas canvas) {

        if (fillPath == null) {
            fillPath = new Path();
            initGradient(canvas);
        } else {
            fillPath.reset();
        }

        // Starts at 0 degrees, three o'clock, with forceMoveTo so no line joins a previous point.
        fillPath.arcTo(rect, 0, startAngle + sweepAngle, true);

        // Rotating by -90 about the centre moves the start to twelve o'clock and turns the
        // gradient with it.
        canvas.rotate(-90, rect.centerX(), rect.centerY());
        canvas.drawPath(fillPath, colorPaint);
    }

    public int getMaxColor() {
        return mMaxColor;
    }

}
