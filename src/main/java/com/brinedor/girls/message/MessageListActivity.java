package com.brinedor.girls.message;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.brinedor.girls.BaseGestureActivity;
import com.brinedor.girls.GirlsApplication;
import com.brinedor.girls.MainActivity;
import com.brinedor.girls.R;
import com.brinedor.girls.group.BroadCastUtils;
import com.brinedor.girls.group.UserProfileActivity;
import com.brinedor.girls.model.AsyncHttpRequestCallBack;
import com.brinedor.girls.model.CommentModel;
import com.brinedor.girls.post.PostDetailsActivity;
import com.brinedor.girls.post.PostFeed;
import com.brinedor.girls.view.FooterView;

import java.util.List;

/**
 * Paged message list. The skip and mixid returned by each successful response are sent with the
 * next request.
 */
public class MessageListActivity
        extends BaseGestureActivity {
    /**
     * Number of messages requested per page.
     */
    public static final int PAGE_NUM_LIMIT = 50;

    public static final String TABTYPE = "TABTYPE";
    private static final String TAG = "MessageListActivity";

    private ListView listView;
    private MessageListAdapter listAdapter;

    private FooterView footerView;

    private String tabType = "";
    private int skip = 0;
    private long mixid = 0L;

    private boolean isLoadMore = true;

    private TextView txtTitle;
    private int unreadMsg;

    private boolean isFromPush;

    public static void startActivity(Context context) {
        Intent intent = new Intent(context, MessageListActivity.class);

        context.startActivity(intent);
        if (context instanceof Activity) {
            Activity activityX = (Activity) context;
            activityX.overridePendingTransition(R.anim.slide_in_right, R.anim.hold);
        }

    }


    @Override
    @SuppressLint("NewApi")
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Done before the content view and the list are built, so image views on this screen find
        // the image loader ready.
        GirlsApplication.getInstance().frescoInit();

        setContentView(R.layout.activity_messages_list);

        // Must run before the check below, which reads isFromPush.
        handleIntent();

        // With swipe-back off, leaving goes through onBackPressed, which opens MainActivity for
        // push launches.
        if (isFromPush) {
            setSwipeBackEnable(false);
        }

        setNeedBackGesture(true);

        if (getIntent() != null) {
            // tabType is null when the extra is missing, and it is passed to clearUnread as it is.
            tabType = getIntent().getStringExtra(TABTYPE);
        }


        footerView = new FooterView(this);
        footerView.setVisibility(View.INVISIBLE);


        initView();

        progressBar.setVisibility(View.VISIBLE);
        requestMessages();
    }

    private void handleIntent() {
        Intent intent = getIntent();
        if (intent != null) {
            isFromPush = intent.getBooleanExtra("NEWSFEED_ISPUSH", false);
        }

    }

    /**
     * Unread state is cleared both here and in onBackPressed, so it is cleared whichever way the
     * screen closes. Leaving by back runs both.
     */
    public void onDestroy() {

        MessageManager.instance().clearUnread(tabType);
        MessageManager.instance().requestClearUnread();

        super.onDestroy();
    }

    private void handleMsgCount() {
        // Counts of zero or below show the plain title.
        if (unreadMsg > 0) {
            txtTitle.setText(String.format("%d条未读消息", unreadMsg));
        } else {
            txtTitle.setText("消息");
        }

    }

    private ProgressBar progressBar;

    private void initView() {

        txtTitle = (TextView) findViewById(R.id.txt_title);
        // The starting count comes from the manager. Clicks on unread rows then lower it locally.
        unreadMsg = MessageManager.instance().totalMessageCount;
        handleMsgCount();

        Button btnBack = (Button) findViewById(R.id.btn_back);
        btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        progressBar = (ProgressBar) findViewById(R.id.progressbar);

        listView = (ListView) findViewById(R.id.listview);

        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // Loading starts only when scrolling stops with the last row visible. ListView's
                // count includes the footer, so that last row is the footer.
                if (scrollState == SCROLL_STATE_IDLE && view.getLastVisiblePosition() == view.getCount() - 1) {

                    // footer status 2 means a request is already running
                    if (footerView.getStatus() != 2) {
                        if (listAdapter != null && (listAdapter.getCount() < 5 || !isLoadMore)) {
                            return;
                        }

                        // Status 2 is set before the request, so further idle events at the bottom
                        // do not send duplicates. reloadlist sets it back to 1.
                        footerView.setStatus(2);
                        footerView.setVisibility(View.VISIBLE);

                        // loading more data
                        requestMessages();
                    }
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

            }
        });
        // isSelectable is false, so the footer cannot be clicked. It is added before any adapter
        // is set.
        listView.addFooterView(footerView, null, false);


    }

    private void requestMessages() {
        MessageManager.instance().requestMessages(skip, PAGE_NUM_LIMIT, mixid, new AsyncHttpRequestCallBack.requestPageItemsCallbackM() {
            @Override
            public void requestCompleted(List<MessageModel> objs, boolean isSucess, int responseSkip, long responseMixId) {
                // The response can arrive after the activity has closed. Views are touched only
                // while it is still alive.
                if (!MessageListActivity.this.isDistry()) {
                    progressBar.setVisibility(View.GONE);
                    if (isSucess) {
                        // The next page continues from the position the server returned.
                        skip = responseSkip;
                        mixid = responseMixId;

                        BroadCastUtils.sendReadedMsgBroadCast(getApplicationContext());

                    } else {
                        isLoadMore = false;
                    }

                    progressBar.setVisibility(View.INVISIBLE);
                    reloadlist(objs);
                }
            }
        });
    }

    private List<MessageModel> messagesList() {
        return MessageManager.instance().messages;
    }

    private void reloadlist(List<MessageModel> items) {
        if (listAdapter == null) {
            // The first response creates the adapter and the click handler. Later responses
            // replace the adapter's items.
            listAdapter = new MessageListAdapter(this, items, getCurrentTheme());
            listView.setAdapter(listAdapter);
            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                    if (listAdapter != null && listAdapter.getItem(position) != null) {
                        MessageModel model = (MessageModel) listAdapter.getItem(position);

                        // A row is marked read locally only once, so repeated clicks do not lower
                        // the count again.
                        if (!model.isRead) {
                            model.isRead = true;
                            unreadMsg--;
                            handleMsgCount();
                        }

                        listAdapter.notifyDataSetChanged();

                        goDetailByMessageModel(model);
                    }
                }
            });
        } else {
            listAdapter.setItemInfos(items);

        }
        this.footerView.setVisibility(View.INVISIBLE);
        footerView.setStatus(1);

    }

    public void onBackPressed() {

        MessageManager.instance().clearUnread(tabType);
        MessageManager.instance().requestClearUnread();
        BroadCastUtils.sendReadedMsgBroadCast(getApplicationContext());

        // For a push launch, MainActivity is started in a new task from the application context,
        // since this activity finishes right after.
        if (isFromPush) {
            Intent intent = new Intent();
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.setClass(GirlsApplication.getInstance().getContext(), MainActivity.class);
            intent.putExtra("isFrom", true);
            GirlsApplication.getInstance().getContext().startActivity(intent);
        }

        super.onBackPressed();
        // Placed after super.onBackPressed so it sets the exit animation.
        overridePendingTransition(R.anim.hold, R.anim.slide_out_right);

    }

    private void goDetailByMessageModel(MessageModel model) {
        if (model == null) {
            return;
        }

        if (model.attachment instanceof PostFeed) {
            PostDetailsActivity.startActivity(this, (PostFeed) model.attachment, true, false);
        } else if (model.attachment instanceof CommentModel) {
            // A comment opens its post through a PostFeed that carries only bigID.
            PostFeed postFeed = new PostFeed();
            CommentModel commentModel = (CommentModel) model.attachment;
            postFeed.bigID = commentModel.bigID;
            PostDetailsActivity.startActivity(this, postFeed, true, false);
        } else {
            String action = model.action;
            // Other messages open a profile only for the "addfans" action, matched
            // case-insensitively. Any other action does nothing on click.
            if("addfans".equalsIgnoreCase(action)) {
                UserProfileActivity.startActivity(this,model.user.userID);
            }
        }
    }
}
