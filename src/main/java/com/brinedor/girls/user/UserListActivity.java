/*
 * Shows a paged list of users for the uid and mode passed in the launch Intent; mode 1 is titled
 * "关注" and any other mode "粉丝". requestUser loads the first page from
 * UserManager.requestFollowUserList and replaces the adapter's rows, while loadMore appends
 * further pages when scrolling stops with the footer in view. Both store the skip and mixId the
 * callback returns, and loadMore sends them back so paging continues where the last reply ended.
 * onStart reloads from the start when the "follower_slist_changed" preference flag is set.
 */
package com.brinedor.girls.user;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

import com.brinedor.girls.BaseGestureActivity;
import com.brinedor.girls.R;
import com.brinedor.girls.Utils.ToastUtils;
import com.brinedor.girls.common.SharedPreferencesUitl;
import com.brinedor.girls.model.UserManager;
import com.brinedor.girls.model.UserModel;
import com.brinedor.girls.view.FooterView;

import java.util.List;

public class UserListActivity extends BaseGestureActivity {

    /**
     * Intent key for the int mode; handleIntent uses 1 when it is absent.
     */
    public static final String INTENT_KEY_MODEL = "model";

    public static final String INTENT_KEY_USERID = "uid";


    private ListView listView;
    private TextView tvTitle;
    private UserListAdapter adapter;
    private FooterView footView;
    private boolean hasMore;
    private String uid;

    private View progressBar;

    public int mode;

    /**
     * Paging cursor taken from each reply; loadMore passes both back unchanged.
     */
    private int skip = 0;
    private long mixId = 0;

    /**
     * Page size sent with every request.
     */
    private int LIMIT_NUM = 30;


    /**
     * Starts the list for the given mode and uid, with a slide-in animation when the context is an
     * Activity.
     */
    public static void goActivity(Context context, int mode, String uid) {
        Intent intent = new Intent(context, UserListActivity.class);
        intent.putExtra(INTENT_KEY_MODEL, mode);
        intent.putExtra(INTENT_KEY_USERID, uid);
        context.startActivity(intent);

        if (context instanceof Activity) {
            ((Activity) context).overridePendingTransition(R.anim.slide_in_right, R.anim.hold);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_list);
        handleIntent();
        initView();
        requestUser();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // The flag is cleared before reloading, so one change leads to one reload.
        if (SharedPreferencesUitl.getUserDefaultBool("follower_slist_changed", false)) {
            SharedPreferencesUitl.setUserDefaultBool("follower_slist_changed", false);
            requestUser();
        }
    }

    private void handleIntent() {
        Intent intent = getIntent();
        if (intent != null) {
            mode = intent.getIntExtra(INTENT_KEY_MODEL, 1);
            uid = intent.getStringExtra(INTENT_KEY_USERID);
        }
    }

    /**
     * Always asks for the first page (skip 0, mixId 0), so it also serves as a full refresh.
     */
    private void requestUser() {
        progressBar.setVisibility(View.VISIBLE);
        UserManager.getInstance().requestFollowUserList(uid, mode, 0, LIMIT_NUM, 0, new UserManager.UserListCallback() {
            @Override
            public void reponse(boolean success, int skip, long mixId, List<UserModel> users) {

                // The reply is dropped when isDistry() returns true, leaving the views untouched.
                // On failure only the spinner is hidden; rows and hasMore keep their values.
                if (!isDistry()) {
                    progressBar.setVisibility(View.GONE);
                    if (success) {
                        UserListActivity.this.skip = skip;
                        UserListActivity.this.mixId = mixId;

                        // An empty first page shows a hint, clears any old rows and turns off
                        // paging.
                        if (!users.isEmpty()) {
                            if (adapter == null) {
                                adapter = new UserListAdapter(UserListActivity.this, users, mode, uid);
                                listView.setAdapter(adapter);
                            } else {
                                adapter.setData(users);
                            }
                            hasMore = true;
                        } else {
                            if (adapter != null) {
                                adapter.setData(users);
                            }
                            hasMore = false;
                            ToastUtils.showToast(mode == 1 ? "还没关注任何人" : "还没粉丝");
                        }
                    }
                }
            }
        });
    }

    /**
     * Footer status 2 marks a load in progress, and the scroll listener returns early while it
     * holds, so only one page request runs at a time. Status 1 is restored after every reply that
     * is not dropped.
     */
    private void loadMore() {
        footView.setStatus(2);
        footView.setVisibility(View.VISIBLE);

        UserManager.getInstance().requestFollowUserList(uid, mode, skip, LIMIT_NUM, mixId, new UserManager.UserListCallback() {
            @Override
            public void reponse(boolean success, int skip, long mixId, List<UserModel> users) {

                if (!isDistry()) {
                    progressBar.setVisibility(View.GONE);
                    if (success) {
                        UserListActivity.this.skip = skip;
                        UserListActivity.this.mixId = mixId;

                        if (!users.isEmpty()) {
                            adapter.addData(users);
                            hasMore = true;
                        } else {
                            hasMore = false;
                        }
                    } else {
                        // A failed page stops further automatic paging until requestUser runs
                        // again.
                        hasMore = false;
                    }

                    footView.setVisibility(View.INVISIBLE);
                    footView.setStatus(1);

                }
            }
        });
    }

    private void initView() {
        listView = (ListView) findViewById(R.id.listview);
        footView = new FooterView(this);
        // The footer is not selectable and occupies the last list position, which the scroll check
        // depends on.
        listView.addFooterView(footView, null, false);
        progressBar = findViewById(R.id.progressbar);
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {

                if (footView.getStatus() == 2) {
                    return;
                }

                if (scrollState == 0) { // 当停止滚动时
                    // hasMore only becomes true after a non-empty reply, so paging never starts
                    // before a first page has arrived.
                    if (hasMore && listView.getLastVisiblePosition() == listView.getCount() - 1) { // 如果是最后一个footView
                        if (adapter == null || adapter.getCount() > 0) {
                            loadMore();
                        }
                    }
                }

            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            }
        });
        findViewById(R.id.btn_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                UserListActivity.this.onBackPressed();
            }
        });
        tvTitle = (TextView) findViewById(R.id.tv_title);
        tvTitle.setText(mode == 1 ? "关注" : "粉丝");
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        this.overridePendingTransition(R.anim.hold, R.anim.slide_out_right);
    }

}
