package com.brinedor.girls.view.crop;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.net.Uri;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.brinedor.girls.GirlsApplication;
import com.brinedor.girls.R;

import java.io.IOException;
import java.io.InputStream;

/**
 * Shows the image given as the Intent data with a square frame the user moves (drag) and resizes
 * (pinch). "Done" cuts the square out, scaled down to at most the MAX_WIDTH extra, hands it over
 * through GirlsApplication.setTempBitmap and returns RESULT_OK. Cancel returns RESULT_CANCELED.
 */
public class SquareImageCropActivity extends Activity {

    private static final String EXTRA_MAX_WIDTH = "MAX_WIDTH";
    /** the longest side the picked image is decoded at */
    private static final int MAX_DECODE_SIZE = 2048;

    private Bitmap source;
    private CropView cropView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setResult(RESULT_CANCELED);
        source = decode(getIntent().getData());
        if (source == null) {
            finish();
            return;
        }
        setContentView(R.layout.view_square_crop);
        cropView = new CropView(this, source);
        ((FrameLayout) findViewById(R.id.square_crop_container)).addView(cropView,
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

        findViewById(R.id.square_crop_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        findViewById(R.id.square_crop_done).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Rect crop = cropView.getCropRect();
                int size = Math.min(crop.width(), getIntent().getIntExtra(EXTRA_MAX_WIDTH, 960));
                Bitmap result = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
                new Canvas(result).drawBitmap(source, crop, new Rect(0, 0, size, size),
                        new Paint(Paint.FILTER_BITMAP_FLAG));
                GirlsApplication.getInstance().setTempBitmap(result);
                setResult(RESULT_OK);
                finish();
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (source != null) {
            source.recycle();
            source = null;
        }
    }

    private Bitmap decode(Uri uri) {
        if (uri == null) {
            return null;
        }
        try {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            InputStream in = getContentResolver().openInputStream(uri);
            BitmapFactory.decodeStream(in, null, options);
            in.close();
            int sample = 1;
            while (Math.max(options.outWidth, options.outHeight) / sample > MAX_DECODE_SIZE) {
                sample *= 2;
            }
            options.inJustDecodeBounds = false;
            options.inSampleSize = sample;
            in = getContentResolver().openInputStream(uri);
            Bitmap bitmap = BitmapFactory.decodeStream(in, null, options);
            in.close();
            return bitmap;
        } catch (IOException e) {
            return null;
        }
    }

    /**
     * The image fitted into the view, the area outside the square dimmed.
     */
    private static class CropView extends View {
        private final Bitmap bitmap;
        private final RectF imageRect = new RectF();
        private final RectF square = new RectF();
        private final Paint bitmapPaint = new Paint(Paint.FILTER_BITMAP_FLAG);
        private final Paint dimPaint = new Paint();
        private final Paint borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        private final ScaleGestureDetector scaleDetector;
        private float lastX;
        private float lastY;

        CropView(Context context, Bitmap bitmap) {
            super(context);
            this.bitmap = bitmap;
            dimPaint.setColor(0x99000000);
            borderPaint.setColor(0xffffffff);
            borderPaint.setStyle(Paint.Style.STROKE);
            borderPaint.setStrokeWidth(2 * getResources().getDisplayMetrics().density);
            scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
                @Override
                public boolean onScale(ScaleGestureDetector detector) {
                    float max = Math.min(imageRect.width(), imageRect.height());
                    float side = Math.max(max / 5, Math.min(max, square.width() * detector.getScaleFactor()));
                    float cx = square.centerX();
                    float cy = square.centerY();
                    square.set(cx - side / 2, cy - side / 2, cx + side / 2, cy + side / 2);
                    keepInside();
                    invalidate();
                    return true;
                }
            });
        }

        @Override
        protected void onSizeChanged(int w, int h, int oldw, int oldh) {
            float scale = Math.min((float) w / bitmap.getWidth(), (float) h / bitmap.getHeight());
            float iw = bitmap.getWidth() * scale;
            float ih = bitmap.getHeight() * scale;
            imageRect.set((w - iw) / 2, (h - ih) / 2, (w + iw) / 2, (h + ih) / 2);
            float side = Math.min(iw, ih) * 0.8f;
            square.set(imageRect.centerX() - side / 2, imageRect.centerY() - side / 2,
                    imageRect.centerX() + side / 2, imageRect.centerY() + side / 2);
        }

        private void keepInside() {
            float dx = 0;
            float dy = 0;
            if (square.left < imageRect.left) dx = imageRect.left - square.left;
            if (square.right > imageRect.right) dx = imageRect.right - square.right;
            if (square.top < imageRect.top) dy = imageRect.top - square.top;
            if (square.bottom > imageRect.bottom) dy = imageRect.bottom - square.bottom;
            square.offset(dx, dy);
        }

        @Override
        public boolean onTouchEvent(MotionEvent event) {
            scaleDetector.onTouchEvent(event);
            switch (event.getActionMasked()) {
                case MotionEvent.ACTION_DOWN:
                    lastX = event.getX();
                    lastY = event.getY();
                    break;
                case MotionEvent.ACTION_MOVE:
                    if (!scaleDetector.isInProgress() && event.getPointerCount() == 1) {
                        square.offset(event.getX() - lastX, event.getY() - lastY);
                        keepInside();
                        invalidate();
                    }
                    lastX = event.getX();
                    lastY = event.getY();
                    break;
                case MotionEvent.ACTION_POINTER_UP:
                    int remaining = event.getActionIndex() == 0 ? 1 : 0;
                    lastX = event.getX(remaining);
                    lastY = event.getY(remaining);
                    break;
            }
            return true;
        }

        @Override
        protected void onDraw(Canvas canvas) {
            canvas.drawBitmap(bitmap, null, imageRect, bitmapPaint);
            canvas.drawRect(0, 0, getWidth(), square.top, dimPaint);
            canvas.drawRect(0, square.bottom, getWidth(), getHeight(), dimPaint);
            canvas.drawRect(0, square.top, square.left, square.bottom, dimPaint);
            canvas.drawRect(square.right, square.top, getWidth(), square.bottom, dimPaint);
            canvas.drawRect(square, borderPaint);
        }

        /**
         * The square in bitmap pixels.
         */
        Rect getCropRect() {
            float scale = bitmap.getWidth() / imageRect.width();
            int left = Math.max(0, Math.round((square.left - imageRect.left) * scale));
            int top = Math.max(0, Math.round((square.top - imageRect.top) * scale));
            int side = Math.min(Math.round(square.width() * scale),
                    Math.min(bitmap.getWidth() - left, bitmap.getHeight() - top));
            return new Rect(left, top, left + side, top + side);
        }
    }
}
