package com.brinedor.fotoproedit.activity.mosaic;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.os.Handler;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The painting layer of the notepad editor: a base image (the page background) with the user's
 * strokes over it, with undo and redo. The name is kept from the OpenGL version; this one draws
 * with a Canvas into bitmaps at the base image's resolution and shows them scaled to the view's
 * width.
 * <p>
 * Strokes are kept as records whose points and size are fractions of the page width, so they are
 * replayed the same at any base image resolution (it changes with the page count).
 */
public class MosaicGLSurfaceView extends View {

    public static final int PEN_TYPE_COLOR = 0;
    public static final int PEN_TYPE_PIC = 1;
    public static final int PEN_TYPE_ERASER = 2;

    /**
     * One stroke. Plain fields, because notes store the records through Gson.
     */
    public static class MosaicPenRecord {
        public int penType;
        /**
         * Asset path of the brush tip image.
         */
        public String brushPath;
        public int color;
        /**
         * Brush diameter as a fraction of the page width.
         */
        public float size;
        /**
         * x0, y0, x1, y1, ... as fractions of the page width.
         */
        public List<Float> points = new ArrayList<>();
    }

    public interface onSetImageLisener {
        void onSetImageFinished();
    }

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final Paint bitmapPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
    private final Map<String, Bitmap> brushCache = new HashMap<>();

    private Bitmap oriImage;
    private Bitmap paintLayer;
    private Canvas paintCanvas;

    private List<MosaicPenRecord> penRecords = new ArrayList<>();
    /**
     * Number of records in effect; the records after it are the redo steps.
     */
    private int curPenIndex = 0;

    private int penType = PEN_TYPE_COLOR;
    private String brushImagePath = TMosaicFileManager.defaultPath;
    private int penColor = Color.BLACK;
    private int brushSize = 32;
    private int minPenSize = 1;

    private MosaicOperateDelegate operateDelegate;

    private MosaicPenRecord drawingRecord;
    /**
     * Distance since the last stamp of the stroke being drawn, in base image pixels.
     */
    private float drawingResidual;

    public MosaicGLSurfaceView(Context context) {
        super(context);
    }

    public void setOperateDelegate(MosaicOperateDelegate delegate) {
        this.operateDelegate = delegate;
    }

    public void shiftColorPen() {
        penType = PEN_TYPE_COLOR;
    }

    public void shiftArrayPen() {
        penType = PEN_TYPE_PIC;
    }

    public void shiftEraser() {
        penType = PEN_TYPE_ERASER;
    }

    public void setBrushImagePath(String path) {
        brushImagePath = path;
    }

    public void setPenColor(int argb) {
        penColor = argb;
    }

    /**
     * Diameter in view pixels.
     */
    public void setBrushSize(int size) {
        brushSize = size;
    }

    public void setMinPenSize(int size) {
        minPenSize = size;
    }

    /**
     * Sets the page image the strokes are drawn over and replays the strokes on it. The flag is not
     * used by this implementation. The listener is called before this returns.
     */
    public void setOriImage(Bitmap bitmap, boolean isSync, onSetImageLisener lisener) {
        if (oriImage != null && oriImage != bitmap && !oriImage.isRecycled()) {
            oriImage.recycle();
        }
        oriImage = bitmap;
        if (paintLayer != null && !paintLayer.isRecycled()) {
            paintLayer.recycle();
        }
        paintLayer = null;
        paintCanvas = null;
        if (bitmap != null) {
            paintLayer = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
            paintCanvas = new Canvas(paintLayer);
            replayStrokes();
        }
        requestLayout();
        invalidate();
        if (lisener != null) {
            lisener.onSetImageFinished();
        }
    }

    public void recycleOriImage() {
        if (oriImage != null && !oriImage.isRecycled()) {
            oriImage.recycle();
        }
        oriImage = null;
        invalidate();
    }

    public void setCurrentPenArray(List<MosaicPenRecord> penArray, int curIndex) {
        penRecords = new ArrayList<>(penArray);
        curPenIndex = Math.max(0, Math.min(curIndex, penRecords.size()));
        refreshPainting();
        notifyPreNextStatus();
    }

