/*
 * Reduces an ImageView scale type to two modes: the whole image fits inside the view, or it is
 * cropped to fill it.
 */
package com.bridevel.photo.selector.load.assist;

import android.widget.ImageView;

public enum BrideVelViewScaleType {
    FIT_INSIDE,
    CROP;

    /**
     * CENTER_INSIDE and every FIT_ type map to FIT_INSIDE; CENTER, CENTER_CROP and MATRIX fall
     * through to CROP.
     */
    public static BrideVelViewScaleType fromImageView(ImageView imageView) {
        switch (imageView.getScaleType()) {
            case CENTER_INSIDE:
            case FIT_CENTER:
            case FIT_END:
            case FIT_START:
            case FIT_XY:
                return FIT_INSIDE;
            default:
                return CROP;
        }
    }
}
