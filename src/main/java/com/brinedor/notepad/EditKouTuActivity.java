/*
 * Lets the user cut a region out of a photo by tracing around it. onCreate loads the photo named
 * by the intent's Uri, then hosts a TraceView that draws the photo and maps each touch back into
 * photo pixels to build an outline. On OK, TraceView.cutOut renders the traced region, or the
 * fallback ellipse, into a new bitmap, which is saved as a PNG and recycled, and the saved path is
 * returned. The activity owns the source bitmap that the view shares, and recycles it in
 * onDestroy.
 */
package com.brinedor.notepad;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.net.Uri;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.Toast;

import com.bridevel.photo.selector.util.BitmapUtils;
import com.brinedor.girls.R;
import com.brinedor.girls.common.FullscreenActivity;
import com.calmedex.utility.io.NotepadFileUtility;

/**
 * Cut-out: the user circles part of a photo with a finger, and that part becomes a picture with a
 * transparent outside. Without a traced outline the photo is cut to an ellipse. Returns (request
 * 1035) "pic_uri", the path of the cut-out saved as a PNG.
 */
public class EditKouTuActivity extends FullscreenActivity {

    private static final int REQUEST_CODE_KOUTU = 1035;
    /**
     * Passed to BitmapUtils.CropItemImage as its size limit when the photo is loaded.
     */
    private static final int MAX_PIC_SIZE = 800;

    /**
     * Owned here and drawn by traceView; recycled in onDestroy.
     */
    private Bitmap srcBitmap;
    private TraceView traceView;

    public static void goActivity(Activity activity, Uri uri) {
        Intent intent = new Intent(activity, EditKouTuActivity.class);
        intent.setData(uri);
        activity.startActivityForResult(intent, REQUEST_CODE_KOUTU);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.notepad_edit_koutu);

        Uri uri = getIntent().getData();
        // A missing Uri and a failed load are handled the same way; the return keeps the views
        // from being set up around a null photo.
        srcBitmap = uri == null ? null : BitmapUtils.CropItemImage(this, uri, MAX_PIC_SIZE);
        if (srcBitmap == null) {
            Toast.makeText(this, "图片不存在", Toast.LENGTH_SHORT).show();
            finish();
            return;
        }

