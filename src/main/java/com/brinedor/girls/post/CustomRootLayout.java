package com.brinedor.girls.post;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

/**
 * Root of a window that resizes for the soft keyboard. The tallest height it has been measured
 * at is taken as the keyboard-free height; being shorter than that by more than a threshold means
 * the keyboard is open, and the difference is its height. Each open/close change is reported to
 * the listener and to the PanelLayout inside, which gives way while the keyboard is open.
 */
public class CustomRootLayout extends LinearLayout {

    public interface OnKeyboardShowingListener {
        void onKeyboardShowing(boolean isShowing);
    }

    private static final int MIN_KEYBOARD_HEIGHT_DP = 100;

    private OnKeyboardShowingListener onKeyboardShowingListener;
    private int maxHeight = 0;
    private int lastWidth = 0;
    private boolean isKeyboardShowing = false;
    private PanelLayout panelLayout;

    public CustomRootLayout(Context context) {
        super(context);
    }

    public CustomRootLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnKeyboardShowingListener(OnKeyboardShowingListener listener) {
        this.onKeyboardShowingListener = listener;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);

        // A width change is a rotation: the keyboard-free height is learnt again.
        if (width != lastWidth) {
            lastWidth = width;
            maxHeight = height;
        }

        if (height > maxHeight) {
            maxHeight = height;
        }

        int offset = maxHeight - height;
        int threshold = (int) (MIN_KEYBOARD_HEIGHT_DP * getResources().getDisplayMetrics().density + 0.5f);
        boolean showing = offset > threshold;
        if (showing) {
            KeyboardUtil.saveKeyboardHeight(getContext(), offset);
        }

        PanelLayout panel = findPanelLayout();
        if (panel != null) {
            panel.setKeyboardShowing(showing);
        }

        if (showing != isKeyboardShowing) {
            isKeyboardShowing = showing;
            if (onKeyboardShowingListener != null) {
                final boolean state = showing;
                // Reported after this layout pass, since listeners change views.
                post(new Runnable() {
                    @Override
                    public void run() {
                        if (onKeyboardShowingListener != null) {
                            onKeyboardShowingListener.onKeyboardShowing(state);
                        }
                    }
                });
            }
        }

        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    private PanelLayout findPanelLayout() {
        if (panelLayout == null) {
            panelLayout = findPanelLayout(this);
        }
        return panelLayout;
    }

    private static PanelLayout findPanelLayout(ViewGroup group) {
        for (int i = 0; i < group.getChildCount(); i++) {
            View child = group.getChildAt(i);
            if (child instanceof PanelLayout) {
                return (PanelLayout) child;
            }
            if (child instanceof ViewGroup) {
                PanelLayout found = findPanelLayout((ViewGroup) child);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
