package com.brinedor.girls.Utils;

import android.content.Context;
import android.net.Uri;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.controller.ControllerListener;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.common.ResizeOptions;
import com.facebook.imagepipeline.image.ImageInfo;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;

/**
 * Loads images into SimpleDraweeViews through Fresco. GIFs play automatically. A null or blank url
 * clears the view. The context argument is not used and may be null.
 */
public class ImageUtils {

    public static void displayImageForFrosco(Context context, SimpleDraweeView view, String url) {
        display(view, request(url, 0, 0), null, null);
    }

    /**
     * Shows lowResUrl until url has loaded.
     */
    public static void displayImageForFrosco(Context context, SimpleDraweeView view, String url, String lowResUrl) {
        display(view, request(url, 0, 0), request(lowResUrl, 0, 0), null);
    }

    public static void displayImageForFrosco(Context context, SimpleDraweeView view, String url, String lowResUrl,
                                             ControllerListener<? super ImageInfo> listener) {
        display(view, request(url, 0, 0), request(lowResUrl, 0, 0), listener);
    }

    /**
     * Decodes at width x height; a size of 0 (view not laid out yet) decodes at full size.
     */
    public static void displayImageForFroscoWithSpeicialSize(Context context, SimpleDraweeView view, String url,
                                                             int width, int height) {
        display(view, request(url, width, height), null, null);
    }

    private static ImageRequest request(String url, int width, int height) {
        if (url == null || url.trim().length() == 0) {
            return null;
        }
        ImageRequestBuilder builder = ImageRequestBuilder.newBuilderWithSource(Uri.parse(url.trim()));
        if (width > 0 && height > 0) {
            builder.setResizeOptions(new ResizeOptions(width, height));
        }
        return builder.build();
    }

    private static void display(SimpleDraweeView view, ImageRequest request, ImageRequest lowResRequest,
                                ControllerListener<? super ImageInfo> listener) {
        view.setController(Fresco.newDraweeControllerBuilder()
                .setImageRequest(request)
                .setLowResImageRequest(lowResRequest)
                .setControllerListener(listener)
                .setAutoPlayAnimations(true)
                .setOldController(view.getController())
                .build());
    }
}
