package com.brinedor.girls.group;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RoundRectShape;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.brinedor.girls.FragmentInterface;
import com.brinedor.girls.R;
import com.brinedor.girls.Utils.DisplayUtil;
import com.brinedor.girls.Utils.FlurryUtils;
import com.brinedor.girls.view.CustomViewPager;
import com.brinedor.girls.view.SegmentedGroup;

import java.util.Arrays;

/**
 * Hosts two pages, the group list and the group feed, switched by a segmented radio control.
 * Paging by swipe is turned off on the pager.
 */
public class GroupTabFragment extends Fragment implements FragmentInterface {
    private CustomViewPager viewPager;
    private RadioButton radioFeedList;
    private RadioButton radioGroupList;
    private SegmentedGroup segmentedTab;
    private TabsAdapter adapter;
    private boolean isFirstShow;
    private View circleView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        isFirstShow = true;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_tab_group, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        viewPager = (CustomViewPager) view.findViewById(R.id.pager);
        viewPager.setScanScroll(false);
        adapter = new TabsAdapter(getChildFragmentManager());
        segmentedTab = (SegmentedGroup) view.findViewById(R.id.segmented);
        segmentedTab.setOnCheckedChangeListener(onCheckedChangeListener);
        radioGroupList = (RadioButton) view.findViewById(R.id.radio_group_list);
        radioFeedList = (RadioButton) view.findViewById(R.id.radio_group_timeline);

        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // The check listener is detached while the radio button is set in code. Otherwise
                // the check would call setCurrentItem again and log a tab selection the user did
                // not make.
                segmentedTab.setOnCheckedChangeListener(null);
                switch (position) {
                    case 0:
                        radioGroupList.setChecked(true);
                        break;
                    case 1:
                        // Opening the feed page clears the unread dot.
                        hideUnReadPoint();
                        radioFeedList.setChecked(true);
                        break;
                }
                segmentedTab.setOnCheckedChangeListener(onCheckedChangeListener);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        circleView = view.findViewById(R.id.view_circle);
        // All eight corner radii are 2dp, which turns the small view into a rounded white dot.
        float[] radiis = new float[8];
        int radius = DisplayUtil.dip2px(getActivity(), 2f);
        Arrays.fill(radiis, radius);
        RoundRectShape shape = new RoundRectShape(radiis, null, null);
        ShapeDrawable shapeDrawable = new ShapeDrawable(shape);
        Paint paint = shapeDrawable.getPaint();
        paint.setColor(Color.WHITE);
        circleView.setBackgroundDrawable(shapeDrawable);
    }

    private void showUnReadPoint() {
        circleView.setVisibility(View.VISIBLE);
    }

    private void hideUnReadPoint() {
        circleView.setVisibility(View.GONE);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Registered here and unregistered in onDestroy. The two calls must stay paired, or
        // unregistering throws for a receiver that was never registered.
        registBroadcastReceiver();
    }

    @Override
    public void onDestroy() {
        unRegistBroadcastReceiver();
        super.onDestroy();
    }

    private RadioGroup.OnCheckedChangeListener onCheckedChangeListener = new RadioGroup.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(RadioGroup group, int checkedId) {
            switch (checkedId) {
                case R.id.radio_group_list:
                    // Pages change without smooth scrolling, as a tab switch rather than a slide.
                    viewPager.setCurrentItem(0, false);
                    FlurryUtils.logEvent("group tab", "selected group tab", "萌组");
                    break;
                case R.id.radio_group_timeline:
                    viewPager.setCurrentItem(1, false);
                    FlurryUtils.logEvent("group tab", "selected group tab", "动态");
                    break;
            }
        }
    };

    private void registBroadcastReceiver() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("BROAD_CAST_NEW_GROUP_MSG");
        getActivity().registerReceiver(broadReceiver, intentFilter);
    }

    private void unRegistBroadcastReceiver() {
        getActivity().unregisterReceiver(broadReceiver);
    }

    BroadcastReceiver broadReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent != null) {
                String flag = intent.getAction();
                if ("BROAD_CAST_NEW_GROUP_MSG".equals(flag)) {
                    showUnReadPoint();
                }
            }
        }
    };

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // The pager adapter is set only the first time this tab becomes visible. The child
        // fragments are not created before then.
        if (isVisibleToUser && isFirstShow) {
            viewPager.setAdapter(adapter);
            isFirstShow = false;
        }
    }

    @Override
    public boolean isTag(String tag) {
        return GroupTabFragment.class.getSimpleName().equals(tag);
    }

    @Override
    public boolean onBackPressed() {
        return false;
    }

    /**
     * Resets the page it shows: the pager's current page is the only one its adapter marks visible.
     */
    @Override
    public void onResetPressed() {
        for (Fragment page : getChildFragmentManager().getFragments()) {
            if (page instanceof FragmentInterface && page.getUserVisibleHint()) {
                ((FragmentInterface) page).onResetPressed();
            }
        }
    }

    public static class TabsAdapter extends FragmentPagerAdapter {
        public TabsAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            // FragmentPagerAdapter calls this only when no fragment exists yet for the position.
            // Any position other than 1 falls back to the group list.
            Fragment fragment = null;
            switch (position) {
                case 0:
                    fragment = new GroupListFragment();
                    break;
                case 1:
                    fragment = new GroupFeedFragment();
                    break;
                default:
                    fragment = new GroupListFragment();
                    break;
            }
            return fragment;
        }

        @Override
        public int getCount() {
            return 2;
        }
    }

}
