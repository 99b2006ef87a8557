// Stand-in for QBadgeView (q.rorbin:badgeview, not on Maven Central): draws a red dot or number badge over the target view's top-right corner.
package q.rorbin.badgeview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;
import android.view.View;

public class QBadgeView extends View {
    private final Paint badgePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final BadgeDrawable badge = new BadgeDrawable();
    private View target;
    private int badgeNumber;
    private float offsetX;
    private float offsetY;

    public QBadgeView(Context context) {
        super(context);
        badgePaint.setColor(0xFFE84E40);
        textPaint.setColor(Color.WHITE);
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setTextSize(dp(11));
        offsetX = dp(1);
        offsetY = dp(1);
    }

    /** Binds the badge to a view: it draws in that view's overlay. */
    public QBadgeView bindTarget(View targetView) {
        if (target != null) {
            target.getOverlay().remove(badge);
        }
        target = targetView;
        if (target != null) {
            badge.setBounds(0, 0, target.getWidth(), target.getHeight());
            // Unlike the library's QBadgeView, which puts the target view into a container view
            // next to this badge view, this stub draws a Drawable in the target's overlay, so this
            // view is never added to a layout or drawn itself.
            target.getOverlay().add(badge);
            target.addOnLayoutChangeListener((v, l, t, r, b, ol, ot, or, ob) -> {
                if (v == target) badge.setBounds(0, 0, r - l, b - t);
            });
        }
        return this;
    }

    /** 0 hides the badge, a negative number shows a dot, a positive one shows the number (99+ above 99). */
    public QBadgeView setBadgeNumber(int number) {
        badgeNumber = number;
        badge.invalidateSelf();
        return this;
    }

    public QBadgeView setGravityOffset(float x, float y, boolean isDpValue) {
        offsetX = isDpValue ? dp(x) : x;
        offsetY = isDpValue ? dp(y) : y;
        badge.invalidateSelf();
        return this;
    }

    private float dp(float value) {
        return value * getResources().getDisplayMetrics().density;
    }

    private final class BadgeDrawable extends Drawable {
        @Override
        public void draw(Canvas canvas) {
            if (badgeNumber == 0) return;
            float width = getBounds().width();
            if (badgeNumber < 0) {
                float radius = dp(4);
                canvas.drawCircle(width - offsetX - radius, offsetY + radius, radius, badgePaint);
                return;
            }
            String text = badgeNumber > 99 ? "99+" : String.valueOf(badgeNumber);
            Paint.FontMetrics fm = textPaint.getFontMetrics();
            float height = fm.descent - fm.ascent + dp(2);
            float textWidth = Math.max(textPaint.measureText(text) + dp(6), height);
            float left = width - offsetX - textWidth;
            float top = offsetY;
            canvas.drawRoundRect(left, top, left + textWidth, top + height, height / 2, height / 2, badgePaint);
            canvas.drawText(text, left + textWidth / 2, top + height / 2 - (fm.ascent + fm.descent) / 2, textPaint);
        }

        @Override
        public void setAlpha(int alpha) {
            badgePaint.setAlpha(alpha);
            textPaint.setAlpha(alpha);
        }

        @Override
        public void setColorFilter(ColorFilter colorFilter) {
            badgePaint.setColorFilter(colorFilter);
        }

        @Override
        public int getOpacity() {
            return PixelFormat.TRANSLUCENT;
        }
    }
}
