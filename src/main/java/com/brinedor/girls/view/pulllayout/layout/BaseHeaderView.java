/*
 * Turns a downward drag on the neighbouring RecyclerView into a header height. An item touch
 * listener on the list takes over the gesture once the list cannot scroll further up, and maps
 * half the finger travel to pullHeight, which onMeasure reports as this view's height. The state
 * field goes DONE, PULL, RELEASE, REFRESHING and back to DONE, and subclasses read it and
 * getPullHeight to draw. After release, every height change goes through one 200 ms ValueAnimator.
 * Starting a new animation or a new pull cancels the old one, so pullHeight has only one writer at
 * a time.
 */
package com.brinedor.girls.view.pulllayout.layout;

import android.animation.ValueAnimator;
import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;

/**
 * Pull-to-refresh header for the RecyclerView that follows it in the same parent (a vertical
 * LinearLayout). It is 0 px high until the list, already at its top, is pulled down; it then
 * grows with the pull and pushes the list down. Released past the threshold it stays open and
 * calls onRefresh(this) until stopRefresh().
 */
public abstract class BaseHeaderView extends View {

    public interface OnRefreshListener {
        void onRefresh(BaseHeaderView baseHeaderView);
    }

    /**
     * States in the order of a pull: idle, dragging below the threshold, dragged past it, and held
     * open while the listener refreshes.
     */
    protected static final int STATE_DONE = 0;
    protected static final int STATE_PULL = 1;
    protected static final int STATE_RELEASE = 2;
    protected static final int STATE_REFRESHING = 3;

    protected int state = STATE_DONE;
    /**
     * Release threshold and the height held while refreshing: 56 dp, e.g. 112 px at density 2.
     */
    protected final int refreshHeight;
    private int pullHeight;
    private OnRefreshListener onRefreshListener;
    private RecyclerView target;
    private ValueAnimator animator;
    private final int touchSlop;
    /**
     * Raw Y that the drag is measured from. It is reset at the moment the pull starts, so the
     * header grows from 0 instead of jumping by the slop.
     */
    private float downY;
    private boolean pulling;

    private final RecyclerView.OnItemTouchListener touchListener = new RecyclerView.SimpleOnItemTouchListener() {
        @Override
        public boolean onInterceptTouchEvent(RecyclerView rv, MotionEvent e) {
            switch (e.getActionMasked()) {
                case MotionEvent.ACTION_DOWN:
                    downY = e.getRawY();
                    pulling = false;
                    break;
                case MotionEvent.ACTION_MOVE:
                    // A pull starts only when the header is idle, a listener is set, the finger
                    // has moved down more than the touch slop, and the list is already at its top.
                    // Any collapse animation still running is cancelled so it does not fight the
                    // finger.
                    if (state == STATE_DONE && onRefreshListener != null
                            && e.getRawY() - downY > touchSlop && !rv.canScrollVertically(-1)) {
                        pulling = true;
                        downY = e.getRawY();
                        cancelAnimation();
                        state = STATE_PULL;
                    }
                    break;
            }
            // Returning true makes the RecyclerView send the rest of the gesture to onTouchEvent
            // below instead of scrolling.
            return pulling;
        }

        @Override
        public void onTouchEvent(RecyclerView rv, MotionEvent e) {
            switch (e.getActionMasked()) {
                case MotionEvent.ACTION_MOVE:
                    // Half the finger travel, never below 0. A 150 px drag gives 75 px; with
                    // refreshHeight 112 the state stays PULL until the finger has moved 224 px.
                    int height = (int) Math.max(0, (e.getRawY() - downY) / 2);
                    state = height >= refreshHeight ? STATE_RELEASE : STATE_PULL;
                    setPullHeight(height);
                    break;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    pulling = false;
                    if (state == STATE_RELEASE) {
                        state = STATE_REFRESHING;
                        animateTo(refreshHeight);
                        // onRefreshListener is not null here, because a pull can only begin while
                        // it is set. The callback runs synchronously inside the touch event.
                        onRefreshListener.onRefresh(BaseHeaderView.this);
                    } else {
                        state = STATE_DONE;
                        animateTo(0);
                    }
                    break;
            }
        }
    };

    public BaseHeaderView(Context context, AttributeSet attrs) {
        super(context, attrs);
        refreshHeight = (int) (56 * getResources().getDisplayMetrics().density);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setOnRefreshListener(OnRefreshListener onRefreshListener) {
        this.onRefreshListener = onRefreshListener;
    }

    /**
     * Collapses the header; does nothing when no refresh is showing.
     */
    public void stopRefresh() {
        if (state == STATE_REFRESHING) {
            state = STATE_DONE;
            animateTo(0);
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        ViewGroup parent = (ViewGroup) getParent();
        // Requires the next sibling in the parent to be a RecyclerView; the cast throws otherwise.
        target = (RecyclerView) parent.getChildAt(parent.indexOfChild(this) + 1);
        target.addOnItemTouchListener(touchListener);
    }

    @Override
    protected void onDetachedFromWindow() {
        // Stops the animator so its updates no longer reach the view after detach.
        cancelAnimation();
        if (target != null) {
            target.removeOnItemTouchListener(touchListener);
            target = null;
        }
        super.onDetachedFromWindow();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The height comes only from pullHeight and ignores the parent's spec, so the parent's
        // layout pass is what pushes the list down.
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec), pullHeight);
    }

    protected int getPullHeight() {
        return pullHeight;
    }

    private void setPullHeight(int height) {
        // Skips layout and redraw when the height is unchanged, as on repeated move events at the
        // same spot.
        if (pullHeight != height) {
            pullHeight = height;
            requestLayout();
            invalidate();
        }
    }

    private void cancelAnimation() {
        if (animator != null) {
            animator.cancel();
            animator = null;
        }
    }

    private void animateTo(int height) {
        cancelAnimation();
        // Starts from the current height, so a collapse that begins partway through an earlier
        // animation continues without a jump.
        animator = ValueAnimator.ofInt(pullHeight, height);
        animator.setDuration(200);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                setPullHeight((Integer) animation.getAnimatedValue());
            }
        });
        animator.start();
    }
}
