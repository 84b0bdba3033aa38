/*
 * Builds a tab strip and pager of post lists from the groups that PostManager loads. After the
 * activity is created, the groups are requested unless tabs already exist. On success, loadUI
 * builds the adapter, binds the SmartTabLayout, opens tab index 1 and logs each tab selection. The
 * host is then told through LoadCompletedInterface if it implements it. A group with groupID 100
 * becomes a GroupFeedFragment tab, and every other group becomes a PostFeedListFragment for its
 * groupID.
 */
package com.brinedor.girls;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.brinedor.girls.Utils.FlurryUtils;
import com.brinedor.girls.group.GroupFeedFragment;
import com.brinedor.girls.model.AsyncHttpRequestCallBack;
import com.brinedor.girls.news.NewsCateGroupModel;
import com.brinedor.girls.post.PostFeedListFragment;
import com.brinedor.girls.post.PostManager;
import com.brinedor.girls.view.smarttab.SmartTabLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * 帖子列表控制器, 创建不同种类的帖子列表
 *
 */

public class PostFeedFragmen extends Fragment {


    private TabPageIndicatorAdapter adapter = null;
    private ViewPager viewPager = null;
    private SmartTabLayout indicator;

    /**
     * This is set in onAttach only when the host implements the interface; otherwise it stays null
     * and no completion is sent.
     */
    public LoadCompletedInterface loadCompletedInterface;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_post_feed, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        viewPager = (ViewPager) view.findViewById(R.id.pager);
        indicator = (SmartTabLayout) view.findViewById(R.id.indicator);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        requestGroups();
    }


    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof LoadCompletedInterface) {
            loadCompletedInterface = (LoadCompletedInterface) context;
        }
    }

    private void requestGroups() {
        // A request is made only while no adapter exists or it has no pages. Once the tabs hold
        // groups, this does nothing.
        if (adapter == null || adapter.getCount() <= 0) {
            PostManager.instance().requestGroups(new AsyncHttpRequestCallBack.BooleanCallBack() {
                @Override
                public void requestCompleted(boolean isSucess) {
                    // On failure, or once the fragment has left its activity, no tabs are built
                    // and no completion is reported.
                    if (isSucess && isAdded()) {
                        loadUI();
                        if (loadCompletedInterface != null) {
                            loadCompletedInterface.onLoadCompleted();
                        }
                    }
                }
            });
        }
    }

    private void loadUI() {
        // The child fragment manager owns the page fragments, so they are tied to this fragment's
        // lifecycle and not the activity's.
        adapter = new TabPageIndicatorAdapter(getChildFragmentManager());
        // The tabs come from PostManager's newsCateGroups. A null value leaves the adapter's empty
        // list in place.
        adapter.setData(PostManager.instance().newsCateGroups);
        viewPager.setAdapter(adapter);

        indicator.setViewPager(viewPager);
        // The pager opens on the second tab, index 1, instead of the first.
        viewPager.setCurrentItem(1);
        indicator.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Each selected tab is logged by its title.
                FlurryUtils.logEvent("NewsFragment", "selected tab", adapter.getPageTitle(position));
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }


    private class TabPageIndicatorAdapter extends FragmentStatePagerAdapter {

        List<NewsCateGroupModel> list = new ArrayList<>();

        public TabPageIndicatorAdapter(FragmentManager fm) {
            super(fm);
        }

        public void setData(List<NewsCateGroupModel> data) {
            // A null argument is ignored and keeps the current list; otherwise the given list
            // itself is used.
            if (data != null) {
                list = data;
                notifyDataSetChanged();
            }
        }

        @Override
        public Fragment getItem(int position) {
            Bundle bundle = new Bundle();
            Fragment fragment = null;
            // Positions outside the list return a null fragment.
            if (position >= 0 && position < list.size()) {
                NewsCateGroupModel model = list.get(position);
                if (model.groupID == 100) {   // 专辑分类
                    fragment = new GroupFeedFragment();
                }
                else {  // 帖子分类
                    bundle.putInt("NEWSFEED_CATEID", model.groupID);
                    fragment = PostFeedListFragment.getInstance(model.groupID);
                }
            }
            return fragment;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            String groupName = "";
            if (position >= 0 && position < list.size()) {
                NewsCateGroupModel model = list.get(position);
                groupName = model.groupName;
            }
            return groupName;
        }

        @Override
        public int getCount() {
            return list == null ? 0 : list.size();
        }

        // 这方法不能忘
        @Override
        public int getItemPosition(Object object) {
            return PagerAdapter.POSITION_NONE;
        }
    }


}
