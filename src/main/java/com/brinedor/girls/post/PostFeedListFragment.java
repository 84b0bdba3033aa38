/*
 * Shows one group's post feed in a pull-to-refresh list and pages through PostManager with
 * NEWS_NUM_LIMIT items per request. onActivityCreated runs the first-page load, a pull gesture
 * runs it again, and scrolling to the bottom calls loadMore. Each non-empty response returns a
 * skip offset and a mix id. Both are stored in fields and sent back with the next loadMore, so a
 * first-page request starts from zero and each later page moves the cursor forward. hasMoreData is
 * set true on every first-page request and false when a later page comes back empty, which stops
 * scroll-triggered loads.
 */
package com.brinedor.girls.post;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.TextView;

import com.brinedor.girls.R;
import com.brinedor.girls.Utils.ToastUtils;
import com.brinedor.girls.news.NEWS_REQUEST_OPTION;
import com.brinedor.girls.view.FooterView;
import com.brinedor.girls.view.RTPullListView;

import java.util.List;

public class PostFeedListFragment extends Fragment {
    public static final String ARG_KEY_GROUP_ID = "group_id";

    /**
     * Read from the arguments in onCreate, and stays at its default of zero when the fragment has
     * no arguments.
     */
    public int groupID;

    public int subTypeID;

    public boolean hasMoreData;

    private HotPostAdapter adapter;

    private FooterView footerView;

    /**
     * Paging cursor copied from the last non-empty response; it stays 0 until a page arrives and
     * is sent back by loadMore.
     */
    private long mixId;

    /**
     * Offset returned by the server with the last non-empty page, used as the start of the next
     * loadMore request.
     */
    private int skip;

    public static final int NEWS_NUM_LIMIT = 20;

    private RTPullListView listView;
    private TextView tvLogo;
    private View progressBar;

    public String tabType;


    /**
     * Passes the group id in the arguments bundle so onCreate can read it back, including after
     * the system recreates the fragment.
     */
    public static Fragment getInstance(int groupID) {
        PostFeedListFragment fragment = new PostFeedListFragment();
        Bundle args = new Bundle();
        args.putInt(ARG_KEY_GROUP_ID, groupID);

        fragment.setArguments(args);
        return fragment;
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        if (bundle != null) {
            groupID = bundle.getInt(ARG_KEY_GROUP_ID);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_tab_post_list, container, false);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);


        listView = (RTPullListView) view.findViewById(R.id.listview);
        footerView = new FooterView(getActivity());
        tvLogo = (TextView) view.findViewById(R.id.text_logo);
        progressBar = view.findViewById(R.id.progressbar);

        // set footer view
        listView.addFooterView(footerView, null, false);

        listView.setOnScrollListener(new AbsListView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // status 2: footer is already loading
                if (footerView.getStatus() != 2) {
                    // Fires only when scrolling has stopped and the last visible position equals
                    // count minus footers, which is the final row. For example, with one footer
                    // and a count of 21, position 20 must be the last visible.
                    if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE && (listView.getLastVisiblePosition() == listView.getCount() - listView.getFooterViewsCount())) {
                        if (hasMoreData) {
                            // Once the adapter holds five posts or fewer, no further page is
                            // requested, so a short first page does not at once trigger a second
                            // request.
                            if (adapter == null || (adapter != null && adapter.getCount() > 5)) {
                                loadMore(NEWS_REQUEST_OPTION.NEWS_REQUEST_OPTION_ALL);
                            }
                        }
                    }
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

            }


        });

        listView.setonRefreshListener(new RTPullListView.OnRefreshListener() {
            @Override
            public void onRefresh() {
                requestGroup(NEWS_REQUEST_OPTION.NEWS_REQUEST_OPTION_ALL, true);
            }
        });

        adapter = new HotPostAdapter(getActivity());
        listView.setAdapter(adapter);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        requestGroup(NEWS_REQUEST_OPTION.NEWS_REQUEST_OPTION_ALL, false);
    }

    /**
     * Starts over from the first page: a non-empty result replaces the whole list and the cursor.
     */
    private void requestGroup(NEWS_REQUEST_OPTION option, final boolean isPullRefresh) {
        // Reset before the request so that a refresh turns scroll paging back on after an empty
        // later page had turned it off.
        hasMoreData = true;

        PostManager.GroupPostItemsCallback callback = new PostManager.GroupPostItemsCallback() {
            @Override
            public void requestPostItemsCompleted(boolean isSucess, int cateId, int responseSkip, long responseMixId, List<PostFeed> list) {
                // The response can arrive after the fragment is detached; returning early skips
                // every view update.
                if (isDetached()) {
                    return;
                }

                // A failed or empty first page leaves the current list and cursor as they were
                // instead of clearing them.
                if (isSucess && list != null && !list.isEmpty()) {
                    skip = responseSkip;
                    mixId = responseMixId;
                    adapter.setAll(list);
                }
                // A pull refresh only needs the pull header closed. The initial load hides the
                // progress bar instead, and also hides the logo when at least two posts arrived.
                if (isPullRefresh) {
                    listView.onRefreshComplete();
                } else {
                    if (list != null && list.size() >= 2) {
                        tvLogo.setVisibility(View.GONE);
                    }
                    progressBar.setVisibility(View.GONE);
                }

            }
        };
        // A skip of 0 and a mix id of 0 request the first page whatever cursor is stored.
        PostManager.instance().requestGroupPostList(groupID,
                PostManager.instance().currentCityID,
                0,
                NEWS_NUM_LIMIT,
                0,
                option,
                callback);
    }

    private void loadMore(NEWS_REQUEST_OPTION option) {
        // Status 2 marks the footer as loading, and the scroll listener checks it so that a second
        // request does not start while this one runs.
        footerView.setStatus(2);
        footerView.setVisibility(View.VISIBLE);

        PostManager.GroupPostItemsCallback groupCallBack = new PostManager.GroupPostItemsCallback() {
            @Override
            public void requestPostItemsCompleted(boolean isSucess, int cateId, int responseSkip, long responseMixId, List<PostFeed> list) {
                if (isDetached() || getActivity() == null) {
                    return;
                }
                // On success an empty page ends paging and shows a toast. On failure hasMoreData
                // stays true, so the next scroll to the bottom retries.
                if (isSucess) {
                    if (!list.isEmpty()) {
                        skip = responseSkip;
                        mixId = responseMixId;
                        adapter.addAll(list);
                    } else {
                        hasMoreData = false;
                        ToastUtils.showToast("数据已经全部加载完啦");
                    }

                } else {
                    ToastUtils.showToast("加载失败,在试试吧");
                }
                // Runs for every outcome, so the footer leaves status 2 and scrolling can call
                // loadMore again.
                footerView.setStatus(1);
                footerView.setVisibility(View.INVISIBLE);

            }
        };
        PostManager.instance().requestGroupPostList(groupID, PostManager.instance().currentCityID,
                skip,
                NEWS_NUM_LIMIT,
                mixId,
                option, groupCallBack);
    }
}
