package com.brinedor.sketch.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.util.LruCache;
import android.view.View;
import android.widget.ImageView;

import com.brinedor.girls.GirlsApplication;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.io.IOException;
import java.io.InputStream;

/**
 * Loads the editor's images from the forms their paths come in: "asset:/x" and bare "x" (assets),
 * "file://x" and "/x" (files), and http(s) URLs (online stickers, loaded in the background).
 */
final class SketchBitmapLoader {

    interface Callback {
        void onLoaded(Bitmap bitmap);
    }

    private SketchBitmapLoader() {
    }

    static boolean isRemote(String url) {
        return url != null && (url.startsWith("http://") || url.startsWith("https://"));
    }

    /**
     * Decodes a local image; null for a remote URL, a missing file or an undecodable one.
     */
    static Bitmap load(Context context, String url) {
        if (url == null || isRemote(url)) {
            return null;
        }
        try {
            if (url.startsWith("file://")) {
                return BitmapFactory.decodeFile(Uri.parse(url).getPath());
            }
            if (url.startsWith("/")) {
                return BitmapFactory.decodeFile(url);
            }
            String assetPath = url;
            if (assetPath.startsWith("asset:")) {
                assetPath = assetPath.substring("asset:".length());
                while (assetPath.startsWith("/")) {
                    assetPath = assetPath.substring(1);
                }
            }
            InputStream in = context.getAssets().open(assetPath);
            try {
                return BitmapFactory.decodeStream(in);
            } finally {
                in.close();
            }
        } catch (IOException e) {
            return null;
        } catch (OutOfMemoryError e) {
            return null;
        }
    }

    /**
     * Local images are decoded at once; a remote one is delivered to the callback on the main
     * thread when it arrives, and never on failure.
     */
    static void load(Context context, String url, final Callback callback) {
        if (!isRemote(url)) {
            callback.onLoaded(load(context, url));
            return;
        }
        GirlsApplication.initImageLoader(context.getApplicationContext());
        ImageLoader.getInstance().loadImage(url, new SimpleImageLoadingListener() {
            @Override
            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                if (loadedImage != null) {
                    callback.onLoaded(loadedImage);
                }
            }
        });
    }

    /**
     * Shows an icon; local icons are decoded once and kept in a small cache.
     */
    static void display(final ImageView imageView, String url) {
        if (isRemote(url)) {
            GirlsApplication.initImageLoader(imageView.getContext().getApplicationContext());
            ImageLoader.getInstance().displayImage(url, imageView);
            return;
        }
        if (ImageLoader.getInstance().isInited()) {
            ImageLoader.getInstance().cancelDisplayTask(imageView);
        }
        Bitmap icon = url == null ? null : ICONS.get(url);
        if (icon == null) {
            icon = load(imageView.getContext(), url);
            if (icon != null) {
                ICONS.put(url, icon);
            }
        }
        imageView.setImageBitmap(icon);
    }

    private static final LruCache<String, Bitmap> ICONS = new LruCache<String, Bitmap>(4 * 1024 * 1024) {
        @Override
        protected int sizeOf(String key, Bitmap value) {
            return value.getByteCount();
        }
    };
}
