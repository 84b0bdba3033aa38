/*
 * Lists topic groups in a RecyclerView in one of two modes chosen by an intent extra. Browse mode,
 * started by goActivity, fetches pages from GroupConfig, supports pull-to-refresh and loads more
 * when scrolling nears the end, and a tap opens the group detail. Select mode, started by
 * selectTopic for a result, shows only the groups GroupConfig already holds, disables refreshing
 * and paging, and a tap returns the chosen GroupModel to the caller. Paging state (skip, mixid,
 * hasLoadMore) is shared by the full reload, loadMore and the scroll listener, and the refresh
 * spinner doubles as the in-flight marker.
 */
package com.brinedor.girls.topic;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.brinedor.girls.BaseGestureActivity;
import com.brinedor.girls.GirlsApplication;
import com.brinedor.girls.R;
import com.brinedor.girls.Utils.ImageUtils;
import com.brinedor.girls.Utils.StringUtils;
import com.brinedor.girls.Utils.ToastUtils;
import com.brinedor.girls.group.GroupConfig;
import com.brinedor.girls.group.GroupDetailListActivity;
import com.brinedor.girls.group.GroupModel;
import com.brinedor.girls.model.AsyncHttpRequestCallBack;

import java.util.List;
import java.util.Locale;

public class TopicListActivity extends BaseGestureActivity {
    private RecyclerView recyclerView;
    private SwipeRefreshLayout swipeRefreshLayout;
    private TopicListAdapter adapter;

    /**
     * Gates the scroll listener: set true after any successful request and false after a failed
     * one, so a failure stops paging until a later reload succeeds.
     */
    boolean hasLoadMore = false;
    /**
     * Set by requestDataRefresh and cleared by setRequestDataRefresh(false); only
     * isRequestDataRefresh reads it.
     */
    private boolean mIsRequestDataRefresh = false;

    /**
     * The first scroll event that reaches the bottom zone only clears this flag and does not load;
     * later ones load. Nothing shown sets it back to true.
     */
    boolean mIsFirstTimeTouchBottom = true;

    /**
     * Paging cursor sent to GroupConfig.requestTopics: reset to 0 for a full reload and replaced
     * with nextSkip and nextMixId from each successful response.
     */
    private int skip = 0;
    private long mixid = 0 ;
    public static final int LIMIT_COUNT = 20;
    private boolean isSelectTopic = false;


    // Scroll to the bottom of the list ,start loading more
    private static final int PRELOAD_SIZE = 4;

    /**
     * Opens the list in browse mode; the slide transition is applied only when the context is an
     * Activity.
     */
    public static void goActivity(Context context){
        Intent intent = new Intent(context, TopicListActivity.class);
        context.startActivity(intent);

        if (context instanceof Activity) {
            ((Activity)context).overridePendingTransition(R.anim.slide_in_right, R.anim.hold);
        }
    }
    public static final String INTENT_KEY_GROUP_MODE = "INTENT_KEY_GROUP_MODE";
    public static final String INTENT_KEY_GROUP = "INTENT_KEY_GROUP";
    public static final int REQUEST_CODE = 3014;
    /**
     * Opens the list in select mode for a result under REQUEST_CODE; a context that is not an
     * Activity starts nothing at all.
     */
    public static void selectTopic(Context context){
        Intent intent = new Intent(context, TopicListActivity.class);
        intent.putExtra(INTENT_KEY_GROUP_MODE , true);
        if (context instanceof  Activity){
            ((Activity)context).startActivityForResult(intent , REQUEST_CODE);
            ((Activity)context).overridePendingTransition(R.anim.slide_in_right, R.anim.hold);
        }
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs before setContentView, so Fresco is ready before any SimpleDraweeView in the rows
        // is inflated.
        GirlsApplication.getInstance().frescoInit();
        setContentView(R.layout.activity_topic_list);
        // Must come before initViews, which branches on isSelectTopic.
        handleIntent();
        initViews();
        // Select mode makes no network request; the list keeps the groups set in initViews.
        if(!isSelectTopic){
            requestTopics(false);

        }
    }

    private void handleIntent() {
        Intent intent = getIntent();
        isSelectTopic = intent.getBooleanExtra(INTENT_KEY_GROUP_MODE , false);
    }

