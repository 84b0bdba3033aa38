/*
 * Shows a pageable grid of emoticons. At construction it inflates its layout, works out how many
 * columns fit the screen and requests the emoticon list from EmoticonManager. When the list
 * arrives it is cut into pages of two rows, and each page becomes a GridView held by MyPageAdapter
 * inside the view pager, with the indicator following the pager. Tapping an item reports it to
 * OnSelectEmojiListener. A long press shows a GIF preview in a popup anchored to the view passed
 * to bindView and switches off the pager's interception, so dragging across the grid moves the
 * preview between items until lifting the finger dismisses it and restores paging.
 */
package com.brinedor.girls.post;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.support.v4.view.PagerAdapter;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.brinedor.girls.R;
import com.brinedor.girls.Utils.DisplayUtil;
import com.brinedor.girls.Utils.ImageUtils;
import com.brinedor.girls.add.EmoticonManager;
import com.brinedor.girls.add.ShowGifPopWindow;
import com.brinedor.girls.model.AsyncHttpRequestCallBack;
import com.brinedor.girls.model.EmoticonModel;
import com.brinedor.girls.view.CircleIndicator;
import com.brinedor.girls.view.MyViewPager;

import java.util.ArrayList;
import java.util.List;

public class SelectEmojiView extends RelativeLayout {

    /**
     * Anchor for the GIF preview popup. It stays null until bindView is called, and while it is
     * null no preview is shown.
     */
    private View rootView;

    private ShowGifPopWindow showGifwindow;

    private MyViewPager viewPager;

    private CircleIndicator indicator;

    private MyPageAdapter pageAdapter;

    /**
     * Set once in init from the screen width. It is used both for the page size and for the column
     * count of each GridView.
     */
    private int gridViewColumnNum;

    public OnSelectEmojiListener listener;

    private View viewLoading;

    /**
     * One page's worth of emoticons; data is a subList view of the full list, not a copy.
     */
    public class EmoticonPager {
        public List<EmoticonModel> data;

        public EmoticonPager(List<EmoticonModel> data) {
            this.data = data;
        }
    }

    public SelectEmojiView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    public SelectEmojiView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SelectEmojiView(Context context) {
        this(context, null);
    }

    private void init(Context context) {

        inflate(context, R.layout.view_select_emoji, this);
        showGifwindow = new ShowGifPopWindow(context);
        viewPager = (MyViewPager) findViewById(R.id.viewpager);
        indicator = (CircleIndicator) findViewById(R.id.indicator_custom);
        viewLoading = findViewById(R.id.view_loading);

        handlerViewColumnNum();
        requestEmoticons();


    }

    /**
     * Only previews depend on this call; selecting an emoticon by tapping works without it.
     */
    public void bindView(View rootView) {
        this.rootView = rootView;
    }

    private void requestEmoticons() {
        EmoticonManager.getInstance().requestEmoticons(new AsyncHttpRequestCallBack.RequestObjectCallback<List<EmoticonModel>>() {
            @Override
            public void requestCompleted(List<EmoticonModel> data) {
                // The callback may arrive after the view has left its window, and isDetached
                // guards the view updates. A null list leaves the loading view showing.
                if (getContext() == null || isDetached) {
                    return;
                }
                if (data != null) {
                    viewLoading.setVisibility(GONE);
                    updateViews(data);
                }
            }
        });
    }

