/*
 * Draws a ring-shaped progress indicator: a full circle in the back paint and, over it, an arc
 * whose sweep is mProgress's share of maxProgress. The arc is drawn in a solid colour or a
 * vertical gradient. The constructor reads stroke widths, colours and progress bounds from XML
 * attributes. onMeasure then fits square arc bounds inside the padding and rebuilds the gradient
 * shader, and onDraw paints both arcs from those bounds. Setters change a paint or the progress
 * and invalidate so the next draw picks the change up; setProgress with a duration steps the value
 * through a ValueAnimator instead.
 */
package com.free.vpn.proxy.hotspot.snapvpn.ui.view;

import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.OvershootInterpolator;

import androidx.core.content.ContextCompat;

import com.free.vpn.proxy.hotspot.snapvpn.R;

/**
 * Simple Progress View
 */
public class CircularProgressView extends View {
    public Paint mBackPaint;
    public Paint mProgPaint;
    /**
     * Arc bounds are built only in onMeasure and read by onDraw, so drawing relies on a measure
     * pass having run first.
     */
    public RectF mRectF;

    /**
     * Gradient colours for the progress arc; null means the solid colour of mProgPaint is used.
     * They are kept so onMeasure can rebuild the shader at each new size.
     */
    public int[] mColorArray;
    /**
     * The drawn sweep is mProgress * 360 / maxProgress degrees, so values are meaningful between 0
     * and maxProgress.
     */
    public int mProgress;

    public int maxProgress = 100;

    public CircularProgressView(Context context) {
        this(context, null);
    }

