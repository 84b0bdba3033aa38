/*
 * Shows the signed-in user's own posts for one list type (sent, favourited or commented), fetched
 * page by page from PostManager into a GroupPostAdapter. onCreate reads the type and user, builds
 * the views, loads the first page and registers a receiver that updates single rows when posts
 * change elsewhere. requestData restarts the list from offset 0 and bumps listGeneration;
 * loadMore, fired when the footer scrolls into view, continues from the offset the last response
 * returned and drops its result if a restart happened meanwhile. skip, hasMore and listGeneration
 * are shared by these callbacks.
 */
package com.brinedor.girls.post;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.widget.AbsListView;
import android.widget.TextView;

import com.brinedor.girls.BaseGestureActivity;
import com.brinedor.girls.R;
import com.brinedor.girls.Utils.ToastUtils;
import com.brinedor.girls.model.UserManager;
import com.brinedor.girls.model.UserModel;
import com.brinedor.girls.news.NEWS_REQUEST_OPTION;
import com.brinedor.girls.view.FooterView;
import com.brinedor.girls.view.RTPullListView;

import java.util.List;

public class MyPostActivity extends BaseGestureActivity {
    private static final String INTENT_KEY_OPTION = "option";


    private RTPullListView listView;
    private FooterView footView;


    /**
     * Offset for the next page, taken from the last successful response; 0 means no page has
     * arrived yet, which blocks loadMore.
     */
    private int skip;
    private boolean hasMore;

    private long mixId;
    /**
     * Bumped on every restart; a loadMore callback compares it with the value it captured to tell
     * that its page belongs to an older list.
     */
    private int listGeneration;
    private PostManager.USER_POST_TYPE currentUserTpye;

    private UserModel userModel;
    private View header;
    private GroupPostAdapter adapter;

    public static final int POST_NUM_LIMIT = 20;
    public static final int NEWS_NUM_LIMIT = 20;

    /**
     * The option is the integer form of a PostManager.USER_POST_TYPE; the slide animation applies
     * only when the caller is an Activity.
     */
    public static void goActivity(Context context, int option) {
        Intent intent = new Intent(context, MyPostActivity.class);
        intent.putExtra(INTENT_KEY_OPTION, option);
        context.startActivity(intent);
        if (context instanceof Activity) {
            ((Activity) context).overridePendingTransition(R.anim.slide_in_right, R.anim.hold);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_review_list);
        handleIntent();
        // no logged-in user or no option: the activity is already closing
        if (isFinishing()) {
            return;
        }
        initView();
        requestData(true);
        registBroadcastReceiver();
    }

