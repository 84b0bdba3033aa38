/*
 * Keeps the files of the online material libraries under files/online_res through one lazily
 * created instance. For each type, an archive is a single UTF-8 text file at archive/<type
 * string>.json: archiveFilterManger writes the text, unarchiveFilterManger reads it back whole,
 * and deleteArchiveFilterManger removes it. Cache folders are made only when their path is
 * requested through gerRootDir.
 */
package com.calmedex.ResourceOnlineLibrary;

import android.content.Context;

import com.brinedor.notepad.ResourceOnlineLibrary.EOnlineResType;
import com.brinedor.notepad.ResourceOnlineLibrary.TOnlineResOperationInterface;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Files of the online material libraries, under the app's private files directory: one archive
 * (the library list as text) per material type in "online_res/archive", and one cache folder per
 * type holding the unpacked materials.
 */
public class FileManager {
    private static FileManager instance;

    private final File rootDir;
    private final ResFileCache borderFileCache;

    public static FileManager getInstance(Context context) {
        if (instance == null) {
            synchronized (FileManager.class) {
                if (instance == null) {
                    // Holds only the application context, so the shared instance never keeps an
                    // activity alive.
                    instance = new FileManager(context.getApplicationContext());
                }
            }
        }
        return instance;
    }

    private FileManager(Context context) {
        rootDir = new File(context.getFilesDir(), "online_res");
        // The border cache folder takes the name the type string gives for EOnlineResType.BORDER.
        borderFileCache = new ResFileCache(new File(rootDir, TOnlineResOperationInterface.getStringByResType(EOnlineResType.BORDER)));
    }

    /**
     * A cache folder; created when its path is asked for.
     */
    public static class ResFileCache {
        private final File dir;

        ResFileCache(File dir) {
            this.dir = dir;
        }

        public String gerRootDir() {
            if (!dir.exists()) {
                dir.mkdirs();
            }
            return dir.getAbsolutePath();
        }
    }

    public ResFileCache getBorderFileCache() {
        return borderFileCache;
    }

    private ResFileCache getFileCache(EOnlineResType type) {
        return borderFileCache;
    }

    private File getArchiveFile(EOnlineResType type) {
        // A file under rootDir/archive named after the type's string plus ".json"; the same type
        // always maps to the same file.
        return new File(new File(rootDir, "archive"), TOnlineResOperationInterface.getStringByResType(type) + ".json");
    }

    /**
     * Returns the archived text, or null when nothing was archived or it can't be read.
     */
    public Object unarchiveFilterManger(EOnlineResType type) {
        File file = getArchiveFile(type);
        if (!file.exists()) {
            return null;
        }
        InputStream in = null;
        try {
            in = new FileInputStream(file);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int len;
            // Reads in 8 KB chunks until end of stream, so an archive of any size is read whole.
            while ((len = in.read(buffer)) != -1) {
                out.write(buffer, 0, len);
            }
            return out.toString("UTF-8");
        } catch (IOException e) {
            // A read error looks to callers the same as an archive that is missing.
            return null;
        } finally {
            closeQuietly(in);
        }
    }

    public void archiveFilterManger(EOnlineResType type, String text) {
        File file = getArchiveFile(type);
        // Creates the archive folder before the first write; FileOutputStream replaces any earlier
        // archive of that type.
        file.getParentFile().mkdirs();
        OutputStream out = null;
        try {
            out = new FileOutputStream(file);
            out.write(text.getBytes("UTF-8"));
        } catch (IOException e) {
            // Write errors are only logged, so the caller cannot tell that the archive was not
            // saved.
            e.printStackTrace();
        } finally {
            closeQuietly(out);
        }
    }

    public void deleteArchiveFilterManger(EOnlineResType type) {
        File file = getArchiveFile(type);
        if (file.exists()) {
            file.delete();
        }
    }

    /**
     * Deletes one file of a material stored loose in the type's cache folder.
     */
    public void deleteOnlineBitmapRes(EOnlineResType type, String fileName) {
        // Going through gerRootDir creates the cache folder if needed before the file is looked
        // up.
        File file = new File(getFileCache(type).gerRootDir(), fileName);
        if (file.exists()) {
            file.delete();
        }
    }

    /**
     * Errors on close are ignored, so cleanup never hides the result already returned.
     */
    private static void closeQuietly(java.io.Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (IOException e) {
            }
        }
    }
}
