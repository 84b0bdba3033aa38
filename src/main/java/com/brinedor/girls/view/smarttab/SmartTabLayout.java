/*
 * Shows a horizontally scrolling row of TextView tabs held in a TabStrip, which also paints the
 * underline. setViewPager reads the titles from the pager's adapter, builds the tabs with addTabs,
 * then registers internalPageListener. Pager scroll events move the underline and scroll this view
 * so the tab stays centred, and page selection marks the tab selected, which recolours it through
 * textColors. A tap goes to the pager when one is bound and to scrollPosition otherwise, then to
 * onTabClickListener. scrollState, set by the pager, decides whether onPageSelected must move the
 * underline itself.
 */
package com.brinedor.girls.view.smarttab;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brinedor.girls.R;

/**
 * Scrollable strip of text tabs with an underline under the selected one. Bound to a ViewPager it
 * shows the adapter's page titles and follows the pager; populateTabStrip builds tabs without a
 * pager, and a tap then only selects the tab and reports it.
 */
public class SmartTabLayout extends HorizontalScrollView {

    /**
     * Receives a tapped tab's index, which is its child index in the strip, after the pager or the
     * selection has been updated.
     */
    public interface OnTabClickListener {
        void onTabClicked(int position);
    }

    /**
     * The only child of this scroll view; click handling relies on tab index being equal to child
     * index.
     */
    private final TabStrip tabStrip;
    /**
     * Selected tabs use the primary colour and every other state grey, so setSelected alone
     * recolours a tab.
     */
    private final ColorStateList textColors;
    /**
     * 16dp in pixels, for example 32 at density 2.
     */
    private final int tabPadding;
    private final int tabPaddingVertical;
    private ViewPager viewPager;
    private ViewPager.OnPageChangeListener viewPagerPageChangeListener;
    private OnTabClickListener onTabClickListener;
    /**
     * onPageSelected moves the underline itself only while this is idle, because during a drag or
     * settle onPageScrolled already moves it.
     */
    private int scrollState = ViewPager.SCROLL_STATE_IDLE;

