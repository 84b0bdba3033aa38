/*
 * Puts photos on the test device: solid-colour PNG files under external storage, each with a
 * MediaStore image row that app code can then query through the ContentResolver. add() first makes
 * sure the current application has an in-memory provider under the MediaStore authority, then
 * draws the file and inserts a row whose columns are derived from the file and its folder.
 * MediaProvider keeps its rows in a list in insertion order. Its query filters them by an OR
 * selection, sorts on one column, and copies only the projected columns into a MatrixCursor.
 */
package com.brinedor.girls;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.provider.MediaStore.Images.ImageColumns;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.imageio.ImageIO;

/**
 * The device's photos for a test: image files written under external storage and their MediaStore rows,
 * inserted through the ContentResolver into a small "media" provider (Robolectric has none). The provider
 * answers queries with the projection asked for, "col=? OR col=?" selections and "col [ASC|DESC]" orders.
 */
public final class DevicePhotos {

    /**
     * Only static helpers; no instances.
     */
    private DevicePhotos() {
    }

    /** Writes a PNG at external storage/relPath and inserts its MediaStore row; returns the absolute path. */
    public static String add(String relPath, int rgb) throws Exception {
        // Must run before the insert below, or the resolver has no provider for the MediaStore
        // authority in this test's application.
        register();
        File file = new File(Environment.getExternalStorageDirectory(), relPath);
        // Creates any missing parent folders so that ImageIO can open the file.
        file.getParentFile().mkdirs();
        // A 64 by 48 image filled with one colour; new Color(int) reads only the low 24 bits, so
        // 0xFF0000 gives solid red.
        BufferedImage image = new BufferedImage(64, 48, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        g.setColor(new Color(rgb));
        g.fillRect(0, 0, 64, 48);
        g.dispose();
        ImageIO.write(image, "png", file);

        File dir = file.getParentFile();
        ContentValues values = new ContentValues();
        values.put(ImageColumns.DATA, file.getAbsolutePath());
        values.put(ImageColumns.DISPLAY_NAME, file.getName());
        values.put(ImageColumns.TITLE, file.getName());
        values.put(ImageColumns.SIZE, file.length());
        values.put(ImageColumns.MIME_TYPE, "image/png");
        // The bucket is the hash of the folder's absolute path, so photos in the same folder share
        // a bucket id. matches() compares through String.valueOf, so a "bucket_id=?" selection
        // needs that decimal string as its argument.
        values.put(ImageColumns.BUCKET_ID, String.valueOf(dir.getAbsolutePath().hashCode()));
        values.put(ImageColumns.BUCKET_DISPLAY_NAME, dir.getName());
        // File times are in milliseconds, and the column holds seconds: 5999 ms is stored as 5.
        values.put(ImageColumns.DATE_MODIFIED, file.lastModified() / 1000);
        RuntimeEnvironment.getApplication().getContentResolver()
                .insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
        return file.getAbsolutePath();
    }

    /** Each test has its own application, and a fresh provider with no rows. */
    private static Object registeredFor;

    private static void register() {
        // Compares by identity. The first add() of each test finds a new application and installs
        // a new provider with no rows, so no photos carry over from the last test; later adds in
        // the same test reuse that provider.
        if (registeredFor != RuntimeEnvironment.getApplication()) {
            Robolectric.setupContentProvider(MediaProvider.class, MediaStore.AUTHORITY);
            registeredFor = RuntimeEnvironment.getApplication();
        }
    }

    public static class MediaProvider extends ContentProvider {
        /**
         * One map per inserted row, from column name to the value as it was put. Rows are never
         * removed or changed, so a row's list position and its _ID stay in step.
         */
        private final List<Map<String, Object>> rows = new ArrayList<>();

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            Map<String, Object> row = new HashMap<>();
            for (String key : values.keySet()) {
                row.put(key, values.get(key));
            }
            // _ID is the 1-based insert count: the third insert gets 3, and the returned URI ends
            // in "/3".
            row.put(ImageColumns._ID, (long) rows.size() + 1);
            rows.add(row);
            return Uri.withAppendedPath(uri, String.valueOf(rows.size()));
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
            List<Map<String, Object>> found = new ArrayList<>();
            for (Map<String, Object> row : rows) {
                if (matches(row, selection, selectionArgs)) {
                    found.add(row);
                }
            }
            if (sortOrder != null) {
                // Only the first two words are read: "date_modified DESC" sorts by date_modified,
                // newest first, and "title" alone sorts ascending.
                final String[] order = sortOrder.trim().split("\\s+");
                final boolean desc = order.length > 1 && order[1].equalsIgnoreCase("DESC");
                Collections.sort(found, new Comparator<Map<String, Object>>() {
                    @SuppressWarnings("unchecked")
                    @Override
                    public int compare(Map<String, Object> a, Map<String, Object> b) {
                        // Compares the stored values with their own natural order, for example
                        // Long for DATE_MODIFIED and _ID, and String for titles.
                        int c = ((Comparable<Object>) a.get(order[0])).compareTo(b.get(order[0]));
                        return desc ? -c : c;
                    }
                });
            }
            // The cursor's columns are exactly the projection, so callers must pass one. A
            // projected column that the row never had comes back as null.
            MatrixCursor cursor = new MatrixCursor(projection);
            for (Map<String, Object> row : found) {
                Object[] values = new Object[projection.length];
                for (int i = 0; i < projection.length; i++) {
                    values[i] = row.get(projection[i]);
                }
                cursor.addRow(values);
            }
            return cursor;
        }

        private static boolean matches(Map<String, Object> row, String selection, String[] args) {
            if (selection == null) {
                return true;
            }
            // Term i is paired with args[i], and its column is the text before '='. For
            // "bucket_id=? OR _data=?" with args {"7", "/sd/a.png"}, a row matches if either value
            // equals. Values are compared as strings, so a Long _ID of 3 matches "3".
            String[] terms = selection.split("\\s+OR\\s+");
            for (int i = 0; i < terms.length; i++) {
                String column = terms[i].split("=")[0].trim();
                if (String.valueOf(row.get(column)).equals(args[i])) {
                    return true;
                }
            }
            return false;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] selectionArgs) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
            return 0;
        }
    }
}
