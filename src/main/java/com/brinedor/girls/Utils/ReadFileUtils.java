/*
 * Stores strings and serializable objects as files keyed by name by routing every put and get to
 * one lazily built FileCache rooted in the app's files dir. Each public pair of methods uses its
 * own serializer: plain UTF-8 bytes for strings and Java object streams for everything else. A key
 * written by one pair should be read back by the same pair, because the two file formats differ.
 */
package com.brinedor.girls.Utils;

import android.content.Context;

import com.brinedor.girls.GirlsApplication;
import com.brinedor.girls.Utils.file.CacheSerializer;
import com.brinedor.girls.Utils.file.FileCache;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;

/**
 * Keeps data as one file per key in the app's files dir. Read and write errors are swallowed;
 * a missing or unreadable entry reads as null.
 */
public class ReadFileUtils {

    /**
     * Built on first use by getFileCache() and then shared by all four public methods.
     */
    private static FileCache fileCache;

    private static final CacheSerializer STRING_SERIALIZER = new CacheSerializer() {
        @Override
        public void serializeToOutputStream(OutputStream os, Object object) throws IOException {
            // The text is written with no length prefix or header, so the file holds exactly the
            // UTF-8 bytes of the string.
            os.write(((String) object).getBytes("UTF-8"));
        }

        @Override
        public Object deserializeFromInputStream(InputStream is) throws IOException {
            // Collects every byte up to end of stream and decodes once at the end, so a multi-byte
            // character split across two 8 KB reads still decodes correctly.
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int len;
            while ((len = is.read(buffer)) != -1) {
                out.write(buffer, 0, len);
            }
            return out.toString("UTF-8");
        }
    };

    private static final CacheSerializer OBJECT_SERIALIZER = new CacheSerializer() {
        @Override
        public void serializeToOutputStream(OutputStream os, Object object) throws IOException {
            // The stream is flushed but not closed, so os itself stays open for whoever passed it
            // in.
            ObjectOutputStream oos = new ObjectOutputStream(os);
            oos.writeObject(object);
            oos.flush();
        }

        @Override
        public Object deserializeFromInputStream(InputStream is) throws IOException {
            try {
                return new ObjectInputStream(is).readObject();
            } catch (ClassNotFoundException e) {
                // The exception is wrapped because the interface method may only throw
                // IOException.
                throw new IOException(e);
            }
        }
    };

    /**
     * Synchronized so that two threads making the first call still end up with a single shared
     * cache.
     */
    private static synchronized FileCache getFileCache() {
        if (fileCache == null) {
            // createRootDir ignores rootDirName and returns the internal files dir, so entries
            // live there rather than in a cache dir.
            fileCache = new FileCache(GirlsApplication.getInstance(), null) {
                @Override
                protected String createRootDir(Context context, String rootDirName) {
                    return context.getApplicationContext().getFilesDir().getAbsolutePath();
                }
            };
        }
        return fileCache;
    }

    public static String getStringFromFile(String key) {
        return (String) getFileCache().get(key, STRING_SERIALIZER);
    }

    public static void saveStringData(String data, String key) {
        getFileCache().put(key, data, STRING_SERIALIZER);
    }

    public static Object readSerializableDataFromFile(String key) {
        return getFileCache().get(key, OBJECT_SERIALIZER);
    }

    public static void saveSerializableDataToFile(Object data, String key) {
        getFileCache().put(key, data, OBJECT_SERIALIZER);
    }
}
