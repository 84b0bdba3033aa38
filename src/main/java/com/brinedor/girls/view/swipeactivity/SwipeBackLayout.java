/*
 * Wraps the decor view's first child and lets ViewDragHelper drag it. DragCallback captures
 * contentView only for touches starting at the left edge, keeps it between 0 and its width, and
 * records its left in contentLeft, which onLayout reuses so a relayout in mid-drag keeps the
 * offset. scrollPercent, the dragged fraction, sets the scrim alpha and finishes the activity when
 * it reaches 1. attachToActivity must run before any layout, touch or scrollToFinishActivity,
 * because contentView and activity are null until then.
 */
package com.brinedor.girls.view.swipeactivity;

import android.app.Activity;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.support.v4.view.ViewCompat;
import android.support.v4.widget.ViewDragHelper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * Holds an activity's content and lets it be dragged off to the right from the left edge; once
 * fully off screen the activity finishes. The uncovered area is darkened by a scrim that fades as
 * the content leaves.
 */
public class SwipeBackLayout extends FrameLayout {

    /**
     * Black at alpha 0x99 while nothing is dragged; drawChild scales that alpha down.
     */
    private static final int SCRIM_COLOR = 0x99000000;
    /** fraction of the width past which a release finishes the activity */
    private static final float FINISH_THRESHOLD = 0.3f;

    private final ViewDragHelper dragHelper;
    private Activity activity;
    private View contentView;
    /**
     * When false, both touch handlers return false, so touches go to the content unchanged.
     */
    private boolean enable = true;
    private int contentLeft;
    private float scrollPercent;

    public SwipeBackLayout(Context context) {
        super(context);
        dragHelper = ViewDragHelper.create(this, new DragCallback());
        dragHelper.setEdgeTrackingEnabled(ViewDragHelper.EDGE_LEFT);
        // 400dp per second; ViewDragHelper reports slower flings as zero velocity, which makes
        // onViewReleased fall back to FINISH_THRESHOLD.
        dragHelper.setMinVelocity(400 * getResources().getDisplayMetrics().density);
    }

    public void setEnableGesture(boolean enable) {
        this.enable = enable;
    }

    /**
     * Moves the activity's decor content into this layout, giving it the window background.
     */
    public void attachToActivity(Activity activity) {
        this.activity = activity;
        // Resource id of the theme's windowBackground, or 0 when the theme has none.
        TypedArray a = activity.getTheme().obtainStyledAttributes(new int[]{android.R.attr.windowBackground});
        int background = a.getResourceId(0, 0);
        a.recycle();

        ViewGroup decor = (ViewGroup) activity.getWindow().getDecorView();
        View decorChild = decor.getChildAt(0);
        decorChild.setBackgroundResource(background);
        // A view can have only one parent, so it must be removed from the decor before this layout
        // adopts it.
        decor.removeView(decorChild);
        addView(decorChild);
        contentView = decorChild;
        decor.addView(this);
    }

    /**
     * Slides the content off to the right, which then finishes the activity.
     */
    public void scrollToFinishActivity() {
        // After the slide, onViewPositionChanged sees scrollPercent reach 1 and finishes the
        // activity; computeScroll drives the frames.
        dragHelper.smoothSlideViewTo(contentView, contentView.getWidth(), 0);
        invalidate();
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (!enable) {
            return false;
        }
        return dragHelper.shouldInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!enable) {
            return false;
        }
        dragHelper.processTouchEvent(event);
        // Returning true keeps the rest of the gesture coming to this view.
        return true;
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        if (contentView != null) {
            // Only the content is placed, at the offset reached by the drag.
            contentView.layout(contentLeft, 0, contentLeft + contentView.getMeasuredWidth(),
                    contentView.getMeasuredHeight());
        }
    }

    @Override
    protected boolean drawChild(Canvas canvas, View child, long drawingTime) {
        boolean ret = super.drawChild(canvas, child, drawingTime);
        // The scrim is drawn only while dragging or settling, clipped to the uncovered strip left
        // of the content. For example, scrollPercent 0.5 gives alpha 0x99 * 0.5 = 76.
        if (child == contentView && dragHelper.getViewDragState() != ViewDragHelper.STATE_IDLE) {
            int alpha = (int) ((SCRIM_COLOR >>> 24) * (1 - scrollPercent));
            canvas.save();
            canvas.clipRect(0, 0, child.getLeft(), getHeight());
            canvas.drawColor(alpha << 24 | (SCRIM_COLOR & 0xffffff));
            canvas.restore();
        }
        return ret;
    }

    @Override
    public void computeScroll() {
        if (dragHelper.continueSettling(true)) {
            ViewCompat.postInvalidateOnAnimation(this);
        }
    }

    private class DragCallback extends ViewDragHelper.Callback {

        @Override
        public boolean tryCaptureView(View view, int pointerId) {
            return view == contentView && dragHelper.isEdgeTouched(ViewDragHelper.EDGE_LEFT, pointerId);
        }

        @Override
        public int getViewHorizontalDragRange(View child) {
            // A non-zero range lets ViewDragHelper treat the content as horizontally draggable.
            return 1;
        }

        @Override
        public int clampViewPositionHorizontal(View child, int left, int dx) {
            return Math.min(child.getWidth(), Math.max(left, 0));
        }

        @Override
        public void onViewPositionChanged(View changedView, int left, int top, int dx, int dy) {
            contentLeft = left;
            scrollPercent = Math.abs((float) left / contentView.getWidth());
            invalidate();
            // isFinishing stops a second finish on later position callbacks; the zero transition
            // skips the exit animation, since the content is already off screen.
            if (scrollPercent >= 1 && !activity.isFinishing()) {
                activity.finish();
                activity.overridePendingTransition(0, 0);
            }
        }

        @Override
        public void onViewReleased(View releasedChild, float xvel, float yvel) {
            // Any rightward fling finishes, and any leftward one returns. With no fling, the
            // position decides: width 1000 and left 350 give 0.35 > 0.3, so the content settles at
            // 1000.
            int left = xvel > 0 || (xvel == 0 && scrollPercent > FINISH_THRESHOLD) ? releasedChild.getWidth() : 0;
            dragHelper.settleCapturedViewAt(left, 0);
            invalidate();
        }
    }
}
