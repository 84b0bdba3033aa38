/*
 * Shows a bottom popup keyboard of emoticons in a swipeable pager of grids and reports hover,
 * selection and dismissal to one optional EventListener. showPopupWindow toggles the popup and
 * starts a request to EmoticonManager; the callback hides the loading view and splits the items
 * into two-row pages that MyPageAdapter turns into GridViews. A long press on a cell opens the
 * shared ShowGifPopWindow preview and turns off the pager's touch interception. The grid's touch
 * listener then moves the preview as the finger drags across cells, and lifting the finger closes
 * the preview and turns interception back on.
 */
package com.brinedor.girls.add;

import android.app.Activity;
import android.content.Context;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.brinedor.girls.R;
import com.brinedor.girls.Utils.DisplayUtil;
import com.brinedor.girls.Utils.ImageUtils;
import com.brinedor.girls.Utils.Utils;
import com.brinedor.girls.model.AsyncHttpRequestCallBack;
import com.brinedor.girls.model.EmoticonModel;
import com.brinedor.girls.view.CircleIndicator;
import com.brinedor.girls.view.MyViewPager;

import java.util.ArrayList;
import java.util.List;

public class EmoticonsKeyBoardPopWindow extends PopupWindow implements ViewPager.OnPageChangeListener {
    private int screenWidth;
    private MyViewPager viewPager;
    private CircleIndicator indicator;
    private MyPageAdapter pageAdapter;
    /**
     * Items per grid row, set once in the constructor; asignPage uses twice this value as the page
     * size, so each page holds at most two rows.
     */
    private int gridViewColumnNum;
    private View contentView;
    private Context context;
    /**
     * One preview popup shared by every cell and grid listener, so at most one preview is shown at
     * a time.
     */
    private ShowGifPopWindow showGifwindow;
    /**
     * Stays null until the first showPopupWindow, then is cached and reused as the anchor for both
     * this popup and the preview.
     */
    private View rootView;
    private View viewLoading;
    /**
     * Optional; every callback checks it for null, so events before setEventListener are dropped.
     */
    private EventListener eventListener;

    public EmoticonsKeyBoardPopWindow(Context context) {
        super(context);
        this.context = context;
        showGifwindow = new ShowGifPopWindow(context);

        contentView = LayoutInflater.from(context).inflate(R.layout.view_emoji_selector, null, false);
        setContentView(contentView);

        Point outSize = new Point();
        ((Activity) context).getWindowManager().getDefaultDisplay().getSize(outSize);
        screenWidth = outSize.x;

        setWidth(screenWidth);
        setHeight(DisplayUtil.dip2px(context, 236));

        handlerViewColumnNum();
        setAnimationStyle(R.style.SelectedEmojPopupAnimation);
        // Applies the width and height set above to the popup.
        update();
        // With outside touches enabled and a background set, a tap outside closes the popup, which
        // runs the dismiss listener below.
        setOutsideTouchable(true);
        setOnDismissListener(new OnDismissListener() {
            @Override
            public void onDismiss() {
                if (eventListener != null) {
                    eventListener.onWindowDismissed();
                }
            }
        });
        ColorDrawable dw = new ColorDrawable(context.getResources().getColor(R.color.white));
        setBackgroundDrawable(dw);

        // Must run before showPopupWindow or the request callback, since both use viewPager and
        // viewLoading.
        initView();
    }

    /**
     * Uses the screen width in dp, one column per 80. Example: a 411dp wide screen gives
     * 411 / 80 = 5 columns.
     */
    private void handlerViewColumnNum() {
        int width = (int) (context.getResources().getDisplayMetrics().widthPixels / context
                .getResources().getDisplayMetrics().density);
        gridViewColumnNum = width / 80;
    }


    /**
     * Runs on every toggle. A null list is ignored and leaves the loading view visible.
     */
    private void requestEmoticons() {
        EmoticonManager.getInstance().requestEmoticons(new AsyncHttpRequestCallBack.RequestObjectCallback<List<EmoticonModel>>() {
            @Override
            public void requestCompleted(List<EmoticonModel> data) {
                if (context == null || data == null) return;
                viewLoading.setVisibility(View.GONE);
                updateViews(data);
            }
        });
    }

    private void initView() {
        viewPager = (MyViewPager) contentView.findViewById(R.id.viewpager);
        indicator = (CircleIndicator) contentView.findViewById(R.id.indicator_custom);
        viewLoading = contentView.findViewById(R.id.view_loading);
    }


    /**
     * Only the first response builds the adapter, the pages and the indicator; later responses are
     * split into pages but then dropped, so the pager keeps its first contents.
     */
    private void updateViews(List<EmoticonModel> data) {
        List<EmoticonPager> pagers = asignPage(data);
        if (pageAdapter == null) {
            pageAdapter = new MyPageAdapter(pagers);
            viewPager.setAdapter(pageAdapter);
            viewPager.addOnPageChangeListener(this);
            indicator.setViewPager(viewPager);
        }
    }