    private final ViewPager.OnPageChangeListener internalPageListener = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            // Skips pages that have no tab, since getChildAt would return null for them.
            if (position < tabStrip.getChildCount()) {
                tabStrip.moveTo(position, positionOffset);
                // positionOffset is the fraction of the way toward the next page, so 0.5 centres
                // the view halfway between two tabs.
                scrollToTab(position, positionOffset);
            }
            if (viewPagerPageChangeListener != null) {
                viewPagerPageChangeListener.onPageScrolled(position, positionOffset, positionOffsetPixels);
            }
        }

        @Override
        public void onPageSelected(int position) {
            if (scrollState == ViewPager.SCROLL_STATE_IDLE) {
                tabStrip.moveTo(position, 0);
                scrollToTab(position, 0);
            }
            selectTab(position);
            if (viewPagerPageChangeListener != null) {
                viewPagerPageChangeListener.onPageSelected(position);
            }
        }

        @Override
        public void onPageScrollStateChanged(int state) {
            scrollState = state;
            if (viewPagerPageChangeListener != null) {
                viewPagerPageChangeListener.onPageScrollStateChanged(state);
            }
        }
    };

    private final OnClickListener tabClickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            // The tab's place in the strip is its page index.
            int position = tabStrip.indexOfChild(v);
            if (viewPager != null) {
                // The pager then fires onPageSelected, which selects the tab and moves the
                // underline through internalPageListener.
                viewPager.setCurrentItem(position);
            } else {
                scrollPosition(position);
            }
            if (onTabClickListener != null) {
                onTabClickListener.onTabClicked(position);
            }
        }
    };

    public SmartTabLayout(Context context) {
        this(context, null);
    }

    public SmartTabLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setHorizontalScrollBarEnabled(false);
        setFillViewport(true);
        int primary = ContextCompat.getColor(context, R.color.primary_color);
        // ColorStateList takes the first matching state set, and the empty set matches everything,
        // so it must come last.
        textColors = new ColorStateList(new int[][]{{android.R.attr.state_selected}, {}},
                new int[]{primary, 0xff666666});
        tabPadding = (int) (16 * getResources().getDisplayMetrics().density);
        tabPaddingVertical = (int) (8 * getResources().getDisplayMetrics().density);
        tabStrip = new TabStrip(context, primary);
        // With fillViewport and the tabs' weight of 1, tabs narrower than this view stretch to
        // fill it; otherwise the row scrolls.
        addView(tabStrip, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
    }

    /**
     * One tab per page, titled by the adapter's getPageTitle. The pager must have its adapter.
     */
    public void setViewPager(ViewPager viewPager) {
        // Detaches from the previous pager so its events no longer move this strip.
        if (this.viewPager != null) {
            this.viewPager.removeOnPageChangeListener(internalPageListener);
        }
        this.viewPager = viewPager;
        PagerAdapter adapter = viewPager.getAdapter();
        // The tab count is fixed here; later changes to the adapter do not rebuild the tabs.
        CharSequence[] titles = new CharSequence[adapter.getCount()];
        for (int i = 0; i < titles.length; i++) {
            titles[i] = adapter.getPageTitle(i);
        }
        addTabs(titles);
        viewPager.addOnPageChangeListener(internalPageListener);
        // Starts on the pager's current page rather than on page 0.
        scrollPosition(viewPager.getCurrentItem());
    }

    /**
     * Receives the bound pager's page events through this layout.
     */
    public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
        viewPagerPageChangeListener = listener;
    }

    public void setOnTabClickListener(OnTabClickListener listener) {
        onTabClickListener = listener;
    }

    /**
     * Builds tabs from plain titles, for use without a ViewPager.
     */
    public void populateTabStrip(CharSequence... titles) {
        addTabs(titles);
        scrollPosition(0);
    }

    /**
     * Selects a tab and scrolls it into view, without a click callback.
     */
    public void scrollPosition(final int position) {
        selectTab(position);
        tabStrip.moveTo(position, 0);
        // before the first layout the tabs have no positions yet
        post(new Runnable() {
            @Override
            public void run() {
                // Deferred to the next message loop pass, after layout has given the tabs their
                // positions.
                scrollToTab(position, 0);
            }
        });
    }

    private void addTabs(CharSequence[] titles) {
        // Any previous tabs are dropped, so calling setViewPager or populateTabStrip again
        // rebuilds the row.
        tabStrip.removeAllViews();
        for (CharSequence title : titles) {
            TextView tab = new TextView(getContext());
            tab.setText(title);
            tab.setTextSize(14);
            tab.setTextColor(textColors);
            tab.setGravity(Gravity.CENTER);
            tab.setPadding(tabPadding, tabPaddingVertical, tabPadding, tabPaddingVertical);
            tab.setOnClickListener(tabClickListener);
            tabStrip.addView(tab, new LinearLayout.LayoutParams(
                    LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT, 1f));
        }
    }

    /**
     * A position with no tab leaves every tab unselected.
     */
    private void selectTab(int position) {
        for (int i = 0; i < tabStrip.getChildCount(); i++) {
            tabStrip.getChildAt(i).setSelected(i == position);
        }
    }

    private void scrollToTab(int position, float offset) {
        View tab = tabStrip.getChildAt(position);
        if (tab == null) {
            return;
        }
        // Centres the tab, shifted by offset toward the next one. For example, left 300, width
        // 100, offset 0.5 and view width 400 give 300 + 50 - 150 = 200; HorizontalScrollView
        // clamps this to its scroll range.
        int x = tab.getLeft() + (int) (offset * tab.getWidth()) - (getWidth() - tab.getWidth()) / 2;
        scrollTo(x, 0);
    }

    /**
     * The row of tabs; draws the underline, interpolated between two tabs while the pager scrolls.
     */
    private static class TabStrip extends LinearLayout {
        private final Paint paint = new Paint();
        private final int indicatorHeight;
        /**
         * Tab index and fraction toward the next tab where the underline is drawn; moveTo sets
         * both.
         */
        private int position;
        private float offset;

        TabStrip(Context context, int color) {
            super(context);
            setOrientation(HORIZONTAL);
            // A LinearLayout skips onDraw by default, and the underline would never appear without
            // this.
            setWillNotDraw(false);
            paint.setColor(color);
            indicatorHeight = (int) (2 * getResources().getDisplayMetrics().density);
        }

        void moveTo(int position, float offset) {
            this.position = position;
            this.offset = offset;
            invalidate();
        }

        @Override
        protected void onDraw(Canvas canvas) {
            super.onDraw(canvas);
            View tab = getChildAt(position);
            if (tab == null) {
                return;
            }
            float left = tab.getLeft();
            float right = tab.getRight();
            // Interpolates both edges. For example, a tab at 0..100, a next tab at 100..180 and
            // offset 0.25 give an underline from 25 to 120.
            View next = getChildAt(position + 1);
            if (offset > 0 && next != null) {
                left += (next.getLeft() - left) * offset;
                right += (next.getRight() - right) * offset;
            }
            canvas.drawRect(left, getHeight() - indicatorHeight, right, getHeight(), paint);
        }
    }
}
