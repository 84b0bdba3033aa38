/*
 * Hosts the note's items as full-size children over a stack of pages and handles their gestures
 * itself, since onInterceptTouchEvent takes every touch. Page height is fixed at the first layout
 * with a nonzero width, from the enclosing ScrollView's height (or the display height) times
 * screenScaleRate; a posted relayout then measures to that height and tells the listener.
 * touchMode, the last finger point and the start distance, angle, scale and rotation are shared
 * between down, pointer-down and move events, so each gesture is applied relative to where it
 * began. Deleted items wait in deletedDecorates until clearDeleteRes removes their picture files.
 */
package com.brinedor.sketch.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewParent;
import android.widget.FrameLayout;
import android.widget.ScrollView;

import com.brinedor.notepad.NotepadModelTea;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * The pages of a note with the items placed on them. Its height is the page count times the page
 * height; a page is as high as the scroll view showing it (times the screen scale rate).
 * <p>
 * A touch on an item selects it and drags it; two fingers, or the handle at the selected item's
 * bottom right corner, scale and turn it; the button at its top left corner deletes it; a second
 * tap on it soon after the first is a double tap. A touch elsewhere clears the selection and goes
 * on to the views below (the scroll view scrolls). While disabled, every touch goes to the views
 * below (the painting layer).
 */
public class TTieZhiComposeView extends FrameLayout {

    /**
     * Callbacks come from layout and touch handling; onTZViewSelected runs on every down on an
     * item, including a repeated one, and onTZViewDoubleTap follows it on the second tap.
     */
    public interface TZComposeViewHandleLisener {
        /**
         * The first layout is done: the width and the page height are known.
         */
        void onCompseViewLayoutInitCompleted();

        void onTZViewSelected(AbTieZhiView view);

        void onTZViewDelete(AbTieZhiView view);

        void onTZViewDoubleTap(AbTieZhiView view);
    }

    /**
     * setPaperCount clamps every requested count into 1..MAX_PAPER_COUNT, so addPaper at 5 pages
     * stays at 5 and removePaper at 1 stays at 1.
     */
    private static final int MAX_PAPER_COUNT = 5;
    /**
     * Handle and pinch scaling is clamped to this range; rotation is not limited.
     */
    private static final float MIN_SCALE = 0.1f;
    private static final float MAX_SCALE = 8f;
    /**
     * Fractions of the view width: a new sticker's longer side is fitted to 0.4 × width, a
     * size-limited picture's to 0.6 × width, and text wraps at 0.8 × width, e.g. 400, 600 and 800
     * px on a 1000 px view.
     */
    private static final float STICKER_FIT_RATE = 0.4f;
    private static final float PIC_FIT_RATE = 0.6f;
    private static final float TEXT_WIDTH_RATE = 0.8f;

    /**
     * touchMode decides how ACTION_MOVE is read: MODE_DRAG moves the center by the finger delta,
     * while MODE_HANDLE and MODE_PINCH scale and turn relative to the values saved when they
     * began.
     */
    private static final int MODE_NONE = 0;
    private static final int MODE_DRAG = 1;
    private static final int MODE_HANDLE = 2;
    private static final int MODE_PINCH = 3;

    private TZComposeViewHandleLisener lisener;
    private float screenScaleRate = 1f;
    private int paperCount = 1;
    /**
     * Zero until the first layout, then fixed, so later changes to the scroll view's height or to
     * screenScaleRate don't resize the pages.
     */
    private int paperHeight;
    private boolean layoutInitCompleted;

    private AbTieZhiView selectedView;
    /**
     * Items removed with the delete button, in deletion order, kept until clearDeleteRes.
     */
    private final List<NotepadModelTea.NotepadDecorate> deletedDecorates = new ArrayList<>();

