package com.brinedor.girls.Utils;

import android.content.Context;

public class DensityUtils {

    public static int dpToPx(Context context, float dp) {
        return DisplayUtil.dip2px(context, dp);
    }
}
