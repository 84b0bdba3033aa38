/*
 * Passes every adapter call through to the wrapped adapter and adds one animation in
 * onBindViewHolder. lastPosition holds the highest position animated so far, so rows bound again
 * after scrolling back appear without motion. Data observers are registered on both adapters, so
 * change notices from the wrapped adapter reach the RecyclerView directly.
 */
package com.brinedor.girls.view.recycleranim.adapter;

import android.support.v4.view.ViewCompat;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;

/**
 * Wraps an adapter and slides each item up from below the first time it is bound. Everything
 * else (count, types, ids, holders, change notices) is the wrapped adapter's.
 */
public class SlideInBottomAnimationAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private static final int DURATION = 300;

    private final RecyclerView.Adapter<RecyclerView.ViewHolder> adapter;
    /**
     * -1 so that position 0 animates on its first bind.
     */
    private int lastPosition = -1;

    @SuppressWarnings("unchecked")
    public SlideInBottomAnimationAdapter(RecyclerView.Adapter<? extends RecyclerView.ViewHolder> adapter) {
        this.adapter = (RecyclerView.Adapter<RecyclerView.ViewHolder>) adapter;
        // Copied once here, so a later setHasStableIds call on the wrapped adapter is not
        // reflected.
        super.setHasStableIds(adapter.hasStableIds());
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return adapter.onCreateViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        adapter.onBindViewHolder(holder, position);
        View v = holder.itemView;
        // A reused view may still be partway through an earlier slide; cancelling first keeps it
        // from being left offset.
        ViewCompat.animate(v).cancel();
        // If positions 0 to 5 have been bound, binding 3 after scrolling back shows it in place,
        // and only 6 or later animates. Positions skipped by a fast fling are never animated.
        if (position > lastPosition) {
            // starts a quarter of the screen height below its place
            ViewCompat.setTranslationY(v, v.getResources().getDisplayMetrics().heightPixels / 4f);
            // setListener(null) drops any listener an earlier animation on this view left behind.
            ViewCompat.animate(v).translationY(0).setDuration(DURATION)
                    .setInterpolator(new DecelerateInterpolator()).setListener(null).start();
            lastPosition = position;
        } else {
            // Clears any offset left on a reused view.
            ViewCompat.setTranslationY(v, 0);
        }
    }

    @Override
    public int getItemCount() {
        return adapter.getItemCount();
    }

    @Override
    public int getItemViewType(int position) {
        return adapter.getItemViewType(position);
    }

    @Override
    public long getItemId(int position) {
        return adapter.getItemId(position);
    }

    @Override
    public void onViewRecycled(RecyclerView.ViewHolder holder) {
        adapter.onViewRecycled(holder);
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        adapter.onAttachedToRecyclerView(recyclerView);
    }

    @Override
    public void onDetachedFromRecyclerView(RecyclerView recyclerView) {
        adapter.onDetachedFromRecyclerView(recyclerView);
    }

    /**
     * Callers notify the wrapped adapter, so observers are registered there as well.
     */
    @Override
    public void registerAdapterDataObserver(RecyclerView.AdapterDataObserver observer) {
        super.registerAdapterDataObserver(observer);
        adapter.registerAdapterDataObserver(observer);
    }

    @Override
    public void unregisterAdapterDataObserver(RecyclerView.AdapterDataObserver observer) {
        super.unregisterAdapterDataObserver(observer);
        adapter.unregisterAdapterDataObserver(observer);
    }
}
