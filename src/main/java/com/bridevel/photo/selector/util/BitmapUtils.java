/*
 * Loads, downsizes and rotates images. CropItemImage is the main path: it reads the rotation in
 * degrees, from EXIF for file URIs or from a provider's orientation column for content URIs. It
 * then decodes a subsampled bitmap through decodeSampledBitmapFromStream and
 * calculateInSampleSize, rotates it, and scales its longer side to at most KMaxPix with even
 * dimensions. getOrientationBitmap applies the same scaling and rotation to a bitmap already in
 * memory. Intermediate bitmaps are recycled as soon as a replacement exists, so callers should
 * keep only the returned bitmap; failures mostly surface as a null result or an orientation of -1
 * or 0.
 */
package com.bridevel.photo.selector.util;

import android.annotation.TargetApi;
import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.DocumentsContract;
import android.provider.MediaStore;

import java.io.File;
import java.io.InputStream;

public class BitmapUtils {
    public static final int BITMAP_LIMIT_SIZE = 200;
    public static final int BITMAP_MAX_ORI_OPTION_SIZE = 4000;

    /**
     * Shrinks a bitmap whose pixel data exceeds 200 KB to fit within 200 x 200, keeping the aspect
     * ratio; smaller ones come back unchanged. For a 1000 x 500 bitmap at 4 bytes per pixel (1953
     * KB), the width branch sets reqWidth to 200 and reqHeight to min(200 * 0.5, 500) = 100.
     */
    public static Bitmap decodeSampledBitmapFromFile(Bitmap bitmap) {
        if (getBitmapsize(bitmap) > 200) {
            int maxWidth = 200;
            int maxHeight = 200;
            int reqWidth = 200;
            int reqHeight = 200;
            int bitmapW = bitmap.getWidth();
            int bitmapH = bitmap.getHeight();
            float imgR = (float) bitmapH / bitmapW;
            // Only a zero height makes the ratio 0, which would make the division reqHeight / imgR
            // below divide by zero, so the image is treated as square.
            if (imgR <= 0.0f) {
                imgR = 1.0f;
            }
            if (bitmapW <= maxWidth && bitmapH <= maxHeight) {
                reqWidth = bitmapW;
                reqHeight = bitmapH;
            } else if (bitmapW >= maxWidth) {
                reqWidth = maxWidth;
                reqHeight = (int) Math.min(reqWidth * imgR, bitmapH);
            } else if (bitmapH >= maxHeight) {
                reqHeight = maxHeight;
                reqWidth = (int) Math.min(reqHeight / imgR, bitmapW);
            }
            Bitmap desBitmap = null;
            // If thumbnail extraction throws or returns null, the original bitmap is returned
            // instead.
            try {
                desBitmap = ThumbnailUtils.extractThumbnail(bitmap, reqWidth, reqHeight, 2);
            } catch (Exception e) {
            }
            if (desBitmap != null) {
                return desBitmap;
            }
            return bitmap;
        }
        return bitmap;
    }

    /**
     * Size of the pixel data in whole kilobytes, truncated by integer division; before API 12 it
     * is computed as row bytes times height.
     */
    public static long getBitmapsize(Bitmap bitmap) {
        return Build.VERSION.SDK_INT >= 12 ? bitmap.getByteCount() / 1024 : (bitmap.getRowBytes() * bitmap.getHeight()) / 1024;
    }

    /**
     * Returns null when no file exists at fileName; otherwise it goes through CropItemImage with a
     * file URI, so the rotation comes from EXIF.
     */
    public static Bitmap getBitmapFromFileName(Context context, String fileName, int KMaxPix) {
        File file = new File(fileName);
        if (!file.exists()) {
            return null;
        }
        Bitmap bitmap = CropItemImage(context, Uri.fromFile(file), KMaxPix);
        return bitmap;
    }

    /**
     * Returns the rotation in degrees, from EXIF for a file URI or from the orientation column for
     * a content URI (through getCustomOrientation from API 19). Other schemes and unreadable EXIF
     * give 0, while a content lookup that finds no row gives -1. The path must be a URI string
     * with a scheme, since getScheme is null for a bare path and targetScheme is used directly.
     */
    public static int getImageOrientation(Context context, String path) {
        int orientation = 0;
        Uri selectedImageUri = Uri.parse(path);
        String targetScheme = selectedImageUri.getScheme();
        if (targetScheme.equalsIgnoreCase("file")) {
            try {
                ExifInterface exif = new ExifInterface(selectedImageUri.getPath());
                orientation = (int) exifOrientationToDegrees(exif.getAttributeInt("Orientation", 1));
            } catch (Exception e) {
            }
        } else if (targetScheme.equalsIgnoreCase("content")) {
            if (Build.VERSION.SDK_INT >= 19) {
                orientation = getCustomOrientation(context, selectedImageUri);
            } else {
                orientation = getOrientation(context, selectedImageUri);
            }
        }
        return orientation;
    }

