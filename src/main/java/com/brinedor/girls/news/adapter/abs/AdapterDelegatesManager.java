package com.brinedor.girls.news.adapter.abs;

import android.support.v7.widget.RecyclerView;
import android.util.SparseArray;
import android.view.ViewGroup;

/**
 * Picks, for each position, the registered delegate that handles that item; the view type is the
 * delegate's index in registration order, so onCreateViewHolder finds it again.
 */
public class AdapterDelegatesManager<T> {

    /**
     * Handles one kind of item: says whether an item is its kind, creates and binds its rows.
     */
    public interface AdapterDelegate<T> {
        boolean isForViewType(T items, int position);

        RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent);

        void onBindViewHolder(T items, int position, RecyclerView.ViewHolder holder);
    }

    private final SparseArray<AdapterDelegate<T>> delegates = new SparseArray<>();

    public AdapterDelegatesManager<T> addDelegate(AdapterDelegate<T> delegate) {
        delegates.put(delegates.size(), delegate);
        return this;
    }

    public int getItemViewType(T items, int position) {
        for (int i = 0; i < delegates.size(); i++) {
            if (delegates.valueAt(i).isForViewType(items, position)) {
                return delegates.keyAt(i);
            }
        }
        throw new IllegalStateException("No AdapterDelegate for item at position " + position);
    }

    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        AdapterDelegate<T> delegate = delegates.get(viewType);
        if (delegate == null) {
            throw new IllegalStateException("No AdapterDelegate for view type " + viewType);
        }
        return delegate.onCreateViewHolder(parent);
    }

    public void onBindViewHolder(T items, int position, RecyclerView.ViewHolder holder) {
        AdapterDelegate<T> delegate = delegates.get(holder.getItemViewType());
        if (delegate == null) {
            throw new IllegalStateException("No AdapterDelegate for view type " + holder.getItemViewType());
        }
        delegate.onBindViewHolder(items, position, holder);
    }

    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
    }

    public void onDetachedFromRecyclerView(RecyclerView recyclerView) {
    }

    public void onViewAttachedToWindow(RecyclerView.ViewHolder holder) {
    }

    public void onViewDetachedFromWindow(RecyclerView.ViewHolder holder) {
    }

    public void onViewRecycled(RecyclerView.ViewHolder holder) {
    }

    /**
     * Same answer as RecyclerView.Adapter's default: the holder is not kept.
     */
    public boolean onFailedToRecycleView(RecyclerView.ViewHolder holder) {
        return false;
    }
}
