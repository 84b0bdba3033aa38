/*
 * Displays a drawable fitted and centred in the view, and lets the user zoom it between 1x and 3x
 * and pan it, all through one Matrix. fitImage sets the fitted scale whenever the drawable or view
 * size changes; zoom is measured relative to that scale. Pinch, double tap and drag each change
 * the matrix, then fixTranslation pulls the image back into bounds. A paging parent learns through
 * canScrollHorizontally whether the image can still pan.
 */
package com.brinedor.girls.view.gallery;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

/**
 * ImageView that fits its image and can be zoomed (pinch, or double tap to toggle) up to 3x and
 * panned. A single tap performs a click.
 */
public class TouchImageView extends ImageView {

    private static final float MAX_ZOOM = 3f;
    private static final float DOUBLE_TAP_ZOOM = 2f;

    private final Matrix matrix = new Matrix();
    /**
     * Scratch array that getZoom reuses to read the matrix, so no allocation happens per gesture
     * event.
     */
    private final float[] values = new float[9];
    private final RectF rect = new RectF();
    /**
     * Scale that fits the whole image in the view; a zoom of 1 means the matrix scale equals this
     * value.
     */
    private float baseScale = 1f;
    private final ScaleGestureDetector scaleDetector;
    private final GestureDetector gestureDetector;

    public TouchImageView(Context context) {
        this(context, null);
    }

    public TouchImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setScaleType(ScaleType.MATRIX);
        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                zoomBy(detector.getScaleFactor(), detector.getFocusX(), detector.getFocusY());
                return true;
            }
        });
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                return performClick();
            }

            @Override
            public boolean onDoubleTap(MotionEvent e) {
                float zoom = getZoom();
                // Above 1x, the factor 1/zoom brings the zoom back to exactly 1. For example, zoom
                // 2.5 gives a factor of 0.4. Otherwise the zoom goes to 2x around the tap point.
                zoomBy(zoom > 1.01f ? 1f / zoom : DOUBLE_TAP_ZOOM, e.getX(), e.getY());
                return true;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                matrix.postTranslate(-distanceX, -distanceY);
                fixTranslation();
                return true;
            }
        });
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);
        fitImage();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        fitImage();
    }

    /**
     * Centres the whole image at zoom 1.
     */
    private void fitImage() {
        Drawable d = getDrawable();
        // called from the super constructor before the fields exist
        if (matrix == null || d == null || getWidth() == 0 || getHeight() == 0
                || d.getIntrinsicWidth() <= 0 || d.getIntrinsicHeight() <= 0) {
            return;
        }
        int dw = d.getIntrinsicWidth();
        int dh = d.getIntrinsicHeight();
        // Example: a 1080x1920 view and a 2000x1000 image give min(0.54, 1.92) = 0.54. The image
        // becomes 1080x540 and is shifted down by (1920-540)/2 = 690.
        baseScale = Math.min((float) getWidth() / dw, (float) getHeight() / dh);
        matrix.setScale(baseScale, baseScale);
        matrix.postTranslate((getWidth() - dw * baseScale) / 2, (getHeight() - dh * baseScale) / 2);
        setImageMatrix(matrix);
    }

    private float getZoom() {
        matrix.getValues(values);
        // The matrix is only ever scaled and translated, so MSCALE_X holds its full scale.
        return values[Matrix.MSCALE_X] / baseScale;
    }

    private void zoomBy(float factor, float focusX, float focusY) {
        float zoom = getZoom();
        // Example: zoom 2.5 with factor 1.5 would give 3.75. It is clamped to 3, so the matrix is
        // post-scaled by 1.2 about the focus point.
        float target = Math.max(1f, Math.min(MAX_ZOOM, zoom * factor));
        matrix.postScale(target / zoom, target / zoom, focusX, focusY);
        fixTranslation();
    }

    private RectF getImageRect() {
        Drawable d = getDrawable();
        // Writes into the shared rect field, so each call overwrites the rect returned by the
        // previous one.
        rect.set(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
        matrix.mapRect(rect);
        return rect;
    }

    /**
     * Keeps the image centred on an axis where it is smaller than the view, and its edges outside
     * the view where it is larger.
     */
    private void fixTranslation() {
        if (getDrawable() == null) {
            return;
        }
        RectF r = getImageRect();
        float dx = 0;
        float dy = 0;
        // When the image is narrower than the view, dx centres it. When it is wider, dx only
        // removes a gap at the left or right edge.
        if (r.width() <= getWidth()) {
            dx = (getWidth() - r.width()) / 2 - r.left;
        } else if (r.left > 0) {
            dx = -r.left;
        } else if (r.right < getWidth()) {
            dx = getWidth() - r.right;
        }
        if (r.height() <= getHeight()) {
            dy = (getHeight() - r.height()) / 2 - r.top;
        } else if (r.top > 0) {
            dy = -r.top;
        } else if (r.bottom < getHeight()) {
            dy = getHeight() - r.bottom;
        }
        matrix.postTranslate(dx, dy);
        setImageMatrix(matrix);
    }

    /**
     * True while a zoomed image still extends past the view edge in that direction, so the pager
     * leaves the drag to this view.
     */
    @Override
    public boolean canScrollHorizontally(int direction) {
        if (getDrawable() == null) {
            return false;
        }
        RectF r = getImageRect();
        // The 1 px margin stops float rounding at the image edge from blocking the pager.
        return direction > 0 ? r.right > getWidth() + 1 : r.left < -1;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        scaleDetector.onTouchEvent(event);
        // Taps and drags are ignored during a pinch, so a pinch does not also pan or toggle the
        // zoom.
        if (!scaleDetector.isInProgress()) {
            gestureDetector.onTouchEvent(event);
        }
        // Returning true keeps the rest of the gesture's events coming to this view.
        return true;
    }
}