    /**
     * Scales an in-memory bitmap so neither side exceeds KMaxPix, then rotates it by the
     * orientation found for path. obitmap may be recycled by either step, so only the returned
     * bitmap is usable afterwards; an exception during rotation makes the result null.
     */
    public static Bitmap getOrientationBitmap(Context context, Bitmap obitmap, String path, int KMaxPix) {
        Uri selectedImageUri = Uri.parse(path);
        int orientation = -1;
        String targetScheme = selectedImageUri.getScheme();
        if (targetScheme.equalsIgnoreCase("file")) {
            try {
                ExifInterface exif = new ExifInterface(selectedImageUri.getPath());
                orientation = (int) exifOrientationToDegrees(exif.getAttributeInt("Orientation", 1));
            } catch (Exception e) {
            }
        } else if (targetScheme.equalsIgnoreCase("content")) {
            if (Build.VERSION.SDK_INT >= 19) {
                orientation = getCustomOrientation(context, selectedImageUri);
            } else {
                orientation = getOrientation(context, selectedImageUri);
            }
        }
        int cropWidth = obitmap.getWidth();
        int cropHeight = obitmap.getHeight();
        Bitmap scBitmap;
        if (cropWidth <= KMaxPix && cropHeight <= KMaxPix) {
            scBitmap = obitmap;
        } else {
            // Shrink the longer side to KMaxPix, keeping the aspect ratio
            if (obitmap != null && Math.max(obitmap.getWidth(), obitmap.getHeight()) > KMaxPix) {
                // For 3000 x 2000 with KMaxPix 999 the ratio is 1.5, giving 999 x 666, and the
                // even rounding below turns this into 998 x 666.
                float scale = (float) obitmap.getWidth() / obitmap.getHeight();
                if (scale > 1.0f) {
                    if (cropWidth > KMaxPix) {
                        cropWidth = KMaxPix;
                    }
                    cropHeight = (int) (cropWidth / scale);
                } else {
                    if (cropHeight > KMaxPix) {
                        cropHeight = KMaxPix;
                    }
                    cropWidth = (int) (cropHeight * scale);
                }
            }
            // Round both dimensions down to even values
            if (cropWidth % 2 != 0 || cropHeight % 2 != 0) {
                if (cropWidth % 2 != 0) {
                    cropWidth--;
                }
                if (cropHeight % 2 != 0) {
                    cropHeight--;
                }
            }
            scBitmap = Bitmap.createScaledBitmap(obitmap, cropWidth, cropHeight, true);
            // The caller's bitmap is freed once the scaled copy exists, so it must not be drawn
            // after this call.
            if (obitmap != scBitmap && !obitmap.isRecycled()) {
                obitmap.recycle();
            }
        }
        Bitmap retBmp = null;
        Bitmap bitMap = scBitmap;
        try {
            // Both -1 (lookup failed) and 0 leave the bitmap unrotated; a 90 or 270 degree
            // rotation swaps its width and height.
            if (orientation != -1 && orientation != 0) {
                Bitmap oriBmp = bitMap;
                Matrix m = new Matrix();
                m.setRotate(orientation, oriBmp.getWidth(), oriBmp.getHeight());
                Bitmap destBmp = Bitmap.createBitmap(oriBmp, 0, 0, oriBmp.getWidth(), oriBmp.getHeight(), m, true);
                if (destBmp != null) {
                    if (bitMap != null && !bitMap.isRecycled()) {
                        bitMap.recycle();
                    }
                    bitMap = destBmp;
                }
            }
            retBmp = bitMap;
            if (bitMap != retBmp && !bitMap.isRecycled()) {
                bitMap.recycle();
            }
        } catch (Exception e) {
        }
        return retBmp;
    }

