package com.brinedor.girls.Utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaScannerConnection;
import android.os.Environment;

import com.brinedor.girls.GirlsApplication;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Screen, version, asset and picture-saving helpers.
 */
public class TCommUtil {

    private static final String SAVE_IMAGE_DIR_NAME = "meimeng";

    public static int dip2px(Context context, float dpValue) {
        return DisplayUtil.dip2px(context, dpValue);
    }

    public static int screenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    /**
     * The app's versionName, or null when it can't be read.
     */
    public static String getAppVersion() {
        GirlsApplication app = GirlsApplication.getInstance();
        try {
            return app.getPackageManager().getPackageInfo(app.getPackageName(), 0).versionName;
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * The folder for saved pictures inside the public Pictures dir, created if needed, ending
     * with "/".
     */
    public static String getSaveImageDir() {
        File dir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES),
                SAVE_IMAGE_DIR_NAME);
        dir.mkdirs();
        return dir.getAbsolutePath() + "/";
    }

    /**
     * Writes bitmap as a JPEG into getSaveImageDir(). Returns the file, or null on failure.
     */
    public static File savePhoto(Bitmap bitmap) {
        if (bitmap == null) {
            return null;
        }
        File file = new File(getSaveImageDir() + "img" + System.currentTimeMillis() + ".jpg");
        FileOutputStream fos = null;
        try {
            fos = new FileOutputStream(file);
            if (!bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos)) {
                file.delete();
                return null;
            }
            return file;
        } catch (Exception e) {
            file.delete();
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

    /**
     * Tells the media store about a saved picture so that the gallery shows it.
     */
    public static void scanPhotos(String path, Context context) {
        MediaScannerConnection.scanFile(context.getApplicationContext(), new String[]{path}, null, null);
    }

    /**
     * Decodes an image from the app's assets, or null on failure.
     */
    public static Bitmap getBitmapByAssetPath(String assetPath) {
        InputStream is = null;
        try {
            is = GirlsApplication.getInstance().getAssets().open(assetPath);
            return BitmapFactory.decodeStream(is);
        } catch (IOException e) {
            return null;
        } finally {
            close(is);
        }
    }

    /**
     * The whole asset as UTF-8 text, or null on failure.
     */
    public static String getFileTextByAssetPath(Context context, String assetPath) {
        InputStream is = null;
        try {
            is = context.getAssets().open(assetPath);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int len;
            while ((len = is.read(buffer)) != -1) {
                out.write(buffer, 0, len);
            }
            return out.toString("UTF-8");
        } catch (IOException e) {
            return null;
        } finally {
            close(is);
        }
    }

    private static void close(InputStream is) {
        if (is != null) {
            try {
                is.close();
            } catch (IOException ignored) {
            }
        }
    }
}
