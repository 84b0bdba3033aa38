/*
 * Each method reads the context's current display metrics.
 */
package com.brinedor.girls.Utils;

import android.content.Context;
import android.util.DisplayMetrics;

/**
 * Conversions between dp and pixels, and the physical screen size.
 */
public class DisplayUtil {

    public static int dip2px(Context context, float dpValue) {
        // Adding 0.5 before the int cast rounds to nearest: 3 dp at density 1.5 is 4.5 + 0.5 = 5
        // px.
        return (int) (dpValue * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    public static float px2dip(Context context, float pxValue) {
        return pxValue / context.getResources().getDisplayMetrics().density;
    }

    /**
     * Screen diagonal in inches.
     */
    public static double screentrueSize(Context context) {
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        // xdpi and ydpi are physical pixels per inch, so each side comes out in inches for
        // Pythagoras.
        double x = dm.widthPixels / dm.xdpi;
        double y = dm.heightPixels / dm.ydpi;
        return Math.sqrt(x * x + y * y);
    }
}