    /**
     * Decodes the image at itemUri, rotates it by its EXIF or provider orientation, and scales it
     * so the longer side is at most KMaxPix with even width and height. A URI that cannot be
     * opened or decoded ends in the catch block and yields null. Both streams are closed in every
     * case.
     */
    public static Bitmap CropItemImage(Context context, Uri itemUri, int KMaxPix) {
        Uri selectedImageUri = itemUri;
        int orientation = -1;
        String targetScheme = selectedImageUri.getScheme();
        if (targetScheme.equalsIgnoreCase("file")) {
            try {
                ExifInterface exif = new ExifInterface(selectedImageUri.getPath());
                orientation = (int) exifOrientationToDegrees(exif.getAttributeInt("Orientation", 1));
            } catch (Exception e) {
            }
        } else if (targetScheme.equalsIgnoreCase("content")) {
            if (Build.VERSION.SDK_INT >= 19) {
                orientation = getCustomOrientation(context, itemUri);
            } else {
                orientation = getOrientation(context, itemUri);
            }
        }
        Bitmap retBmp = null;
        InputStream queryIs = null;
        InputStream is = null;
        try {
            // The first stream is only read for the bounds, the second one is decoded
            queryIs = context.getContentResolver().openInputStream(selectedImageUri);
            is = context.getContentResolver().openInputStream(selectedImageUri);
            // Sampling uses KMaxPix for both bounds, but the decoded size can still exceed
            // KMaxPix; the exact scaling below brings it down.
            Bitmap bitMap = decodeSampledBitmapFromStream(queryIs, is, KMaxPix, KMaxPix);
            // Rotation happens before scaling, so the KMaxPix limit applies to the rotated width
            // and height.
            if (orientation != -1 && orientation != 0) {
                Bitmap oriBmp = bitMap;
                Matrix m = new Matrix();
                m.setRotate(orientation, oriBmp.getWidth(), oriBmp.getHeight());
                Bitmap destBmp = Bitmap.createBitmap(oriBmp, 0, 0, oriBmp.getWidth(), oriBmp.getHeight(), m, true);
                if (destBmp != null) {
                    if (bitMap != null && !bitMap.isRecycled()) {
                        bitMap.recycle();
                    }
                    bitMap = destBmp;
                }
            }
            retBmp = bitMap;
            int cropWidth = bitMap.getWidth();
            int cropHeight = bitMap.getHeight();
            // Shrink the longer side to KMaxPix, keeping the aspect ratio
            if (bitMap != null && Math.max(bitMap.getWidth(), bitMap.getHeight()) > KMaxPix) {
                // For a 2000 x 3000 portrait with KMaxPix 1000 the ratio is about 0.667, so the
                // height becomes 1000 and the width (int) 666.67 = 666.
                float scale = (float) bitMap.getWidth() / bitMap.getHeight();
                if (scale > 1.0f) {
                    if (cropWidth > KMaxPix) {
                        cropWidth = KMaxPix;
                    }
                    cropHeight = (int) (cropWidth / scale);
                } else {
                    if (cropHeight > KMaxPix) {
                        cropHeight = KMaxPix;
                    }
                    cropWidth = (int) (cropHeight * scale);
                }
            }
            // Round both dimensions down to even values
            if (cropWidth % 2 != 0 || cropHeight % 2 != 0) {
                if (cropWidth % 2 != 0) {
                    cropWidth--;
                }
                if (cropHeight % 2 != 0) {
                    cropHeight--;
                }
            }
            // Runs even when no resize was needed; if createScaledBitmap hands back the same
            // object, the identity check keeps it from being recycled.
            retBmp = Bitmap.createScaledBitmap(bitMap, cropWidth, cropHeight, true);
            if (bitMap != retBmp && !bitMap.isRecycled()) {
                bitMap.recycle();
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            closeQuietly(queryIs);
            closeQuietly(is);
        }
        return retBmp;
    }

    /**
     * Ignores null and any close error, so the finally block can always close both streams.
     */
    private static void closeQuietly(InputStream stream) {
        if (stream == null) {
            return;
        }
        try {
            stream.close();
        } catch (Exception e) {
        }
    }

    /**
     * Reads only the bounds from queryIs, because inJustDecodeBounds yields no bitmap, and derives
     * inSampleSize from them before fully decoding is. Both streams must point to the same image,
     * since the first has already been consumed by the bounds pass.
     */
    public static Bitmap decodeSampledBitmapFromStream(InputStream queryIs, InputStream is, int reqWidth, int reqHeight) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeStream(queryIs, null, options);
        options.inSampleSize = calculateInSampleSize(options, reqWidth, reqHeight);
        options.inJustDecodeBounds = false;
        Bitmap decodeStream = BitmapFactory.decodeStream(is, null, options);
        return decodeStream;
    }

