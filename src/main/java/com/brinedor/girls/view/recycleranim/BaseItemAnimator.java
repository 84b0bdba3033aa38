/*
 * Queues the removals and additions RecyclerView reports and plays them in runPendingAnimations;
 * DefaultItemAnimator keeps its own queue of moves and changes. Removals start at once, and
 * DefaultItemAnimator's pass is posted after the remove duration. Additions sit in
 * waitingAdditions until the removes, and any moves or changes, should be over. A holder moves
 * through the pending, waiting and running lists in turn, and isRunning is true while any list or
 * the parent is busy. Only DefaultRemoveVpaListener and DefaultAddVpaListener empty the running
 * lists, so subclass animations need them for isRunning to become false.
 */
package com.brinedor.girls.view.recycleranim;

import android.support.v4.view.ViewCompat;
import android.support.v4.view.ViewPropertyAnimatorListenerAdapter;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.animation.Interpolator;
import android.view.animation.LinearInterpolator;

import java.util.ArrayList;
import java.util.List;

/**
 * Item animator whose remove and add animations come from subclasses (animateRemoveImpl,
 * preAnimateAddImpl, animateAddImpl); moves and changes are DefaultItemAnimator's. Order per
 * pass: removes, then moves and changes, then adds.
 */
public abstract class BaseItemAnimator extends DefaultItemAnimator {

    /**
     * Interpolator for subclasses to use; nothing in this class reads it.
     */
    protected Interpolator mInterpolator = new LinearInterpolator();

    /**
     * Stage lists: pending until runPendingAnimations, waiting for the delayed start of adds, then
     * running until the animation's listener ends them.
     */
    private final List<RecyclerView.ViewHolder> pendingRemovals = new ArrayList<>();
    private final List<RecyclerView.ViewHolder> pendingAdditions = new ArrayList<>();
    private final List<RecyclerView.ViewHolder> waitingAdditions = new ArrayList<>();
    private final List<RecyclerView.ViewHolder> removeAnimations = new ArrayList<>();
    private final List<RecyclerView.ViewHolder> addAnimations = new ArrayList<>();

    /**
     * The adapter is not used; subclasses may pass null.
     */
    public BaseItemAnimator(RecyclerView.Adapter adapter) {
        super();
    }

    protected abstract void animateRemoveImpl(RecyclerView.ViewHolder holder);

    /**
     * Sets the start state of an added item before it is laid out, e.g. alpha 0.
     */
    protected void preAnimateAddImpl(RecyclerView.ViewHolder holder) {
    }

    protected abstract void animateAddImpl(RecyclerView.ViewHolder holder);

    @Override
    public boolean animateRemove(RecyclerView.ViewHolder holder) {
        // Any earlier animation of this holder is finished first, so the holder is never in two
        // lists at once.
        endAnimation(holder);
        pendingRemovals.add(holder);
        return true;
    }

    @Override
    public boolean animateAdd(RecyclerView.ViewHolder holder) {
        endAnimation(holder);
        // The start state is applied while the item is still queued, so the item already shows it
        // during the delay before animateAddImpl.
        preAnimateAddImpl(holder);
        pendingAdditions.add(holder);
        return true;
    }

    @Override
    public void runPendingAnimations() {
        boolean removalsPending = !pendingRemovals.isEmpty();
        boolean additionsPending = !pendingAdditions.isEmpty();
        // No removes or adds of its own: only DefaultItemAnimator's moves and changes, if any,
        // run.
        if (!removalsPending && !additionsPending) {
            super.runPendingAnimations();
            return;
        }
        // Any attached item view can post the delayed runnable on the animation timeline.
        View anyView = removalsPending ? pendingRemovals.get(0).itemView : pendingAdditions.get(0).itemView;
        for (RecyclerView.ViewHolder holder : pendingRemovals) {
            removeAnimations.add(holder);
            animateRemoveImpl(holder);
        }
        pendingRemovals.clear();

        // true when DefaultItemAnimator has moves or changes queued
        boolean movesOrChanges = super.isRunning();
        if (removalsPending) {
            ViewCompat.postOnAnimationDelayed(anyView, new Runnable() {
                @Override
                public void run() {
                    BaseItemAnimator.super.runPendingAnimations();
                }
            }, getRemoveDuration());
        } else {
            super.runPendingAnimations();
        }

        if (additionsPending) {
            // A copy, so later passes filling pendingAdditions do not change what this runnable
            // starts.
            final List<RecyclerView.ViewHolder> additions = new ArrayList<>(pendingAdditions);
            waitingAdditions.addAll(additions);
            pendingAdditions.clear();
            Runnable adder = new Runnable() {
                @Override
                public void run() {
                    for (RecyclerView.ViewHolder holder : additions) {
                        // Holders ended in the meantime by endAnimation or endAnimations have left
                        // waitingAdditions and are skipped.
                        if (waitingAdditions.remove(holder)) {
                            addAnimations.add(holder);
                            animateAddImpl(holder);
                        }
                    }
                }
            };
            // With both removes and moves queued, a 120 ms remove duration and 250 ms move and
            // change durations, adds start after 120 + 250 = 370 ms.
            long delay = (removalsPending ? getRemoveDuration() : 0)
                    + (movesOrChanges ? Math.max(getMoveDuration(), getChangeDuration()) : 0);
            if (delay > 0) {
                ViewCompat.postOnAnimationDelayed(additions.get(0).itemView, adder, delay);
            } else {
                // Nothing to wait for: the adds start inside this call.
                adder.run();
            }
        }
    }

