/*
 * Shows a paged list of notices with pull-to-refresh and loading of more rows near the bottom.
 * onCreate calls requestTopics, which resets skip to 0 and replaces the adapter's rows with the
 * first page. The scroll listener calls loadMore, which appends the next page. Both callbacks
 * store the offset the request returns in skip and set hasLoadMore. The SwipeRefreshLayout's
 * refreshing state is shared between them: a load sets it, each callback clears it after a delay,
 * and the scroll listener starts no new load while it is set. Tapping a row that has a bigid opens
 * that post's detail screen.
 */
package com.brinedor.girls;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.brinedor.girls.Utils.DateUtil;
import com.brinedor.girls.Utils.ImageUtils;
import com.brinedor.girls.Utils.ToastUtils;
import com.brinedor.girls.message.MessageManager;
import com.brinedor.girls.model.AsyncHttpRequestCallBack;
import com.brinedor.girls.model.NoticeModel;
import com.brinedor.girls.post.PostDetailsActivity;
import com.brinedor.girls.post.PostFeed;

import java.util.List;
import java.util.Locale;

/**
 * 公告界面
 */

public class NoticeActivity extends BaseGestureActivity {

    public final static String INTENT_KEY_TOPIC_ID = "topic_id";

    private RecyclerView recyclerView;
    public static final int LIMIT_COUNT = 20;// 请求一次公告返回的个数
    private static final int PRELOAD_SIZE = 4; // 距离底部还有几个元素的时候开始记载
    private NoticeListAdapter adapter;
    /**
     * This becomes true after any non-empty page, even a short one, so one more request runs
     * before an empty page turns it back off.
     */
    boolean hasLoadMore = false; // 是否有更多数据
    private SwipeRefreshLayout swipeRefreshLayout;
    private boolean mIsRequestDataRefresh = false;
    /**
     * The first time the list is near the bottom, no load starts; only this flag is cleared. It is
     * never set back to true, not even by a pull refresh.
     */
    boolean mIsFirstTimeTouchBottom = true;
    /**
     * This is the offset sent with the next request. requestTopics resets it to 0, and each
     * non-empty reply replaces it with the callback's second argument instead of adding the page
     * size.
     */
    private int skip = 0;

    public static void goActivity(Context context) {
        Intent intent = new Intent(context, NoticeActivity.class);
        context.startActivity(intent);
        // The slide-in animation is only applied when the caller is an Activity.
        if (context instanceof Activity) {
            ((Activity) context).overridePendingTransition(R.anim.slide_in_right, R.anim.hold);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Fresco is set up before any view is inflated, because the list rows use
        // SimpleDraweeView.
        GirlsApplication.getInstance().frescoInit();

        setContentView(R.layout.activity_notice_list);
        initViews();
        requestTopics(false);
    }

    private void initViews() {
        findViewById(R.id.btn_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        findViewById(R.id.btn_guize).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PostFeed postFeed = new PostFeed();
                // A fixed post id opened by the rules button, using the same detail-screen flags
                // as a notice row.
                postFeed.bigID = "e51a07a14b82435e96d6ffca527eda61";
                PostDetailsActivity.startActivity(NoticeActivity.this, postFeed, true, false);
            }
        });

