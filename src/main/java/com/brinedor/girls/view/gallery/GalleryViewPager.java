package com.brinedor.girls.view.gallery;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

/**
 * Pager for TouchImageView pages. A zoomed page reports that it can still scroll horizontally,
 * so ViewPager lets it pan and only pages once the image edge is reached.
 */
public class GalleryViewPager extends ViewPager {

    public GalleryViewPager(Context context) {
        super(context);
    }

    public GalleryViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