    /**
     * Only set, never cleared, so a view that is attached again still ignores a late response.
     */
    private boolean isDetached = false;

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        isDetached = true;
    }

    private void updateViews(List<EmoticonModel> data) {

        List<EmoticonPager> pagers = asignPage(data);
        // The adapter is built only for the first data; later calls work out the pages but leave
        // the pager unchanged.
        if (pageAdapter == null) {
            pageAdapter = new MyPageAdapter(pagers);
            viewPager.setAdapter(pageAdapter);
            indicator.setViewPager(viewPager);
        }

    }

    private List<EmoticonPager> asignPage(List<EmoticonModel> list) {
        List<EmoticonPager> pagers = new ArrayList<>();

        if (list != null && !list.isEmpty()) {
            // Each page holds two rows. With 4 columns the page size is 8, so 19 emoticons give 2
            // full pages and a remainder of 3. That makes 3 pages, covering items 0–7, 8–15 and
            // 16–18.
            int pageSize = gridViewColumnNum * 2;
            int fullPageCount = list.size() / pageSize;
            int remainder = list.size() % pageSize;
            int pageCount = fullPageCount + (remainder > 0 ? 1 : 0);
            for (int i = 0; i < pageCount; i++) {
                int startPos = i * pageSize;
                // Math.min cuts the last page off at the end of the list.
                int endPos = Math.min((i + 1) * pageSize, list.size());
                List<EmoticonModel> subList = list.subList(startPos, endPos);
                if (subList == null || subList.isEmpty()) {
                    continue;
                }
                EmoticonPager emoticonPager = new EmoticonPager(subList);
                pagers.add(emoticonPager);
            }
        }

        return pagers;

    }

    private void handlerViewColumnNum() {
        // Takes the screen width in dp, then allows one column per 80. For example, 360 dp wide
        // gives 360 / 80 = 4 columns.
        int width = (int) (getResources().getDisplayMetrics().widthPixels / getResources().getDisplayMetrics().density);

        gridViewColumnNum = width / 80;
    }

    public class MyPageAdapter extends PagerAdapter {
        /**
         * Built once in the constructor. instantiateItem adds these same views to the container
         * rather than creating new ones, and destroyItem only removes them, so each page keeps its
         * grid and adapter.
         */
        private List<View> pageViews = new ArrayList<View>();

        public MyPageAdapter(List<EmoticonPager> pagers) {

            generateViews(pagers);
            this.notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return pageViews == null ? 0 : pageViews.size();
        }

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
        public boolean isViewFromObject(View arg0, Object arg1) {
            // This matches because instantiateItem returns the page view itself as its key.
            return arg0 == arg1;
        }

        private void generateViews(List<EmoticonPager> pagers) {
            pageViews.clear();
            for (EmoticonPager emoticonPager : pagers) {
                RelativeLayout rl = new RelativeLayout(getContext());
                GridView gridView = new GridView(getContext());
                // With splitting turned off, a second finger is not dispatched to a different grid
                // item.
                gridView.setMotionEventSplittingEnabled(false);
                gridView.setNumColumns(gridViewColumnNum);
                gridView.setBackgroundColor(0);
                gridView.setStretchMode(GridView.STRETCH_COLUMN_WIDTH);
                gridView.setCacheColorHint(0);
                gridView.setHorizontalSpacing(DisplayUtil.dip2px(getContext(), 5));
                gridView.setVerticalSpacing(DisplayUtil.dip2px(getContext(), 5));
                gridView.setSelector(new ColorDrawable(Color.TRANSPARENT));
                gridView.setGravity(Gravity.CENTER);
                gridView.setOverScrollMode(OVER_SCROLL_NEVER);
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
                // Returns null instead of throwing when the position is out of range, and getView
                // then skips binding.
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
            public View getView(int position, View convertView, final ViewGroup parent) {
                Holder holder;
                // A recycled view carries its Holder in its tag, which the Holder constructor
                // sets.
                if (convertView == null) {
                    convertView = LayoutInflater.from(getContext()).inflate(R.layout.listitem_emoticon, parent, false);
                    holder = new Holder(convertView);
                } else {
                    holder = (Holder) convertView.getTag();
                }
                final EmoticonModel model = getItem(position);

                if (model != null) {
                    ImageUtils.displayImageForFrosco(getContext(), holder.imgIcon, model.eUrl);
                    holder.tvIconName.setText(model.eName);
                    // Listeners are reassigned on every bind because a recycled item view may have
                    // shown a different emoticon.
                    holder.itemView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (listener != null) {
                                listener.onSelectedEmoji(model);
                            }
                        }
                    });

                    // while dragging over the grid, show the preview of the item under the finger
                    parent.setOnTouchListener(new OnTouchListener() {
                        // Item under the finger during the current drag. It is cleared when the
                        // gesture ends, and a listener set by a later bind starts with it null.
                        private View currentView;

                        @Override
                        public boolean onTouch(View v, MotionEvent event) {
                            int action = event.getAction();
                            int x = (int) event.getX();
                            int y = (int) event.getY();

                            switch (action) {
                                // Hit-tests the finger position, in the parent's coordinates,
                                // against each visible child. The popup is shown again only when
                                // the finger enters a child other than currentView, so moving
                                // inside one item does not reopen it.
                                case MotionEvent.ACTION_MOVE:
                                    int childCount = parent.getChildCount();
                                    Rect frame = new Rect();
                                    for (int i = 0; i < childCount; i++) {
                                        View child = parent.getChildAt(i);
                                        child.getHitRect(frame);
                                        if (frame.contains(x, y)) {
                                            if (currentView != null && currentView == child) {
                                                break;
                                            }
                                            currentView = child;
                                            int[] location = new int[2];
                                            currentView.getLocationOnScreen(location);
                                            if (rootView != null) {
                                                showGifwindow.showPopupWindow(rootView, location, getItem(i).eGifUrl);
                                            }
                                        }
                                    }
                                    break;
                                // The gesture has ended: paging is restored and the preview is
                                // closed.
                                case MotionEvent.ACTION_UP:
                                case MotionEvent.ACTION_CANCEL:
                                case MotionEvent.ACTION_OUTSIDE:
                                    currentView = null;
                                    viewPager.setshouldInterceptTouchEvent(true);
                                    showGifwindow.dismiss();
                                    break;

                            }

                            // Returning false leaves the event to the GridView's own handling, so
                            // taps and scrolling keep working.
                            return false;
                        }
                    });

                    holder.itemView.setOnLongClickListener(new OnLongClickListener() {
                        @Override
                        public boolean onLongClick(View v) {
                            // Passes false to the pager's intercept switch so the drag is not
                            // taken as a page swipe; the up and cancel handlers set it back to
                            // true.
                            viewPager.setshouldInterceptTouchEvent(false);
                            int[] location = new int[2];
                            v.getLocationOnScreen(location);
                            if (rootView != null) {
                                showGifwindow.showPopupWindow(rootView, location, model.eGifUrl);
                            }

                            // Returning true consumes the long press, so no click follows when the
                            // finger lifts.
                            return true;
                        }
                    });

                    // Up and cancel on the item itself also close the preview, which covers a long
                    // press that ends without moving onto another item.
                    holder.itemView.setOnTouchListener(new OnTouchListener() {
                        @Override
                        public boolean onTouch(View v, MotionEvent event) {
                            switch (event.getAction()) {
                                case MotionEvent.ACTION_CANCEL:
                                case MotionEvent.ACTION_UP:
                                    showGifwindow.dismiss();
                                    viewPager.setshouldInterceptTouchEvent(true);
                                    break;
                            }
                            // Returning false keeps the item's click and long-click handling
                            // working.
                            return false;
                        }
                    });


                }
                return convertView;
            }


            public class Holder {
                public View itemView;
                public SimpleDraweeView imgIcon;
                public TextView tvIconName;

                public Holder(View itemView) {
                    this.itemView = itemView;
                    imgIcon = (SimpleDraweeView) itemView.findViewById(R.id.img_icon);
                    tvIconName = (TextView) itemView.findViewById(R.id.tv_icon_name);
                    // Turns off the haptic feedback that the long press would otherwise give.
                    this.itemView.setHapticFeedbackEnabled(false);
                    itemView.setTag(this);
                }
            }
        }

    }


    public interface OnSelectEmojiListener {
        void onSelectedEmoji(EmoticonModel emojiModel);
    }

    public void setOnSelectEmojiListener(OnSelectEmojiListener listener) {
        this.listener = listener;
    }
}
