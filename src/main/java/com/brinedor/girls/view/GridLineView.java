/*
 * Draws light grey hairline grid lines over the area recorded in onSizeChanged. It draws
 * columnCount minus one inner vertical lines and rowCount plus one horizontal lines, including the
 * top and bottom edges. The counts are public fields, and a change shows up only on the next draw.
 */
package com.brinedor.girls.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

public class GridLineView extends View {

    public int columnCount = 4;
    public int rowCount = 1;

    private int measureedWidth;
    private int measureedHeight;

    private Paint mPaint = new Paint();

    public GridLineView(Context context) {
        super(context);

        mPaint.setColor(Color.rgb(230, 230, 230));
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setAntiAlias(false);
        // A stroke width of zero draws a one-pixel hairline at any canvas scale.
        mPaint.setStrokeWidth(0);

    }

    public GridLineView(Context context, AttributeSet attrs) {
        super(context, attrs);

        mPaint.setColor(Color.rgb(230, 230, 230));
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setAntiAlias(false);
        mPaint.setStrokeWidth(0);
    }

    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        float columnWidth = (float) measureedWidth / (float) columnCount;

        float rowHeight = (float) measureedHeight / (float) rowCount;


        // Lines fall at multiples of the column width, so a width of 400 with 4 columns gives
        // lines at x = 100, 200 and 300.
        for (int col = 0; col < columnCount - 1; col++){
            float _x = columnWidth * (col + 1);
            canvas.drawLine(_x, 0, _x, measureedHeight, mPaint);
        }

        for (int row = 0; row <= rowCount; row++) {
            float _y = rowHeight * row;
            // The top and bottom lines are pulled one pixel inside the bounds so they stay
            // visible; for a height of 90, they sit at y = 1 and y = 89.
            if (row == 0) {
                _y = 1.0f;
            }
            if (row == rowCount) {
                _y = measureedHeight - 1;
            }
            canvas.drawLine(0, _y, measureedWidth, _y, mPaint);
        }

    }

    public void onSizeChanged(int w, int h, int oldW, int oldH) {

        measureedWidth = w;
        measureedHeight = h;
    }

}
