package com.brinedor.girls.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

/**
 * Lays its children out in equal-width columns, row by row, with margin px around and between
 * the cells. With an exact height the rows share it; otherwise each row is as tall as its tallest
 * cell. Cells come from a GridAdatper or, in XML, from the child views (4 columns).
 */
public class GridLayout extends ViewGroup {

    public interface GridAdatper {
        View getView(int index);

        int getCount();
    }

    private final int columns;
    private final int margin;
    private int cellWidth;
    private int cellHeight;

    public GridLayout(Context context, int columns, int margin) {
        super(context);
        this.columns = Math.max(1, columns);
        this.margin = margin;
    }

    public GridLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        columns = 4;
        margin = 0;
    }

    public void setGridAdapter(GridAdatper adapter) {
        removeAllViews();
        for (int i = 0; i < adapter.getCount(); i++) {
            addView(adapter.getView(i));
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int count = getChildCount();
        int rows = (count + columns - 1) / columns;
        int paddingH = getPaddingLeft() + getPaddingRight();
        int paddingV = getPaddingTop() + getPaddingBottom();
        cellWidth = Math.max(0, (width - paddingH - (columns + 1) * margin) / columns);
        int widthSpec = MeasureSpec.makeMeasureSpec(cellWidth, MeasureSpec.EXACTLY);

        int height;
        if (MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.EXACTLY) {
            height = MeasureSpec.getSize(heightMeasureSpec);
            cellHeight = rows == 0 ? 0 : Math.max(0, (height - paddingV - (rows + 1) * margin) / rows);
            int heightSpec = MeasureSpec.makeMeasureSpec(cellHeight, MeasureSpec.EXACTLY);
            for (int i = 0; i < count; i++) {
                getChildAt(i).measure(widthSpec, heightSpec);
            }
        } else {
            cellHeight = 0;
            for (int i = 0; i < count; i++) {
                View child = getChildAt(i);
                child.measure(widthSpec, MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
                cellHeight = Math.max(cellHeight, child.getMeasuredHeight());
            }
            int heightSpec = MeasureSpec.makeMeasureSpec(cellHeight, MeasureSpec.EXACTLY);
            for (int i = 0; i < count; i++) {
                getChildAt(i).measure(widthSpec, heightSpec);
            }
            height = paddingV + rows * cellHeight + (rows + 1) * margin;
        }
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        for (int i = 0; i < getChildCount(); i++) {
            int left = getPaddingLeft() + margin + (i % columns) * (cellWidth + margin);
            int top = getPaddingTop() + margin + (i / columns) * (cellHeight + margin);
            getChildAt(i).layout(left, top, left + cellWidth, top + cellHeight);
        }
    }
}