        traceView = new TraceView(this, srcBitmap);
        FrameLayout container = (FrameLayout) findViewById(R.id.notepad_koutu_container);
        container.addView(traceView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT));

        findViewById(R.id.notepad_koutu_reset).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clearing the outline sets pointCount to 0, so OK then produces the ellipse.
                traceView.reset();
            }
        });
        findViewById(R.id.notepad_koutu_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setResult(RESULT_CANCELED);
                finish();
            }
        });
        findViewById(R.id.notepad_koutu_ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // cutOut returns a new bitmap, so it is recycled once it is saved; only its path
                // leaves this screen.
                Bitmap cutOut = traceView.cutOut();
                String path = NotepadFileUtility.saveNodepadDecorate(EditKouTuActivity.this, cutOut,
                        "koutu_" + System.currentTimeMillis() + ".png");
                cutOut.recycle();
                Intent data = new Intent();
                data.putExtra("pic_uri", path);
                setResult(RESULT_OK, data);
                finish();
            }
        });
    }

    /**
     * Shows the photo fitted into the view and records the finger's outline in photo pixels.
     */
    static class TraceView extends View {
        private final Bitmap photo;
        private final Path outline = new Path();
        /**
         * Points in the current gesture; cutOut needs at least 3 before it uses the outline.
         */
        private int pointCount;
        private final Paint photoPaint = new Paint(Paint.FILTER_BITMAP_FLAG);
        private final Paint outlinePaint = new Paint(Paint.ANTI_ALIAS_FLAG);

        TraceView(Context context, Bitmap photo) {
            super(context);
            this.photo = photo;
            outlinePaint.setStyle(Paint.Style.STROKE);
            outlinePaint.setColor(0xFFFF70AA);
            outlinePaint.setStrokeCap(Paint.Cap.ROUND);
            outlinePaint.setStrokeJoin(Paint.Join.ROUND);
        }

        /**
         * Photo pixels to view pixels, fitting the photo in the middle.
         */
        private Matrix getPhotoMatrix() {
            Matrix matrix = new Matrix();
            // CENTER keeps the aspect ratio: an 800x600 photo in a 400x400 view scales by 0.5 to
            // 400x300 and is moved down 50 px.
            matrix.setRectToRect(new RectF(0, 0, photo.getWidth(), photo.getHeight()),
                    new RectF(0, 0, getWidth(), getHeight()), Matrix.ScaleToFit.CENTER);
            return matrix;
        }

        void reset() {
            outline.reset();
            pointCount = 0;
            invalidate();
        }

        @Override
        protected void onDraw(Canvas canvas) {
            // Before layout the view has no size, so there is no area to fit the photo into.
            if (getWidth() == 0 || getHeight() == 0) {
                return;
            }
            Matrix matrix = getPhotoMatrix();
            canvas.drawBitmap(photo, matrix, photoPaint);
            canvas.save();
            // The outline is stored in photo pixels, so drawing it through the same matrix lays it
            // exactly over the photo.
            canvas.concat(matrix);
            float[] values = new float[9];
            matrix.getValues(values);
            // Dividing by the scale keeps the line at 3 dp on screen: at density 2 and scale 0.5
            // it is 12 photo px, which shows as 6 px, or 3 dp.
            outlinePaint.setStrokeWidth(3 * getResources().getDisplayMetrics().density / values[Matrix.MSCALE_X]);
            canvas.drawPath(outline, outlinePaint);
            canvas.restore();
        }

        @Override
        public boolean onTouchEvent(MotionEvent event) {
            Matrix inverse = new Matrix();
            // The inverse matrix takes a touch from view pixels back to photo pixels.
            getPhotoMatrix().invert(inverse);
            float[] point = new float[]{event.getX(), event.getY()};
            inverse.mapPoints(point);
            // Clamping keeps every point on the photo; a touch in the band above a letterboxed
            // photo maps to a negative y and becomes 0.
            float x = Math.max(0, Math.min(point[0], photo.getWidth()));
            float y = Math.max(0, Math.min(point[1], photo.getHeight()));
            switch (event.getActionMasked()) {
                case MotionEvent.ACTION_DOWN:
                    // A new touch throws away the previous outline.
                    outline.reset();
                    outline.moveTo(x, y);
                    pointCount = 1;
                    break;
                case MotionEvent.ACTION_MOVE:
                    outline.lineTo(x, y);
                    pointCount++;
                    break;
                case MotionEvent.ACTION_UP:
                    // Joins the last point back to the first.
                    outline.close();
                    break;
                default:
                    break;
            }
            invalidate();
            // Returning true for ACTION_DOWN is what makes the later move and up events of the
            // gesture arrive here.
            return true;
        }

        /**
         * The part inside the outline (an ellipse over the whole photo without one), cropped to
         * the outline's bounds, transparent outside it.
         */
        Bitmap cutOut() {
            Path shape = new Path();
            RectF bounds = new RectF();
            // Fewer than 3 points cannot enclose an area.
            if (pointCount >= 3) {
                shape.set(outline);
                // Closed on the copy as well, so an outline whose gesture ended without ACTION_UP
                // is still a closed shape.
                shape.close();
                shape.computeBounds(bounds, true);
            }
            // Falls back to the whole photo: an 800x600 photo gives an 800x600 ellipse. A traced
            // shape under 2 px in either direction also falls back.
            if (pointCount < 3 || bounds.width() < 2 || bounds.height() < 2) {
                bounds.set(0, 0, photo.getWidth(), photo.getHeight());
                shape.reset();
                shape.addOval(bounds, Path.Direction.CW);
            }
            // At least 1 px, because createBitmap refuses a zero size. Clamped points keep the
            // bounds inside the photo, so the result is never larger than the photo.
            int width = Math.max(1, Math.round(bounds.width()));
            int height = Math.max(1, Math.round(bounds.height()));
            Bitmap result = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(result);
            // Moves the bounds' corner to the origin: with left 120 and top 80, photo pixel (120,
            // 80) lands at (0, 0).
            canvas.translate(-bounds.left, -bounds.top);
            Paint maskPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
            // Only the mask's alpha matters; anti-aliasing gives partly transparent edge pixels.
            maskPaint.setColor(Color.BLACK);
            canvas.drawPath(shape, maskPaint);
            Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);
            // SRC_IN keeps photo pixels only where the mask is already drawn; everywhere else
            // stays transparent, as a new ARGB_8888 bitmap starts.
            paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
            canvas.drawBitmap(photo, 0, 0, paint);
            return result;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // srcBitmap is null when onCreate gave up on a missing photo.
        if (srcBitmap != null && !srcBitmap.isRecycled()) {
            srcBitmap.recycle();
        }
    }
}
