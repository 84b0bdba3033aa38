package com.brinedor.comlib;

import android.graphics.Bitmap;

public class TBitmapUtility {

    /**
     * Null and already recycled bitmaps are ignored.
     */
    public static void fotorusBitmapRecycle(Bitmap bitmap) {
        if (bitmap != null && !bitmap.isRecycled()) {
            bitmap.recycle();
        }
    }
}
