/*
 * Builds a new bitmap with the photo in the middle and a nine-piece border around it, all pieces
 * loaded as assets. Each side's thickness comes from the border's value or from its edge image.
 * The edges are tiled along the sides, and the corners are stretched into the squares that the two
 * sides meeting there form. Any missing piece, and running out of memory, gives back the source
 * unchanged. Each loaded piece is recycled before the method returns.
 */
package com.calmedex.ResourceOnlineLibrary.border;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;

import com.brinedor.notepad.NotepadModelTea;

import java.io.IOException;
import java.io.InputStream;

/**
 * Puts a nine-piece border around a photo.
 */
public class TBorderProcess {

    /**
     * The result is the photo enlarged by the border on every side: corners at the four corners,
     * edge images repeated along the sides. A side's width is the border's value, or the height
     * (top, bottom) or width (left, right) of its edge image when the value is 0. A border without
     * images (the "no border" choice) or a missing image returns the source unchanged.
     */
    public static Bitmap processNinePathBorderOuter(Context context, Bitmap src, NotepadModelTea.NotepadBorder border) {
        // Only topUri is checked here; a null path for any other piece is caught after loading,
        // because loadAsset returns null for it.
        if (src == null || border == null || border.topUri == null) {
            return src;
        }
        Bitmap lt = null, rt = null, lb = null, rb = null, t = null, b = null, l = null, r = null;
        try {
            lt = loadAsset(context, border.leftTopCornorUri);
            rt = loadAsset(context, border.rightTopCornorUri);
            lb = loadAsset(context, border.leftBottomCornorUri);
            rb = loadAsset(context, border.rightBottomCornorUri);
            t = loadAsset(context, border.topUri);
            b = loadAsset(context, border.bottomUri);
            l = loadAsset(context, border.leftUri);
            r = loadAsset(context, border.rightUri);
            // All eight pieces are needed, otherwise the photo is returned as it was.
            if (lt == null || rt == null || lb == null || rb == null || t == null || b == null || l == null || r == null) {
                return src;
            }

            // With a top value of 0 and a 20px-high top image, the top band is 20px tall.
            int top = border.topBorder > 0 ? border.topBorder : t.getHeight();
            int bottom = border.bottomBorder > 0 ? border.bottomBorder : b.getHeight();
            int left = border.leftBorder > 0 ? border.leftBorder : l.getWidth();
            int right = border.rightBorder > 0 ? border.rightBorder : r.getWidth();

            int w = src.getWidth();
            int h = src.getHeight();
            // A 100x80 photo with bands of 10 on left and right and 20 on top and bottom gives a
            // 120x120 result.
            Bitmap out = Bitmap.createBitmap(left + w + right, top + h + bottom, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(out);
            Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);

            // The photo fills the inner area exactly, so no band overlaps it.
            canvas.drawBitmap(src, left, top, paint);

            tileHorizontal(canvas, t, new RectF(left, 0, left + w, top), paint);
            tileHorizontal(canvas, b, new RectF(left, top + h, left + w, top + h + bottom), paint);
            tileVertical(canvas, l, new RectF(0, top, left, top + h), paint);
            tileVertical(canvas, r, new RectF(left + w, top, left + w + right, top + h), paint);

            // Each corner is stretched to its corner cell, which is left or right wide and top or
            // bottom tall, whatever the image's own shape.
            canvas.drawBitmap(lt, null, new RectF(0, 0, left, top), paint);
            canvas.drawBitmap(rt, null, new RectF(left + w, 0, left + w + right, top), paint);
            canvas.drawBitmap(lb, null, new RectF(0, top + h, left, top + h + bottom), paint);
            canvas.drawBitmap(rb, null, new RectF(left + w, top + h, left + w + right, top + h + bottom), paint);
            return out;
        } catch (OutOfMemoryError e) {
            return src;
        } finally {
            // The pieces are only copied into the output by drawing, so they can be recycled on
            // every path. src and the result are not touched.
            recycle(lt, rt, lb, rb, t, b, l, r);
        }
    }

    /**
     * Repeats the image along the rect, each copy scaled to the rect's height; the last copy is cut.
     */
    private static void tileHorizontal(Canvas canvas, Bitmap tile, RectF rect, Paint paint) {
        if (rect.height() <= 0 || rect.width() <= 0) {
            return;
        }
        // Each copy keeps the tile's aspect ratio at the band's height: a 10x20 tile in a 40px
        // band steps by 20.
        float step = tile.getWidth() * rect.height() / tile.getHeight();
        // At least 1 so the loop advances even for very thin tiles.
        if (step < 1) {
            step = 1;
        }
        canvas.save();
        // The clip cuts the last copy at the band's end instead of letting it run into the corner.
        canvas.clipRect(rect);
        for (float x = rect.left; x < rect.right; x += step) {
            canvas.drawBitmap(tile, null, new RectF(x, rect.top, x + step, rect.bottom), paint);
        }
        canvas.restore();
    }

    private static void tileVertical(Canvas canvas, Bitmap tile, RectF rect, Paint paint) {
        if (rect.height() <= 0 || rect.width() <= 0) {
            return;
        }
        // The same as tileHorizontal turned on its side: the tile is scaled to the band's width
        // and steps down by its scaled height.
        float step = tile.getHeight() * rect.width() / tile.getWidth();
        if (step < 1) {
            step = 1;
        }
        canvas.save();
        canvas.clipRect(rect);
        for (float y = rect.top; y < rect.bottom; y += step) {
            canvas.drawBitmap(tile, null, new RectF(rect.left, y, rect.right, y + step), paint);
        }
        canvas.restore();
    }

    /**
     * Reads from the app's assets; a null path or a missing asset gives null, which the caller
     * treats as a missing piece.
     */
    private static Bitmap loadAsset(Context context, String path) {
        if (path == null) {
            return null;
        }
        InputStream in = null;
        try {
            in = context.getAssets().open(path);
            // decodeStream may return null for data it cannot decode, and that is treated the same
            // as a missing asset.
            return BitmapFactory.decodeStream(in);
        } catch (IOException e) {
            return null;
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                }
            }
        }
    }

    private static void recycle(Bitmap... bitmaps) {
        for (Bitmap bitmap : bitmaps) {
            if (bitmap != null && !bitmap.isRecycled()) {
                bitmap.recycle();
            }
        }
    }
}
