/*
 * ViewDragHelper moves the surface horizontally between 0 and minus the bottom view's measured
 * width. surfaceLeft holds the surface's left so onLayout repeats it during a drag, and at rest
 * onLayout derives it from open. layoutBottom pins the bottom view to the right edge in LayDown
 * mode or attaches it to the surface's right edge in PullOut mode, and it runs again on every drag
 * step in PullOut. open changes through setStatus when the helper goes idle, or directly in a
 * non-smooth move, so listeners get onOpen or onClose once per change.
 */
package com.brinedor.girls.view.swipelayout;

import android.content.Context;
import android.support.v4.view.ViewCompat;
import android.support.v4.widget.ViewDragHelper;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * Row with a surface (last child) that can be dragged to the left to reveal the bottom view
 * (first child, laid out at the right edge at its own width). With swiping disabled, touches go
 * straight to the children.
 */
public class SwipeLayout extends FrameLayout {

    public enum ShowMode {
        /** the bottom view stays put under the surface */
        LayDown,
        /** the bottom view is pulled in beside the surface */
        PullOut
    }

    /**
     * Status callbacks, used by SwipeItemMangerImpl to track open rows.
     */
    public interface SwipeListener {
        /**
         * Called when a closed row's surface is captured, before it has moved.
         */
        void onStartOpen(SwipeLayout layout);

        void onOpen(SwipeLayout layout);

        void onClose(SwipeLayout layout);
    }

    private final ViewDragHelper dragHelper;
    /**
     * Iterated over a copy, so a listener may add listeners during a callback; adding the same
     * listener twice makes it get each call twice.
     */
    private final List<SwipeListener> swipeListeners = new ArrayList<>();
    private ShowMode showMode = ShowMode.PullOut;
    private boolean swipeEnabled = true;
    private boolean open = false;
    /**
     * Stays between -getDragDistance() and 0.
     */
    private int surfaceLeft = 0;
    /** set by a touch that starts on the surface of an open row; a move clears it */
    private boolean closeOnUp = false;

    public SwipeLayout(Context context) {
        this(context, null);
    }

