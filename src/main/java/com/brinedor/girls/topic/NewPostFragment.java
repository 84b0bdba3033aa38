/*
 * Shows a feed of group posts in a pull-to-refresh list, with a loading header until the first
 * response and a footer shown while the next page loads. requestData fetches the first page on
 * activity creation and on each pull, replaces the adapter's contents and stores the skip and
 * mixId cursors the server returns. loadMore sends those cursors to append the next page when the
 * list scrolls near its end. feedGeneration ties each load-more response to the refresh before it,
 * so a page requested before a newer refresh is dropped rather than appended.
 */
package com.brinedor.girls.topic;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;

import com.brinedor.girls.R;
import com.brinedor.girls.Utils.ToastUtils;
import com.brinedor.girls.group.GroupFeedFragment;
import com.brinedor.girls.news.NEWS_REQUEST_OPTION;
import com.brinedor.girls.post.GroupPostAdapter;
import com.brinedor.girls.post.PostFeed;
import com.brinedor.girls.post.PostManager;
import com.brinedor.girls.view.FooterView;
import com.brinedor.girls.view.HeaderLoadingView;
import com.brinedor.girls.view.RTPullListView;

import java.util.List;

public class NewPostFragment extends Fragment {

    public static final int NEWS_NUM_LIMIT = 20;
    private FooterView footView;
    private HeaderLoadingView headerLoadingView;
    /**
     * skip and mixId are the paging cursors from the latest successful response; loadMore sends
     * them back to get the following page.
     */
    private int skip;
    private long mixId;

    public static final String TAG = GroupFeedFragment.class.getSimpleName();
    private RTPullListView listView;
    private boolean hasMore;
    /**
     * Incremented on every refresh; loadMore records it when it sends a request and compares it
     * when the response returns.
     */
    private int feedGeneration;
    private GroupPostAdapter adapter;

    public NewPostFragment() {
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_new_post, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        listView = (RTPullListView) view.findViewById(R.id.listview);

        footView = new FooterView(getActivity());
        listView.addFooterView(footView);

        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // status 2 means the footer is already loading
                if (footView.getStatus() != 2) {
                    // Fires when the last visible position equals the count minus the footer views
                    // minus 2. Example: with one header, 20 posts and one footer the count is 22,
                    // so loading starts once position 19 is the last visible.
                    if (listView.getLastVisiblePosition() == listView.getCount() - listView.getFooterViewsCount() - 2) {
                        // Loading more is held back once the feed has ended, and while the
                        // adapter is still empty, that is, before the first page has arrived.
                        if (!hasMore || adapter != null && adapter.getCount() <= 0) {
                        } else {
                            loadMore(NEWS_REQUEST_OPTION.NEWS_REQUEST_OPTION_ALL);
                        }


                    }
                }
            }
        });
        listView.setonRefreshListener(new RTPullListView.OnRefreshListener() {
            @Override
            public void onRefresh() {
                requestData(true);
            }
        });
        adapter = new GroupPostAdapter(getActivity());
        adapter.setNeedGruop(true);
        adapter.setDisplayGroupTag(true);
        listView.setAdapter(adapter);

        headerLoadingView = new HeaderLoadingView(getActivity());
        // The loading header is added after the adapter. requestData's first response removes it
        // and nulls the field, so later refreshes skip the removal.
        listView.addHeaderView(headerLoadingView);

    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        requestData(true);
    }

    private void requestData(final boolean isPullRefresh) {
        // A refresh asks for the first page; the paging cursors and hasMore follow once it arrives.
        feedGeneration++;
        PostManager postManager = PostManager.instance();
        postManager.requestGroupFeed(0, NEWS_NUM_LIMIT, 0, new PostManager.GroupFeedItemsCallback() {
            @Override
            public void requestPostItemsCompleted(boolean isSucess, int responseSkip, long responseMixId, List<PostFeed> list) {
                if (!NewPostFragment.this.isDetached() && NewPostFragment.this.getActivity() != null) {
                    if (headerLoadingView != null) {
                        listView.removeHeaderView(headerLoadingView);
                        headerLoadingView = null;
                    }
                    if (isSucess) {
                        skip = responseSkip;
                        mixId = responseMixId;
                        // Any successful refresh turns paging back on, even when the first page
                        // came back empty.
                        hasMore = true;
                        if (!list.isEmpty()) {
                            adapter.setAll(list);
                        } else {
                            adapter.clear();
                            ToastUtils.showToast("已经没有更多内容了");
                        }
                    }

                    // Runs whether or not the request succeeded, so a failed pull still ends the
                    // list's refresh state.
                    if (isPullRefresh) {
                        listView.onRefreshComplete();
                    }
                }


            }
        });
    }


    private void loadMore(NEWS_REQUEST_OPTION option) {
        // Status 2 is set before the request, so onScroll sends no further loads until this
        // callback sets status 1.
        footView.setStatus(2);
        footView.setVisibility(View.VISIBLE);

        PostManager postManager = PostManager.instance();
        // Captured so the callback can tell whether a refresh started while this page was in
        // flight.
        final int generation = feedGeneration;

        postManager.requestGroupFeed(skip, NEWS_NUM_LIMIT, mixId, new PostManager.GroupFeedItemsCallback() {
            @Override
            public void requestPostItemsCompleted(boolean isSucess, int responseSkip, long responseMixId, List<PostFeed> list) {
                // After a newer refresh, skip and mixId belong to a new first page, and appending
                // this older page would mix stale rows into it, so only the footer is reset.
                if (generation != feedGeneration) {
                    footView.setStatus(1);
                    return;
                }
                if (isSucess) {
                    skip = responseSkip;
                    mixId = responseMixId;
                    adapter.addAll(list);
                } else {
                    // Any failure stops paging until a later successful refresh sets hasMore
                    // again.
                    hasMore = false;
                    footView.setVisibility(View.INVISIBLE);
                    ToastUtils.showToast("已经没有更多内容了");
                }
                footView.setStatus(1);

            }
        });

    }
}
