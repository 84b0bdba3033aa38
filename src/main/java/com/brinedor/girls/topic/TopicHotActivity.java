/*
 * Hosts two fragment pages and keeps the tab header in step with them. Tapping a tab moves the
 * pager, and swiping reaches switchTab through the page-change listener, so both paths end with
 * the same label selected and only its underline visible. goActivity slides the screen in from the
 * right, and back slides it out to the right.
 */
package com.brinedor.girls.topic;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.brinedor.girls.BaseGestureActivity;
import com.brinedor.girls.GirlsApplication;
import com.brinedor.girls.R;

/**
 * Two pages in a ViewPager: hot topics (HotTopicFragment) and the newest posts (NewPostFragment).
 * The tab labels and underline follow the selected page.
 */
public class TopicHotActivity extends BaseGestureActivity implements View.OnClickListener {

    /**
     * These values are both pager positions and TabsAdapter indices, so they must stay 0 and 1 in
     * the order getItem uses.
     */
    private static final int TAB_HOT_TOPIC = 0;
    private static final int TAB_NEW_POST = 1;

    private ViewPager viewPager;
    private View tvHotTopic;
    private View tvNewPost;
    private View line1;
    private View line2;

    public static void goActivity(Context context) {
        Intent intent = new Intent(context, TopicHotActivity.class);
        context.startActivity(intent);
        // The slide-in transition is applied only when the caller is an Activity.
        if (context instanceof Activity) {
            ((Activity) context).overridePendingTransition(R.anim.slide_in_right, R.anim.hold);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Both pages show SimpleDraweeViews, so Fresco must be ready before inflating.
        GirlsApplication.getInstance().frescoInit();
        setContentView(R.layout.activity_topic_hot);
        initView();
    }

    private void initView() {
        viewPager = (ViewPager) findViewById(R.id.viewpager);
        // FragmentPagerAdapter keeps created fragments in the support fragment manager and asks
        // getItem only for pages it does not yet hold.
        viewPager.setAdapter(new TabsAdapter(getSupportFragmentManager()));
        tvHotTopic = findViewById(R.id.tv_hot_topic);
        tvNewPost = findViewById(R.id.tv_new_post);
        line1 = findViewById(R.id.tab_line_1);
        line2 = findViewById(R.id.tab_line_2);
        findViewById(R.id.btn_hot_topic).setOnClickListener(this);
        findViewById(R.id.btn_new_post).setOnClickListener(this);
        findViewById(R.id.btn_back).setOnClickListener(this);
        // The header is set by hand for the first page, because the listener is added afterwards
        // and no page-selected event arrives for the starting page.
        switchTab(TAB_HOT_TOPIC);

        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                switchTab(position);
            }
        });
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_back:
                onBackPressed();
                break;
            case R.id.btn_hot_topic:
                // setCurrentItem fires onPageSelected only when the page actually changes, so the
                // direct switchTab call covers tapping the tab already shown.
                viewPager.setCurrentItem(TAB_HOT_TOPIC);
                switchTab(TAB_HOT_TOPIC);
                break;
            case R.id.btn_new_post:
                viewPager.setCurrentItem(TAB_NEW_POST);
                switchTab(TAB_NEW_POST);
                break;
        }
    }

    private void switchTab(int index) {
        tvHotTopic.setSelected(index == TAB_HOT_TOPIC);
        tvNewPost.setSelected(index == TAB_NEW_POST);
        // Hiding the other underline with GONE leaves exactly one underline visible.
        line1.setVisibility(index == TAB_HOT_TOPIC ? View.VISIBLE : View.GONE);
        line2.setVisibility(index == TAB_NEW_POST ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onBackPressed() {
        // The transition mirrors the entry: the screen below holds still while this one slides out
        // to the right.
        super.onBackPressed();
        overridePendingTransition(R.anim.hold, R.anim.slide_out_right);
    }

    public static class TabsAdapter extends FragmentPagerAdapter {
        public TabsAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int index) {
            // Every index other than TAB_HOT_TOPIC falls through to NewPostFragment; with a count
            // of 2, that is only index 1.
            if (index == TAB_HOT_TOPIC) {
                return new HotTopicFragment();
            }
            return new NewPostFragment();
        }

        @Override
        public int getCount() {
            // This count must match the number of tab constants and header buttons.
            return 2;
        }
    }
}
