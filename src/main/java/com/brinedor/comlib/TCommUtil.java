/*
 * Small helpers for dp-to-pixel conversion, screen width and recursive file deletion.
 */
package com.brinedor.comlib;

import android.content.Context;

import java.io.File;

public class TCommUtil {

    public static int dip2px(Context context, float dpValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 before truncating rounds positive values: 3dp at density 1.5 is 4.5, which
        // becomes 5.
        return (int) (dpValue * scale + 0.5f);
    }

    public static int screenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    /**
     * Deletes a file, or a folder with everything in it.
     */
    public static void deleteFile(File file) {
        // listFiles answers null for a plain file, so only folders recurse. Children go first
        // because a folder must be empty before it can be deleted.
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                deleteFile(child);
            }
        }
        file.delete();
    }
}
