/*
 * Shows a paged, auto-scrolling banner whose entries come from UserManager.requestCarousel, which
 * is called as soon as the view is built. Each response replaces the models, then builds or
 * refreshes the adapter, resets to page 0, restarts auto-scroll, writes the caption and sets up
 * the indicator. A page-change listener then keeps the caption in step with the page. The
 * isRefrshing flag drops overlapping requests, and isDetached, set by stop(), makes later
 * responses ignored. Attaching to or detaching from the window restarts or stops auto-scroll.
 * Tapping a page logs an event and opens a screen chosen by the entry's type.
 */
package com.brinedor.girls.view;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.brinedor.girls.R;
import com.brinedor.girls.Utils.DisplayUtil;
import com.brinedor.girls.Utils.FlurryUtils;
import com.brinedor.girls.Utils.ImageUtils;
import com.brinedor.girls.group.GroupDetailListActivity;
import com.brinedor.girls.group.UserProfileActivity;
import com.brinedor.girls.model.AsyncHttpRequestCallBack;
import com.brinedor.girls.model.CarouselModel;
import com.brinedor.girls.model.UserManager;
import com.brinedor.girls.post.PostDetailsActivity;
import com.brinedor.girls.post.PostFeed;

import java.util.ArrayList;
import java.util.List;

public class CarouselView extends FrameLayout {

    private List<CarouselModel> models;
    private MyPageAdapter adapter;
    private AutoScrollViewPager viewPager;
    private CircleIndicator indicator;
    private TextView tvCarouse;
    /**
     * Passed to startAutoScroll every time scrolling is (re)started.
     */
    private static final int DELAY_TIME = 2000;
    private boolean isDetached = false;
    private boolean isRefrshing = false;
    private ViewPager.OnPageChangeListener pageChangeListener;

    public CarouselView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        init(context);
    }

    public CarouselView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CarouselView(Context context) {
        this(context, null);
    }

    private void init(Context context) {
        inflate(context, R.layout.view_carousel, this);

        viewPager = (AutoScrollViewPager) findViewById(R.id.viewpager);
        viewPager.setPageMargin(DisplayUtil.dip2px(getContext(), 1));
        indicator = (CircleIndicator) findViewById(R.id.indicator_custom);
        tvCarouse = (TextView) findViewById(R.id.tv_title);

        requestCarousel();
    }

    public void requestCarousel() {
        // A call made while a request is pending is dropped, not queued, and the flag clears when
        // the response arrives.
        if (isRefrshing == false) {
            isRefrshing = true;
            UserManager.getInstance().requestCarousel(new AsyncHttpRequestCallBack.RequestObjectCallback<List<CarouselModel>>() {
                @Override
                public void requestCompleted(List<CarouselModel> carouselModelList) {
                    isRefrshing = false;
                    // isDetached is set only by stop(), not by onDetachedFromWindow, so after
                    // stop() every later response is ignored.
                    if (isDetached) {
                        return;
                    }
                    if (carouselModelList == null || carouselModelList.isEmpty()) {
                        // 数据为空时隐藏轮播图
                        setVisibility(GONE);
                    } else {
                        setVisibility(VISIBLE);
                        // Scrolling is paused while the models and pages are replaced, and it
                        // restarts from page 0 below.
                        viewPager.stopAutoScroll();
                        models = carouselModelList;
                        if (adapter == null) {
                            adapter = new MyPageAdapter();
                            viewPager.setAdapter(adapter);
                        } else {
                            // refreshData rebuilds every page from the new models. Because
                            // getItemPosition returns POSITION_NONE, the pager discards and
                            // re-creates all of its pages.
                            adapter.refreshData();
                        }
                        viewPager.setCurrentItem(0);
                        viewPager.startAutoScroll(DELAY_TIME);

                        // The page-change listener is attached only further down, so the caption
                        // for the first page is written here directly.
                        tvCarouse.setText(carouselModelList.get(0).desc);

                        if (carouselModelList.size() == 1) {
                            // With a single entry, the indicator becomes INVISIBLE rather than
                            // GONE, so it keeps its layout space.
                            indicator.setVisibility(INVISIBLE);
                        } else {
                            indicator.setVisibility(VISIBLE);
                            indicator.setViewPager(viewPager);
                        }

                        // The previous listener is removed before a new one is added, so only one
                        // listener writes the title per page change.
                        viewPager.removeOnPageChangeListener(pageChangeListener);
                        viewPager.addOnPageChangeListener(pageChangeListener = new ViewPager.OnPageChangeListener() {
                            @Override
                            public void onPageScrollStateChanged(int arg0) {
                            }

                            @Override
                            public void onPageScrolled(int arg0, float arg1, int arg2) {
                            }

                            @Override
                            public void onPageSelected(int position) {
                                if (models != null && !models.isEmpty()) {
                                    tvCarouse.setText(models.get(position).desc);
                                }
                            }

                        });
                    }
                }
            });
        }
    }


    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Scrolling resumes on reattach only when there are pages; a view with no data yet stays
        // idle.
        if (viewPager != null && adapter != null && adapter.getCount() > 0) {
            viewPager.startAutoScroll(DELAY_TIME);
        }
    }

    /**
     * Stops scrolling and marks the view so that pending or later carousel responses are
     * discarded. Nothing in this class clears the mark.
     */
    public void stop() {
        isDetached = true;

        if (viewPager != null) {
            viewPager.stopAutoScroll();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (viewPager != null) {
            viewPager.stopAutoScroll();
        }
    }

    /**
     * Prebuilds one page view per model into pageViews, and instantiateItem hands back those same
     * instances. It reads the outer models field, so it is created only after a response has set
     * models.
     */
    public class MyPageAdapter extends PagerAdapter {
        private List<View> pageViews;
        private LayoutInflater inflater;

        public MyPageAdapter() {
            pageViews = new ArrayList<>();
            inflater = LayoutInflater.from(getContext());
            generateViews();
        }

        public void refreshData() {
            generateViews();
            notifyDataSetChanged();
        }

        private void generateViews() {
            pageViews.clear();
            for (final CarouselModel model : models) {
                // The pager is passed only for layout parameters and attach is false, because
                // instantiateItem adds the view itself.
                SimpleDraweeView v = (SimpleDraweeView) inflater.inflate(R.layout.view_topic, viewPager, false);

                v.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        FlurryUtils.logEvent("shequ_lunbo", "title", model.desc);

                        // Type 1 opens a post by bigID, 2 opens a group by topicID and 3 opens a
                        // profile by uid. Any other type is logged but opens nothing.
                        switch (model.type) {
                            case 1: {
                                PostFeed feed = new PostFeed();
                                feed.bigID = model.bigID;
                                PostDetailsActivity.startActivity(getContext(), feed, true, false);
                                break;
                            }
                            case 2: {
                                GroupDetailListActivity.startActivity(getContext(), model.topicID);
                                break;
                            }
                            case 3: {
                                UserProfileActivity.startActivity(getContext(), model.uid);
                                break;
                            }
                        }
                    }
                });

                ImageUtils.displayImageForFrosco(getContext(), v, model.img);
                pageViews.add(v);
            }

        }

        @Override
        public int getCount() {
            // This matches pageViews in size, since generateViews creates one view per model.
            return models == null ? 0 : models.size();
        }

        @Override
        public boolean isViewFromObject(View v, Object arg1) {
            // The page view itself serves as the key object that instantiateItem returns.
            return v == arg1;
        }

        @Override
        public int getItemPosition(Object object) {
            return POSITION_NONE;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            View v = pageViews.get(position);
            container.addView(v);
            return v;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }
    }
}
