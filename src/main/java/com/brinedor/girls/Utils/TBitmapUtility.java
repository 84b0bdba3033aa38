package com.brinedor.girls.Utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.brinedor.girls.GirlsApplication;
import com.brinedor.girls.Utils.file.StorageUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Bitmap encoding and the downscaled copies made for uploads and shares.
 */
public class TBitmapUtility {

    private static final int UPLOAD_MAX_SIDE = 1280;
    private static final int UPLOAD_QUALITY = 80;
    private static final int THUMB_MAX_SIDE = 200;
    private static final int THUMB_QUALITY = 90;

    /**
     * The bitmap as JPEG bytes.
     */
    public static byte[] getBytes(Bitmap bitmap) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
        return out.toByteArray();
    }

    /**
     * Decodes a drawable resource as RGB_565 to save memory. The caller recycles it.
     */
    public static Bitmap readBitMap(Context context, int resId) {
        BitmapFactory.Options opt = new BitmapFactory.Options();
        opt.inPreferredConfig = Bitmap.Config.RGB_565;
        InputStream is = context.getResources().openRawResource(resId);
        try {
            return BitmapFactory.decodeStream(is, null, opt);
        } finally {
            try {
                is.close();
            } catch (IOException ignored) {
            }
        }
    }

    /**
     * A downscaled, upright JPEG copy of the image for upload, in the cache dir. When no copy can
     * be made the original file is returned.
     */
    public static File scal(String imagePath) {
        File file = compressToCache(imagePath, UPLOAD_MAX_SIDE, UPLOAD_QUALITY, 0, "upload");
        return file != null ? file : new File(imagePath);
    }

    /**
     * A small JPEG thumbnail of at most maxBytes (quality is lowered until it fits), or null.
     */
    public static File scale(String imagePath, int maxBytes) {
        return compressToCache(imagePath, THUMB_MAX_SIDE, THUMB_QUALITY, maxBytes, "share");
    }

    private static File compressToCache(String imagePath, int maxSide, int quality, int maxBytes, String subDir) {
        Context context = GirlsApplication.getInstance();
        // Decodes with its longer side capped at maxSide and the EXIF rotation applied.
        Bitmap bitmap = com.bridevel.photo.selector.util.BitmapUtils.getBitmapFromFileName(context, imagePath, maxSide);
        if (bitmap == null) {
            return null;
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out);
        while (maxBytes > 0 && out.size() > maxBytes && quality > 10) {
            quality -= 10;
            out.reset();
            bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out);
        }
        bitmap.recycle();

        FileOutputStream fos = null;
        try {
            File dir = StorageUtils.getIndividualCacheDirectory(context, "image", subDir);
            File file = File.createTempFile("img", ".jpg", dir);
            fos = new FileOutputStream(file);
            out.writeTo(fos);
            return file;
        } catch (IOException e) {
            return null;
        } finally {
            if (fos != null) {
                try {
                    fos.close();
                } catch (IOException ignored) {
                }
            }
        }
    }
}
