package com.brinedor.girls.Utils;

import android.graphics.Bitmap;

public class BitmapUtils {

    /**
     * Shrinks a large bitmap to about 200 px (the album's implementation).
     */
    public static Bitmap decodeSampledBitmapFromFile(Bitmap bitmap) {
        return com.bridevel.photo.selector.util.BitmapUtils.decodeSampledBitmapFromFile(bitmap);
    }
}
