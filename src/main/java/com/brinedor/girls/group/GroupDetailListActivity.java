/*
 * Shows one group's screen: a header with the group's name, icon, post count, moderator note and
 * two tabs, plus a pull-to-refresh list of the group's posts paged from PostManager. Group info
 * and the first page are requested when the screen starts with a group ID, either from the intent
 * in onCreate or from a clicked push in onResume. The fields skip, mixId and loadGeneration are
 * shared between requestData, which resets them and loads the first page, and loadMore, which
 * appends later pages. A broadcast receiver keeps the header and list in step with joins, exits
 * and post changes made on other screens.
 */
package com.brinedor.girls.group;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.ColorInt;
import android.support.v7.app.AlertDialog;
import android.text.Html;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AbsListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.drawee.generic.RoundingParams;
import com.facebook.drawee.view.SimpleDraweeView;
import com.brinedor.girls.BaseGestureActivity;
import com.brinedor.girls.GirlsApplication;
import com.brinedor.girls.MainActivity;
import com.brinedor.girls.R;
import com.brinedor.girls.Utils.DateUtil;
import com.brinedor.girls.Utils.DisplayUtil;
import com.brinedor.girls.Utils.ImageUtils;
import com.brinedor.girls.Utils.ToastUtils;
import com.brinedor.girls.add.AddThreadActivity;
import com.brinedor.girls.message.XGPushHelper;
import com.brinedor.girls.model.AsyncHttpRequestCallBack;
import com.brinedor.girls.news.NEWS_REQUEST_OPTION;
import com.brinedor.girls.post.GroupPostAdapter;
import com.brinedor.girls.post.PostFeed;
import com.brinedor.girls.post.PostManager;
import com.brinedor.girls.view.FooterView;
import com.brinedor.girls.view.HeaderLoadingView;
import com.brinedor.girls.view.RTPullListView;
import com.brinedor.girls.view.quickreturn.enums.QuickReturnViewType;
import com.brinedor.girls.view.quickreturn.listeners.QuickReturnListViewOnScrollListener;
import com.brinedor.notepad.EditNotepadActivity;
import com.tencent.android.tpush.XGPushClickedResult;
import com.tencent.android.tpush.XGPushManager;

import java.util.List;
import java.util.Locale;

/**
 * Header rows are added in this order: headView in initViews, then the topic header and the
 * loading header once a group ID is known.
 */
public class GroupDetailListActivity extends BaseGestureActivity {

    /**
     * Intent extra holding the group ID as a decimal string; every request passes it through
     * Integer.valueOf, which throws NumberFormatException on anything else.
     */
    public static final String INTENT_KEY_GROUP_ID = "group_id";
    /**
     * Page size sent with both the first-page request and each loadMore request.
     */
    public static final int NEWS_NUM_LIMIT = 20;
    /**
     * Also compared with the "INTENT_KEY_FROM" extra, so broadcasts tagged with this name are
     * ignored by this screen.
     */
    private static final String TAG = GroupDetailListActivity.class.getSimpleName();
    private String groupID;

    private RTPullListView listView;

    private GroupPostAdapter adapter;
    private GroupTopicHeaderView topicHeaderView;
    private FooterView footView;
    private HeadView headView;
    private View btnParticipation;
    private HeaderLoadingView headerLoadingView;

    private Dialog selectDialog;

    /**
     * Paging cursor taken from the last successful response; requestData resets it to 0, and
     * loadMore does nothing while it is 0.
     */
    private int skip;
    /**
     * Second paging value returned with each page and sent back with the next request; reset to 0
     * with skip.
     */
    private long mixId;
    /**
     * Bumped by each requestData call; loadMore captures it so a page started before a reload can
     * be recognised and dropped.
     */
    private int loadGeneration;

    private GroupModel groupModel;
    /**
     * When true, leaving the screen opens MainActivity instead of playing the slide-out animation.
     */
    private boolean isFromPush = false;
    /**
     * Tab whose posts are shown; request callbacks compare against it to drop responses for a tab
     * no longer selected.
     */
    private NEWS_REQUEST_OPTION currentOption = NEWS_REQUEST_OPTION.NEWS_REQUEST_OPTION_ALL;

