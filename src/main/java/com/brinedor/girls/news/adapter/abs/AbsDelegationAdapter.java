/*
 * Base RecyclerView adapter that hands view-type lookup, holder creation, binding and the attach,
 * detach and recycle callbacks to one AdapterDelegatesManager built in the constructor. Where the
 * manager needs data it gets the shared items object together with a position. The class stays
 * abstract, so a subclass supplies getItemCount and fills items.
 */
package com.brinedor.girls.news.adapter.abs;

import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

public abstract class AbsDelegationAdapter<T> extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    protected AdapterDelegatesManager<T> delegatesManager;

    /**
     * Data shared by all delegates; null until assigned, and passed whole to the manager rather
     * than as a single element.
     */
    protected T items;

    public AbsDelegationAdapter() {
        super();
        this.delegatesManager = new AdapterDelegatesManager<T>();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return delegatesManager.onCreateViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Binding passes the full items object plus the position, the same pair used for the
        // view-type lookup.
        delegatesManager.onBindViewHolder(items, position, holder);
    }

    @Override
    public int getItemViewType(int position) {
        return delegatesManager.getItemViewType(items, position);
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        delegatesManager.onAttachedToRecyclerView(recyclerView);
    }

    @Override
    public void onDetachedFromRecyclerView(RecyclerView recyclerView) {
        super.onDetachedFromRecyclerView(recyclerView);
        delegatesManager.onDetachedFromRecyclerView(recyclerView);
    }

    @Override
    public void onViewAttachedToWindow(RecyclerView.ViewHolder holder) {
        super.onViewAttachedToWindow(holder);
        delegatesManager.onViewAttachedToWindow(holder);
    }

    @Override
    public void onViewDetachedFromWindow(RecyclerView.ViewHolder holder) {
        super.onViewDetachedFromWindow(holder);
        delegatesManager.onViewDetachedFromWindow(holder);
    }

    @Override
    public void onViewRecycled(RecyclerView.ViewHolder holder) {
        super.onViewRecycled(holder);
        delegatesManager.onViewRecycled(holder);
    }

    @Override
    public boolean onFailedToRecycleView(RecyclerView.ViewHolder holder) {
        // The && short-circuits, so the delegates manager is asked only when the base adapter
        // returns true, and the view counts as recyclable only if both agree.
        return super.onFailedToRecycleView(holder)
                && delegatesManager.onFailedToRecycleView(holder);
    }
}
