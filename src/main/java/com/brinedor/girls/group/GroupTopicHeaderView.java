/*
 * Shows group topics as an auto-scrolling pager of rounded images, one page per topic, with a dot
 * indicator and a count text. init fixes the pager height once from the screen width. handleData
 * installs a fresh adapter, starts auto-scrolling and keeps the count text in step with the
 * selected page through a page-change listener. stop() halts the scrolling until the next
 * handleData call.
 */
package com.brinedor.girls.group;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.drawee.generic.GenericDraweeHierarchy;
import com.facebook.drawee.generic.RoundingParams;
import com.facebook.drawee.view.SimpleDraweeView;
import com.brinedor.girls.R;
import com.brinedor.girls.Utils.DisplayUtil;
import com.brinedor.girls.Utils.ImageUtils;
import com.brinedor.girls.post.TopicActivity;
import com.brinedor.girls.view.AutoScrollViewPager;
import com.brinedor.girls.view.CircleIndicator;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class GroupTopicHeaderView extends RelativeLayout {

    private AutoScrollViewPager viewPager;
    private List<GroupModel.GroupTopicModel> topics;
    private MyPageAdapter adapter;
    private CircleIndicator indicator;
    private View rootView;
    private TextView tvCount;
    private ViewPager.OnPageChangeListener pageChangeListener;

    /**
     * Width-to-height ratio shared by the pager height in init and by each page image's aspect
     * ratio, so pages and images have the same shape.
     */
    private static final float WH_RADIO = 4f;

    public GroupTopicHeaderView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    public GroupTopicHeaderView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }
    public GroupTopicHeaderView(Context context) {
        this(context, null);
    }

    private void init() {
        Context context = getContext();
        inflate(getContext(), R.layout.header_topic, this);
        viewPager = (AutoScrollViewPager) findViewById(R.id.viewpager);
        // The page margin leaves a 3dp gap between neighbouring pages while swiping.
        viewPager.setPageMargin(DisplayUtil.dip2px(getContext(), 3));
        //动态计算viewpager的高度
        int mPadding = DisplayUtil.dip2px(context, 16);
        // Pager width is the screen width less 16dp on each side, and height is width / 4
        // truncated to int; for example, if 16dp converts to 48px on a 1080px-wide screen, width
        // is 984 and height 246.
        int width = getContext().getResources().getDisplayMetrics().widthPixels - mPadding * 2;
        int hegiht = (int) (width / WH_RADIO);
        ViewGroup.LayoutParams lp = viewPager.getLayoutParams();
        lp.height = hegiht;
        viewPager.setLayoutParams(lp);

        indicator = (CircleIndicator) findViewById(R.id.indicator_custom);
        rootView = findViewById(R.id.root_view);

        tvCount = (TextView) findViewById(R.id.tv_count);

    }

    public void handleData(final List<GroupModel.GroupTopicModel> topics, boolean isNeedGroup) {
        // Null or empty input leaves the previous pages, listener and root visibility unchanged.
        if (topics == null || topics.isEmpty())
            return;
        // topics must be assigned before the adapter is built, because MyPageAdapter's constructor
        // reads this field to create its page views.
        this.topics = topics;
        adapter = new MyPageAdapter();
        viewPager.setAdapter(adapter);

        viewPager.startAutoScroll(5000);

        // With one topic the indicator is made INVISIBLE, which keeps its layout space, and it is
        // not bound to the pager.
        if (topics.size() == 1) {
            indicator.setVisibility(View.INVISIBLE);
        } else {
            indicator.setVisibility(View.VISIBLE);
            indicator.setViewPager(viewPager);
        }

        // The listener below only reacts to page changes, so the text for the first page is set
        // here from item 0's threadCount.
        tvCount.setText(String.format(Locale.getDefault(), "%d人参与", topics.get(0).threadCount));
        // Removing the previous listener keeps repeated handleData calls from stacking listeners
        // that would each read an older topics list.
        if (pageChangeListener != null) {
            viewPager.removeOnPageChangeListener(pageChangeListener);
        }
        pageChangeListener = new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                if (topics != null && !topics.isEmpty()) {
                    tvCount.setText(String.format(Locale.getDefault(), "%d人参与", topics.get(position).threadCount));
                }

            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        };
        viewPager.addOnPageChangeListener(pageChangeListener);
        rootView.setVisibility(View.VISIBLE);
    }

    public void stop() {
        viewPager.stopAutoScroll();
    }

    /**
     * Builds every page view up front, one per topic in order, and hands out those same instances,
     * so position i maps to pageViews element i.
     */
    public class MyPageAdapter extends PagerAdapter {

        private List<View> pageViews;
        private LayoutInflater inflater;

        public MyPageAdapter() {
            pageViews = new ArrayList<>();
            inflater = LayoutInflater.from(getContext());
            generateViews();
        }

        private void generateViews() {

            for (GroupModel.GroupTopicModel model : topics) {
                SimpleDraweeView simpleDraweeView = (SimpleDraweeView) inflater.inflate(R.layout.view_topic, viewPager, false);
                RoundingParams roundingParams = RoundingParams.fromCornersRadius(DisplayUtil.dip2px(getContext(),5));
                GenericDraweeHierarchy hierarchy = simpleDraweeView.getHierarchy();
                hierarchy.setRoundingParams(roundingParams);
                simpleDraweeView.setAspectRatio(WH_RADIO);

                simpleDraweeView.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        TopicActivity.startActivity(getContext(), model, true);
                    }
                });
                ImageUtils.displayImageForFrosco(getContext(), simpleDraweeView, model.pic);
                pageViews.add(simpleDraweeView);
            }
        }

        @Override
        public int getCount() {
            return topics.size();
        }

        @Override
        public boolean isViewFromObject(View arg0, Object arg1) {
            // The page key returned by instantiateItem is the view itself, so an identity
            // comparison is enough.
            return arg0 == arg1;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            View view = pageViews.get(position);
            container.addView(view);
            return view;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Only detaches the view from the pager; it stays in pageViews for reuse when the page
            // comes back.
            container.removeView((View) object);
        }

    }
}
