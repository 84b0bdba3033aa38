/*
 * Hosts a two-page ViewPager of ranking lists, each page a UserRankFragment created with its own
 * tab index, under a tab bar of two buttons with underline views. The tab highlight follows the
 * pager from both sides: a button tap sets the page and calls swithTab, and a swipe calls swithTab
 * from onPageSelected. Opening and closing use a slide animation paired with a hold animation.
 */
package com.brinedor.girls.user;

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

public class UserRankActivity extends BaseGestureActivity implements View.OnClickListener {

    /**
     * Tab indices are also the pager positions and the argument passed to
     * UserRankFragment.getInstance.
     */
    private static final int TAB_X_RANK = 0;
    private static final int TAB_N_RANK = 1;

    ViewPager viewPager;
    private View tvXRank;
    private View tvNRank;
    private View line1;
    private View line2;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Fresco is set up before the layout is inflated, because the pages show avatars through
        // SimpleDraweeView.
        GirlsApplication.getInstance().frescoInit();
        setContentView(R.layout.activity_user_rank);
        initView();
    }


    public static void goActivity(Context context) {
        Intent intent = new Intent(context, UserRankActivity.class);
        context.startActivity(intent);
        // The transition is only overridden when started from an Activity; other contexts get the
        // default animation.
        if (context instanceof Activity) {
            ((Activity) context).overridePendingTransition(R.anim.slide_in_right, R.anim.hold);
        }
    }

    private void initView() {
        viewPager = (ViewPager) findViewById(R.id.viewpager);
        TabsAdapter adapter = new TabsAdapter(getSupportFragmentManager());
        viewPager.setAdapter(adapter);
        tvXRank = findViewById(R.id.tv_xrank);
        tvNRank = findViewById(R.id.tv_nrank);
        line1 = findViewById(R.id.tab_line_1);
        line2 = findViewById(R.id.tab_line_2);
        findViewById(R.id.btn_xrank).setOnClickListener(this);
        findViewById(R.id.btn_nrank).setOnClickListener(this);
        findViewById(R.id.btn_back).setOnClickListener(this);
        // The first highlight is set by hand because setting the adapter does not call
        // onPageSelected for page 0.
        swithTab(TAB_X_RANK);

        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                swithTab(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_back:
                onBackPressed();
                break;
            case R.id.btn_xrank:
                // swithTab is also called directly because setCurrentItem on the page already
                // shown does not call onPageSelected.
                viewPager.setCurrentItem(TAB_X_RANK);
                swithTab(TAB_X_RANK);
                break;
            case R.id.btn_nrank:
                viewPager.setCurrentItem(TAB_N_RANK);
                swithTab(TAB_N_RANK);
                break;
        }

    }

    /**
     * An index that matches neither tab leaves the highlight unchanged.
     */
    private void swithTab(int index) {
        switch (index) {
            case TAB_X_RANK:
                tvXRank.setSelected(true);
                tvNRank.setSelected(false);
                line1.setVisibility(View.VISIBLE);
                line2.setVisibility(View.GONE);
                break;
            case TAB_N_RANK:
                tvXRank.setSelected(false);
                tvNRank.setSelected(true);
                line1.setVisibility(View.GONE);
                line2.setVisibility(View.VISIBLE);
                break;
        }
    }

    @Override
    public void onBackPressed() {
        // If the default back handling throws, the activity is finished directly; the exit
        // animation is applied in every case.
        try {
            super.onBackPressed();
        } catch (Exception e) {
            try {
                finish();
            } catch (Exception e1) {

            }

        }
        overridePendingTransition(R.anim.hold, R.anim.slide_out_right);
    }

    public static class TabsAdapter extends FragmentPagerAdapter {
        public TabsAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int index) {
            // Each page gets a fragment whose argument is its position, so page 0 matches
            // TAB_X_RANK and page 1 matches TAB_N_RANK.
            Fragment fragment = UserRankFragment.getInstance(index);
            return fragment;
        }

        @Override
        public int getCount() {
            // Fixed at two, one page for each tab constant.
            return 2;
        }
    }

}