    /**
     * Radius of the drawn buttons in pixels; touches within 1.5 times this count as hitting a
     * button.
     */
    private final float buttonRadius;
    private final Paint framePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint buttonPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint buttonMarkPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    private int touchMode = MODE_NONE;
    private float lastX, lastY;
    /**
     * Saved when a handle or pinch gesture starts; applyScaleAndRotation multiplies by current
     * distance / startDistance and adds current angle − startAngle.
     */
    private float startDistance, startAngle, startScale, startRotation;
    /**
     * Together with lastTapTime, detects a double tap: a down on the same item within the system
     * double-tap timeout of the previous down.
     */
    private AbTieZhiView lastTapView;
    private long lastTapTime;

    public TTieZhiComposeView(Context context) {
        this(context, null);
    }

    public TTieZhiComposeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setWillNotDraw(false);
        // Sizes are given in dp and converted with the density, e.g. the 12 dp button radius is 36
        // px at density 3.
        float density = context.getResources().getDisplayMetrics().density;
        buttonRadius = 12 * density;
        framePaint.setStyle(Paint.Style.STROKE);
        framePaint.setStrokeWidth(1.5f * density);
        framePaint.setColor(0xFFFF70AA);
        buttonMarkPaint.setStyle(Paint.Style.STROKE);
        buttonMarkPaint.setStrokeWidth(2 * density);
        buttonMarkPaint.setStrokeCap(Paint.Cap.ROUND);
        buttonMarkPaint.setColor(Color.WHITE);
    }

    public void setComposeHandleLisener(TZComposeViewHandleLisener lisener) {
        this.lisener = lisener;
    }

    /**
     * Pages are this many times as high as the scroll view; used when the note was made on a
     * screen relatively higher than this one.
     */
    public void setScreenScaleRate(float rate) {
        // Read only when measuring before the first layout and when paperHeight is fixed, so it
        // has to be set before the view is first laid out.
        this.screenScaleRate = rate;
    }

    // ---------------------------------------------------------------- pages

    public int getPaperShoulHeight(int count) {
        // Height that count pages take, with a count below 1 treated as 1; 0 before the first
        // layout, since paperHeight is still 0.
        return Math.max(1, count) * paperHeight;
    }

    public void setPaperCount(int count) {
        // e.g. a count of 7 becomes 5 and 0 becomes 1; requestLayout makes onMeasure apply the new
        // total height.
        paperCount = Math.max(1, Math.min(count, MAX_PAPER_COUNT));
        requestLayout();
    }

    public boolean canAddPaper() {
        return paperCount < MAX_PAPER_COUNT;
    }

    public int getAddPaperShouldHeight() {
        // One page more than now, e.g. 3 pages of 1200 px give 4800.
        return (paperCount + 1) * paperHeight;
    }

    public void addPaper() {
        setPaperCount(paperCount + 1);
    }

    public boolean canRemovePaper() {
        return paperCount > 1;
    }

    public int getRemovePaperShouldHeight() {
        return (paperCount - 1) * paperHeight;
    }

    public void removePaper() {
        setPaperCount(paperCount - 1);
    }

    public int getCurrentPaperCount() {
        return paperCount;
    }

    /**
     * Top of the last page.
     */
    public int getCurrentPaperPosition() {
        // e.g. 3 pages of 1200 px give 2400, in this view's coordinates.
        return (paperCount - 1) * paperHeight;
    }

    private ScrollView findScrollView() {
        // Walks up the ancestors to the nearest ScrollView; if there is none, parent ends as null
        // and the cast returns null.
        ViewParent parent = getParent();
        while (parent != null && !(parent instanceof ScrollView)) {
            parent = parent.getParent();
        }
        return (ScrollView) parent;
    }

    private int getViewportHeight() {
        ScrollView scrollView = findScrollView();
        // Before the scroll view has been laid out its height is 0, so the display height is used
        // instead.
        if (scrollView != null && scrollView.getHeight() > 0) {
            return scrollView.getHeight();
        }
        return getResources().getDisplayMetrics().heightPixels;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        // Before the first layout paperHeight is 0, so the page height is worked out from the
        // viewport here; afterwards the fixed value keeps the height stable.
        int pageHeight = paperHeight > 0 ? paperHeight : (int) (getViewportHeight() * screenScaleRate);
        // e.g. a 1200 px viewport, a rate of 1.5 and 2 pages give 1800 px per page and 3600 px in
        // all, whatever the height spec asks.
        int height = pageHeight * paperCount;
        int childWidthSpec = MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY);
        // Every child, each item included, gets the full width and height, so items draw in this
        // view's coordinates.
        int childHeightSpec = MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY);
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).measure(childWidthSpec, childHeightSpec);
        }
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // Runs once, at the first layout with a nonzero width.
        if (!layoutInitCompleted && getWidth() > 0) {
            layoutInitCompleted = true;
            paperHeight = (int) (getViewportHeight() * screenScaleRate);
            // Posted so that the relayout and the callback happen after this layout pass has
            // finished.
            post(new Runnable() {
                @Override
                public void run() {
                    requestLayout();
                    if (lisener != null) {
                        lisener.onCompseViewLayoutInitCompleted();
                    }
                }
            });
        }
    }

    // ---------------------------------------------------------------- items

    /**
     * Places an item for info (a sticker, picture or text). A new item goes where its layout puts
     * it, or else to the middle of what is shown, fitted to the page width, and is selected. An
     * existing one takes its stored layout. The item keeps a copy of info: a library sticker can
     * be placed more than once, and a stored note's items change only when it is saved.
     */
    public void addTieZhiWithInfo(NotepadModelTea.NotepadDecorate info, boolean isNew, Object extra) {
        info = info.copy();
        AbTieZhiView view;
        if (info instanceof NotepadModelTea.NotepadText) {
            // Text wraps at 0.8 × the current width, so items are meant to be added once
            // onCompseViewLayoutInitCompleted has run and the width is known.
            view = new TTieZhiTextView(getContext(), (NotepadModelTea.NotepadText) info, (int) (getWidth() * TEXT_WIDTH_RATE));
        } else {
            view = new TTieZhiImageView(getContext(), info);
        }

        NotepadModelTea.NotepadLayout layout = info.layout;
        float centerX;
        float centerY;
        // A stored center wins even for a new item; otherwise the item goes to the horizontal
        // middle and to the vertical middle of the scrolled-to area.
        if (layout.centerPosition != null) {
            centerX = layout.centerPosition.x;
            centerY = layout.centerPosition.y;
        } else {
            centerX = getWidth() / 2f;
            centerY = getVisibleCenterY();
        }
        if (isNew) {
            // New items start at scale 1 with no rotation, whatever scale and rotation are stored,
            // and are then fitted.
            view.setLayoutState(centerX, centerY, 1f, 0f);
            if (view instanceof TTieZhiImageView) {
                // Any image info that is not a sticker has to be a NotepadPic, or this cast
                // throws.
                if (info instanceof NotepadModelTea.NotepadSticker) {
                    ((TTieZhiImageView) view).fitTo(getWidth() * STICKER_FIT_RATE);
                } else if (((NotepadModelTea.NotepadPic) info).isLimitSize) {
                    ((TTieZhiImageView) view).fitTo(getWidth() * PIC_FIT_RATE);
                }
            }
        } else {
            view.setLayoutState(centerX, centerY, layout.scale, layout.rotation);
        }

        // Added last, so it lies on top and is the first one hit-tested.
        addView(view, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        if (isNew) {
            // Selecting brings the item to the front and reports it through onTZViewSelected.
            selectView(view);
        }
    }

    /**
     * Places a note's stored items, each where it was.
     */
    public void addAllTieZhi(List<NotepadModelTea.NotepadDecorate> decorates, NotepadModelTea.NotepadModel notepadModel) {
        // A null list leaves the view unchanged; items are added in list order, so later ones lie
        // on top.
        if (decorates == null) {
            return;
        }
        for (NotepadModelTea.NotepadDecorate decorate : decorates) {
            addTieZhiWithInfo(decorate, false, null);
        }
    }

    /**
     * Selects the item again, with its frame and buttons fitted to its current size.
     */
    public void setEditBtnBy(AbTieZhiView view) {
        // Unlike a touch selection, this neither brings the item forward nor notifies the
        // listener; invalidate redraws the frame from getCorners.
        selectedView = view;
        invalidate();
    }

    public boolean hasSelectedTiezhiView() {
        return selectedView != null;
    }

    /**
     * The items in drawing order, their layouts brought up to date.
     */
    public List<NotepadModelTea.NotepadDecorate> getNotepadDecorates() {
        // Child order is drawing order, and selecting moves an item last, so selections change the
        // saved order.
        List<NotepadModelTea.NotepadDecorate> decorates = new ArrayList<>();
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child instanceof AbTieZhiView) {
                decorates.add(((AbTieZhiView) child).getDecorate());
            }
        }
        return decorates;
    }

    /**
     * Draws the items (no selection frame) into a canvas at scale times this view's size.
     */
    public void drawInCanvas(Canvas canvas, float scale, Paint paint) {
        // save and restore keep the scale out of the caller's later drawing; items draw without
        // the frame, which only dispatchDraw adds.
        canvas.save();
        canvas.scale(scale, scale);
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child instanceof AbTieZhiView) {
                ((AbTieZhiView) child).drawInCanvas(canvas, paint);
            }
        }
        canvas.restore();
    }

    /**
     * Deletes the files of the picture items deleted since the last call. Called when the note is
     * saved, so leaving without saving keeps them for the stored note.
     */
    public void clearDeleteRes() {
        for (NotepadModelTea.NotepadDecorate decorate : deletedDecorates) {
            // Only pictures with a path have a file to delete; stickers are left alone.
            if (decorate instanceof NotepadModelTea.NotepadPic && ((NotepadModelTea.NotepadPic) decorate).picUrl != null) {
                new File(((NotepadModelTea.NotepadPic) decorate).picUrl).delete();
            }
        }
        // Cleared so that a later save does not try to delete the same files again.
        deletedDecorates.clear();
    }

    /**
     * Disabling also clears the selection, so the scroll view and painting layer get their
     * touches.
     */
    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        if (!enabled && selectedView != null) {
            selectedView = null;
            invalidate();
        }
    }

    private float getVisibleCenterY() {
        ScrollView scrollView = findScrollView();
        if (scrollView == null) {
            return getHeight() / 2f;
        }
        // Sums the tops of this view and its ancestors below the scroll view, giving this view's
        // offset inside the scroll content.
        float top = 0;
        View view = this;
        while (view != scrollView && view.getParent() instanceof View) {
            top += view.getTop();
            view = (View) view.getParent();
        }
        // e.g. a scroll of 2000 px, a 1200 px scroll view and an offset of 100 give 2000 + 600 −
        // 100 = 2500, then clamped to 0..height.
        float y = scrollView.getScrollY() + scrollView.getHeight() / 2f - top;
        return Math.max(0, Math.min(y, getHeight()));
    }

    private void selectView(AbTieZhiView view) {
        selectedView = view;
        // Skips bringToFront when the item is already last, which avoids a needless reorder.
        if (indexOfChild(view) != getChildCount() - 1) {
            view.bringToFront();
        }
        invalidate();
        if (lisener != null) {
            lisener.onTZViewSelected(view);
        }
    }

    private void deleteView(AbTieZhiView view) {
        removeView(view);
        // Recorded so that clearDeleteRes can later delete its picture file.
        deletedDecorates.add(view.getDecorate());
        if (selectedView == view) {
            selectedView = null;
        }
        if (lisener != null) {
            lisener.onTZViewDelete(view);
        }
        // Released after the listener has been told, while the view is already detached.
        view.releaseRes();
        invalidate();
    }

    // ---------------------------------------------------------------- drawing the selection

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        if (selectedView == null) {
            return;
        }
        // Corners come as x,y pairs in order around the frame; the delete button is drawn at
        // c[0],c[1] and the handle at c[4],c[5], matching the hit tests in onTouchDown.
        float[] c = selectedView.getCorners();
        Path frame = new Path();
        frame.moveTo(c[0], c[1]);
        frame.lineTo(c[2], c[3]);
        frame.lineTo(c[4], c[5]);
        frame.lineTo(c[6], c[7]);
        frame.close();
        canvas.drawPath(frame, framePaint);

        float r = buttonRadius;
        // The marks reach ±0.4 r from the button center.
        float m = r * 0.4f;
        // Delete button: a cross.
        buttonPaint.setColor(0xFFE84E4E);
        canvas.drawCircle(c[0], c[1], r, buttonPaint);
        canvas.drawLine(c[0] - m, c[1] - m, c[0] + m, c[1] + m, buttonMarkPaint);
        canvas.drawLine(c[0] - m, c[1] + m, c[0] + m, c[1] - m, buttonMarkPaint);
        // Scale and turn handle: a diagonal double arrow.
        buttonPaint.setColor(0xFFFF70AA);
        canvas.drawCircle(c[4], c[5], r, buttonPaint);
        canvas.drawLine(c[4] - m, c[5] - m, c[4] + m, c[5] + m, buttonMarkPaint);
        // Two short strokes at each end of the diagonal form its arrowheads.
        canvas.drawLine(c[4] + m, c[5] + m, c[4] + m, c[5], buttonMarkPaint);
        canvas.drawLine(c[4] + m, c[5] + m, c[4], c[5] + m, buttonMarkPaint);
        canvas.drawLine(c[4] - m, c[5] - m, c[4] - m, c[5], buttonMarkPaint);
        canvas.drawLine(c[4] - m, c[5] - m, c[4], c[5] - m, buttonMarkPaint);
    }

    // ---------------------------------------------------------------- touches

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // Returning false while disabled leaves the touch to the views below.
        if (!isEnabled()) {
            return false;
        }
        return super.dispatchTouchEvent(event);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        // Takes every touch from the children, so items never get touches themselves and
        // onTouchEvent does all hit-testing.
        return true;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float x = event.getX();
        float y = event.getY();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                return onTouchDown(event, x, y);
            case MotionEvent.ACTION_POINTER_DOWN:
                // A second finger starts a pinch only while an item is selected; a third finger is
                // ignored because the count is then 3.
                if (selectedView != null && event.getPointerCount() == 2) {
                    touchMode = MODE_PINCH;
                    startDistance = distance(event.getX(0), event.getY(0), event.getX(1), event.getY(1));
                    startAngle = angle(event.getX(0), event.getY(0), event.getX(1), event.getY(1));
                    startScale = selectedView.scale;
                    startRotation = selectedView.rotation;
                }
                return true;
            case MotionEvent.ACTION_MOVE:
                onTouchMove(event, x, y);
                return true;
            case MotionEvent.ACTION_POINTER_UP:
                // The remaining finger drags on from where it is.
                if (touchMode == MODE_PINCH) {
                    // With two pointers, the one staying down is at index 0 or 1; its position
                    // becomes the drag origin so the item doesn't jump.
                    int remaining = event.getActionIndex() == 0 ? 1 : 0;
                    lastX = event.getX(remaining);
                    lastY = event.getY(remaining);
                    touchMode = MODE_DRAG;
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // The gesture ends, but the selection stays, so its buttons remain usable.
                touchMode = MODE_NONE;
                return true;
            default:
                return true;
        }
    }

    private boolean onTouchDown(MotionEvent event, float x, float y) {
        touchMode = MODE_NONE;
        if (selectedView != null) {
            float[] c = selectedView.getCorners();
            // Buttons are checked before items, so the delete button removes the selected item
            // even where another item lies under it.
            float hitRadius = buttonRadius * 1.5f;
            if (distance(x, y, c[0], c[1]) <= hitRadius) {
                deleteView(selectedView);
                return true;
            }
            if (distance(x, y, c[4], c[5]) <= hitRadius) {
                touchMode = MODE_HANDLE;
                // Measured from the item's center to the finger, so moving the handle twice as far
                // from the center doubles the scale.
                startDistance = distance(selectedView.centerX, selectedView.centerY, x, y);
                startAngle = angle(selectedView.centerX, selectedView.centerY, x, y);
                startScale = selectedView.scale;
                startRotation = selectedView.rotation;
                // Stops the ScrollView from taking over the gesture as a scroll.
                disallowParentIntercept();
                return true;
            }
        }

        AbTieZhiView hit = null;
        // Searched from the top child down, so the topmost item under the finger wins.
        for (int i = getChildCount() - 1; i >= 0; i--) {
            View child = getChildAt(i);
            if (child instanceof AbTieZhiView && ((AbTieZhiView) child).containsPoint(x, y)) {
                hit = (AbTieZhiView) child;
                break;
            }
        }

        if (hit == null) {
            if (selectedView != null) {
                selectedView = null;
                invalidate();
            }
            lastTapView = null;
            // false leaves the gesture unclaimed, so this view gets no further events for it.
            return false;
        }

        long now = event.getEventTime();
        // Compares the times of the two downs, e.g. downs 200 ms apart on the same item with a 300
        // ms timeout make a double tap.
        boolean doubleTap = hit == lastTapView && now - lastTapTime <= ViewConfiguration.getDoubleTapTimeout();
        selectView(hit);
        touchMode = MODE_DRAG;
        lastX = x;
        lastY = y;
        disallowParentIntercept();
        if (doubleTap) {
            // Reset so that a third quick tap starts a new pair instead of another double tap.
            lastTapView = null;
            if (lisener != null) {
                lisener.onTZViewDoubleTap(hit);
            }
        } else {
            lastTapView = hit;
            lastTapTime = now;
        }
        return true;
    }

    private void onTouchMove(MotionEvent event, float x, float y) {
        AbTieZhiView view = selectedView;
        if (view == null) {
            return;
        }
        switch (touchMode) {
            case MODE_DRAG: {
                // Moves the center by the finger delta and keeps it inside the view, e.g. center x
                // 990 on a 1000 px view moved by +30 stops at 1000.
                float centerX = Math.max(0, Math.min(view.centerX + x - lastX, getWidth()));
                float centerY = Math.max(0, Math.min(view.centerY + y - lastY, getHeight()));
                view.setLayoutState(centerX, centerY, view.scale, view.rotation);
                lastX = x;
                lastY = y;
                break;
            }
            case MODE_HANDLE: {
                float distance = distance(view.centerX, view.centerY, x, y);
                float angle = angle(view.centerX, view.centerY, x, y);
                applyScaleAndRotation(view, distance, angle);
                break;
            }
            case MODE_PINCH: {
                // A pinch needs both pointers; a move with only one left is ignored.
                if (event.getPointerCount() < 2) {
                    return;
                }
                float distance = distance(event.getX(0), event.getY(0), event.getX(1), event.getY(1));
                float angle = angle(event.getX(0), event.getY(0), event.getX(1), event.getY(1));
                applyScaleAndRotation(view, distance, angle);
                break;
            }
            default:
                return;
        }
        // Redraws this view, which draws the selection frame, after the item has changed.
        invalidate();
    }

    private void applyScaleAndRotation(AbTieZhiView view, float distance, float angle) {
        // A start distance of 0 (finger exactly on the center) would divide by zero, so such a
        // gesture leaves the item unchanged.
        if (startDistance <= 0) {
            return;
        }
        // e.g. a start scale of 1 and a start distance of 100 with the fingers now 250 apart give
        // 2.5; at 1000 apart it would be 10 and is clamped to 8.
        float scale = Math.max(MIN_SCALE, Math.min(startScale * distance / startDistance, MAX_SCALE));
        float rotation = startRotation + angle - startAngle;
        view.setLayoutState(view.centerX, view.centerY, scale, rotation);
    }

    private void disallowParentIntercept() {
        if (getParent() != null) {
            getParent().requestDisallowInterceptTouchEvent(true);
        }
    }

    private static float distance(float x0, float y0, float x1, float y1) {
        return (float) Math.hypot(x1 - x0, y1 - y0);
    }

    private static float angle(float x0, float y0, float x1, float y1) {
        // Degrees from the +x axis toward +y, from −180 to 180; with y pointing down this turns
        // clockwise on screen.
        return (float) Math.toDegrees(Math.atan2(y1 - y0, x1 - x0));
    }
}
