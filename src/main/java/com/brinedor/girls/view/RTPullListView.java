package com.brinedor.girls.view;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.widget.ListView;

import com.brinedor.girls.view.pulllayout.layout.PullStatePainter;

/**
 * ListView with pull-to-refresh. Pulling down at the top opens a strip above the first row (top
 * padding, not a header view, so list positions are unchanged); releasing past the threshold
 * keeps it open, shows a spinner and calls onRefresh() until onRefreshComplete().
 */
public class RTPullListView extends ListView {

    public interface OnRefreshListener {
        void onRefresh();
    }

    private static final int STATE_DONE = 0;
    private static final int STATE_PULL = 1;
    private static final int STATE_RELEASE = 2;
    private static final int STATE_REFRESHING = 3;

    private int state = STATE_DONE;
    private OnRefreshListener refreshListener;
    private final int headerHeight;
    private final int touchSlop;
    private int basePaddingTop;
    private int pullHeight;
    private float downY;
    private boolean pulling;
    private final PullStatePainter painter;

    public RTPullListView(Context context) {
        this(context, null);
    }

    public RTPullListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = getResources().getDisplayMetrics().density;
        headerHeight = (int) (56 * density);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        painter = new PullStatePainter(context);
    }

    public void setonRefreshListener(OnRefreshListener refreshListener) {
        this.refreshListener = refreshListener;
    }

    /**
     * Closes the refresh strip; does nothing when no refresh is showing.
     */
    public void onRefreshComplete() {
        if (state != STATE_DONE) {
            state = STATE_DONE;
            setPullHeight(0);
        }
    }

    private boolean isAtTop() {
        return getFirstVisiblePosition() == 0
                && (getChildCount() == 0 || getChildAt(0).getTop() >= getPaddingTop());
    }

    private void setPullHeight(int height) {
        pullHeight = height;
        setPadding(getPaddingLeft(), basePaddingTop + height, getPaddingRight(), getPaddingBottom());
        invalidate();
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            downY = ev.getY();
        }
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = ev.getY();
                break;
            case MotionEvent.ACTION_MOVE:
                if (!pulling && state == STATE_DONE && refreshListener != null
                        && ev.getY() - downY > touchSlop && isAtTop()) {
                    pulling = true;
                    downY = ev.getY();
                    basePaddingTop = getPaddingTop();
                    state = STATE_PULL;
                    // the list stops tracking this gesture, so it neither scrolls nor clicks
                    MotionEvent cancel = MotionEvent.obtain(ev);
                    cancel.setAction(MotionEvent.ACTION_CANCEL);
                    super.onTouchEvent(cancel);
                    cancel.recycle();
                }
                if (pulling) {
                    int height = (int) Math.max(0, (ev.getY() - downY) / 2);
                    state = height >= headerHeight ? STATE_RELEASE : STATE_PULL;
                    setPullHeight(height);
                    return true;
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (pulling) {
                    pulling = false;
                    if (state == STATE_RELEASE) {
                        state = STATE_REFRESHING;
                        setPullHeight(headerHeight);
                        refreshListener.onRefresh();
                    } else {
                        state = STATE_DONE;
                        setPullHeight(0);
                    }
                    return true;
                }
                break;
        }
        return super.onTouchEvent(ev);
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        if (pullHeight <= 0) {
            return;
        }
        String text = state == STATE_REFRESHING ? "正在刷新..." : state == STATE_RELEASE ? "松开刷新" : "下拉刷新";
        painter.draw(this, canvas, text, basePaddingTop + pullHeight / 2f, state == STATE_REFRESHING);
    }
}
