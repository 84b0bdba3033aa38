package com.brinedor.girls.view.drawable;

import android.graphics.drawable.Drawable;
import android.support.v4.view.ViewCompat;
import android.view.View;

public class DrawableUtils {

    /**
     * setBackground on API 16 and up, setBackgroundDrawable below.
     */
    public static void setBackgroundDrawable(View view, Drawable drawable) {
        ViewCompat.setBackground(view, drawable);
    }
}