    public SwipeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        dragHelper = ViewDragHelper.create(this, new DragCallback());
    }

    public View getSurfaceView() {
        // With a single child, surface and bottom view are the same view, which onLayout and the
        // touch handlers refuse to handle.
        return getChildAt(getChildCount() - 1);
    }

    private View getBottomView() {
        return getChildAt(0);
    }

    /**
     * For example, a 200px bottom view lets the surface travel to -200.
     */
    private int getDragDistance() {
        return getBottomView().getMeasuredWidth();
    }

    public void setShowMode(ShowMode mode) {
        showMode = mode;
        requestLayout();
    }

    public void setSwipeEnabled(boolean enabled) {
        swipeEnabled = enabled;
    }

    public void addSwipeListener(SwipeListener listener) {
        swipeListeners.add(listener);
    }

    public boolean isOpen() {
        return open;
    }

    public void open(boolean smooth, boolean notify) {
        moveTo(true, smooth, notify);
    }

    public void close(boolean smooth, boolean notify) {
        moveTo(false, smooth, notify);
    }

    public void close() {
        close(true, true);
    }

    private void moveTo(boolean toOpen, boolean smooth, boolean notify) {
        if (smooth) {
            // Smooth moves report through onViewDragStateChanged when the settle ends, so notify
            // has no effect on this path.
            dragHelper.smoothSlideViewTo(getSurfaceView(), toOpen ? -getDragDistance() : 0, getPaddingTop());
            ViewCompat.postInvalidateOnAnimation(this);
        } else {
            dragHelper.abort();
            if (notify) {
                setStatus(toOpen);
            } else {
                // Silent change: SwipeItemMangerImpl.bind uses it to restore recycled rows without
                // firing callbacks.
                open = toOpen;
            }
            // onLayout then puts the surface at the end that matches open, since the helper is
            // idle after abort.
            requestLayout();
        }
    }

    /**
     * Records the status and reports a change to the listeners.
     */
    private void setStatus(boolean nowOpen) {
        if (nowOpen == open) {
            return;
        }
        open = nowOpen;
        for (SwipeListener l : new ArrayList<>(swipeListeners)) {
            if (open) {
                l.onOpen(this);
            } else {
                l.onClose(this);
            }
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        int width = right - left;
        int height = bottom - top;
        View surface = getSurfaceView();
        View bottomView = getBottomView();
        if (surface == null || bottomView == surface) {
            return;
        }
        // at rest the surface sits at one of its two ends
        if (dragHelper.getViewDragState() == ViewDragHelper.STATE_IDLE) {
            surfaceLeft = open ? -getDragDistance() : 0;
        }
        surface.layout(surfaceLeft, 0, surfaceLeft + width, height);
        layoutBottom(width, height);
    }

    private void layoutBottom(int width, int height) {
        View bottomView = getBottomView();
        int bw = bottomView.getMeasuredWidth();
        // For example, width 500 and surface left -120 give a surface right of 380, so in PullOut
        // the bottom view starts at 380.
        int bl = showMode == ShowMode.LayDown ? width - bw : getSurfaceView().getRight();
        bottomView.layout(bl, 0, bl + bw, height);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (!swipeEnabled || getChildCount() < 2) {
            return false;
        }
        // a tap on the surface of an open row closes it instead of clicking
        if (open && ev.getActionMasked() == MotionEvent.ACTION_DOWN && ev.getX() < getSurfaceView().getRight()
                && ev.getX() >= getSurfaceView().getLeft()) {
            dragHelper.processTouchEvent(ev);
            closeOnUp = true;
            return true;
        }
        return dragHelper.shouldInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!swipeEnabled || getChildCount() < 2) {
            return super.onTouchEvent(event);
        }
        dragHelper.processTouchEvent(event);
        int action = event.getActionMasked();
        // closeOnUp survives only if the surface never moved, so only a tap closes the row,
        // smoothly and with notification.
        if (action == MotionEvent.ACTION_UP && closeOnUp) {
            closeOnUp = false;
            close();
        }
        return true;
    }

    @Override
    public void computeScroll() {
        if (dragHelper.continueSettling(true)) {
            ViewCompat.postInvalidateOnAnimation(this);
        }
    }

    private class DragCallback extends ViewDragHelper.Callback {

        @Override
        public boolean tryCaptureView(View child, int pointerId) {
            return child == getSurfaceView();
        }

        @Override
        public void onViewCaptured(View capturedChild, int activePointerId) {
            // Stops a scrolling parent from taking the gesture once the surface is captured.
            getParent().requestDisallowInterceptTouchEvent(true);
            if (!open) {
                for (SwipeListener l : new ArrayList<>(swipeListeners)) {
                    l.onStartOpen(SwipeLayout.this);
                }
            }
        }

        @Override
        public int getViewHorizontalDragRange(View child) {
            return getDragDistance();
        }

        @Override
        public int clampViewPositionHorizontal(View child, int left, int dx) {
            // With distance 200, left -250 becomes -200 and left 30 becomes 0.
            return Math.max(-getDragDistance(), Math.min(0, left));
        }

        @Override
        public int clampViewPositionVertical(View child, int top, int dy) {
            return getPaddingTop();
        }

        @Override
        public void onViewPositionChanged(View changedView, int left, int top, int dx, int dy) {
            surfaceLeft = left;
            // Any real movement turns the touch into a drag, so it no longer counts as a tap to
            // close.
            closeOnUp = false;
            if (showMode == ShowMode.PullOut) {
                layoutBottom(getWidth(), getHeight());
            }
            invalidate();
        }

        @Override
        public void onViewReleased(View releasedChild, float xvel, float yvel) {
            // A leftward fling opens the row and a rightward one closes it; with no fling it opens
            // past half, for example -surfaceLeft 120 > 200 / 2.
            boolean toOpen = xvel < 0 || (xvel == 0 && -surfaceLeft > getDragDistance() / 2);
            dragHelper.settleCapturedViewAt(toOpen ? -getDragDistance() : 0, getPaddingTop());
            ViewCompat.postInvalidateOnAnimation(SwipeLayout.this);
        }

        @Override
        public void onViewDragStateChanged(int state) {
            if (state == ViewDragHelper.STATE_IDLE) {
                // Any offset left at rest counts as open.
                setStatus(surfaceLeft != 0);
            }
        }
    }
}
