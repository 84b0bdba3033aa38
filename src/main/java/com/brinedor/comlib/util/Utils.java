/*
 * Reports whether external storage is mounted for both reading and writing.
 */
package com.brinedor.comlib.util;

import android.os.Environment;

public class Utils {

    public static boolean isExternalStorageAvaiable() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }
}
