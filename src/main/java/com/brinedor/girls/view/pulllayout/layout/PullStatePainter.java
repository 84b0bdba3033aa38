/*
 * Holds the paints and the arc angle for one view, so each owner keeps its own spin. draw centres
 * the text horizontally and sets its baseline so the glyphs sit centred on centerY. While
 * refreshing, it draws a 270° arc one text size wide to the left of the text. It then turns the
 * arc 10° and asks for the next frame, so the arc spins for as long as the owner keeps drawing
 * with refreshing true.
 */
package com.brinedor.girls.view.pulllayout.layout;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.support.v4.view.ViewCompat;
import android.view.View;

/**
 * Draws a pull-to-refresh state: its text centred on a line, with a spinning arc beside it while refreshing.
 * Shared by NormalHeaderView and RTPullListView.
 */
public class PullStatePainter {

    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint arcPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF arcRect = new RectF();
    private float arcAngle;

    public PullStatePainter(Context context) {
        float density = context.getResources().getDisplayMetrics().density;
        textPaint.setColor(0xff999999);
        textPaint.setTextSize(13 * density);
        arcPaint.setColor(0xff999999);
        arcPaint.setStyle(Paint.Style.STROKE);
        arcPaint.setStrokeWidth(2 * density);
    }

    public void draw(View view, Canvas canvas, String text, float centerY, boolean refreshing) {
        float x = (view.getWidth() - textPaint.measureText(text)) / 2;
        // (ascent + descent) / 2 is the offset from the baseline to the glyphs' middle. Ascent is
        // negative, so the baseline lands below centerY.
        canvas.drawText(text, x, centerY - (textPaint.ascent() + textPaint.descent()) / 2, textPaint);
        if (refreshing) {
            float r = textPaint.getTextSize() / 2;
            float cx = x - r * 2;
            arcRect.set(cx - r, centerY - r, cx + r, centerY + r);
            canvas.drawArc(arcRect, arcAngle, 270, false, arcPaint);
            arcAngle = (arcAngle + 10) % 360;
            ViewCompat.postInvalidateOnAnimation(view);
        }
    }
}
