/*
 * Wraps Universal Image Loader for showing pictures in ImageViews. displayImageView records the
 * last requested URL in the view's tag and starts a load only when the URL changes, using
 * getListOptions with a pre-processor that passes each bitmap through
 * BitmapUtils.getOrientationBitmap. getDefaultDisplayImageOptions is a separate preset that caches
 * on disk and has no pre-processor.
 */
package com.bridevel.photo.selector.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.widget.ImageView;

import com.bridevel.album.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.process.BitmapProcessor;

public class ImageUtils {
	/**
	 * 列表
	 */
	public static void displayImageView(final ImageView imageView, final String picUrl){
		// A null view or a null or empty URL returns without touching the view.
		if(imageView == null || picUrl == null || picUrl.length() <= 0){
			return;
		}

		final Context mContext = imageView.getContext();

		Object object = imageView.getTag(R.id.image_loader_url);

		// Amounts to "tag differs from picUrl"; asking again for the URL already requested on this
		// view does nothing, which avoids reloading it.
		if((object != null && !object.equals(picUrl)) || object == null){
			imageView.setTag(R.id.image_loader_url, picUrl);

			ImageLoader.getInstance().displayImage(picUrl, imageView, ImageUtils.getListOptions(imageView.getContext(), picUrl,  new BitmapProcessor() {
				@Override
				public Bitmap process(Bitmap bitmap) {
					Bitmap bmp = null;
					// Runs as the pre-processor on the decoded bitmap before display, and whatever
					// it returns is what the view shows.
					bmp = BitmapUtils.getOrientationBitmap(mContext, bitmap, picUrl, 400);
					return bmp;
				}
			}));
		}
	}

	/**
	 * 获取图片显示的Options
	 */
	public static DisplayImageOptions getListOptions(final Context context, final String path, final BitmapProcessor bitmapProcessor) {
		DisplayImageOptions options = null;
		// With memory and disk caching off, each display decodes from the source again; a light
		// grey drawable shows while loading, and RGB_565 uses two bytes per pixel.
		options = new DisplayImageOptions.Builder()
				.showImageOnLoading(new ColorDrawable(Color.rgb(0xe1, 0xe1, 0xe1)))
				.showImageForEmptyUri(null)
				.showImageOnFail(null)
				.cacheInMemory(false)
				.cacheOnDisk(false)
				.imageScaleType(ImageScaleType.IN_SAMPLE_INT)
				.bitmapConfig(Bitmap.Config.RGB_565)
				.considerExifParams(false)
				.preProcessor(bitmapProcessor)
				.resetViewBeforeLoading(true)
				.displayer(new FadeInBitmapDisplayer(100))
				.build();
		return options;
	}

	public static DisplayImageOptions getDefaultDisplayImageOptions() {
		DisplayImageOptions options = null ;
		// considerExifParams is set twice; the later call, false, is the one that takes effect.
		options = new DisplayImageOptions.Builder()
				.showImageOnLoading(null)
				.showImageForEmptyUri(null)
				.showImageOnFail(null)
				.cacheInMemory(false)
				.cacheOnDisk(true)
				.considerExifParams(true)
				.imageScaleType(ImageScaleType.IN_SAMPLE_INT)
				.bitmapConfig(Bitmap.Config.RGB_565)
				.considerExifParams(false)
				.resetViewBeforeLoading(true)
				.build();
		return options;
	}
}