    private void initViews() {
        // 点击返回按钮
        findViewById(R.id.btn_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        recyclerView = (RecyclerView) findViewById(R.id.recyclerview);

        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);
        adapter = new TopicListAdapter();
        recyclerView.setAdapter(adapter);
        // Seeds the list with the groups GroupConfig already holds, so rows show before any
        // response; in select mode this is the only data.
        adapter.setData(GroupConfig.instance().getVisiableGroup());
        // 刷新View
        swipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipe_refresh_layout);
        if(isSelectTopic){
            ((TextView)findViewById(R.id.txt_title)).setText("请选择话题");
            // Turning the swipe layout off removes pull-to-refresh; the scroll listener is never
            // added, so select mode never pages.
            swipeRefreshLayout.setEnabled(false);
        }else {
            recyclerView.addOnScrollListener(getScrollToBottomListener(layoutManager));
            trySetupSwipeRefresh();
            // Shows the spinner 358 ms after start while the first request runs. Because
            // setRequestDataRefresh(false) hides it only 1000 ms after a response, even a response
            // that arrives before this delay still ends with the spinner hidden.
            swipeRefreshLayout.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (!isDistry()) {
                        setRequestDataRefresh(true);
                    }
                }
            }, 358);
        }
    }
    /**
     * Only records that a refresh was asked for; the request itself is started separately.
     */
    public void requestDataRefresh(){
        mIsRequestDataRefresh = true;
    }
    void trySetupSwipeRefresh() {
        if (swipeRefreshLayout != null) {
            swipeRefreshLayout.setColorSchemeResources(R.color.primary_color, R.color.primary_color_light,
                    R.color.deep_blue);
            // A pull always reloads from the first page and replaces the whole list.
            swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
                                                        @Override
                                                        public void onRefresh() {
                                                            requestDataRefresh();
                                                            requestTopics(true);

                                                        }
                                                    }
            );
        }

    }
    /**
     * True shows the spinner at once. False clears the flag at once but hides the spinner 1000 ms
     * later, re-checking the layout inside the delayed task.
     */
    public void setRequestDataRefresh(boolean requestDataRefresh) {
        if (swipeRefreshLayout != null) {
            if (!requestDataRefresh) {
                mIsRequestDataRefresh = false;
                swipeRefreshLayout.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if(swipeRefreshLayout != null){
                            swipeRefreshLayout.setRefreshing(false);
                        }

                    }
                }, 1000);
            } else {
                swipeRefreshLayout.setRefreshing(true);
            }
        }
    }
    /**
     * Has no null check, so it may only be called after initViews has set swipeRefreshLayout.
     */
    public void setProgressViewOffset(boolean scale, int start, int end) {
        swipeRefreshLayout.setProgressViewOffset(scale, start, end);
    }

    public boolean isRequestDataRefresh() {
        return mIsRequestDataRefresh;
    }

    /**
     * Full reload: zeroes the cursor before the call so the first page is fetched, then on success
     * replaces the adapter's data and stores the next cursor.
     */
    private void requestTopics(final boolean isPullRefresh) {
        skip = 0;
        mixid = 0;
        GroupConfig.instance().requestTopics(skip, mixid, LIMIT_COUNT, new AsyncHttpRequestCallBack.RequestObjectCallbackBooleanWithArg<List<GroupModel>, Integer, Long>() {
            @Override
            public void requestCompleted(boolean ok, List<GroupModel> groupModels, Integer nextSkip, Long nextMixId) {
                // The callback may arrive after the screen is gone; isDistry() being true skips
                // every view and state update.
                if (!isDistry()) {
                    if (ok) {
                        adapter.setData(groupModels);
                        skip = nextSkip;
                        mixid = nextMixId;
                        hasLoadMore = true;
                    } else {
                        hasLoadMore = false;
                        // Only the full reload shows a toast on failure; loadMore fails silently.
                        ToastUtils.showToast("数据请求失败");
                    }
                    // Runs on success and on failure, so the spinner always goes away once a
                    // response arrives.
                    setRequestDataRefresh(false);
                }
            }
        });


    }

    /**
     * Fetches the next page from the stored cursor and appends it, keeping the rows already shown.
     */
    private void loadMore(){
        GroupConfig.instance().requestTopics(skip, mixid, LIMIT_COUNT, new AsyncHttpRequestCallBack.RequestObjectCallbackBooleanWithArg<List<GroupModel>, Integer, Long>() {
            @Override
            public void requestCompleted(boolean ok, List<GroupModel> groupModels, Integer nextSkip, Long nextMixId) {
                if (!isDistry()) {
                    if (ok) {
                        adapter.addData(groupModels);
                        skip = nextSkip;
                        mixid = nextMixId;
                        hasLoadMore = true;
                    } else {
                        hasLoadMore = false;
                    }
                    setRequestDataRefresh(false);
                }
            }
        });
    }
    RecyclerView.OnScrollListener getScrollToBottomListener(final LinearLayoutManager layoutManager) {
        return new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView rv, int dx, int dy) {
                if (adapter != null && hasLoadMore) {
                    // Near the end means more than PRELOAD_SIZE rows and the last visible index
                    // within the final four. With 20 rows, index 16 passes (16 >= 16) and index 15
                    // does not.
                    boolean isBottom = (adapter.getItemCount() > PRELOAD_SIZE && layoutManager.findLastVisibleItemPosition() >= adapter.getItemCount() - PRELOAD_SIZE);
                    // A showing spinner means a request is in flight, so no second load starts.
                    if (swipeRefreshLayout.isRefreshing() == false && isBottom) {
                        if (mIsFirstTimeTouchBottom) {
                            mIsFirstTimeTouchBottom = false;
                        } else {
                            // The spinner is shown before the request so that scroll events
                            // arriving during it fail the check above.
                            swipeRefreshLayout.setRefreshing(true);
                            loadMore();
                        }
                    }
                }
            }
        };
    }

    @Override
    public void onBackPressed() {
        // If the default back handling throws, finish() is tried instead; the exit slide is
        // applied in either case.
        try {
            super.onBackPressed();
        } catch (Exception e) {
            try {
                this.finish();
            } catch (Exception ex) {
            }
        }
        overridePendingTransition(R.anim.hold, R.anim.slide_out_right);
    }

    public class TopicListAdapter extends RecyclerView.Adapter<TopicListAdapter.TopicHolder> {
        /**
         * Null until the first setData, which getItemCount reports as zero rows.
         */
        private List<GroupModel> datas;

        public void setData(List<GroupModel> datas) {
            this.datas = datas;
            notifyDataSetChanged();
        }

        /**
         * Appends in place and notifies only the new range; with no list yet it adopts the given
         * one. With 20 rows and 20 more, it inserts 20 items starting at position 20.
         */
        public void addData(List<GroupModel> datas) {
            if (this.datas == null) {
                setData(datas);
            } else {
                int startPostion = getItemCount();
                this.datas.addAll(datas);
                notifyItemRangeInserted(startPostion, datas.size());
            }
        }

        @Override
        public int getItemCount() {
            return datas == null ? 0 : datas.size();
        }

        @Override
        public void onBindViewHolder(final TopicHolder holder, int position) {

            final GroupModel topicModel = datas.get(position);
            ImageUtils.displayImageForFrosco(null, holder.imgAvatar, topicModel.icon);
            holder. tvTitle.setText(topicModel.title);
            holder.tvInfo.setText(topicModel. detail);
            // The post count passes through StringUtils.numToString before the suffix is added.
            holder.tvCount.setText(String.format(Locale.getDefault(),"%s 帖子",StringUtils.numToString(topicModel.threadsCount)));
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // In select mode the tapped model goes back under INTENT_KEY_GROUP with
                    // RESULT_OK, and onBackPressed then finishes the screen so the caller receives
                    // it.
                    if(isSelectTopic){
                        Intent intent = new Intent();
                        intent.putExtra(INTENT_KEY_GROUP , topicModel);
                        setResult(RESULT_OK , intent);
                        onBackPressed();
                    }else{
                        // In browse mode the tap opens that group's detail screen using
                        // groupIDStr.
                        GroupDetailListActivity.startActivity(holder.itemView.getContext() , topicModel.groupIDStr);
                    }
                }
            });
        }

        @Override
        public TopicHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // Inflated with attachToRoot false, because RecyclerView attaches row views itself.
            return new TopicHolder(LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.listitem_topic_item, parent, false));
        }

        /**
         * Looks up the four row views once per holder, so binding only sets their content.
         */
        public class TopicHolder extends RecyclerView.ViewHolder {
            private TextView tvTitle;
            private TextView tvInfo;
            private SimpleDraweeView imgAvatar;
            private TextView tvCount;
            public TopicHolder(View itemView) {
                super(itemView);
                tvTitle =(TextView) itemView.findViewById(R.id.tv_title);
                tvInfo = (TextView) itemView.findViewById(R.id.tv_info);
                imgAvatar = (SimpleDraweeView) itemView.findViewById(R.id.img_avator);
                tvCount = (TextView) itemView.findViewById(R.id.tv_count);
            }
        }
    }
}
