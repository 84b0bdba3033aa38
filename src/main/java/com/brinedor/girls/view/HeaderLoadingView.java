/*
 * A RelativeLayout that inflates header_loading_view into itself. The shorter constructors chain
 * to the three-argument one, so every way of creating it inflates that layout.
 */
package com.brinedor.girls.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import com.brinedor.girls.R;

public class HeaderLoadingView extends RelativeLayout {
    public HeaderLoadingView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        inflate(context, R.layout.header_loading_view, this);
    }

    public HeaderLoadingView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public HeaderLoadingView(Context context) {
        this(context, null);
    }
}
