/*
 * Draws a circular progress indicator: a stroked ring, a filled inner circle, an arc sweeping
 * clockwise from the top in proportion to progress over max, and optionally a percentage in the
 * centre. The style field picks a stroked arc (0) or a filled sector (1), and any other value
 * draws no arc. setProgress rejects negative values and clamps to max before posting a redraw.
 */
package com.free.vpn.proxy.hotspot.snapvpn.ui.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

public class RingProgressBar extends View {
    public Paint paint;

    public int circleColor;

    public int ringColor;

    public int arcColor;

    public float ringWidth;

    public int max;

    public int progress;

    public int textColor;

    public float textSize;

    public boolean textVisible;

    public int style;

    public RingProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int centre = getWidth() / 2;
        // The ring stroke is centred on radius, so it spans radius ± ringWidth/2. A width of 200
        // with ringWidth 20 gives centre 100 and radius 90, a ring from 80 to 100, and an inner
        // fill of radius 80.
        int radius = centre - (int) ringWidth / 2;
        this.paint.setStrokeWidth((int) this.ringWidth);
        this.paint.setColor(this.ringColor);
        this.paint.setStyle(Paint.Style.STROKE);
        canvas.drawCircle((centre), (centre), (radius), this.paint);
        this.paint.setColor(this.circleColor);
        this.paint.setStyle(Paint.Style.FILL);
        canvas.drawCircle((centre), (centre), (centre - (int) ringWidth), this.paint);
        this.paint.setStrokeWidth((int) this.ringWidth);
        this.paint.setColor(this.arcColor);
        RectF oval = new RectF((centre - radius), (centre - radius), (centre + radius), (centre + radius));
        switch (this.style) {
            case 0:
                this.paint.setStyle(Paint.Style.STROKE);
                // The sweep uses integer division: progress 30 of max 120 gives 90 degrees.
                canvas.drawArc(oval, -90.0F, (360 * this.progress / this.max), false, this.paint);
                break;
            case 1:
                this.paint.setStyle(Paint.Style.FILL_AND_STROKE);
                // In the filled style a zero progress draws no sector at all.
                if (this.progress != 0)
                    canvas.drawArc(oval, -90.0F, (360 * this.progress / this.max), true, this.paint);
                break;
        }
        if (this.textVisible) {
            this.paint.setStrokeWidth(3.0F);
            this.paint.setColor(this.textColor);
            this.paint.setTextSize(this.textSize);
            this.paint.setFakeBoldText(true);
            this.paint.setStyle(Paint.Style.FILL);
            // Truncated to an int in the same way as the sweep, so 30 of 120 shows 25%.
            int percent = (int) ((float) this.progress / this.max * 100.0F);
            float text_width = this.paint.measureText(percent + "%");
            canvas.drawText(percent + "%", centre - text_width / 2.0F, (centre + this.textSize / 2.0F), this.paint);
        }
    }

    public synchronized void setProgress(int progress) {
        if (progress < 0) {
            throw new IllegalArgumentException("progress not less than 0");
        }
        int max = this.max;
        this.progress = progress > max ? max : progress;
        // postInvalidate lets this be called from a thread other than the UI thread.
        postInvalidate();
    }
}
