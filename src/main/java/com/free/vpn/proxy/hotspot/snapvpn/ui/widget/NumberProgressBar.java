/*
 * Draws a filled circle and a bold percentage label centred in the view, over what ProgressBar
 * draws, using its own progress and max fields. setProgress rejects negative values, clamps to max
 * and posts a redraw.
 */
package com.free.vpn.proxy.hotspot.snapvpn.ui.widget;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.widget.ProgressBar;

public final class NumberProgressBar extends ProgressBar {
    public int textColor;

    public int circleColor;

    public int progress;

    public int max;

    public Paint paint;

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float center_x = getWidth() / 2;
        // The inset is center_x * 35 / 131. For a width of 262, center_x is 131, the inset is 35
        // and the circle radius is 96.
        float inner_circle_inset = center_x / 131 * 35;
        Paint paint = this.paint;
        // Nothing beyond the ProgressBar drawing appears until paint is set.
        if (paint == null)
            return;
        paint.setStrokeWidth(0.0F);
        paint.setColor(this.circleColor);
        if (canvas != null)
            canvas.drawCircle(center_x, center_x, center_x - inner_circle_inset, paint);
        paint.setColor(this.textColor);
        paint.setTextSize(paint.getTextSize());
        paint.setTypeface(Typeface.DEFAULT_BOLD);
        // The percentage is truncated to an int: progress 25 of max 200 gives 12%.
        int percent = (int) ((float) this.progress / this.max * 100);
        float text_width = paint.measureText(percent + "%");
        if (canvas != null)
            canvas.drawText(percent + "%", center_x - text_width / 2, center_x + (paint.getTextSize()) / 2, paint);
    }

    @Override
    public synchronized void setProgress(int progress) {
        if (progress < 0) {
            throw new IllegalArgumentException("progress not less than 0");
        }
        int max = this.max;
        if (progress > max)
            progress = max;
        if (progress <= max) {
            this.progress = progress;
            postInvalidate();
        }
    }

    protected NumberProgressBar() {
        super(null);
    }
}
