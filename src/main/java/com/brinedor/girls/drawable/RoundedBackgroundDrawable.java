package com.brinedor.girls.drawable;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;

/**
 * Rounded rectangle filled with one colour over the whole bounds. The inset is reported as padding
 * (full on the left and right, a quarter above and below), so a view's content sits inside the
 * rounded fill.
 */
public class RoundedBackgroundDrawable extends Drawable {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF rect = new RectF();
    private float cornerRadius;
    private float inset;

    public RoundedBackgroundDrawable() {
        paint.setStyle(Paint.Style.FILL);
    }

    public void setFillColor(int argb) {
        paint.setColor(argb);
        invalidateSelf();
    }

    public void setCornerRadius(float radius) {
        cornerRadius = radius;
        invalidateSelf();
    }

    public void setInset(float inset) {
        this.inset = inset;
        invalidateSelf();
    }

    @Override
    public void draw(Canvas canvas) {
        rect.set(getBounds());
        canvas.drawRoundRect(rect, cornerRadius, cornerRadius, paint);
    }

    @Override
    public boolean getPadding(Rect padding) {
        int h = Math.round(inset);
        int v = Math.round(inset / 4);
        padding.set(h, v, h, v);
        return true;
    }

    @Override
    public void setAlpha(int alpha) {
        paint.setAlpha(alpha);
        invalidateSelf();
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        paint.setColorFilter(colorFilter);
        invalidateSelf();
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }
}
