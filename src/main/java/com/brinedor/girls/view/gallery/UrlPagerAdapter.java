/*
 * Supplies the pages of a ViewPager gallery. Each page is a TouchImageView from the base class,
 * added to the container at full size, and Universal Image Loader fills it from the item's image
 * URL using the display options given at construction.
 */
package com.brinedor.girls.view.gallery;

import android.content.Context;
import android.view.ViewGroup;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

/**
 * Gallery pages loaded from their URLs with Universal Image Loader.
 */
public class UrlPagerAdapter extends BasePagerAdapter {

    private final DisplayImageOptions options;

    public UrlPagerAdapter(Context context, List<GRPhotoInfo> items, DisplayImageOptions options) {
        super(context, items);
        this.options = options;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        TouchImageView imageView = createImageView();
        container.addView(imageView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        // displayImage returns before the image has loaded, so the pager gets the view back at
        // once and the picture appears in it later.
        ImageLoader.getInstance().displayImage(mItems.get(position).getImageUrl(), imageView, options);
        return imageView;
    }
}
