package com.brinedor.sketch.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Base of the editor's option panels: a white strip at the bottom with a title row, that slides
 * up when shown and down when hidden. Subclasses build their content in code.
 */
abstract class OptPanelView extends LinearLayout {

    private static final int ANIM_DURATION = 200;
    static final int ACCENT_COLOR = 0xFFFF70AA;

    private boolean hiding;

    OptPanelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        setBackgroundColor(Color.WHITE);
        // Touches on the panel must not reach the note below it.
        setClickable(true);
    }

    /**
     * Slides the panel in from below.
     */
    public void showWithAnim() {
        hiding = false;
        animate().cancel();
        setVisibility(VISIBLE);
        setTranslationY(getHeight() > 0 ? getHeight() : dp(200));
        animate().translationY(0).setDuration(ANIM_DURATION).setListener(null).start();
    }

    /**
     * Slides the panel out and ends GONE. Hiding a hidden panel does nothing.
     */
    public void hideWithAnim() {
        if (getVisibility() != VISIBLE || hiding) {
            return;
        }
        hiding = true;
        onHide();
        if (getHeight() == 0 || getWindowToken() == null) {
            finishHide();
            return;
        }
        animate().translationY(getHeight()).setDuration(ANIM_DURATION).setListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                if (hiding) {
                    finishHide();
                }
            }
        }).start();
    }

    private void finishHide() {
        hiding = false;
        setVisibility(GONE);
        setTranslationY(0);
    }

    /**
     * Called as the panel starts hiding, to tell the editor the panel's tool is closed.
     */
    void onHide() {
    }

    int dp(float value) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, getResources().getDisplayMetrics());
    }

    /**
     * A title row with a "完成" (done) button at its right end that hides the panel; returns the
     * row so subclasses can add buttons to it.
     */
    LinearLayout addTitleRow(String title) {
        LinearLayout row = new LinearLayout(getContext());
        row.setOrientation(HORIZONTAL);
        row.setGravity(Gravity.CENTER_VERTICAL);
        row.setPadding(dp(12), dp(4), dp(4), dp(4));
        TextView titleView = new TextView(getContext());
        titleView.setText(title);
        titleView.setTextColor(0xFF8052A4);
        row.addView(titleView, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        addView(row, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        TextView close = newTextButton("完成");
        close.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                hideWithAnim();
            }
        });
        row.addView(close);
        return row;
    }

    TextView newTextButton(String text) {
        TextView button = new TextView(getContext());
        button.setText(text);
        button.setTextColor(ACCENT_COLOR);
        button.setGravity(Gravity.CENTER);
        button.setPadding(dp(10), dp(6), dp(10), dp(6));
        return button;
    }

    /**
     * A horizontally scrolling row; items go into the returned layout.
     */
    LinearLayout addScrollRow() {
        HorizontalScrollView scroll = new HorizontalScrollView(getContext());
        scroll.setHorizontalScrollBarEnabled(false);
        LinearLayout items = new LinearLayout(getContext());
        items.setOrientation(HORIZONTAL);
        items.setPadding(dp(4), dp(4), dp(4), dp(4));
        scroll.addView(items);
        addView(scroll, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        return items;
    }

    /**
     * A square icon for a catalogue item; the selected one is framed in the accent colour.
     */
    ImageView newIconView(String iconUrl, int sizeDp) {
        ImageView icon = new ImageView(getContext());
        icon.setScaleType(ImageView.ScaleType.FIT_CENTER);
        icon.setPadding(dp(4), dp(4), dp(4), dp(4));
        SketchBitmapLoader.display(icon, iconUrl);
        LayoutParams params = new LayoutParams(dp(sizeDp), dp(sizeDp));
        params.setMargins(dp(2), 0, dp(2), 0);
        icon.setLayoutParams(params);
        return icon;
    }

    static void markSelected(LinearLayout items, View selected) {
        for (int i = 0; i < items.getChildCount(); i++) {
            View child = items.getChildAt(i);
            child.setSelected(child == selected);
            child.setBackgroundColor(child == selected ? 0x40FF70AA : Color.TRANSPARENT);
        }
    }
}
