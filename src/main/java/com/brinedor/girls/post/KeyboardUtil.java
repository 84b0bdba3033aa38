package com.brinedor.girls.post;

import android.content.Context;
import android.content.SharedPreferences;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

/**
 * Shows and hides the soft keyboard, and remembers its last measured height so a panel can take
 * the keyboard's place without the layout jumping.
 */
public class KeyboardUtil {

    private static final String PREFS_NAME = "keyboard_util";
    private static final String KEY_KEYBOARD_HEIGHT = "keyboard_height";
    /**
     * Used until a keyboard has been measured once.
     */
    private static final int DEFAULT_KEYBOARD_HEIGHT_DP = 260;

    private static int keyboardHeight = 0;

    public static void showKeyboard(View view) {
        view.requestFocus();
        InputMethodManager imm = (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(view, 0);
    }

    public static void hideKeyboard(View view) {
        InputMethodManager imm = (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        view.clearFocus();
    }

    public static int getKeyboardHeight(Context context) {
        if (keyboardHeight == 0) {
            int defHeight = (int) (DEFAULT_KEYBOARD_HEIGHT_DP * context.getResources().getDisplayMetrics().density + 0.5f);
            keyboardHeight = prefs(context).getInt(KEY_KEYBOARD_HEIGHT, defHeight);
        }
        return keyboardHeight;
    }

    /**
     * Called by CustomRootLayout each time it sees the keyboard open.
     */
    static void saveKeyboardHeight(Context context, int height) {
        if (height <= 0 || height == keyboardHeight) {
            return;
        }
        keyboardHeight = height;
        prefs(context).edit().putInt(KEY_KEYBOARD_HEIGHT, height).apply();
    }

    private static SharedPreferences prefs(Context context) {
        return context.getApplicationContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }
}
