/*
 * A drag from ACTION_DOWN to ACTION_UP fixes a start and an end point in this view's coordinates.
 * While dragging, onDraw rotates the x axis onto the drag and translates it to the start point,
 * then drawTape lays head, tiled body and tail along it. On release, createTape renders the same
 * tape through the same matrix into an offscreen bitmap, saves it, and reports it to the listener.
 * setInfo has to supply the images first: with neither body nor header the thickness is 0 and no
 * tape is created.
 */
package com.brinedor.sketch.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.brinedor.girls.R;
import com.brinedor.notepad.NotepadModelTea;
import com.calmedex.utility.io.NotepadFileUtility;

/**
 * Overlay for laying tape: a drag draws the tape from where it started to the finger (head image,
 * body image repeated, tail image, turned along the drag). On release the tape is written as a
 * transparent PNG of its bounding box, and the listener gets the file and the box in the
 * coordinates of the note's item layer (view_paper_container).
 */
public class TapeDrawView extends View {

    public interface OnTapeOptListener {
        void onTapeCreated(String path, RectF rectF);

        void onClose();
    }

    private OnTapeOptListener onTapeOptListener;
    /**
     * The three images belong to this view and are recycled when setInfo replaces them.
     */
    private Bitmap header;
    private Bitmap body;
    private Bitmap footer;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);

    /**
     * True only between ACTION_DOWN and ACTION_UP or ACTION_CANCEL; onDraw shows the tape only
     * while it is set.
     */
    private boolean dragging;
    private float startX, startY, endX, endY;

    public TapeDrawView(Context context) {
        super(context);
    }

    public TapeDrawView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnTapeOptListener(OnTapeOptListener listener) {
        this.onTapeOptListener = listener;
    }

    public void setInfo(NotepadModelTea.NotepadTape tape) {
        recycle(header);
        recycle(body);
        recycle(footer);
        header = null;
        body = null;
        footer = null;
        if (tape != null) {
            header = SketchBitmapLoader.load(getContext(), tape.tapeHeaderUrl);
            body = SketchBitmapLoader.load(getContext(), tape.tapeBodyUrl);
            footer = SketchBitmapLoader.load(getContext(), tape.tapeFooterUrl);
        }
    }

    /**
     * The images are drawn for double density ("@2x"), so they are scaled by density / 2.
     */
    private float getImageScale() {
        // At a density of 3 the factor is 1.5, so a 40px-high body image lays a 60px-thick tape.
        return getResources().getDisplayMetrics().density / 2f;
    }

    private float getThickness() {
        // The footer's height never counts, so a tape with only a footer image has a thickness of
        // 0.
        Bitmap reference = body != null ? body : header;
        return reference == null ? 0 : reference.getHeight() * getImageScale();
    }

    /**
     * Draws a tape of the given length lying along the x axis, centred on it.
     */
    private void drawTape(Canvas canvas, float length) {
        float k = getImageScale();
        float thickness = getThickness();
        float top = -thickness / 2f;
        float headWidth = header != null ? header.getWidth() * k : 0;
        float footWidth = footer != null ? footer.getWidth() * k : 0;
        // For a drag shorter than head and tail together, both shrink in proportion and no body is
        // drawn: head 30, tail 30 and length 40 give a shrink of 2/3, so each becomes 20.
        if (headWidth + footWidth > length) {
            float shrink = length / (headWidth + footWidth);
            headWidth *= shrink;
            footWidth *= shrink;
        }
        if (header != null) {
            canvas.drawBitmap(header, null, new RectF(0, top, headWidth, top + thickness), paint);
        }
        if (body != null) {
            // At least 1 so the loop always advances, even when the scaled body width rounds to
            // almost nothing.
            float step = Math.max(1f, body.getWidth() * k);
            canvas.save();
            // Cuts the last body copy where the tail begins instead of letting it run under the
            // tail.
            canvas.clipRect(headWidth, top, length - footWidth, top + thickness);
            for (float x = headWidth; x < length - footWidth; x += step) {
                canvas.drawBitmap(body, null, new RectF(x, top, x + step, top + thickness), paint);
            }
            canvas.restore();
        }
        if (footer != null) {
            canvas.drawBitmap(footer, null, new RectF(length - footWidth, top, length, top + thickness), paint);
        }
    }

    private Matrix getTapeMatrix() {
        Matrix matrix = new Matrix();
        // The rotation is applied about the origin first and the translation after, so the tape
        // pivots at its head and then moves to the start point.
        matrix.postRotate((float) Math.toDegrees(Math.atan2(endY - startY, endX - startX)));
        matrix.postTranslate(startX, startY);
        return matrix;
    }

    private float getLength() {
        return (float) Math.hypot(endX - startX, endY - startY);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Skips the instant after ACTION_DOWN, when start and end are equal.
        if (dragging && getLength() > 0) {
            canvas.save();
            canvas.concat(getTapeMatrix());
            drawTape(canvas, getLength());
            canvas.restore();
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                if (getParent() != null) {
                    // Stops a parent from taking the gesture over, for example as a scroll,
                    // partway through the drag.
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                dragging = true;
                startX = endX = event.getX();
                startY = endY = event.getY();
                invalidate();
                return true;
            case MotionEvent.ACTION_MOVE:
                endX = event.getX();
                endY = event.getY();
                invalidate();
                return true;
            case MotionEvent.ACTION_UP:
                endX = event.getX();
                endY = event.getY();
                dragging = false;
                invalidate();
                // Drags shorter than 10dp (30px at a density of 3) only clear the preview.
                if (getLength() >= getResources().getDisplayMetrics().density * 10 && getThickness() > 0) {
                    createTape();
                }
                return true;
            case MotionEvent.ACTION_CANCEL:
                dragging = false;
                invalidate();
                return true;
            default:
                return true;
        }
    }

    private void createTape() {
        float length = getLength();
        float thickness = getThickness();
        // The tape in its own space: length along x and thickness centred on the axis, exactly as
        // drawTape lays it.
        RectF bounds = new RectF(0, -thickness / 2f, length, thickness / 2f);
        Matrix matrix = getTapeMatrix();
        // Becomes the axis-aligned box of the rotated tape in view coordinates. A level drag from
        // (100,200) with length 150 and thickness 20 gives (100,190,250,210).
        matrix.mapRect(bounds);
        int width = Math.max(1, (int) Math.ceil(bounds.width()));
        int height = Math.max(1, (int) Math.ceil(bounds.height()));
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        // This shift, applied before the drag matrix, puts the box's top-left corner at the
        // bitmap's origin.
        canvas.translate(-bounds.left, -bounds.top);
        canvas.concat(matrix);
        drawTape(canvas, length);
        // Null when the PNG could not be written, and the listener then receives null.
        String path = NotepadFileUtility.saveNodepadDecorate(getContext(), bitmap,
                "tape_" + System.currentTimeMillis() + ".png");
        bitmap.recycle();

        // Into the item layer's coordinates, wherever this overlay sits.
        View itemLayer = getRootView().findViewById(R.id.view_paper_container);
        // Without an item layer in the hierarchy, the box stays in this view's coordinates.
        if (itemLayer != null) {
            int[] mine = new int[2];
            int[] theirs = new int[2];
            getLocationInWindow(mine);
            itemLayer.getLocationInWindow(theirs);
            bounds.offset(mine[0] - theirs[0], mine[1] - theirs[1]);
        }
        if (onTapeOptListener != null) {
            onTapeOptListener.onTapeCreated(path, bounds);
        }
    }

    private static void recycle(Bitmap bitmap) {
        if (bitmap != null && !bitmap.isRecycled()) {
            bitmap.recycle();
        }
    }
}