        recyclerView = (RecyclerView) findViewById(R.id.recyclerview);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);
        adapter = new NoticeListAdapter();
        recyclerView.setAdapter(adapter);
        recyclerView.addOnScrollListener(getScrollToBottomListener(layoutManager));

        swipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipe_refresh_layout);
        trySetupSwipeRefresh();
        // The spinner appears 358 ms after setup unless the activity is already gone. If the first
        // request finishes sooner, for example at 200 ms, the hide runs at 1200 ms, so the spinner
        // still ends.
        swipeRefreshLayout.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (!isDistry()) {
                    setRequestDataRefresh(true);
                }
            }
        }, 358);
    }

    /**
     * This only sets the flag that isRequestDataRefresh reports; setRequestDataRefresh(false)
     * clears it.
     */
    public void requestDataRefresh() {
        mIsRequestDataRefresh = true;
    }

    void trySetupSwipeRefresh() {
        if (swipeRefreshLayout != null) {
            swipeRefreshLayout.setColorSchemeResources(R.color.primary_color,
                    R.color.primary_color_light, R.color.deep_blue);

            swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
                @Override
                public void onRefresh() {
                    // A pull refresh reloads from offset 0 and replaces all rows instead of
                    // appending.
                    requestDataRefresh();
                    requestTopics(true);
                }
            });
        }
    }

    /**
     * true shows the spinner at once. false clears the flag and hides the spinner 1000 ms later.
     * Because the scroll listener checks isRefreshing, no further loadMore can start during that
     * second.
     */
    public void setRequestDataRefresh(boolean requestDataRefresh) {
        if (swipeRefreshLayout != null) {
            if (!requestDataRefresh) {
                mIsRequestDataRefresh = false;

                swipeRefreshLayout.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (swipeRefreshLayout != null) {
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
     * Call this only after initViews has found the layout, because swipeRefreshLayout is used
     * without a null check.
     */
    public void setProgressViewOffset(boolean scale, int start, int end) {
        swipeRefreshLayout.setProgressViewOffset(scale, start, end);
    }

    public boolean isRequestDataRefresh() {
        return mIsRequestDataRefresh;
    }

    /**
     * Requests the first LIMIT_COUNT notices. An empty or null reply shows a toast and keeps the
     * rows already shown. Any reply that arrives while the activity is alive stops the spinner.
     */
    private void requestTopics(final boolean isPullRefresh) {
        skip = 0;
        MessageManager.instance().getNoticesList(skip, LIMIT_COUNT
                , new AsyncHttpRequestCallBack.RequestObjectCallbackWithArg<List<NoticeModel>, Integer>() {
                    @Override
                    public void requestCompleted(List<NoticeModel> noticeModels, Integer integer) {
                        if (!isDistry()) {
                            if (noticeModels == null || noticeModels.isEmpty()) {
                                ToastUtils.showToast("暂时无公告");
                                hasLoadMore = false;
                            } else {
                                skip = integer;
                                hasLoadMore = true;
                                // Replaces the whole list, so rows added by earlier loadMore calls
                                // are dropped.
                                adapter.setData(noticeModels);
                            }
                            setRequestDataRefresh(false);
                        }
                    }
                });
    }

    /**
     * Asks for the next page from the current skip and appends it. An empty reply only stops
     * further loads and leaves the rows unchanged.
     */
    private void loadMore() {
        MessageManager.instance().getNoticesList(skip, LIMIT_COUNT
                , new AsyncHttpRequestCallBack.RequestObjectCallbackWithArg<List<NoticeModel>, Integer>() {
                    @Override
                    public void requestCompleted(List<NoticeModel> noticeModels, Integer integer) {
                        if (!isDistry()) {
                            if (noticeModels == null || noticeModels.isEmpty()) {
                                hasLoadMore = false;
                            } else {
                                skip = integer;
                                hasLoadMore = true;
                                adapter.addData(noticeModels);
                            }
                            setRequestDataRefresh(false);
                        }
                    }
                });
    }

    // 获取Scroll到底部的listener
    RecyclerView.OnScrollListener getScrollToBottomListener(final LinearLayoutManager layoutManager) {
        return new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView rv, int dx, int dy) {
                if (adapter != null && hasLoadMore) {
                    // With 20 rows and PRELOAD_SIZE 4, this is true once position 16 or later is
                    // visible. A list of 4 rows or fewer never counts as at the bottom.
                    boolean isBottom = adapter.getItemCount() > PRELOAD_SIZE &&
                            layoutManager.findLastVisibleItemPosition() >= (adapter.getItemCount() - PRELOAD_SIZE);
                    // The refreshing state serves as the in-flight guard, because
                    // setRefreshing(true) is called before each loadMore request starts.
                    if (!swipeRefreshLayout.isRefreshing() && isBottom) {
                        if (!mIsFirstTimeTouchBottom) {
                            // The spinner is set before loadMore so that the scroll events that
                            // follow can't start a second request.
                            swipeRefreshLayout.setRefreshing(true);
                            loadMore();
                        } else {
                            mIsFirstTimeTouchBottom = false;
                        }
                    }
                }
            }
        };
    }

    @Override
    public void onBackPressed() {
        // If the default back handling throws, the activity is finished directly, and the exit
        // animation runs in both cases.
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

    MyDialog.Dialogcallback dialogcallback = new MyDialog.Dialogcallback() {
        @Override
        public void dialogdo(String string) {
        }
    };


    /**
     * setData keeps the list object it is given, so later addData calls add into that same list.
     */
    public static class NoticeListAdapter extends RecyclerView.Adapter<NoticeListAdapter.NoticeHolder> {
        private List<NoticeModel> datas;

        public void setData(List<NoticeModel> datas) {
            this.datas = datas;
            notifyDataSetChanged();
        }

        public void addData(List<NoticeModel> datas) {
            // When no list exists yet, the first batch becomes the list.
            if (this.datas == null) {
                setData(datas);
            } else {
                // For example, with 20 rows and 20 new ones, the insert is reported at positions
                // 20 to 39.
                int startPosition = getItemCount();
                this.datas.addAll(datas);
                notifyItemRangeInserted(startPosition, datas.size());
            }
        }

        @Override
        public int getItemCount() {
            return datas == null ? 0 : datas.size();
        }

        @Override
        public void onBindViewHolder(final NoticeHolder holder, int position) {
            final NoticeModel model = datas.get(position);
            if (model.user != null) {
                ImageUtils.displayImageForFrosco(null,holder.img,model.user.userHead);
                holder.tvUserName.setText(model.user.userName);
            } else {
                // Holders are reused, so the avatar and name are reset here; otherwise a row
                // without a user would show the previous row's data.
                holder.img.setImageURI((Uri) null);
                holder.tvUserName.setText("");
            }

            holder.tvTime.setText(DateUtil.timeAgoFromNowBySince1970Seconds(model.createdAt));
            holder.tvTitle.setText(model.title);

            // The branch on bigid below sets visibility in both cases, so tvContent ends up shown
            // only when bigid is non-empty; desc alone is not shown.
            if (TextUtils.isEmpty(model.desc) && TextUtils.isEmpty(model.bigid)) {
                holder.tvContent.setVisibility(View.GONE);
            } else {
                holder.tvContent.setVisibility(View.VISIBLE);
            }

            if (!TextUtils.isEmpty(model.title)) {
                holder.tvTitle.setVisibility(View.VISIBLE);
            } else {
                holder.tvTitle.setVisibility(View.GONE);
            }

            if (TextUtils.isEmpty(model.bigid)) {
                holder.tvContent.setText(model.desc);
                holder.tvContent.setVisibility(View.GONE);  // 不跳转到详情, 就隐藏 ”查看相关帖子“
            } else {
                holder.tvContent.setVisibility(View.VISIBLE);
                String htmlString;
                if (!TextUtils.isEmpty(model.desc)) {
                    // The description is followed by eight non-breaking spaces and pink link text,
                    // which Html.fromHtml turns into styled text.
                    htmlString = String.format(Locale.getDefault(), "%s&#160;&#160;&#160;&#160;&#160;&#160;&#160;&#160;<font color=#ffa6be>查看相关帖子&gt;&gt;</font>", model.desc);
                } else {
                    htmlString = "<font color=#ffa6be>查看相关帖子&gt;&gt;</font>";
                }
                holder.tvContent.setText(Html.fromHtml(htmlString));
            }

            // 点击公告跳转到帖子详情
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!TextUtils.isEmpty(model.bigid)) {
                        PostFeed feed = new PostFeed();
                        feed.bigID = model.bigid;
                        PostDetailsActivity.startActivity(holder.itemView.getContext(), feed, true, false);
                    }
                }
            });

        }

        @Override
        public NoticeHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new NoticeHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.listitem_notice, parent, false));
        }

        public static class NoticeHolder extends RecyclerView.ViewHolder {
            private TextView tvContent;
            private TextView tvTitle;
            private TextView tvUserName;
            private TextView tvTime;
            private SimpleDraweeView img;

            public NoticeHolder(View itemView) {
                super(itemView);
                tvContent = (TextView) itemView.findViewById(R.id.tv_content);
                tvTitle = (TextView) itemView.findViewById(R.id.tv_title);
                tvUserName = (TextView) itemView.findViewById(R.id.tv_user_name);
                tvTime = (TextView) itemView.findViewById(R.id.tv_time);
                img = (SimpleDraweeView) itemView.findViewById(R.id.img);
            }
        }
    }

}