    @Override
    public void endAnimation(RecyclerView.ViewHolder item) {
        View view = item.itemView;
        // a running remove or add ends through its listener
        ViewCompat.animate(view).cancel();
        // A holder still in a queue never started, so here it is reset and reported finished.
        if (pendingRemovals.remove(item)) {
            clear(view);
            dispatchRemoveFinished(item);
        }
        if (pendingAdditions.remove(item)) {
            clear(view);
            dispatchAddFinished(item);
        }
        if (waitingAdditions.remove(item)) {
            clear(view);
            dispatchAddFinished(item);
        }
        // Lets DefaultItemAnimator end its own move or change for this holder.
        super.endAnimation(item);
    }

    @Override
    public boolean isRunning() {
        return !pendingRemovals.isEmpty() || !pendingAdditions.isEmpty() || !waitingAdditions.isEmpty()
                || !removeAnimations.isEmpty() || !addAnimations.isEmpty() || super.isRunning();
    }

    @Override
    public void endAnimations() {
        // Every queued or waiting holder is reset and reported finished. Removing from the end
        // keeps the other indices valid.
        for (int i = pendingRemovals.size() - 1; i >= 0; i--) {
            RecyclerView.ViewHolder holder = pendingRemovals.remove(i);
            clear(holder.itemView);
            dispatchRemoveFinished(holder);
        }
        for (int i = pendingAdditions.size() - 1; i >= 0; i--) {
            RecyclerView.ViewHolder holder = pendingAdditions.remove(i);
            clear(holder.itemView);
            dispatchAddFinished(holder);
        }
        for (int i = waitingAdditions.size() - 1; i >= 0; i--) {
            RecyclerView.ViewHolder holder = waitingAdditions.remove(i);
            clear(holder.itemView);
            dispatchAddFinished(holder);
        }
        // The loops run over copies, because cancelling ends the animation and its listener then
        // removes the holder from the list being walked.
        for (RecyclerView.ViewHolder holder : new ArrayList<>(removeAnimations)) {
            ViewCompat.animate(holder.itemView).cancel();
        }
        for (RecyclerView.ViewHolder holder : new ArrayList<>(addAnimations)) {
            ViewCompat.animate(holder.itemView).cancel();
        }
        super.endAnimations();
    }

    private void finishWhenDone() {
        // Fires only when every stage list and the parent are empty, so the last animation to
        // finish reports the whole batch done.
        if (!isRunning()) {
            dispatchAnimationsFinished();
        }
    }

    /**
     * Resets every property a subclass animation may change, so a reused view starts at rest.
     */
    private static void clear(View v) {
        ViewCompat.setAlpha(v, 1);
        ViewCompat.setScaleX(v, 1);
        ViewCompat.setScaleY(v, 1);
        ViewCompat.setTranslationX(v, 0);
        ViewCompat.setTranslationY(v, 0);
        ViewCompat.setRotation(v, 0);
    }

    protected class DefaultRemoveVpaListener extends ViewPropertyAnimatorListenerAdapter {
        private final RecyclerView.ViewHolder viewHolder;

        public DefaultRemoveVpaListener(RecyclerView.ViewHolder holder) {
            viewHolder = holder;
        }

        @Override
        public void onAnimationStart(View view) {
            dispatchRemoveStarting(viewHolder);
        }

        @Override
        public void onAnimationCancel(View view) {
            // Only resets the view; removing the holder from the list and reporting it finished
            // happen in onAnimationEnd.
            clear(view);
        }

        @Override
        public void onAnimationEnd(View view) {
            // The listener is detached first, so the view's next animation cannot end this holder
            // a second time.
            ViewCompat.animate(view).setListener(null);
            clear(view);
            removeAnimations.remove(viewHolder);
            dispatchRemoveFinished(viewHolder);
            finishWhenDone();
        }
    }

    protected class DefaultAddVpaListener extends ViewPropertyAnimatorListenerAdapter {
        private final RecyclerView.ViewHolder viewHolder;

        public DefaultAddVpaListener(RecyclerView.ViewHolder holder) {
            viewHolder = holder;
        }

        @Override
        public void onAnimationStart(View view) {
            dispatchAddStarting(viewHolder);
        }

        @Override
        public void onAnimationCancel(View view) {
            clear(view);
        }

        @Override
        public void onAnimationEnd(View view) {
            ViewCompat.animate(view).setListener(null);
            clear(view);
            addAnimations.remove(viewHolder);
            dispatchAddFinished(viewHolder);
            finishWhenDone();
        }
    }
}