    public CircularProgressView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CircularProgressView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Attribute values are read from this array, which is recycled once the constructor has
        // finished with it.
        TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.CircularProgressView);

        mBackPaint = new Paint();
        mBackPaint.setStyle(Paint.Style.STROKE);
        mBackPaint.setStrokeCap(Paint.Cap.ROUND);
        mBackPaint.setAntiAlias(true);
        mBackPaint.setDither(true);
        // getDimension returns pixels, so the fallback widths of 5 here and 10 below are raw
        // pixels, used when the layout sets no backWidth or progWidth.
        mBackPaint.setStrokeWidth(ta.getDimension(R.styleable.CircularProgressView_backWidth, 5));
        mBackPaint.setColor(ta.getColor(R.styleable.CircularProgressView_backColor, Color.LTGRAY));

        mProgPaint = new Paint();
        mProgPaint.setStyle(Paint.Style.STROKE);
        mProgPaint.setStrokeCap(Paint.Cap.ROUND);
        mProgPaint.setAntiAlias(true);
        mProgPaint.setDither(true);
        mProgPaint.setStrokeWidth(ta.getDimension(R.styleable.CircularProgressView_progWidth, 10));
        mProgPaint.setColor(ta.getColor(R.styleable.CircularProgressView_progColor, Color.BLUE));

        // A white end for either attribute counts as unset. That leaves the progress paint one
        // solid colour.
        int color1 = ta.getColor(R.styleable.CircularProgressView_progStartColor, Color.WHITE);
        int color2 = ta.getColor(R.styleable.CircularProgressView_progEndColor, Color.WHITE);
        if (color1 == Color.WHITE || color2 == Color.WHITE) {
            mColorArray = null;
        } else {
            mColorArray = new int[]{color1, color2};
        }

        // Progress and its bound both come from the layout; maxProgress falls back to its field
        // default of 100.
        mProgress = ta.getInteger(R.styleable.CircularProgressView_progress, 0);
        maxProgress = ta.getInteger(R.styleable.CircularProgressView_maxProgress, maxProgress);
        ta.recycle();
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Background ring: a full 360 degree sweep starting from angle 0.
        canvas.drawArc(mRectF, 0, 360, false, mBackPaint);
        // Angles run clockwise from the three o'clock position, so 275 starts just past the top.
        // With maxProgress 1000 and mProgress 500 the sweep is 500 * 360 / 1000 = 180 degrees. The
        // multiplication comes before the integer division, so small ratios are not truncated to
        // zero first.
        canvas.drawArc(mRectF, 275, mProgress * 360 / maxProgress, false, mProgPaint);
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        int width = getMeasuredWidth() - getPaddingLeft() - getPaddingRight();
        int height = getMeasuredHeight() - getPaddingTop() - getPaddingBottom();
        // The ring takes the smaller of the padded width and height.
        int size = width > height ? height : width;

        Paint maxPaint = mBackPaint.getStrokeWidth() > mProgPaint.getStrokeWidth() ? mBackPaint : mProgPaint;
        // Shrinking by the wider stroke leaves half a stroke free on each side, since a stroke is
        // centred on its path. Example: 200 by 150 inside the padding with strokes 5 and 10 gives
        // size 140, left = paddingLeft + 30 and top = paddingTop + 5. The compound assignment
        // truncates the float result back to int.
        size -= maxPaint.getStrokeWidth();

        int left = getPaddingLeft() + (width - size) / 2;
        int top = getPaddingTop() + (height - size) / 2;
        int right = left + size;
        int bottom = top + size;
        mRectF = new RectF(left, top, right, bottom);

        if (mColorArray != null && mColorArray.length > 1) {
            // The gradient runs vertically from y 0 to the measured width and is mirrored beyond
            // that span. It is rebuilt here so it follows size changes.
            mProgPaint.setShader(new LinearGradient(0, 0, 0, getMeasuredWidth(), mColorArray, null, Shader.TileMode.MIRROR));
        }
    }

    /**
     * color is a colour resource id resolved through ContextCompat, not a raw colour value.
     */
    public void setBackColor(int color) {
        mBackPaint.setColor(ContextCompat.getColor(getContext(), color));
        invalidate();
    }

    public void setBackWidth(int width) {
        mBackPaint.setStrokeWidth(width);
        invalidate();
    }

    public void setProgColor(int color) {
        mProgPaint.setColor(ContextCompat.getColor(getContext(), color));
        // A shader set on the paint takes over from its colour, so the shader and the gradient
        // that onMeasure rebuilds it from are cleared for the plain colour to show.
        mProgPaint.setShader(null);
        mColorArray = null;
        invalidate();
    }

    /**
     * Both ids are resolved to colours. The gradient uses the measured width at call time, and
     * onMeasure rebuilds it from mColorArray on the next measure.
     */
    public void setProgColor(int color1, int color2) {
        mColorArray = new int[]{ContextCompat.getColor(getContext(), color1), ContextCompat.getColor(getContext(), color2)};
        mProgPaint.setShader(new LinearGradient(0, 0, 0, getMeasuredWidth(), mColorArray, null, Shader.TileMode.MIRROR));
        invalidate();
    }

    public void setProgColor(int[] colorArray) {
        // LinearGradient needs at least two colours, so null or shorter input leaves the paint and
        // mColorArray unchanged.
        if (colorArray == null || colorArray.length < 2) {
            return;
        }
        mColorArray = new int[colorArray.length];
        for (int i = 0; i < colorArray.length; i++) {
            mColorArray[i] = ContextCompat.getColor(getContext(), colorArray[i]);
        }

        mProgPaint.setShader(new LinearGradient(0, 0, 0, getMeasuredWidth(), mColorArray, null, Shader.TileMode.MIRROR));
        invalidate();
    }

    public void setProgWidth(int width) {
        mProgPaint.setStrokeWidth(width);
        invalidate();
    }


    public int getProgress() {
        return mProgress;
    }

    public void setProgress(int progress) {
        this.mProgress = progress;
        invalidate();
    }

    /**
     * A duration of zero or less sets the value at once. Otherwise the animator runs from the
     * current mProgress to progress. The overshoot interpolator carries the value past the target
     * before settling, so the arc briefly draws beyond the requested amount.
     */
    public void setProgress(int progress, long duration) {
        if (duration <= 0) {
            setProgress(progress);
        } else {
            ValueAnimator progAnim = ValueAnimator.ofInt(mProgress, progress);
            progAnim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    // Writes the field directly rather than through setProgress, then invalidates
                    // on every frame.
                    mProgress = (int) animation.getAnimatedValue();
                    invalidate();
                }
            });
            progAnim.setInterpolator(new OvershootInterpolator());
            progAnim.setDuration(duration);
            progAnim.start();
        }
    }
}