    /**
     * Divides the shorter side by its requested bound and rounds to the nearest integer; it
     * returns 1 when the image already fits both bounds. For 4000 x 3000 with 1000 x 1000 the
     * height is shorter, giving round(3.0) = 3. The result can be 0: 1200 x 400 gives round(0.4) =
     * 0, which the decoder treats like 1.
     */
    public static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
        int height = options.outHeight;
        int width = options.outWidth;
        int inSampleSize = 1;
        if (height > reqHeight || width > reqWidth) {
            if (width > height) {
                inSampleSize = Math.round((float) height / reqHeight);
            } else {
                inSampleSize = Math.round((float) width / reqWidth);
            }
        }
        return inSampleSize;
    }

    /**
     * Returns the orientation column of the first matching row, or -1 when the query yields no
     * cursor or no rows; the finally block closes the cursor even on the early return.
     */
    public static int getDataOrientation(Context context, Uri uri, String selection, String[] selectionArgs) {
        Cursor cursor = context.getContentResolver().query(uri, new String[]{"orientation"}, selection, selectionArgs, null);
        if (cursor == null) {
            return -1;
        }
        try {
            if (!cursor.moveToFirst()) {
                return -1;
            }
            int i = cursor.getInt(0);
            return i;
        } finally {
            cursor.close();
        }
    }

    /**
     * These authority checks tell which provider issued a URI; getCustomOrientation uses the first
     * three.
     */
    public static boolean isExternalStorageDocument(Uri uri) {
        return "com.android.externalstorage.documents".equals(uri.getAuthority());
    }

    public static boolean isDownloadsDocument(Uri uri) {
        return "com.android.providers.downloads.documents".equals(uri.getAuthority());
    }

    public static boolean isMediaDocument(Uri uri) {
        return "com.android.providers.media.documents".equals(uri.getAuthority());
    }

    public static boolean isGooglePhotosUri(Uri uri) {
        return "com.google.android.apps.photos.content".equals(uri.getAuthority());
    }

    /**
     * Maps a document URI to a provider row that has an orientation column and reads it; a
     * non-document URI is queried directly through getOrientation. Document URIs from other
     * authorities, and any exception, such as a non-numeric download id or an id without a colon,
     * give -1.
     */
    @TargetApi(19)
    public static int getCustomOrientation(Context context, Uri uri) {
        Uri contentUri;
        try {
            if (Build.VERSION.SDK_INT >= 19 && DocumentsContract.isDocumentUri(context, uri)) {
                if (isExternalStorageDocument(uri)) {
                    String docId = DocumentsContract.getDocumentId(uri);
                    // Document ids have the form "root:path", and the part after the colon is the
                    // path relative to the storage root. An id without a colon throws and ends in -1.
                    String[] docIdParts = docId.split(":");
                    String path = Environment.getExternalStorageDirectory() + "/" + docIdParts[1];
                    // The media store is searched by file path in its DATA column, since this
                    // document id carries only a storage-relative path.
                    String selection = MediaStore.Images.Media.DATA + "=?";
                    return getDataOrientation(context, MediaStore.Images.Media.EXTERNAL_CONTENT_URI, selection, new String[]{path});
                } else if (isDownloadsDocument(uri)) {
                    String id = DocumentsContract.getDocumentId(uri);
                    Uri downloadsUri = ContentUris.withAppendedId(Uri.parse("content://downloads/public_downloads"), Long.valueOf(id).longValue());
                    return getDataOrientation(context, downloadsUri, null, null);
                } else if (isMediaDocument(uri)) {
                    // The part before the colon selects the image, video or audio table, and the
                    // part after it is matched against _id.
                    String docId = DocumentsContract.getDocumentId(uri);
                    String[] docIdParts = docId.split(":");
                    String type = docIdParts[0];
                    if ("image".equals(type)) {
                        contentUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
                    } else if ("video".equals(type)) {
                        contentUri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
                    } else if ("audio".equals(type)) {
                        contentUri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
                    } else {
                        contentUri = null;
                    }
                    return getDataOrientation(context, contentUri, "_id=?", new String[]{docIdParts[1]});
                }
            } else {
                return getOrientation(context, uri);
            }
        } catch (Exception e) {
        }
        return -1;
    }

    /**
     * Same lookup as getDataOrientation but without a selection, for a URI that names a single
     * row.
     */
    protected static int getOrientation(Context context, Uri photoUri) {
        Cursor cursor = context.getContentResolver().query(photoUri, new String[]{"orientation"}, null, null, null);
        if (cursor == null) {
            return -1;
        }
        try {
            if (!cursor.moveToFirst()) {
                return -1;
            }
            int i = cursor.getInt(0);
            return i;
        } finally {
            cursor.close();
        }
    }

    /**
     * Converts a rotation in degrees to an EXIF orientation code: 90, 180 and 270 map to 6, 3 and
     * 8. Because the comparisons are exact, every other angle, including 0, -90 and 360, gives 1.
     */
    public static int degreesToExifOrientation(float normalizedAngle) {
        int exifOrientation = 1;
        if (normalizedAngle != 0.0f) {
            if (normalizedAngle == 90.0f) {
                exifOrientation = 6;
            } else if (normalizedAngle == 180.0f) {
                exifOrientation = 3;
            } else if (normalizedAngle == 270.0f) {
                exifOrientation = 8;
            }
        }
        return exifOrientation;
    }

    /**
     * Inverse of degreesToExifOrientation: 6, 3 and 8 give 90, 180 and 270 degrees, and any other
     * code, including the default 1, gives 0.
     */
    public static float exifOrientationToDegrees(int exifOrientation) {
        if (exifOrientation == 6) {
            return 90.0f;
        }
        if (exifOrientation == 3) {
            return 180.0f;
        }
        return exifOrientation == 8 ? 270.0f : 0.0f;
    }
}
