package com.calmedex.utility.io;

import android.content.Context;
import android.graphics.Bitmap;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Where the notepad files live, all in the app's private storage:
 * files/notepad/notepads.ndd (the user's notes as a JSON array), files/notepad/thumbs/ (note
 * thumbnails, JPEG) and files/notepad/decorates/ (tape, bordered and cut-out pictures, PNG).
 */
public class NotepadFileUtility {

    /**
     * files/notepad, or the named folder inside it; created when missing.
     */
    private static File getNotepadDir(Context context, String child) {
        File dir = new File(context.getFilesDir(), "notepad");
        if (child != null) {
            dir = new File(dir, child);
        }
        dir.mkdirs();
        return dir;
    }

    /**
     * Returns null when the file does not exist or cannot be read.
     */
    public static String readUserNotepadData(Context context) {
        File file = new File(getNotepadDir(context, null), "notepads.ndd");
        if (!file.exists()) {
            return null;
        }
        FileInputStream in = null;
        try {
            in = new FileInputStream(file);
            byte[] data = new byte[(int) file.length()];
            int offset = 0;
            while (offset < data.length) {
                int read = in.read(data, offset, data.length - offset);
                if (read < 0) {
                    break;
                }
                offset += read;
            }
            return new String(data, 0, offset, "UTF-8");
        } catch (IOException e) {
            return null;
        } finally {
            close(in);
        }
    }

    public static void saveUserNodepadData(Context context, String data) {
        File file = new File(getNotepadDir(context, null), "notepads.ndd");
        File temp = new File(file.getPath() + ".tmp");
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(temp);
            out.write(data.getBytes("UTF-8"));
            out.close();
            out = null;
            if (!temp.renameTo(file)) {
                throw new IOException("Could not replace " + file);
            }
        } catch (IOException e) {
            e.printStackTrace();
            close(out);
            out = null;
            temp.delete();
        } finally {
            close(out);
        }
    }

    /**
     * Writes the thumbnail as a JPEG and returns its absolute path, or null when it cannot be written.
     */
    public static String saveNodepadThumbs(Context context, Bitmap bitmap, String name) {
        return saveBitmap(new File(getNotepadDir(context, "thumbs"), name), bitmap, Bitmap.CompressFormat.JPEG);
    }

    /**
     * Writes a picture decoration as a PNG (keeping transparency) and returns its absolute path,
     * or null when it cannot be written.
     */
    public static String saveNodepadDecorate(Context context, Bitmap bitmap, String name) {
        return saveBitmap(new File(getNotepadDir(context, "decorates"), name), bitmap, Bitmap.CompressFormat.PNG);
    }

    private static String saveBitmap(File file, Bitmap bitmap, Bitmap.CompressFormat format) {
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(file);
            if (!bitmap.compress(format, 90, out)) {
                throw new IOException("Could not write " + file);
            }
            out.close();
            out = null;
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        } finally {
            close(out);
        }
        return file.getAbsolutePath();
    }

    private static void close(java.io.Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (IOException e) {
            }
        }
    }
}
