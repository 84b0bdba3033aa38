/*
 * Estimates how far the list content moved between onScroll calls from the top and height of its
 * first visible child. It adds that to a clamped translation for the one view chosen by the
 * builder's type. The previous first position, top and height are kept between calls, and the
 * first call only records them. A header moves between 0 and the negative minimum; a footer moves
 * between 0 and the positive limit passed as minFooterTranslation. Extra listeners get every
 * callback first, including ones that move nothing.
 */
package com.brinedor.girls.view.quickreturn.listeners;

import android.view.View;
import android.widget.AbsListView;

import com.brinedor.girls.view.quickreturn.enums.QuickReturnViewType;

import java.util.ArrayList;
import java.util.List;

/**
 * Slides a header up (or a footer down) out of sight while the list scrolls towards its end, and
 * back in on reverse scroll, never past the minimum translation. Every scroll callback is also
 * passed on to the listeners added with registerExtraOnScrollListener.
 */
public class QuickReturnListViewOnScrollListener implements AbsListView.OnScrollListener {

    private final QuickReturnViewType quickReturnViewType;
    private final View header;
    private final int minHeaderTranslation;
    private final View footer;
    private final int minFooterTranslation;
    private final List<AbsListView.OnScrollListener> extraOnScrollListeners = new ArrayList<>();

    /**
     * -1 marks that no child has been measured yet, so the first onScroll gives dy 0.
     */
    private int prevFirstVisibleItem = -1;
    private int prevTop;
    private int prevHeight;
    private float headerTranslation = 0;
    private float footerTranslation = 0;

    private QuickReturnListViewOnScrollListener(Builder builder) {
        quickReturnViewType = builder.quickReturnViewType;
        header = builder.header;
        minHeaderTranslation = builder.minHeaderTranslation;
        footer = builder.footer;
        minFooterTranslation = builder.minFooterTranslation;
    }

    public void registerExtraOnScrollListener(AbsListView.OnScrollListener listener) {
        extraOnScrollListeners.add(listener);
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        for (AbsListView.OnScrollListener listener : extraOnScrollListeners) {
            listener.onScrollStateChanged(view, scrollState);
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        for (AbsListView.OnScrollListener listener : extraOnScrollListeners) {
            listener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
        }
        // An empty list has nothing to measure. The previous values are kept, so the next call
        // compares against the last child seen.
        View first = view.getChildAt(0);
        if (first == null) {
            return;
        }
        int top = first.getTop();
        int height = first.getHeight();
        // dy > 0 when the content moved up
        int dy = 0;
        if (prevFirstVisibleItem >= 0) {
            // Same first item: the change in its top is the scroll, e.g. top going from -20 to -50
            // gives dy 30.
            if (firstVisibleItem == prevFirstVisibleItem) {
                dy = prevTop - top;
            } else if (firstVisibleItem > prevFirstVisibleItem) {
                // Moved forward: the old first item has gone past the top, so its bottom edge is
                // used. With prevTop -90, prevHeight 100 and new top -5, dy = -90 + 100 + 5 = 15.
                dy = prevTop + prevHeight - top;
            } else {
                // Moved back: the new first item sits above the old one, so its bottom (top +
                // height) is compared with the old top, which gives a negative dy.
                dy = prevTop - (top + height);
            }
        }
        prevFirstVisibleItem = firstVisibleItem;
        prevTop = top;
        prevHeight = height;
        if (dy == 0) {
            return;
        }
        if (quickReturnViewType == QuickReturnViewType.HEADER) {
            // Content moving up pushes the header up, held within [min, 0]. From -10 with dy 30
            // and min -120, the result is -40.
            headerTranslation = Math.max(minHeaderTranslation, Math.min(0, headerTranslation - dy));
            header.setTranslationY(headerTranslation);
        } else {
            // The footer moves down by dy and stays within [0, minFooterTranslation].
            footerTranslation = Math.min(minFooterTranslation, Math.max(0, footerTranslation + dy));
            footer.setTranslationY(footerTranslation);
        }
    }

    /**
     * Only the view that matches the type is used; the other may stay unset. The matching one must
     * be set, because onScroll calls it without a null check.
     */
    public static class Builder {
        private final QuickReturnViewType quickReturnViewType;
        private View header;
        private int minHeaderTranslation;
        private View footer;
        private int minFooterTranslation;

        public Builder(QuickReturnViewType quickReturnViewType) {
            this.quickReturnViewType = quickReturnViewType;
        }

        public Builder header(View header) {
            this.header = header;
            return this;
        }

        /**
         * Negative: how far up the header may go, e.g. minus its height.
         */
        public Builder minHeaderTranslation(int minHeaderTranslation) {
            this.minHeaderTranslation = minHeaderTranslation;
            return this;
        }

        public Builder footer(View footer) {
            this.footer = footer;
            return this;
        }

        /**
         * Positive: how far down the footer may go, e.g. its height.
         */
        public Builder minFooterTranslation(int minFooterTranslation) {
            this.minFooterTranslation = minFooterTranslation;
            return this;
        }

        public QuickReturnListViewOnScrollListener build() {
            return new QuickReturnListViewOnScrollListener(this);
        }
    }
}
