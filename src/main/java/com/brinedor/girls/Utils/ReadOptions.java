package com.brinedor.girls.Utils;

import com.nostra13.universalimageloader.core.DisplayImageOptions;

public class ReadOptions {

    /**
     * Universal Image Loader options for list and pager images: the album's default options.
     */
    public static DisplayImageOptions getListOptions() {
        return com.bridevel.photo.selector.util.ImageUtils.getDefaultDisplayImageOptions();
    }
}
