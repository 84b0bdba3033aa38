package com.brinedor.girls.Utils.file;

import android.content.Context;
import android.os.Environment;

import java.io.File;

public class StorageUtils {

    /**
     * The directory dir/subDir in the app's external cache dir (the internal one when external
     * storage is missing), created if needed. Falls back to the cache dir itself when it can't
     * be created.
     */
    public static File getIndividualCacheDirectory(Context context, String dir, String subDir) {
        File cacheDir = null;
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            cacheDir = context.getExternalCacheDir();
        }
        if (cacheDir == null) {
            cacheDir = context.getCacheDir();
        }
        File individualDir = new File(new File(cacheDir, dir), subDir);
        if (!individualDir.exists() && !individualDir.mkdirs()) {
            return cacheDir;
        }
        return individualDir;
    }
}
