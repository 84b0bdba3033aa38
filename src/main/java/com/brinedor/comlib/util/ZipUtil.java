/*
 * Two independent helpers: one stores archive bytes in a file, the other streams a zip file's
 * entries into a folder. To extract downloaded bytes, a caller writes them with zipDatatoFile and
 * then passes the file to upZipFile.
 */
package com.brinedor.comlib.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class ZipUtil {

    /**
     * Writes downloaded archive bytes to filePath, replacing its content. False on any write error.
     */
    public static boolean zipDatatoFile(byte[] zipData, String filePath) {
        OutputStream out = null;
        try {
            // Fails, returning false, if the parent folder does not exist.
            out = new FileOutputStream(filePath);
            out.write(zipData);
            return true;
        } catch (IOException e) {
            return false;
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                }
            }
        }
    }

    /**
     * Extracts every entry of zipFile under folderPath, keeping the entries' relative paths.
     */
    public static void upZipFile(File zipFile, String folderPath) throws IOException {
        File folder = new File(folderPath);
        // The result is ignored, and a folder that already exists is fine.
        folder.mkdirs();
        ZipInputStream in = new ZipInputStream(new FileInputStream(zipFile));
        try {
            byte[] buffer = new byte[8192];
            // Canonical paths resolve ".." and links, so the check below compares real locations.
            String folderCanonical = folder.getCanonicalPath();
            ZipEntry entry;
            while ((entry = in.getNextEntry()) != null) {
                File target = new File(folder, entry.getName());
                String targetCanonical = target.getCanonicalPath();
                // An entry named "../x" resolves outside the folder and stops extraction with an
                // IOException, leaving earlier entries on disk. The added separator stops a
                // sibling such as "out2" from counting as inside "out".
                if (!targetCanonical.equals(folderCanonical)
                        && !targetCanonical.startsWith(folderCanonical + File.separator)) {
                    throw new IOException("Zip entry outside target folder: " + entry.getName());
                }
                if (entry.isDirectory()) {
                    target.mkdirs();
                    continue;
                }
                // Entries can arrive without their own directory entries, so parent folders are
                // created here.
                target.getParentFile().mkdirs();
                OutputStream out = new FileOutputStream(target);
                try {
                    int len;
                    // Reads only the current entry's data and returns -1 at its end.
                    while ((len = in.read(buffer)) != -1) {
                        out.write(buffer, 0, len);
                    }
                } finally {
                    out.close();
                }
            }
        } finally {
            // Closing the ZipInputStream also closes the FileInputStream beneath it.
            in.close();
        }
    }
}
