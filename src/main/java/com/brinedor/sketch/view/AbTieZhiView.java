package com.brinedor.sketch.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PointF;
import android.view.View;

import com.brinedor.notepad.NotepadModelTea;

/**
 * One item placed on a note (sticker, picture, tape, text). It fills its compose view and draws
 * its content moved to its centre, scaled and rotated; the compose view moves it around.
 */
public abstract class AbTieZhiView extends View {

    protected final Paint contentPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);

    float centerX;
    float centerY;
    float scale = 1f;
    float rotation;

    AbTieZhiView(Context context) {
        super(context);
    }

    /**
     * Unscaled content size in pixels.
     */
    abstract float getContentWidth();

    abstract float getContentHeight();

    /**
     * Draws the content with its top left corner at (0, 0).
     */
    abstract void drawContent(Canvas canvas, Paint paint);

    /**
     * The item's model, without its layout; see getDecorate().
     */
    abstract NotepadModelTea.NotepadDecorate getDecorateInfo();

    /**
     * Frees what the view holds (bitmaps) once it is removed for good.
     */
    void releaseRes() {
    }

    /**
     * The model with its layout brought up to date with the view.
     */
    NotepadModelTea.NotepadDecorate getDecorate() {
        NotepadModelTea.NotepadDecorate decorate = getDecorateInfo();
        decorate.layout.centerPosition = new PointF(centerX, centerY);
        decorate.layout.scale = scale;
        decorate.layout.rotation = rotation;
        return decorate;
    }

    void setLayoutState(float centerX, float centerY, float scale, float rotation) {
        this.centerX = centerX;
        this.centerY = centerY;
        this.scale = scale;
        this.rotation = rotation;
        invalidate();
    }

    /**
     * Content coordinates to compose view coordinates.
     */
    Matrix getContentMatrix() {
        Matrix matrix = new Matrix();
        matrix.postTranslate(-getContentWidth() / 2f, -getContentHeight() / 2f);
        matrix.postScale(scale, scale);
        matrix.postRotate(rotation);
        matrix.postTranslate(centerX, centerY);
        return matrix;
    }

    boolean containsPoint(float x, float y) {
        Matrix inverse = new Matrix();
        if (!getContentMatrix().invert(inverse)) {
            return false;
        }
        float[] point = new float[]{x, y};
        inverse.mapPoints(point);
        return point[0] >= 0 && point[1] >= 0 && point[0] <= getContentWidth() && point[1] <= getContentHeight();
    }

    /**
     * The content's corners in compose view coordinates: top left, top right, bottom right,
     * bottom left, as x, y pairs.
     */
    float[] getCorners() {
        float w = getContentWidth();
        float h = getContentHeight();
        float[] corners = new float[]{0, 0, w, 0, w, h, 0, h};
        getContentMatrix().mapPoints(corners);
        return corners;
    }

    void drawInCanvas(Canvas canvas, Paint paint) {
        canvas.save();
        canvas.concat(getContentMatrix());
        drawContent(canvas, paint);
        canvas.restore();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        drawInCanvas(canvas, contentPaint);
    }
}