    /**
     * Splits the list into pages of two rows each. Example: 5 columns give pageSize 10, and 23
     * items give 2 full pages plus a remainder of 3, so 3 pages hold items 0–9, 10–19 and 20–22. A
     * null or empty input returns an empty list.
     */
    private List<EmoticonPager> asignPage(List<EmoticonModel> list) {
        List<EmoticonPager> pagers = new ArrayList<>();
        if (list == null || list.isEmpty()) {
            return pagers;
        }
        int pageSize = gridViewColumnNum * 2;
        int fullPageCount = list.size() / pageSize;
        int remainder = list.size() % pageSize;
        int pageCount = fullPageCount + (remainder > 0 ? 1 : 0);
        for (int i = 0; i < pageCount; i++) {
            int startPos = i * pageSize;
            int endPos = Math.min((i + 1) * pageSize, list.size());
            // subList returns a view backed by the response list, not a copy, so each page reads
            // through to that list.
            List<EmoticonModel> subList = list.subList(startPos, endPos);
            if (subList != null && !subList.isEmpty()) {
                EmoticonPager emoticonPager = new EmoticonPager(subList);
                pagers.add(emoticonPager);
            }
        }
        return pagers;

    }

    /**
     * A call while the popup is showing dismisses it. Both paths re-enable pager interception and
     * start a new request. Nothing happens when no root view is found.
     */
    public void showPopupWindow() {
        if (rootView == null) rootView = Utils.getRootView((Activity) context);
        if (rootView != null) {
            if (isShowing()) {
                dismiss();
            } else {
                Utils.closeSoftKeyboard(context);
                showAtLocation(rootView, Gravity.BOTTOM, 0, 0);
            }
            // Resets interception in case a long press left it off.
            viewPager.setshouldInterceptTouchEvent(true);
            requestEmoticons();
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {

    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    public void setEventListener(EventListener listener) {
        eventListener = listener;
    }


    /**
     * All page views are built up front in the constructor. instantiateItem and destroyItem only
     * attach and detach these prebuilt views, so a page keeps its grid after it is swiped away.
     */
    public class MyPageAdapter extends PagerAdapter {

        private List<View> pageViews = new ArrayList<>();

        public MyPageAdapter(List<EmoticonPager> pagers) {
            generateViews(pagers);
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return pageViews == null ? 0 : pageViews.size();
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            View view = pageViews.get(position);
            container.addView(view);
            return view;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // The identity check works because instantiateItem returns the page view itself as its
            // key.
            return view == object;
        }

        /**
         * Each page is a RelativeLayout that wraps one GridView with gridViewColumnNum columns and
         * its own EmotionsAdapter over that page's items.
         */
        private void generateViews(List<EmoticonPager> pagers) {
            pageViews.clear();
            for (EmoticonPager emoticonPager : pagers) {
                RelativeLayout rl = new RelativeLayout(context);

                GridView gridView = new GridView(context);
                // Keeps a second pointer from being sent to a different cell while a drag preview
                // is active.
                gridView.setMotionEventSplittingEnabled(false);
                gridView.setNumColumns(gridViewColumnNum);
                gridView.setBackgroundColor(0);
                gridView.setStretchMode(GridView.STRETCH_COLUMN_WIDTH);
                gridView.setCacheColorHint(0);
                gridView.setHorizontalSpacing(DisplayUtil.dip2px(context, 5));
                gridView.setVerticalSpacing(DisplayUtil.dip2px(context, 5));
                gridView.setSelector(new ColorDrawable(0));
                gridView.setGravity(Gravity.CENTER);
                gridView.setOverScrollMode(GridView.OVER_SCROLL_NEVER);
                gridView.setVerticalScrollBarEnabled(false);
                rl.addView(gridView);
                rl.requestDisallowInterceptTouchEvent(true);

                EmotionsAdapter adapter = new EmotionsAdapter(emoticonPager.data);
                gridView.setAdapter(adapter);
                pageViews.add(rl);

            }
        }

        public class EmotionsAdapter extends BaseAdapter {
            public List<EmoticonModel> data;

            public EmotionsAdapter(List<EmoticonModel> data) {
                this.data = data;
            }

            @Override
            public int getCount() {
                return data == null ? 0 : data.size();
            }

            @Override
            public EmoticonModel getItem(int position) {
                // Returns null instead of throwing for a bad position; getView then skips binding
                // and listeners.
                EmoticonModel model = null;
                try {
                    model = data.get(position);
                } catch (Exception e) {

                }
                return model;
            }

            @Override
            public long getItemId(int position) {
                return position;
            }

            @Override
            public View getView(final int position, View convertView, final ViewGroup parent) {
                Holder holder;
                // A recycled cell reuses the Holder that its constructor stored as the view's tag
                // instead of inflating again.
                if (convertView == null) {
                    convertView = LayoutInflater.from(context).inflate(R.layout.listitem_emoticon, parent, false);
                    holder = new Holder(convertView);
                } else {
                    holder = (Holder) convertView.getTag();
                }
                final EmoticonModel model = getItem(position);
                if (model != null) {
                    ImageUtils.displayImageForFrosco(context, holder.imgIcon, model.eUrl);
                    holder.tvIconName.setText(model.eName);
                    // Listeners are reset on every bind, so a recycled cell reports the model of
                    // its current position, captured in the final model.
                    holder.itemView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (eventListener != null) {
                                eventListener.onSelected(v, model);
                            }
                        }
                    });

                    // This listener is set on the grid on every bind and replaces the previous
                    // one. It follows the finger across cells after a long press so the preview
                    // moves with the drag. currentView keeps the cell under the finger between
                    // events.
                    parent.setOnTouchListener(new View.OnTouchListener() {
                        private View currentView;

                        @Override
                        public boolean onTouch(View v, MotionEvent event) {
                            int action = event.getAction();
                            int x = (int) event.getX();
                            int y = (int) event.getY();
                            int childCount = 0;
                            Rect frame;
                            switch (action) {
                                case MotionEvent.ACTION_CANCEL:
                                case MotionEvent.ACTION_UP:
                                    showGifwindow.dismiss();
                                    if (eventListener != null) {
                                        eventListener.onHoverExit(currentView, null);
                                    }
                                    currentView = null;

                                    viewPager.setshouldInterceptTouchEvent(true);
                                    break;
                                case MotionEvent.ACTION_MOVE:
                                    // Finds the child whose hit rect contains the point and moves
                                    // the preview there only when it differs from currentView.
                                    // Staying on the same cell breaks out early, so the preview is
                                    // not reloaded.
                                    childCount = parent.getChildCount();
                                    frame = new Rect();
                                    for (int i = 0; i < childCount; i++) {
                                        View child = parent.getChildAt(i);
                                        child.getHitRect(frame);
                                        if (frame.contains(x, y)) {
                                            if (currentView != null && currentView == child) break;
                                            currentView = child;
                                            int[] location = new int[2];
                                            currentView.getLocationOnScreen(location);
                                            showGifwindow.showPopupWindow(rootView, location, getItem(i).eGifUrl);
                                            if (eventListener != null) {
                                                eventListener.onHoverEnter(currentView, getItem(i));
                                            }
                                        }
                                    }
                                    break;

                                case MotionEvent.ACTION_OUTSIDE:
                                    showGifwindow.dismiss();
                                    if (eventListener != null) {
                                        eventListener.onHoverExit(currentView, null);
                                    }
                                    viewPager.setshouldInterceptTouchEvent(true);
                                    currentView = null;
                                    break;
                            }
                            // Returns false so the grid and its cells still get the events for
                            // clicks and long presses.
                            return false;
                        }
                    });
                    //长按显示动图
                    holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
                        @Override
                        public boolean onLongClick(View v) {
                            // Stops the pager from taking the gesture, so a sideways drag moves
                            // the preview instead of changing the page; UP, CANCEL and OUTSIDE
                            // turn interception back on.
                            viewPager.setshouldInterceptTouchEvent(false);
                            int[] location = new int[2];
                            v.getLocationOnScreen(location);
                            showGifwindow.showPopupWindow(rootView, location, model.eGifUrl);
                            if (eventListener != null) {
                                eventListener.onHoverEnter(v, model);
                            }
                            return true;
                        }
                    });
                    // Ends the preview when the finger lifts on the cell itself. Returns false so
                    // click and long-click detection still run.
                    holder.itemView.setOnTouchListener(new View.OnTouchListener() {
                        @Override
                        public boolean onTouch(View v, MotionEvent event) {
                            switch (event.getAction()) {
                                case MotionEvent.ACTION_CANCEL:
                                case MotionEvent.ACTION_UP:
                                    showGifwindow.dismiss();
                                    if (eventListener != null) {
                                        eventListener.onHoverExit(v, null);
                                    }
                                    viewPager.setshouldInterceptTouchEvent(true);
                                    break;
                            }
                            return false;
                        }
                    });

                }
                return convertView;
            }

            /**
             * Created once per inflated cell and stored as its tag; with haptic feedback off, a
             * long press gives no vibration.
             */
            public class Holder {
                public View itemView;
                public SimpleDraweeView imgIcon;
                public TextView tvIconName;

                public Holder(View itemView) {
                    this.itemView = itemView;
                    imgIcon = (SimpleDraweeView) itemView.findViewById(R.id.img_icon);
                    tvIconName = (TextView) itemView.findViewById(R.id.tv_icon_name);
                    this.itemView.setHapticFeedbackEnabled(false);
                    itemView.setTag(this);
                }
            }
        }
    }


    /**
     * Holds one page's slice of items as produced by asignPage.
     */
    public class EmoticonPager {
        public List<EmoticonModel> data;

        public EmoticonPager(List<EmoticonModel> data) {
            this.data = data;
        }
    }

    /**
     * Callbacks from the popup. onHoverEnter gets the item under the finger, and onHoverExit
     * always gets a null model.
     */
    public interface EventListener {
        void onHoverEnter(View v, EmoticonModel model);

        void onHoverExit(View v, EmoticonModel model);

        void onSelected(View v, EmoticonModel model);

        void onWindowDismissed();
    }

}
