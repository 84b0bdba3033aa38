package com.brinedor.girls.view.danmu;

import android.view.View;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.TranslateAnimation;

/**
 * Once a new comment has its size, moves it from the right edge of the DanMuQeueuView off its left
 * edge, then removes it.
 */
class DanMuItemLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {

    private static final int DURATION = 6000;

    private final DanMuQeueuView danMuView;
    private final View item;

    DanMuItemLayoutListener(DanMuQeueuView danMuView, View item) {
        this.danMuView = danMuView;
        this.item = item;
    }

    @Override
    @SuppressWarnings("deprecation")
    public void onGlobalLayout() {
        item.getViewTreeObserver().removeGlobalOnLayoutListener(this);
        TranslateAnimation animation = new TranslateAnimation(danMuView.width, -item.getWidth(), 0, 0);
        animation.setDuration(DURATION);
        animation.setInterpolator(new LinearInterpolator());
        animation.setFillAfter(true);
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // removed after the current draw pass
                danMuView.post(new Runnable() {
                    @Override
                    public void run() {
                        danMuView.removeView(item);
                    }
                });
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
        item.startAnimation(animation);
    }
}
