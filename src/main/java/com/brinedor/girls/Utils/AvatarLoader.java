/*
 * Avatars load like other images: the url goes unchanged to ImageUtils' full-size Fresco display.
 */
package com.brinedor.girls.Utils;

import android.content.Context;

import com.facebook.drawee.view.SimpleDraweeView;

public class AvatarLoader {

    public static void loadAvatar(Context context, SimpleDraweeView view, String url) {
        ImageUtils.displayImageForFrosco(context, view, url);
    }
}