    private void handleIntent() {

        Intent intent = getIntent();
        if (intent != null) {
            // -1 marks a missing option, which makes the activity finish.
            int option = intent.getIntExtra(INTENT_KEY_OPTION, -1);
            if (option == -1) {
                finish();
            }
            currentUserTpye = PostManager.USER_POST_TYPE.valueOf(option);

        }
        userModel = UserManager.getInstance().getCurAuthUser();
        if (null == userModel) {
            finish();
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onDestroy() {
        unRegistBroadcastReceiver();
        super.onDestroy();
    }

    BroadcastReceiver broadReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent != null) {
                String flag = intent.getAction();

                // Each action carries the affected post's id under INTENT_KEY_BIG_ID, and the
                // adapter removes that row or marks it as a home or recommended post.
                if ("BROAD_CAST_MANAGE_OFFLINE".equals(flag)) {
                    String bigID = intent.getStringExtra("INTENT_KEY_BIG_ID");
                    adapter.deleteItemByBigID(bigID);
                } else if ("BROAD_CAST_SET_HOME_POST".equals(flag)) {
                    String bigID = intent.getStringExtra("INTENT_KEY_BIG_ID");
                    adapter.setHomeItemByBigID(bigID);
                } else if ("BROAD_CAST_SET_RECOMMEND_POST".equals(flag)) {
                    String bigID = intent.getStringExtra("INTENT_KEY_BIG_ID");
                    adapter.setRecommendItemByBigID(bigID);
                }
            }
        }
    };

    private void registBroadcastReceiver() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("BROAD_CAST_MANAGE_OFFLINE");
        intentFilter.addAction("BROAD_CAST_SET_HOME_POST");
        intentFilter.addAction("BROAD_CAST_SET_RECOMMEND_POST");
        registerReceiver(broadReceiver, intentFilter);
    }

    private void unRegistBroadcastReceiver() {
        // Wrapped because onDestroy also runs after onCreate returned early without registering,
        // and unregisterReceiver throws for a receiver that was never registered.
        try {
            unregisterReceiver(broadReceiver);
        } catch (Exception e) {

        }
    }

    public void initView() {
        TextView tvTitle = (TextView)findViewById(R.id.tv_title);
        String title = "";
        switch (currentUserTpye) {
            case USER_POST_TYPE_SEND:
                title = "我发的萌贴";
                break;
            case USER_POST_TYPE_FAV:
                title = "收藏的萌贴";
                break;
            case USER_NEWS_TYPE_COMMENT:
                title = "我评论的";
                break;
            default:
                break;
        }
        tvTitle.setText(title);

        listView = (RTPullListView)findViewById(R.id.listview);
        footView = new FooterView(this);
        listView.addFooterView(footView);
        header = findViewById(R.id.ly_toolbar);
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // status 2: footer is already loading
                if (footView.getStatus() != 2) {
                    // Loads the next page only when scrolling has stopped and the footer is the
                    // last visible position: with one footer and N other rows, getCount is N+1 and
                    // the footer sits at position N.
                    if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE
                            && listView.getLastVisiblePosition() == (listView.getCount() - listView
                            .getFooterViewsCount())) {
                        // A null adapter or one with rows qualifies; an empty list, as after an
                        // empty first page, never triggers paging.
                        if (hasMore && (null == MyPostActivity.this.adapter || MyPostActivity.this.adapter.getCount() > 0)) {
                            loadMore(NEWS_REQUEST_OPTION.NEWS_REQUEST_OPTION_ALL);
                        }
                    }
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
                                 int totalItemCount) {

            }
        });

        listView.setonRefreshListener(new RTPullListView.OnRefreshListener() {
            @Override
            public void onRefresh() {
                requestData(true);
            }
        });

        adapter = new GroupPostAdapter(this);
        adapter.setNeedGruop(true);
        adapter.setDisplayGroupTag(true);
        adapter.setReview(true);
        listView.setAdapter(adapter);
        findViewById(R.id.btn_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
    }

    /**
     * Restarts the list: offset and hasMore are reset before the request, and the generation bump
     * makes any loadMore still in flight discard its page.
     */
    private void requestData(final boolean isPullRefresh) {
        skip = 0;
        mixId = 0;
        hasMore = true;
        listGeneration++;
        PostManager postManager = PostManager.instance();
        postManager.requestUserPostList(userModel.userID, currentUserTpye, skip, POST_NUM_LIMIT, new PostManager.UserPostListRequestCallback() {

            @Override
            public void requestPostListCompleted(boolean isSucess, int responseSkip, List<PostFeed> list) {
                // On failure the rows already shown are kept; on success with no rows the adapter
                // is emptied and a toast says there is nothing more.
                if (isSucess) {
                    skip = responseSkip;
                    if (!list.isEmpty()) {
                        adapter.setAll(list);
                    } else {
                        adapter.clear();
                        ToastUtils.showToast("已经没有更多内容了");
                    }
                }
                // Only a pull-to-refresh started the header's refresh state, so only then is it
                // ended; the progress bar is hidden after either kind of load.
                if (isPullRefresh) {
                    listView.onRefreshComplete();
                }
                MyPostActivity.this.findViewById(R.id.progressbar).setVisibility(View.GONE);
            }
        });
    }

    private void loadMore(NEWS_REQUEST_OPTION option) {
        // No offset means the first page has not arrived, so there is nothing to continue from.
        if (skip == 0) {
            return;
        }
        // Status 2 is the loading state the scroll listener checks before starting a request;
        // status 1 returns the footer to idle.
        footView.setStatus(2);
        footView.setVisibility(View.VISIBLE);

        PostManager postManager = PostManager.instance();
        final int generation = listGeneration;
        postManager.requestUserPostList(userModel.userID, currentUserTpye, skip, POST_NUM_LIMIT, new PostManager.UserPostListRequestCallback() {

            @Override
            public void requestPostListCompleted(boolean isSucess, int responseSkip, List<PostFeed> list) {
                // A restart happened after this request was sent, so its page belongs to the old
                // list and is dropped, while the footer is still reset.
                if (generation != listGeneration) {
                    footView.setStatus(1);
                    footView.setVisibility(View.INVISIBLE);
                    return;
                }
                if (isSucess) {
                    skip = responseSkip;
                    adapter.addAll(list);
                } else {
                    // A failed page stops further paging until the next restart sets hasMore back
                    // to true.
                    hasMore = false;
                    ToastUtils.showToast("已经没有更多内容了");
                }
                footView.setStatus(1);
                footView.setVisibility(View.INVISIBLE);
            }
        });
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        this.overridePendingTransition(R.anim.hold, R.anim.slide_out_right);
    }
}
