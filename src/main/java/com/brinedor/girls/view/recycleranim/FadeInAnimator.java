/*
 * Fades RecyclerView items: a removed row animates its alpha to 0, and an added row starts at
 * alpha 0 and animates to 1. Each animation uses the base class's durations, the shared
 * mInterpolator field and a listener from the base class that is given the holder.
 */
package com.brinedor.girls.view.recycleranim;

import android.support.v4.view.ViewCompat;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.animation.Interpolator;

public class FadeInAnimator extends BaseItemAnimator {

    public FadeInAnimator() {
        super(null);
    }

    public FadeInAnimator(RecyclerView.Adapter adapter) {
        super(adapter);
    }

    public FadeInAnimator(Interpolator interpolator){
        super(null);
        // The base class gets a null adapter, and the inherited interpolator is set afterwards so
        // that every later add and remove animation uses it.
        mInterpolator = interpolator;
    }

    @Override
    protected void animateRemoveImpl(final RecyclerView.ViewHolder holder) {
        final View v = holder.itemView;
        ViewCompat.animate(v)
                .alpha(0)
                .setDuration(getRemoveDuration())
                .setInterpolator(mInterpolator)
                .setListener(new DefaultRemoveVpaListener(holder))
                .start();
    }

    @Override
    protected void preAnimateAddImpl(RecyclerView.ViewHolder holder) {
        final View v = holder.itemView;
        // This must run before animateAddImpl so the row is invisible when the fade from 0 to 1
        // begins.
        ViewCompat.setAlpha(v, 0);
    }

    @Override
    protected void animateAddImpl(RecyclerView.ViewHolder holder) {
        final View v = holder.itemView;
        ViewCompat.animate(v)
                .alpha(1)
                .setDuration(getAddDuration())
                .setInterpolator(mInterpolator)
                .setListener(new DefaultAddVpaListener(holder))
                .start();
    }

}
