package com.brinedor.girls.view.pulllayout.layout;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.support.v4.view.ViewCompat;
import android.util.AttributeSet;

/**
 * Pull header that shows the pull state as text, with a spinning arc while refreshing.
 */
public class NormalHeaderView extends BaseHeaderView {

    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint arcPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF arcRect = new RectF();
    private float arcAngle;

    public NormalHeaderView(Context context) {
        this(context, null);
    }

    public NormalHeaderView(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = getResources().getDisplayMetrics().density;
        textPaint.setColor(0xff999999);
        textPaint.setTextSize(13 * density);
        arcPaint.setColor(0xff999999);
        arcPaint.setStyle(Paint.Style.STROKE);
        arcPaint.setStrokeWidth(2 * density);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (getPullHeight() <= 0) {
            return;
        }
        String text = state == STATE_REFRESHING ? "正在刷新..." : state == STATE_RELEASE ? "松开刷新" : "下拉刷新";
        float textWidth = textPaint.measureText(text);
        // the text stays centred in the bottom refreshHeight of the header
        float centerY = getHeight() - Math.min(getHeight(), refreshHeight) / 2f;
        float x = (getWidth() - textWidth) / 2;
        canvas.drawText(text, x, centerY - (textPaint.ascent() + textPaint.descent()) / 2, textPaint);
        if (state == STATE_REFRESHING) {
            float r = textPaint.getTextSize() / 2;
            float cx = x - r * 2;
            arcRect.set(cx - r, centerY - r, cx + r, centerY + r);
            canvas.drawArc(arcRect, arcAngle, 270, false, arcPaint);
            arcAngle = (arcAngle + 10) % 360;
            ViewCompat.postInvalidateOnAnimation(this);
        }
    }
}
