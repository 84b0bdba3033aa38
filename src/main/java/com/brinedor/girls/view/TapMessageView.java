package com.brinedor.girls.view;

import android.widget.Toast;

import com.brinedor.girls.GirlsApplication;

/**
 * Short non-blocking messages such as points earned or a level-up. Toasts shown in a row are
 * queued by the system, so consecutive messages appear one after another.
 */
public class TapMessageView {

    public static void showTapMessage(String message) {
        Toast.makeText(GirlsApplication.getInstance(), message, Toast.LENGTH_SHORT).show();
    }
}
