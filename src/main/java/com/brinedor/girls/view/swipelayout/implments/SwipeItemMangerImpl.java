/*
 * Records open rows by adapter position in openPositions and keeps every SwipeLayout it has bound
 * in shownLayouts. bind gives each layout one RowListener, stored in the layout's tag under the
 * swipe layout's resource id, and points it at the current position so recycled views report the
 * right row. SwipeLayout callbacks then update openPositions. openItem and closeItem change the
 * record and notify the adapter, while closeAllExcept and closeAllItems close the shown layouts
 * directly.
 */
package com.brinedor.girls.view.swipelayout.implments;

import android.view.View;

import com.brinedor.girls.view.swipelayout.SwipeLayout;
import com.brinedor.girls.view.swipelayout.interfaces.SwipeAdapterInterface;
import com.brinedor.girls.view.swipelayout.interfaces.SwipeItemMangerInterface;
import com.brinedor.girls.view.swipelayout.util.Attributes;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Keeps which positions are open and restores that state when a row is bound. In Single mode
 * (the default) opening a row closes the others.
 */
public class SwipeItemMangerImpl implements SwipeItemMangerInterface {

    private final SwipeAdapterInterface swipeAdapter;
    private Attributes.Mode mode = Attributes.Mode.Single;
    private final Set<Integer> openPositions = new HashSet<>();
    /**
     * Grows with each newly bound layout until removeShownLayouts or setMode.
     */
    private final Set<SwipeLayout> shownLayouts = new HashSet<>();

    public SwipeItemMangerImpl(SwipeAdapterInterface swipeAdapter) {
        this.swipeAdapter = swipeAdapter;
    }

    /**
     * Finds the row's SwipeLayout, points its listener at this position and shows the row open
     * or closed as recorded.
     */
    public void bind(View itemView, int position) {
        int resId = swipeAdapter.getSwipeLayoutResourceId(position);
        SwipeLayout swipeLayout = (SwipeLayout) itemView.findViewById(resId);
        // Tagging under resId reuses one listener per layout across rebinds instead of adding
        // another each time.
        RowListener listener = (RowListener) swipeLayout.getTag(resId);
        if (listener == null) {
            listener = new RowListener();
            swipeLayout.addSwipeListener(listener);
            swipeLayout.setTag(resId, listener);
        }
        shownLayouts.add(swipeLayout);
        listener.position = position;
        if (isOpen(position)) {
            // Jumps without animation or callbacks, so restoring a row leaves openPositions
            // unchanged.
            swipeLayout.open(false, false);
        } else {
            swipeLayout.close(false, false);
        }
    }

    @Override
    public void openItem(int position) {
        if (mode == Attributes.Mode.Single) {
            // In Single mode the new position replaces any other open one.
            openPositions.clear();
        }
        openPositions.add(position);
        swipeAdapter.notifyDatasetChanged();
    }

    @Override
    public void closeItem(int position) {
        openPositions.remove(position);
        swipeAdapter.notifyDatasetChanged();
    }

    @Override
    public void closeAllExcept(SwipeLayout layout) {
        // These are animated, notifying closes; each layout's onClose removes its own position
        // once it settles.
        for (SwipeLayout s : shownLayouts) {
            if (s != layout) {
                s.close();
            }
        }
    }

    @Override
    public void closeAllItems() {
        openPositions.clear();
        for (SwipeLayout s : shownLayouts) {
            s.close();
        }
    }

    @Override
    public List<Integer> getOpenItems() {
        // A copy in HashSet order, which is unspecified.
        return new ArrayList<>(openPositions);
    }

    @Override
    public List<SwipeLayout> getOpenLayouts() {
        List<SwipeLayout> layouts = new ArrayList<>();
        for (SwipeLayout s : shownLayouts) {
            if (s.isOpen()) {
                layouts.add(s);
            }
        }
        return layouts;
    }

    @Override
    public void removeShownLayouts(SwipeLayout layout) {
        shownLayouts.remove(layout);
    }

    @Override
    public boolean isOpen(int position) {
        return openPositions.contains(position);
    }

    @Override
    public Attributes.Mode getMode() {
        return mode;
    }

    @Override
    public void setMode(Attributes.Mode mode) {
        this.mode = mode;
        // Both records are dropped, so rows rebind under the new mode with every row closed.
        openPositions.clear();
        shownLayouts.clear();
        swipeAdapter.notifyDatasetChanged();
    }

    private class RowListener implements SwipeLayout.SwipeListener {
        int position;

        @Override
        public void onStartOpen(SwipeLayout layout) {
            // Closing the others starts as soon as a drag begins, not when the row finishes
            // opening.
            if (mode == Attributes.Mode.Single) {
                closeAllExcept(layout);
            }
        }

        @Override
        public void onOpen(SwipeLayout layout) {
            if (mode == Attributes.Mode.Single) {
                openPositions.clear();
            }
            openPositions.add(position);
        }

        @Override
        public void onClose(SwipeLayout layout) {
            openPositions.remove(position);
        }
    }
}