    public static void startActivity(Context context, String groupID, boolean isNewsPush) {
        Intent intent = new Intent(context, GroupDetailListActivity.class);
        intent.putExtra(INTENT_KEY_GROUP_ID, groupID);
        intent.putExtra("NEWSFEED_ISPUSH", isNewsPush);
        // A push may start this screen from a Context that is not an Activity, which requires
        // FLAG_ACTIVITY_NEW_TASK.
        if (isNewsPush)
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
        // overridePendingTransition exists only on Activity, so the slide-in is applied only when
        // the caller is one.
        if (context instanceof Activity) {
            Activity act = (Activity) context;
            act.overridePendingTransition(R.anim.slide_in_right, R.anim.hold);
        }
    }

    public static void startActivity(Context context, String groupID) {
        startActivity(context, groupID, false);
    }


    @SuppressLint("NewApi")
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Fresco is set up before setContentView and initViews, because the header inflates a
        // SimpleDraweeView.
        GirlsApplication.getInstance().frescoInit();
        setContentView(R.layout.activity_group_details);
        setNeedBackGesture(true);

        handleIntent();
        initViews(savedInstanceState);
        // With no group ID in the intent, loading waits for onResume, which may read it from a
        // push click.
        if (groupID != null) {
            handleGroupInfo();
            // The loading header is added here so requestData sees it non-null and does not add a
            // second one.
            headerLoadingView = new HeaderLoadingView(this);
            listView.addHeaderView(headerLoadingView);
            requestData(0, currentOption, false);
        }
        registBroadcastReceiver();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Returns the push that opened this screen, or null when it was not opened from a
        // notification.
        XGPushClickedResult result = XGPushManager.onActivityStarted(this);
        // Only used when the intent carried no group ID, so a normal launch is never overridden by
        // a push.
        if (groupID == null && result != null) {
            groupID = XGPushHelper.getGroupID(result);
            isFromPush = true;
            if (!TextUtils.isEmpty(groupID)) {
                handleGroupInfo();
                headerLoadingView = new HeaderLoadingView(this);
                listView.addHeaderView(headerLoadingView);
                requestData(0, currentOption, false);
            }
        }
        // Without a group ID from either source there is nothing to show, so the screen closes.
        if (groupID == null) {
            onBackPressed();
        }
    }

    private void registBroadcastReceiver() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("BROAD_CAST_USER_ADD_GROUP");
        intentFilter.addAction("BROAD_CAST_USER_EXIT_GROUP");
        intentFilter.addAction("BROAD_CAST_ADD_POST");
        intentFilter.addAction("BROAD_CAST_DEL_POST");
        intentFilter.addAction("BROAD_CAST_SET_TOP_POST");
        intentFilter.addAction("BROAD_CAST_SET_RECOMMEND_POST");
        // Paired with the unregistration in onDestroy; the receiver lives as long as the activity.
        registerReceiver(broadReceiver, intentFilter);
    }

    private void unRegistBroadcastReceiver() {
        unregisterReceiver(broadReceiver);
    }

    @Override
    protected void onDestroy() {
        if (topicHeaderView != null) {
            topicHeaderView.stop();
        }
        // Failures while clearing the list or removing the header are swallowed so the receiver is
        // still unregistered below.
        try {
            adapter.clear();
            listView.removeHeaderView(topicHeaderView);
        } catch (Exception e) {
        }
        unRegistBroadcastReceiver();
        super.onDestroy();
    }

    private void handleIntent() {
        Intent intent = getIntent();
        if (intent != null) {
            groupID = intent.getStringExtra(INTENT_KEY_GROUP_ID);
            isFromPush = intent.getBooleanExtra("NEWSFEED_ISPUSH", false);
        }
    }

    private void dialogSelect() {
        // The dialog is built once and reused; its listener reads the groupModel field at click
        // time, so it sees the model loaded later.
        if (selectDialog == null) {
            String items[] = new String[] {"发帖", "发手帐"};

            selectDialog = new AlertDialog.Builder(this).setItems(items, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int item) {
                    switch (item) {
                        case 0:
                            // The button that opens this dialog is made visible only in
                            // handleGroupInfo's callback, after groupModel has been set.
                            AddThreadActivity.startActivity(GroupDetailListActivity.this, groupModel, null, null);
                            break;
                        case 1:
                            EditNotepadActivity.goEditNotepad(GroupDetailListActivity.this, groupModel);
                            break;
                        default:
                            break;
                    }
                }
            }).create();
        }
        selectDialog.show();
    }

    private void initViews(Bundle savedInstanceState) {
        btnParticipation = findViewById(R.id.btn_participation);
        btnParticipation.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialogSelect();
            }
        });
        listView = (RTPullListView)findViewById(R.id.listview);
        footView = new FooterView(this);

        headView = new HeadView(this);
        listView.addHeaderView(headView, null, false);

        listView.addFooterView(footView, null, false);

        adapter = new GroupPostAdapter(this);
        adapter.setNeedGruop(false);
        listView.setAdapter(adapter);


        // Builds a scroll listener that moves btnParticipation as a quick-return footer, with a
        // 42dp minimum footer translation.
        QuickReturnListViewOnScrollListener rScrollListener = new QuickReturnListViewOnScrollListener.Builder(QuickReturnViewType.FOOTER)
                .footer(btnParticipation)
                .minFooterTranslation(DisplayUtil.dip2px(this, 42))
                .build();

        // A ListView keeps a single OnScrollListener, so the load-more check is chained onto the
        // quick-return listener instead of being set separately.
        rScrollListener.registerExtraOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // status 2 means the footer is already loading
                if (footView.getStatus() != 2 && scrollState == SCROLL_STATE_IDLE) {
                    // getCount includes headers and footers, so with the one footer added above
                    // this is the footer's position; for 24 rows it is position 23, reached when
                    // the list is scrolled to the end.
                    if (listView.getLastVisiblePosition() == listView.getCount() - listView.getFooterViewsCount()) {
                        // More pages are requested only once the list already holds posts.
                        if(adapter == null || adapter.getCount() > 0){
                            loadMore(currentOption);
                        }
                    }
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

            }
        });
        listView.setOnScrollListener(rScrollListener);
        listView.setonRefreshListener(new RTPullListView.OnRefreshListener() {

            @Override
            public void onRefresh() {
                // A pull refresh reloads the current tab from the first page and also refreshes
                // group info inside requestData.
                requestData(0, currentOption, true);
            }

        });

        findViewById(R.id.btn_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
    }

    private void handleGroupInfo() {
        GroupConfig groupConfig = GroupConfig.instance();
        // The topic header is created and added when missing: on the first call, or after a reply
        // without topics removed it. Otherwise pull refreshes reuse it.
        if(topicHeaderView == null){
            topicHeaderView = new GroupTopicHeaderView(this);
            listView.addHeaderView(topicHeaderView);
        }
        // The callback may arrive after the screen is gone; isDistry is checked first so views are
        // not touched then.
        groupConfig.requestGroupInfo(Integer.valueOf(groupID), new AsyncHttpRequestCallBack.RequestObjectCallback<GroupModel>() {

            @Override
            public void requestCompleted(GroupModel model) {
                if (!isDistry() && model != null) {
                    btnParticipation.setVisibility(View.VISIBLE);
                    groupModel = model;
                    headView.setGroupData(groupModel);

                    // With topics the existing header is refilled; with none it is removed,
                    // stopped and cleared so the next call adds a fresh one.
                    if (topicHeaderView != null && groupModel.topics != null && !groupModel.topics.isEmpty()) {
                        topicHeaderView.handleData(groupModel.topics, false);
                    } else {
                        listView.removeHeaderView(topicHeaderView);
                        if (topicHeaderView != null) {
                            topicHeaderView.stop();
                            topicHeaderView = null;
                        }
                    }
                }
            }

        });
    }


    private void requestData(int typeID, final NEWS_REQUEST_OPTION option, final boolean isPullRefresh) {
        // A reload always starts from the first page, and bumping loadGeneration invalidates any
        // loadMore still in flight.
        skip = 0;
        mixId = 0;
        loadGeneration++;
        // Hides the load-more footer, which loadMore may have left visible.
        footView.setVisibility(View.GONE);

        // Tab switches and the add-post broadcast show the loading header; pull refreshes use the
        // pull indicator instead.
        if (headerLoadingView == null && !isPullRefresh) {
            headerLoadingView = new HeaderLoadingView(this);
            listView.addHeaderView(headerLoadingView);
        }

        if (isPullRefresh) {
            handleGroupInfo();
        }

        PostManager postManager = PostManager.instance();
        postManager.requestTopicList(Integer.valueOf(groupID), postManager.currentCityID, 0, skip, NEWS_NUM_LIMIT, mixId, option, new PostManager.PostListRequestCallback() {
            @Override
            public void requestPostListCompleted(boolean isSucess, int cateId, int responseSkip, long repsonseMixId, List<PostFeed> list) {
                if (isDistry()) {
                    return;
                }
                // A first page for a tab that is no longer selected is dropped.
                if (option != currentOption) {
                    if (isPullRefresh) {
                        // The refresh indicator is still closed for a dropped response, so it does
                        // not keep spinning.
                        listView.onRefreshComplete();
                    }
                    return;
                }
                // The loading header is removed only by a response for the current tab, so after a
                // quick tab switch it stays until the new tab's page arrives.
                if (headerLoadingView != null) {
                    listView.removeHeaderView(headerLoadingView);
                    headerLoadingView = null;
                }
                if (isSucess) {
                    // The cursors from this first page are what loadMore sends next; if
                    // responseSkip is 0, loadMore will not fire.
                    skip = responseSkip;
                    mixId = repsonseMixId;
                    if (!list.isEmpty()) {
                        // setAll replaces the list rather than appending, so earlier pages are
                        // discarded on reload.
                        adapter.setAll(list);
                    } else {
                        ToastUtils.showToast("已经没有更多数据了");
                    }
                } else {
                    // On failure the list is emptied, leaving skip at 0 so no further pages are
                    // requested.
                    adapter.clear();
                }
                if (isPullRefresh) {
                    listView.onRefreshComplete();
                }
            }
        });
    }


    private void loadMore(final NEWS_REQUEST_OPTION option) {
        if (skip == 0) {
            return;
        }
        // Status 2 blocks the scroll listener from starting another load until this one ends and
        // sets status 1.
        footView.setStatus(2);
        footView.setVisibility(View.VISIBLE);
        PostManager postManager = PostManager.instance();
        // Snapshot compared in the callback against the current loadGeneration.
        final int generation = loadGeneration;
        postManager.requestTopicList(Integer.valueOf(groupID), postManager.currentCityID, 0, skip, NEWS_NUM_LIMIT, mixId, option, new PostManager.PostListRequestCallback() {
            @Override
            public void requestPostListCompleted(boolean isSucess, int cateId, int responseSkip, long repsonseMixId, List<PostFeed> list) {
                // A page that arrives after the user switched tabs or reloaded the list is dropped,
                // so posts from the old list are never appended to the new one. Comparing ordinals
                // gives the same result as comparing the enum constants.
                if (isDistry()) {
                    return;
                }
                if (option.ordinal() != currentOption.ordinal() || generation != loadGeneration) {
                    // The footer is set back to status 1 so scrolling can trigger loads for the
                    // new list.
                    footView.setStatus(1);
                    return;
                }
                if (isSucess) {
                    skip = responseSkip;
                    mixId = repsonseMixId;
                    if (!list.isEmpty()) {
                        // addAll appends, unlike setAll in requestData, so pages stack in order.
                        adapter.addAll(list);
                    } else {
                        ToastUtils.showToast("已经没有更多数据了");
                    }
                }
                // On failure the cursors are kept unchanged, so the next scroll to the end retries
                // the same page.
                footView.setVisibility(View.GONE);
                footView.setStatus(1);
            }
        });
    }

    @Override
    public void onBackPressed() {
        // If super.onBackPressed throws, finish is tried so the screen still closes.
        try {
            super.onBackPressed();
        } catch (Exception e) {
            try {
                finish();
            } catch (Exception e1) {
            }
        }
        // Opening MainActivity through the application Context needs FLAG_ACTIVITY_NEW_TASK, since
        // that Context is not an Activity; the 0,0 transition turns off the exit animation.
        if (isFromPush) {
            overridePendingTransition(0, 0);
            Intent intent = new Intent();
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.setClass(GirlsApplication.getInstance().getContext(), MainActivity.class);
            GirlsApplication.getInstance().getContext().startActivity(intent);
        } else {
            overridePendingTransition(R.anim.hold, R.anim.slide_out_right);
        }
    }

    /**
     * Non-static inner view, so its tab clicks change the activity's currentOption, adapter and
     * request state directly.
     */
    private class HeadView extends RelativeLayout implements View.OnClickListener {
        private SimpleDraweeView imgGroupAvator;
        private TextView tvGroupName;
        private TextView tvGroupMemberNum;
        private View tabBtnLastest;
        private View tabBtnHotest;
        private View tvLastest;
        private View tvHotest;
        private View lineLastest;
        private View lineHotest;
        private TextView tvModerator;
        private TextView tvModeratorTime;
        private View loadingView;
        private View lyContent;
        @ColorInt
        private int checkedInTextColor = Color.rgb(150, 150, 150);
        @ColorInt
        private int checkInStatusTextColor = Color.rgb(154, 74, 30);

        public HeadView(Context context, AttributeSet attrs, int defStyleAttr) {
            super(context, attrs, defStyleAttr);
            init(context);
        }

        public HeadView(Context context, AttributeSet attrs) {
            this(context, attrs, 0);
        }

        public HeadView(Context context) {
            this(context, null);
        }

        private void init(Context context) {
            inflate(context, R.layout.header_group, this);
            lyContent = findViewById(R.id.ly_group_content);
            loadingView = findViewById(R.id.av_loading);
            tvGroupName = (TextView) findViewById(R.id.tv_group_name);
            tvGroupMemberNum = (TextView) findViewById(R.id.tv_today_post_count);
            imgGroupAvator = (SimpleDraweeView) findViewById(R.id.img_group_avator);
            RoundingParams roundingParams = RoundingParams.fromCornersRadius(DisplayUtil.dip2px(context, 10));
            imgGroupAvator.getHierarchy().setRoundingParams(roundingParams);

            tabBtnLastest = findViewById(R.id.btn_lastest);
            tvLastest = findViewById(R.id.tv_lastest);
            lineLastest = findViewById(R.id.tab_line_1);
            // The "latest" tab starts selected, matching the NEWS_REQUEST_OPTION_ALL default of
            // currentOption.
            tvLastest.setSelected(true);
            lineLastest.setVisibility(View.VISIBLE);
            tabBtnLastest.setOnClickListener(this);

            tabBtnHotest = findViewById(R.id.btn_hotest);
            tvHotest = findViewById(R.id.tv_hotest);
            lineHotest = findViewById(R.id.tab_line_2);
            tabBtnHotest.setOnClickListener(this);

            tvModerator = (TextView) findViewById(R.id.tv_moderator);
            tvModeratorTime = (TextView) findViewById(R.id.tv_moderator_time);
            findViewById(R.id.ly_infos).setOnClickListener(this);
        }

        /**
         * Also called again by the broadcast receiver after join or exit changes the model.
         */
        public void setGroupData(final GroupModel groupModel) {
            tvGroupName.setText(groupModel.title);
            ImageUtils.displayImageForFrosco(getContext(), imgGroupAvator, groupModel.icon);
            loadingView.setVisibility(View.GONE);
            // Shows threadsCount with a posts suffix; for 128 it displays "128 帖子".
            tvGroupMemberNum.setText(String.format(Locale.getDefault(), "%d 帖子", groupModel.threadsCount));
            // The moderator section is only ever made visible here, never hidden again by a later
            // call.
            if (groupModel.moderatorModel != null) {
                View lyModeratro = findViewById(R.id.ly_moderator);
                lyModeratro.setVisibility(View.VISIBLE);
                lyModeratro.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ModeratorSayActivity.goActivity(getContext(), groupModel.userInfo.userID, groupModel.groupID);
                    }
                });
                // Html.fromHtml renders the coloured label prefix before the moderator's title.
                if (!TextUtils.isEmpty(groupModel.moderatorModel.title)) {
                    String formatString = String.format(Locale.getDefault(), "<font color=#cc975e6b>萌主说</font>：%s", groupModel.moderatorModel.title);
                    tvModerator.setText(Html.fromHtml(formatString));
                    tvModeratorTime.setText(DateUtil.timeAgoFromNowBySince1970Seconds(groupModel.moderatorModel.createdAt));
                    findViewById(R.id.img_new).setVisibility(View.VISIBLE);
                    findViewById(R.id.line_dash).setVisibility(View.VISIBLE);
                }
            }
            lyContent.setVisibility(View.VISIBLE);
        }

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.ly_infos:
                    // Reads the activity's groupModel field, which stays null until group info has
                    // loaded.
                    if (groupModel != null) {
                        GroupInfoActivity.startActivity(getContext(), groupModel);
                    }
                    break;
                case R.id.btn_lastest:
                    // Clicking the tab that is already selected does nothing, so no duplicate
                    // reload is started.
                    if (currentOption != NEWS_REQUEST_OPTION.NEWS_REQUEST_OPTION_ALL) {
                        tvLastest.setSelected(true);
                        tvHotest.setSelected(false);
                        lineLastest.setVisibility(View.VISIBLE);
                        lineHotest.setVisibility(View.GONE);
                        switchTab(NEWS_REQUEST_OPTION.NEWS_REQUEST_OPTION_ALL);
                    }
                    break;
                case R.id.btn_hotest:
                    if (currentOption != NEWS_REQUEST_OPTION.NEWS_REQUEST_OPTION_TOP) {
                        tvLastest.setSelected(false);
                        tvHotest.setSelected(true);
                        lineLastest.setVisibility(View.GONE);
                        lineHotest.setVisibility(View.VISIBLE);
                        switchTab(NEWS_REQUEST_OPTION.NEWS_REQUEST_OPTION_TOP);
                    }
                    break;
                default:
                    break;
            }
        }

        private void switchTab(NEWS_REQUEST_OPTION option) {
            // currentOption is set before the request so callbacks for the previous tab fail the
            // option check and are dropped.
            currentOption = option;
            // The list is emptied at once so the old tab's posts are not shown while the new page
            // loads.
            adapter.clear();
            requestData(0, option, false);
        }

    }


    BroadcastReceiver broadReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Broadcasts received before group info has loaded are ignored, since the header needs
            // groupModel to redraw.
            if (intent == null || groupModel == null)
                return;
            String action = intent.getAction();
            String from = intent.getStringExtra("INTENT_KEY_FROM");
            // ignore broadcasts sent by this screen itself
            if (TAG.equals(from)) {
                return;
            }
            if ("BROAD_CAST_USER_ADD_GROUP".equals(action)) {
                // Membership is stored as the enum ordinal, and the count is adjusted locally
                // instead of refetching group info.
                groupModel.type = GroupConfig.GROUP_MEMBER_TYPE.GROUP_MEMBER_TYPE_MEMBER.ordinal();
                groupModel.membersCount ++;
                headView.setGroupData(groupModel);
            } else if ("BROAD_CAST_USER_EXIT_GROUP".equals(action)) {
                groupModel.type = GroupConfig.GROUP_MEMBER_TYPE.GROUP_MEMBER_TYPE_NONE.ordinal();
                groupModel.membersCount --;
                headView.setGroupData(groupModel);
            } else if ("BROAD_CAST_ADD_POST".equals(action)) {
                // A new post anywhere reloads the current tab from the first page, with the
                // loading header shown.
                requestData(0, currentOption, false);
            } else if ("BROAD_CAST_DEL_POST".equals(action)) {
                // Delete, set-top and recommend act on the row whose ID is in the
                // "INTENT_KEY_BIG_ID" extra, without reloading the list.
                String bigID = intent.getStringExtra("INTENT_KEY_BIG_ID");
                adapter.deleteItemByBigID(bigID);
            } else if ("BROAD_CAST_SET_TOP_POST".equals(action)) {
                String bigID = intent.getStringExtra("INTENT_KEY_BIG_ID");
                adapter.setTopItemByBigID(bigID);
            } else if ("BROAD_CAST_SET_RECOMMEND_POST".equals(action)) {
                String bigID = intent.getStringExtra("INTENT_KEY_BIG_ID");
                adapter.setRecommendItemByBigID(bigID);
            }
        }
    };


}
