package com.brinedor.girls.post;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

/**
 * Panel that takes the soft keyboard's place: while shown it is exactly as tall as the keyboard
 * last measured by KeyboardUtil, and while the keyboard is open it collapses to no height so the
 * layout does not move twice. CustomRootLayout tells it the keyboard state.
 */
public class PanelLayout extends LinearLayout {

    private boolean isKeyboardShowing = false;

    public PanelLayout(Context context) {
        super(context);
    }

    public PanelLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    void setKeyboardShowing(boolean showing) {
        this.isKeyboardShowing = showing;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int height = isKeyboardShowing ? 0 : KeyboardUtil.getKeyboardHeight(getContext());
        super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
    }
}
