package com.brinedor.sketch.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.View;

import com.brinedor.notepad.NotepadModelTea;

/**
 * An image item: a sticker (asset or online picture) or a picture file made by the editor (tape,
 * bordered photo, cut-out).
 */
class TTieZhiImageView extends AbTieZhiView {

    /**
     * Size used until an online picture arrives.
     */
    private static final float PLACEHOLDER_SIZE = 200f;

    private final NotepadModelTea.NotepadDecorate info;
    private Bitmap bitmap;
    /**
     * When positive, the first picture to arrive is scaled down so its longer side fits this.
     */
    private float pendingFitSize;

    TTieZhiImageView(Context context, NotepadModelTea.NotepadDecorate info) {
        super(context);
        this.info = info;
        String url = info instanceof NotepadModelTea.NotepadSticker
                ? ((NotepadModelTea.NotepadSticker) info).stickerPicUrl
                : ((NotepadModelTea.NotepadPic) info).picUrl;
        SketchBitmapLoader.load(context, url, new SketchBitmapLoader.Callback() {
            @Override
            public void onLoaded(Bitmap loaded) {
                bitmap = loaded;
                if (bitmap != null && pendingFitSize > 0) {
                    fitTo(pendingFitSize);
                }
                pendingFitSize = 0;
                invalidate();
                if (getParent() instanceof View) {
                    ((View) getParent()).invalidate();
                }
            }
        });
    }

    /**
     * Scales the item down so the longer side of its picture is at most maxSize; a picture that
     * has not arrived yet is fitted when it does.
     */
    void fitTo(float maxSize) {
        if (bitmap == null) {
            pendingFitSize = maxSize;
            return;
        }
        float longer = Math.max(bitmap.getWidth(), bitmap.getHeight());
        scale = longer > maxSize ? maxSize / longer : 1f;
    }

    @Override
    float getContentWidth() {
        return bitmap != null ? bitmap.getWidth() : PLACEHOLDER_SIZE;
    }

    @Override
    float getContentHeight() {
        return bitmap != null ? bitmap.getHeight() : PLACEHOLDER_SIZE;
    }

    @Override
    void drawContent(Canvas canvas, Paint paint) {
        if (bitmap != null && !bitmap.isRecycled()) {
            canvas.drawBitmap(bitmap, 0, 0, paint);
        }
    }

    @Override
    NotepadModelTea.NotepadDecorate getDecorateInfo() {
        return info;
    }

    @Override
    void releaseRes() {
        // Online pictures belong to the image loader's cache.
        if (bitmap != null && !(info instanceof NotepadModelTea.NotepadSticker
                && SketchBitmapLoader.isRemote(((NotepadModelTea.NotepadSticker) info).stickerPicUrl))) {
            bitmap.recycle();
        }
        bitmap = null;
    }
}
