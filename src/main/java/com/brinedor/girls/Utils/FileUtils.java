/*
 * Both file helpers report failure as false instead of throwing.
 */
package com.brinedor.girls.Utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class FileUtils {

    public static boolean deleteFile(String path) {
        File file = new File(path);
        // A missing file returns false without calling delete.
        return file.exists() && file.delete();
    }

    /**
     * Copies srcPath to destPath, replacing it. True on success.
     */
    public static boolean copyFile(String srcPath, String destPath) {
        InputStream in = null;
        OutputStream out = null;
        try {
            in = new FileInputStream(srcPath);
            // FileOutputStream truncates an existing destination before writing.
            out = new FileOutputStream(destPath);
            byte[] buffer = new byte[8192];
            int len;
            while ((len = in.read(buffer)) != -1) {
                // Only len bytes are written, since the last read may fill the buffer partly.
                out.write(buffer, 0, len);
            }
            return true;
        } catch (IOException e) {
            // A destination already opened stays, possibly partly written.
            return false;
        } finally {
            try {
                // Closing happens in finally, so both streams are closed after a success and after
                // a failed copy.
                if (in != null) {
                    in.close();
                }
                if (out != null) {
                    out.close();
                }
            } catch (IOException ignored) {
            }
        }
    }
}