    /**
     * All strokes, including those undone, for storing with the note.
     */
    public List<MosaicPenRecord> getEachPenArray() {
        return new ArrayList<>(penRecords);
    }

    public int getCurPenIndex() {
        return curPenIndex;
    }

    public boolean canMovePrevious() {
        return curPenIndex > 0;
    }

    public boolean canMoveNext() {
        return curPenIndex < penRecords.size();
    }

    public void movePrevious() {
        if (canMovePrevious()) {
            curPenIndex--;
            refreshPainting();
        }
        notifyPreNextStatus();
    }

    public void moveNext() {
        if (canMoveNext()) {
            curPenIndex++;
            refreshPainting();
        }
        notifyPreNextStatus();
    }

    /**
     * Redraws the strokes in effect onto the page.
     */
    public void refreshPainting() {
        replayStrokes();
        invalidate();
    }

    public void requestRender() {
        invalidate();
    }

    public void onPause() {
    }

    public void destroy() {
        recycleOriImage();
        if (paintLayer != null && !paintLayer.isRecycled()) {
            paintLayer.recycle();
        }
        paintLayer = null;
        paintCanvas = null;
        for (Bitmap brush : brushCache.values()) {
            if (brush != null) {
                brush.recycle();
            }
        }
        brushCache.clear();
    }

