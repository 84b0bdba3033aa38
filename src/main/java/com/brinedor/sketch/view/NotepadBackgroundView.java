package com.brinedor.sketch.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.brinedor.notepad.NotepadManager;
import com.brinedor.notepad.NotepadModelTea;

/**
 * Holds the layers of a note (painting layer, items) and knows the note's background paper, which
 * it renders as the painting layer's base image.
 */
public class NotepadBackgroundView extends FrameLayout {

    private NotepadModelTea.NotepadBackground notepadBackground;

    public NotepadBackgroundView(Context context) {
        super(context);
    }

    public NotepadBackgroundView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Keeps a copy, so the page count the editor writes into it stays with this note and does not
     * reach the catalogue entry or another note.
     */
    public void setNotepadBackground(NotepadModelTea.NotepadBackground background) {
        NotepadModelTea.NotepadBackground copy = new NotepadModelTea.NotepadBackground();
        copy.rid = background.rid;
        copy.icon = background.icon;
        copy.backgroundImgUrl = background.backgroundImgUrl;
        copy.backgroundTopCoverImgUrl = background.backgroundTopCoverImgUrl;
        copy.backgroundBottomCoverImgUrl = background.backgroundBottomCoverImgUrl;
        copy.pagerCount = background.pagerCount;
        notepadBackground = copy;
    }

    /**
     * The paper in use; the first of the catalogue until one is set.
     */
    public NotepadModelTea.NotepadBackground getNotepadBackground() {
        if (notepadBackground == null) {
            setNotepadBackground(NotepadManager.instance().backgrounds.get(0));
        }
        return notepadBackground;
    }

    /**
     * Renders the paper for a w x h area at scale: the body image repeated over the whole area
     * (white without one), the top cover across the top and the bottom cover across the bottom,
     * both fitted to the width. Images are used at their own size times scale. The result is
     * mutable.
     */
    public Bitmap getBackgroundBitmap(int w, int h, float scale) {
        int width = Math.max(1, Math.round(w * scale));
        int height = Math.max(1, Math.round(h * scale));
        Bitmap result = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        result.eraseColor(Color.WHITE);
        Canvas canvas = new Canvas(result);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
        NotepadModelTea.NotepadBackground background = getNotepadBackground();

        Bitmap body = SketchBitmapLoader.load(getContext(), background.backgroundImgUrl);
        if (body != null) {
            BitmapShader shader = new BitmapShader(body, Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);
            Matrix matrix = new Matrix();
            matrix.setScale(scale, scale);
            shader.setLocalMatrix(matrix);
            Paint bodyPaint = new Paint(paint);
            bodyPaint.setShader(shader);
            canvas.drawRect(0, 0, width, height, bodyPaint);
            body.recycle();
        }

        Bitmap top = SketchBitmapLoader.load(getContext(), background.backgroundTopCoverImgUrl);
        if (top != null) {
            float coverHeight = (float) width * top.getHeight() / top.getWidth();
            canvas.drawBitmap(top, null, new RectF(0, 0, width, coverHeight), paint);
            top.recycle();
        }

        Bitmap bottom = SketchBitmapLoader.load(getContext(), background.backgroundBottomCoverImgUrl);
        if (bottom != null) {
            float coverHeight = (float) width * bottom.getHeight() / bottom.getWidth();
            canvas.drawBitmap(bottom, null, new RectF(0, height - coverHeight, width, height), paint);
            bottom.recycle();
        }
        return result;
    }
}
