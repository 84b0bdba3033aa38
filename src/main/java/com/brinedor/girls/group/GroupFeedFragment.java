/*
 * Shows a paged feed of group posts in a pull-to-refresh list, with three headers stacked above it
 * in the order they are added: a horizontal strip of groups, a topic strip kept hidden until
 * topics arrive, and a loading placeholder dropped after the first feed response. requestData
 * restarts paging from offset 0 and bumps feedGeneration. loadMore continues from the skip and
 * mixId cursors that each successful response stores, and is triggered by scrolling near the end
 * of the list. A loadMore whose generation no longer matches is dropped on arrival. The group
 * strip is fetched again on activity creation, on resume and when the fragment becomes visible.
 */
package com.brinedor.girls.group;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.drawee.generic.RoundingParams;
import com.facebook.drawee.view.SimpleDraweeView;
import com.brinedor.girls.FragmentInterface;
import com.brinedor.girls.R;
import com.brinedor.girls.Utils.DisplayUtil;
import com.brinedor.girls.Utils.ImageUtils;
import com.brinedor.girls.Utils.ToastUtils;
import com.brinedor.girls.add.AddThreadActivity;
import com.brinedor.girls.model.AsyncHttpRequestCallBack;
import com.brinedor.girls.news.NEWS_REQUEST_OPTION;
import com.brinedor.girls.post.GroupPostAdapter;
import com.brinedor.girls.post.PostFeed;
import com.brinedor.girls.post.PostManager;
import com.brinedor.girls.view.FooterView;
import com.brinedor.girls.view.HeaderLoadingView;
import com.brinedor.girls.view.RTPullListView;
import com.wang.avi.AVLoadingIndicatorView;

import java.util.ArrayList;
import java.util.List;

public class GroupFeedFragment extends Fragment implements FragmentInterface{

    public final static String TAG = GroupFeedFragment.class.getSimpleName();

    /**
     * Page size sent with every feed request, both for the first page and for each loadMore.
     */
    public static final int NEWS_NUM_LIMIT = 20;

    private RTPullListView listView;
    private FooterView footView;
    /**
     * Set in onViewCreated; onResume and setUserVisibleHint test it for null so requestGroupList,
     * whose callback calls listHeader.setData, never runs before the view exists.
     */
    private GroupHeader listHeader;
    private GroupPostAdapter adapter;
    /**
     * Nulled after the first feed response, success or failure, so the placeholder is removed only
     * once.
     */
    private HeaderLoadingView headerLoadingView;
    private GroupTopicHeaderView topicHeaderView;

    /**
     * Paging cursor: skip and mixId are copied from each successful response and sent back by the
     * next loadMore; requestData always starts again from 0 and 0.
     */
    private int skip;
    private long mixId;
    /**
     * When false, onScroll starts no more loads; only a successful requestData sets it back to
     * true.
     */
    private boolean hasMore;
    /**
     * Incremented by each requestData; loadMore captures it so a page that started before a
     * refresh can be recognised and thrown away.
     */
    private int feedGeneration;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_group_feed, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        listView = (RTPullListView) view.findViewById(R.id.listview);

        //foot view
        footView = new FooterView(getActivity());
        listView.addFooterView(footView);

        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {

            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
                    int totalItemCount) {
                // status 2: a load is already in progress
                if (footView.getStatus() != 2) {

                    // Fires when the last visible row is the second-to-last non-footer row; e.g.
                    // getCount 24 with one footer fires at last visible position 24 - 1 - 2 = 21.
                    // This is an exact equality, so the load starts only while that particular row
                    // is the last one on screen.
                    if (listView.getLastVisiblePosition()
                            == listView.getCount()
                            - listView.getFooterViewsCount() - 2) {
                        // Stops at the end of the feed, and also while the adapter is empty, which
                        // covers an empty first page even though requestData set hasMore to true.
                        if (!hasMore || adapter == null
                                || adapter.getCount() <= 0) {
                            return;
                        }
                        loadMore(NEWS_REQUEST_OPTION.NEWS_REQUEST_OPTION_ALL);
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

        // The adapter is attached before any header is added; the headers are then shown in the
        // order they are added.
        adapter = new GroupPostAdapter(getActivity());
        adapter.setNeedGruop(true);
        adapter.setDisplayGroupTag(true);
        listView.setAdapter(adapter);

        //head view
        listHeader = new GroupHeader(getActivity());
        listView.addHeaderView(listHeader);

        // The compose button opens AddThreadActivity with all three optional arguments null.
        view.findViewById(R.id.ly_compose).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AddThreadActivity.startActivity(getActivity(), null, null, null);
            }
        });

