package com.brinedor.girls.Utils.keyboard;

import android.app.Activity;
import android.graphics.Rect;
import android.view.View;

import com.brinedor.girls.Utils.DisplayUtil;

public class KeyboardVisibilityEvent {

    private static final int KEYBOARD_VISIBLE_THRESHOLD_DP = 100;

    /**
     * True when the visible part of the window is smaller than the window by more than 100dp,
     * which is the soft keyboard covering it.
     */
    public static boolean isKeyboardVisible(Activity activity) {
        View rootView = activity.getWindow().getDecorView().getRootView();
        Rect visible = new Rect();
        rootView.getWindowVisibleDisplayFrame(visible);
        int heightDiff = rootView.getHeight() - visible.height();
        return heightDiff > DisplayUtil.dip2px(activity, KEYBOARD_VISIBLE_THRESHOLD_DP);
    }
}
