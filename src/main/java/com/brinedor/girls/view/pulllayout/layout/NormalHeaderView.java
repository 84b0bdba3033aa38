package com.brinedor.girls.view.pulllayout.layout;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;

/**
 * Pull header that shows the pull state as text, with a spinning arc while refreshing.
 */
public class NormalHeaderView extends BaseHeaderView {

    private final PullStatePainter painter;

    public NormalHeaderView(Context context) {
        this(context, null);
    }

    public NormalHeaderView(Context context, AttributeSet attrs) {
        super(context, attrs);
        painter = new PullStatePainter(context);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (getPullHeight() <= 0) {
            return;
        }
        String text = state == STATE_REFRESHING ? "正在刷新..." : state == STATE_RELEASE ? "松开刷新" : "下拉刷新";
        // the text stays centred in the bottom refreshHeight of the header
        painter.draw(this, canvas, text, getHeight() - Math.min(getHeight(), refreshHeight) / 2f, state == STATE_REFRESHING);
    }
}
