/*
 * Lays two full-width views over an activity's decor view when constructed: one at the top, as
 * tall as the platform status bar, and one at the bottom, as tall as the navigation bar. Every
 * later call only changes the visibility or background of these two views, which the instance
 * holds for its whole life.
 */
package com.brinedor.girls.Utils;

import android.app.Activity;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * Colours the area behind a translucent status bar (and navigation bar) with views laid over the
 * window's decor view. Both tints start disabled.
 */
public class SystemBarTintManager {

    private final View statusBarTintView;
    private final View navigationBarTintView;

    public SystemBarTintManager(Activity activity) {
        ViewGroup decorView = (ViewGroup) activity.getWindow().getDecorView();
        Resources res = activity.getResources();
        statusBarTintView = addTintView(decorView, getSystemDimen(res, "status_bar_height"), Gravity.TOP);
        // Both views are added at construction, so the navigation view sits in the layout even if
        // only the status tint is ever used.
        navigationBarTintView = addTintView(decorView, getSystemDimen(res, "navigation_bar_height"), Gravity.BOTTOM);
    }

    private static View addTintView(ViewGroup decorView, int height, int gravity) {
        View view = new View(decorView.getContext());
        // Gravity in FrameLayout.LayoutParams takes effect because the decor view lays out its
        // children as a FrameLayout.
        view.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, height, gravity));
        // Starting GONE means nothing is tinted until the matching enable setter is called with
        // true.
        view.setVisibility(View.GONE);
        decorView.addView(view);
        return view;
    }

    private static int getSystemDimen(Resources res, String name) {
        int id = res.getIdentifier(name, "dimen", "android");
        // getIdentifier returns 0 when the platform has no such dimen, giving a zero-height view
        // that shows nothing even when enabled.
        return id > 0 ? res.getDimensionPixelSize(id) : 0;
    }

    public void setStatusBarTintEnabled(boolean enabled) {
        statusBarTintView.setVisibility(enabled ? View.VISIBLE : View.GONE);
    }

    public void setNavigationBarTintEnabled(boolean enabled) {
        navigationBarTintView.setVisibility(enabled ? View.VISIBLE : View.GONE);
    }

    /**
     * Only the status-bar view gets a colour here; the navigation view keeps its default
     * background.
     */
    public void setStatusBarTintColor(int color) {
        statusBarTintView.setBackgroundColor(color);
    }

    @SuppressWarnings("deprecation")
    public void setStatusBarTintDrawabel(Drawable drawable) {
        statusBarTintView.setBackgroundDrawable(drawable);
    }
}