    /**
     * Renders page and strokes into a new mutable bitmap of the page image's size and hands it to
     * the delegate on the UI thread, after the current call returns.
     */
    public void saveImage() {
        final Bitmap result;
        if (oriImage != null && !oriImage.isRecycled()) {
            result = oriImage.copy(Bitmap.Config.ARGB_8888, true);
        } else {
            result = Bitmap.createBitmap(Math.max(1, getWidth()), Math.max(1, getHeight()), Bitmap.Config.ARGB_8888);
            result.eraseColor(Color.WHITE);
        }
        if (paintLayer != null) {
            Canvas canvas = new Canvas(result);
            canvas.drawBitmap(paintLayer, null, new RectF(0, 0, result.getWidth(), result.getHeight()), bitmapPaint);
        }
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (operateDelegate != null) {
                    operateDelegate.saveImage(result);
                }
            }
        });
    }

    /**
     * Takes the height it is given exactly and nothing otherwise: in the editor's container it is
     * then stretched to the height of the note's pages.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int height = MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.EXACTLY ? MeasureSpec.getSize(heightMeasureSpec) : 0;
        setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), height);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (oriImage == null || oriImage.isRecycled() || getWidth() == 0) {
            return;
        }
        float scale = (float) getWidth() / oriImage.getWidth();
        canvas.save();
        canvas.scale(scale, scale);
        canvas.drawBitmap(oriImage, 0, 0, bitmapPaint);
        if (paintLayer != null) {
            canvas.drawBitmap(paintLayer, 0, 0, bitmapPaint);
        }
        canvas.restore();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled() || paintCanvas == null || getWidth() == 0) {
            return false;
        }
        float w = getWidth();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN: {
                if (getParent() != null) {
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                MosaicPenRecord record = new MosaicPenRecord();
                record.penType = penType;
                record.brushPath = brushImagePath;
                record.color = penColor;
                record.size = Math.max(brushSize, minPenSize) / w;
                record.points.add(event.getX() / w);
                record.points.add(event.getY() / w);
                // A new stroke drops the undone ones.
                while (penRecords.size() > curPenIndex) {
                    penRecords.remove(penRecords.size() - 1);
                }
                penRecords.add(record);
                curPenIndex = penRecords.size();
                drawingRecord = record;
                drawingResidual = 0;
                stamp(paintCanvas, record, event.getX() / w * paintLayer.getWidth(), event.getY() / w * paintLayer.getWidth(), paintLayer.getWidth());
                invalidate();
                return true;
            }
            case MotionEvent.ACTION_MOVE: {
                if (drawingRecord == null) {
                    return false;
                }
                for (int h = 0; h < event.getHistorySize(); h++) {
                    addPoint(event.getHistoricalX(h) / w, event.getHistoricalY(h) / w);
                }
                addPoint(event.getX() / w, event.getY() / w);
                invalidate();
                return true;
            }
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (drawingRecord != null) {
                    drawingRecord = null;
                    notifyPreNextStatus();
                }
                return true;
            default:
                return true;
        }
    }

    private void addPoint(float x, float y) {
        List<Float> points = drawingRecord.points;
        float lastX = points.get(points.size() - 2);
        float lastY = points.get(points.size() - 1);
        points.add(x);
        points.add(y);
        float imageWidth = paintLayer.getWidth();
        drawingResidual = drawSegment(paintCanvas, drawingRecord, lastX * imageWidth, lastY * imageWidth,
                x * imageWidth, y * imageWidth, drawingResidual, imageWidth);
    }

    private void notifyPreNextStatus() {
        if (operateDelegate != null) {
            operateDelegate.updatePreNextStatus(canMovePrevious(), canMoveNext());
        }
    }

    private void replayStrokes() {
        if (paintLayer == null) {
            return;
        }
        paintLayer.eraseColor(Color.TRANSPARENT);
        float imageWidth = paintLayer.getWidth();
        for (int i = 0; i < curPenIndex && i < penRecords.size(); i++) {
            MosaicPenRecord record = penRecords.get(i);
            List<Float> points = record.points;
            if (points == null || points.size() < 2) {
                continue;
            }
            stamp(paintCanvas, record, points.get(0) * imageWidth, points.get(1) * imageWidth, imageWidth);
            float residual = 0;
            for (int p = 2; p + 1 < points.size(); p += 2) {
                residual = drawSegment(paintCanvas, record, points.get(p - 2) * imageWidth, points.get(p - 1) * imageWidth,
                        points.get(p) * imageWidth, points.get(p + 1) * imageWidth, residual, imageWidth);
            }
        }
    }

    /**
     * Stamps the brush along the segment, evenly spaced across segments: residual is the distance
     * covered since the last stamp, and the new residual is returned. Colour pens and the eraser
     * stamp densely for a smooth line, picture pens a brush width apart.
     */
    private float drawSegment(Canvas canvas, MosaicPenRecord record, float x0, float y0, float x1, float y1,
                              float residual, float imageWidth) {
        float size = Math.max(1f, record.size * imageWidth);
        float spacing = record.penType == PEN_TYPE_PIC ? size : Math.max(1f, size / 4f);
        float dx = x1 - x0;
        float dy = y1 - y0;
        float length = (float) Math.sqrt(dx * dx + dy * dy);
        float d = spacing - residual;
        while (d <= length) {
            float t = length == 0 ? 0 : d / length;
            stamp(canvas, record, x0 + dx * t, y0 + dy * t, imageWidth);
            d += spacing;
        }
        return length - (d - spacing);
    }

    private void stamp(Canvas canvas, MosaicPenRecord record, float x, float y, float imageWidth) {
        float half = Math.max(1f, record.size * imageWidth) / 2f;
        RectF dst = new RectF(x - half, y - half, x + half, y + half);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
        if (record.penType == PEN_TYPE_ERASER) {
            paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_OUT));
        } else if (record.penType == PEN_TYPE_COLOR) {
            paint.setColorFilter(new PorterDuffColorFilter(record.color, PorterDuff.Mode.SRC_IN));
            paint.setColor(record.color);
        }
        Bitmap brush = getBrush(record.brushPath);
        if (brush != null) {
            canvas.drawBitmap(brush, null, dst, paint);
        } else {
            canvas.drawCircle(x, y, half, paint);
        }
    }

    private Bitmap getBrush(String path) {
        if (path == null) {
            return null;
        }
        if (brushCache.containsKey(path)) {
            return brushCache.get(path);
        }
        Bitmap brush = null;
        InputStream in = null;
        try {
            in = getContext().getAssets().open(path);
            brush = BitmapFactory.decodeStream(in);
        } catch (IOException e) {
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                }
            }
        }
        brushCache.put(path, brush);
        return brush;
    }
}