        //topic head view
        handleTopic();

        headerLoadingView = new HeaderLoadingView(getActivity());
        listView.addHeaderView(headerLoadingView);
    }

    @Override
    public void onDestroy() {
        // topicHeaderView is created in onViewCreated, so it is null here only if the view was
        // never built.
        if (topicHeaderView != null) {
            topicHeaderView.stop();
        }
        super.onDestroy();
    }

    /**
     * The topic header is added as GONE so it takes no space while the request runs. It is made
     * visible once topics come back, and removed from the list entirely when the result is null or
     * empty.
     */
    private void handleTopic() {
        topicHeaderView = new GroupTopicHeaderView(getActivity());
        topicHeaderView.setVisibility(View.GONE);
        listView.addHeaderView(topicHeaderView);
        GroupConfig.instance()
                .requestHomeTopics(new AsyncHttpRequestCallBack.RequestObjectCallback<List<GroupModel.GroupTopicModel>>() {
                    @Override
                    public void requestCompleted(List<GroupModel.GroupTopicModel> t) {
                        // The response can arrive after the fragment has left its activity;
                        // touching views then would act on a dead screen.
                        if (isDetached() || getActivity() == null) {
                            return;
                        }
                        if (t == null || t.isEmpty()) {
                            listView.removeHeaderView(topicHeaderView);
                        } else {
                            topicHeaderView.handleData(t, false);
                            topicHeaderView.setVisibility(View.VISIBLE);
                        }
                    }
                });

    }

    /**
     * First load: passing true means onRefreshComplete is also called for this non-pull load.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        requestData(true);
        requestGroupList();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    /**
     * Restarts paging: the first page is requested from 0, and hasMore goes back to true once it
     * arrives. isPullRefresh only decides whether the refresh animation is stopped.
     */
    private void requestData(final boolean isPullRefresh) {
        // Makes any loadMore still in flight stale, so its page cannot be appended after this
        // fresh first page.
        feedGeneration++;
        final PostManager postManager = PostManager.instance();
        postManager.requestGroupFeed(0, NEWS_NUM_LIMIT, 0l, new PostManager.GroupFeedItemsCallback() {
            @Override
            public void requestPostItemsCompleted(boolean isSucess, int responseSkip,
                    long responseMixId, List<PostFeed> list) {
                if (isDetached() || getActivity() == null) {
                    return;
                }
                // Runs before the success check, so a failed first load still removes the
                // placeholder.
                if (headerLoadingView != null) {
                    listView.removeHeaderView(headerLoadingView);
                    headerLoadingView = null;
                }

                // On failure the list, the cursors and hasMore are all left as they were.
                if (isSucess) {

                    skip = responseSkip;
                    mixId = responseMixId;
                    hasMore = true;
                    // An empty first page clears whatever was shown, instead of leaving older
                    // posts on screen.
                    if (!list.isEmpty()) {
                        adapter.setAll(list);
                    } else {
                        adapter.clear();
                        ToastUtils.showToast("已经没有更多内容了");
                    }
                }
                // Called only for isPullRefresh, because only then is the refresh header
                // animating.
                if (isPullRefresh) {
                    listView.onRefreshComplete();
                }
            }
        });
    }

    private void loadMore(NEWS_REQUEST_OPTION option) {
        // status 2: loading, status 1: idle
        footView.setStatus(2);
        footView.setVisibility(View.VISIBLE);
        final PostManager postManager = PostManager.instance();
        // Captured now and compared when the response arrives; see feedGeneration.
        final int generation = feedGeneration;

        postManager.requestGroupFeed(skip, NEWS_NUM_LIMIT, mixId, new PostManager.GroupFeedItemsCallback() {
            @Override
            public void requestPostItemsCompleted(boolean isSucess, int responseSkip,
                    long responseMixId, List<PostFeed> list) {
                // Stale response: the footer goes back to idle, but the data and cursors are
                // dropped so they cannot overwrite what the newer requestData set.
                if (generation != feedGeneration) {
                    footView.setStatus(1);
                    return;
                }
                if (isSucess) {
                    // The cursors move forward only on success, so a later retry starts from the
                    // same place.
                    skip = responseSkip;
                    mixId = responseMixId;
                    adapter.addAll(list);
                } else {
                    // Any failure is treated as the end of the feed; only a successful requestData
                    // turns paging back on.
                    hasMore = false;
                    footView.setVisibility(View.INVISIBLE);
                    ToastUtils.showToast("已经没有更多内容了");
                }
                // Reset in both branches so that scrolling can trigger the next load.
                footView.setStatus(1);
            }
        });
    }

    /**
     * The callback ignores isSucess and reads GroupConfig's stored groups in either case. setData
     * skips a null result or one with fewer than two lists.
     */
    private void requestGroupList() {
        GroupConfig.instance()
                .requestGroups(new AsyncHttpRequestCallBack.BooleanCallBack() {
                    @Override
                    public void requestCompleted(boolean isSucess) {
                        List<List<GroupModel>> groupList = GroupConfig.instance()
                                .getGroups();
                        listHeader.setData(groupList);
                    }
                }, true);
    }

    @Override
    public void onResume() {
        super.onResume();
        if (listHeader != null) {
            requestGroupList();
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser && listHeader != null) {
            requestGroupList();
        }
    }

    @Override
    public boolean onBackPressed() {
        return false;
    }

    /**
     * The 300 ms smooth scroll is followed by setSelection(0) after the same delay, so the list
     * ends exactly at the top even if the animation stops short. The delayed step checks for
     * detachment because it can run after the fragment has gone.
     */
    @Override
    public void onResetPressed() {
        if (listView != null) {
            listView.smoothScrollToPositionFromTop(0,0,300);
            listView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (isDetached() || listView == null) {
                        return;
                    }
                    listView.setSelection(0);
                }
            }, 300);
        }
    }

    @Override
    public boolean isTag(String tag) {
        // Matches only the simple class name stored in TAG.
        return TAG.equals(tag);
    }

    /**
     * Header row showing one horizontal strip of groups under a title. Its loading indicator stays
     * up until setData first receives usable data.
     */
    public class GroupHeader extends RelativeLayout {

        private Context context;
        private TextView tvTitle;
        private RecyclerView recyclerView;
        private ItemAdapter itemAdapter;
        private AVLoadingIndicatorView loadingView;

        public GroupHeader(Context context, AttributeSet attrs, int defStyleAttr) {
            super(context, attrs, defStyleAttr);
            this.context = context;
            init();
        }

        public GroupHeader(Context context, AttributeSet attrs) {
            this(context, attrs, 0);
        }

        public GroupHeader(Context context) {
            this(context, null, 0);
        }

        /**
         * The adapter starts with an empty list, so the strip shows nothing until setData is
         * called.
         */
        private void init() {
            inflate(context, R.layout.header_grouplist, this);
            tvTitle = (TextView) findViewById(R.id.tv_title);
            recyclerView = (RecyclerView) findViewById(R.id.recyclerview);
            loadingView = (AVLoadingIndicatorView) findViewById(R.id.av_loading);
            LinearLayoutManager layoutManager = new LinearLayoutManager(context);
            layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
            recyclerView.setLayoutManager(layoutManager);
            itemAdapter = new ItemAdapter(context);

            //解决listview与横向滑动的recyclerview滑动冲突
            recyclerView.addOnItemTouchListener(new RecyclerView.SimpleOnItemTouchListener() {
                // Where the current gesture began, recorded on ACTION_DOWN and compared on every
                // move.
                private float downX;
                private float downY;

                @Override
                public boolean onInterceptTouchEvent(RecyclerView rv, MotionEvent e) {
                    // Once a move has covered more ground horizontally than vertically since the
                    // down event, the parent list is told not to intercept. Returning false always
                    // leaves the RecyclerView to handle the event itself, so it still scrolls.
                    if (e.getActionMasked() == MotionEvent.ACTION_DOWN) {
                        downX = e.getX();
                        downY = e.getY();
                    } else if (e.getActionMasked() == MotionEvent.ACTION_MOVE
                            && Math.abs(e.getX() - downX) > Math.abs(e.getY() - downY)) {
                        recyclerView.getParent().requestDisallowInterceptTouchEvent(true);
                    }
                    return false;
                }
            });
            recyclerView.setAdapter(itemAdapter);
        }

        /**
         * Expects index 0 to be the user's groups and index 1 the other groups. The user's groups
         * are shown under the "my groups" title when there are any; otherwise the others are shown
         * under the "recommended groups" title. For example, [[], [a, b]] shows a and b as
         * recommended.
         */
        public void setData(List<List<GroupModel>> data) {
            if (data == null || data.size() < 2) {
                return;
            }
            List<GroupModel> myGroups = data.get(0);
            List<GroupModel> otherGroups = data.get(1);
            if (myGroups.isEmpty()) {
                tvTitle.setText("推荐萌组");
                itemAdapter.setData(otherGroups);
            } else {
                tvTitle.setText("我的萌组");
                itemAdapter.setData(myGroups);
            }
            // Hidden only on a usable result, so an early return leaves the spinner showing.
            loadingView.setVisibility(GONE);
        }

        private class ItemAdapter extends RecyclerView.Adapter<ItemAdapter.Holder> {

            private List<GroupModel> data;

            private LayoutInflater inflater;

            public ItemAdapter(Context context) {
                this(context, new ArrayList<GroupModel>());
            }

            public ItemAdapter(Context context, List<GroupModel> data) {
                this.inflater = LayoutInflater.from(context);
                this.data = data;
            }


            @Override
            public int getItemCount() {
                // A null list counts as empty, so setData(null) shows no rows instead of failing.
                return data == null ? 0 : data.size();
            }

            public void setData(List<GroupModel> data) {
                this.data = data;
                notifyDataSetChanged();
            }

            @Override
            public void onBindViewHolder(Holder holder, int position) {
                final GroupModel model = data.get(position);
                ImageUtils
                        .displayImageForFrosco(context, holder.img, model.icon);
                holder.tvGroupName.setText(model.title);
                // Each bound row gets a fresh listener over its own model, so recycled views open
                // the group shown now.
                holder.itemView.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        GroupDetailListActivity
                                .startActivity(context, model.groupIDStr);
                    }
                });
            }

            @Override
            public Holder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
                return new Holder(
                        inflater.inflate(R.layout.listitem_group, viewGroup, false));
            }

            private class Holder extends RecyclerView.ViewHolder {

                private SimpleDraweeView img;
                private TextView tvGroupName;

                public Holder(View itemView) {
                    super(itemView);
                    img = (SimpleDraweeView) itemView.findViewById(R.id.img_group_avator);
                    tvGroupName = (TextView) itemView.findViewById(R.id.tv_group_name);

                    // Every item image gets 7dp rounded corners, converted to pixels for the
                    // current display.
                    RoundingParams itemRoundingParams = RoundingParams
                            .fromCornersRadius(DisplayUtil.dip2px(context, 7));
                    img.getHierarchy()
                            .setRoundingParams(itemRoundingParams);
                }
            }
        }
    }
}
