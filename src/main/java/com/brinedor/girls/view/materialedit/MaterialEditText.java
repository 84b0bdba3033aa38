package com.brinedor.girls.view.materialedit;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v7.widget.AppCompatEditText;
import android.util.AttributeSet;

/**
 * EditText with a floating label: while the field has text, the label (the floating label text,
 * or else the hint) is drawn small above it, in the hint colour.
 */
public class MaterialEditText extends AppCompatEditText {

    private final Paint labelPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int labelTop;
    private CharSequence floatingLabelText;

    public MaterialEditText(Context context) {
        super(context);
        init();
    }

    public MaterialEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        float density = getResources().getDisplayMetrics().density;
        labelPaint.setTextSize(12 * density);
        labelTop = getPaddingTop();
        // room for the label above the text
        setPadding(getPaddingLeft(), labelTop + (int) (16 * density), getPaddingRight(), getPaddingBottom());
    }

    public void setFloatingLabelText(CharSequence floatingLabelText) {
        this.floatingLabelText = floatingLabelText;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        CharSequence label = floatingLabelText != null ? floatingLabelText : getHint();
        if (label != null && length() > 0) {
            labelPaint.setColor(getCurrentHintTextColor());
            canvas.drawText(label, 0, label.length(), getScrollX() + getPaddingLeft(),
                    getScrollY() + labelTop - labelPaint.ascent(), labelPaint);
        }
    }
}
