/*
 * A screen for a single topic: a header with the topic picture, description, participant count and
 * hot/new tabs, above a pull-to-refresh list of posts. onCreate reads the topic from the intent,
 * builds the views, then requests the first page of the feed and the full topic body
 * independently. requestData replaces the list with the first page, and loadMore appends pages
 * using the skip and mixId from the previous response. loadGeneration lets loadMore callbacks that
 * started before a newer requestData be discarded. Tab switches, pull refresh and the update
 * broadcast all go through requestData, while the delete broadcast removes one post.
 */
package com.brinedor.girls.post;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AbsListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.drawee.generic.RoundingParams;
import com.facebook.drawee.view.SimpleDraweeView;
import com.brinedor.girls.AddPostPopupWindow;
import com.brinedor.girls.BaseGestureActivity;
import com.brinedor.girls.GirlsApplication;
import com.brinedor.girls.R;
import com.brinedor.girls.Utils.DisplayUtil;
import com.brinedor.girls.Utils.FlurryUtils;
import com.brinedor.girls.Utils.ImageUtils;
import com.brinedor.girls.Utils.TCommUtil;
import com.brinedor.girls.Utils.ToastUtils;
import com.brinedor.girls.add.AddThreadActivity;
import com.brinedor.girls.group.GroupModel;
import com.brinedor.girls.model.AsyncHttpRequestCallBack;
import com.brinedor.girls.news.NEWS_REQUEST_OPTION;
import com.brinedor.girls.view.FooterView;
import com.brinedor.girls.view.HeaderLoadingView;
import com.brinedor.girls.view.RTPullListView;

import java.util.List;
import java.util.Locale;

public class TopicActivity extends BaseGestureActivity {

    public static final String INTENT_KEY_TOPIC_MODEL = "topic_model";
    public static final String INTENT_KEY_IS_NEED_GROUP = "is_need_group";
    /**
     * The model is read back with getSerializableExtra, so it travels as a Serializable extra. The
     * slide-in transition is applied only when the caller is an Activity.
     */
    public static void startActivity(Context context, GroupModel.GroupTopicModel model, boolean isNeedGroup){
        Intent intent = new Intent(context, TopicActivity.class);
        intent.putExtra(INTENT_KEY_TOPIC_MODEL, model);
        intent.putExtra(INTENT_KEY_IS_NEED_GROUP, isNeedGroup);
        context.startActivity(intent);
        if (context instanceof Activity){
            ((Activity) context).overridePendingTransition(R.anim.slide_in_right, R.anim.hold);
        }
    }
    /**
     * These values are passed straight to requestTopicFeed as the sort option. Hot is the default,
     * which matches the hot tab being selected in HeaderView.init.
     */
    private static final int SORT_OPTION_NEW = 0;
    private static final int SORT_OPTION_HOT = 3;
    private int currentOption = SORT_OPTION_HOT;

    private GroupModel.GroupTopicModel topicModel;
    private boolean isNeedGroup;
    private RTPullListView listView;
    private FooterView footView;
    private HeaderView headerView;
    private HeaderLoadingView headerLoadingView;

    private boolean hasMore;
    /**
     * skip and mixId form the paging position for loadMore. Both start at 0 and change only when a
     * successful response replaces them.
     */
    private int skip;
    private long mixId;
    /**
     * Incremented by each requestData call. A loadMore callback whose snapshot no longer matches
     * belongs to a list that has since been replaced.
     */
    private int loadGeneration;


    public static final int NEWS_NUM_LIMIT = 20;

    private GroupPostAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs first, so whatever frescoInit sets up is in place before the header's
        // SimpleDraweeView is inflated in initView.
        GirlsApplication.getInstance().frescoInit();
        setContentView(R.layout.activity_topic);
        // Must run before initView and the requests: the adapter reads isNeedGroup, and both
        // requests read topicModel.title, so topicModel has to be non-null here.
        handlerIntent();
        initView();
        requestData(false, currentOption);
        requestTopicBody();
        registBroadcastReceiver();
    }

    private void registBroadcastReceiver() {
        IntentFilter intentFilter = new IntentFilter();
        // These action strings must match the ones the senders broadcast and the ones checked in
        // broadReceiver.
        intentFilter.addAction("BROAD_CAST_UPDATA_TOPIC");
        intentFilter.addAction("BROAD_CAST_DEL_POST");
        registerReceiver(broadReceiver, intentFilter);

    }

    private void unRegistBroadcastReceiver() {
        // unregisterReceiver throws if the receiver is not registered, so the exception is caught
        // and printed instead of failing onDestroy.
        try {
            unregisterReceiver(broadReceiver);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onDestroy() {
        unRegistBroadcastReceiver();
        super.onDestroy();
    }

    private void handlerIntent() {
        Intent intent = getIntent();
        if (intent != null) {
            topicModel = (GroupModel.GroupTopicModel) intent.getSerializableExtra(INTENT_KEY_TOPIC_MODEL);
            isNeedGroup = intent.getBooleanExtra(INTENT_KEY_IS_NEED_GROUP, false);
        }
    }

    private void initView() {
        listView = (RTPullListView) findViewById(R.id.listview);
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // footer status 2 means a load is already running
                if (footView.getStatus() == 2) return;
                // More posts load only when scrolling stops with the footer as the last visible
                // row, hasMore is true, and the adapter holds more than five posts. Example: with
                // a count of 23 and one footer, the footer sits at index 22, so a last visible
                // position of 22 triggers a load.
                if(scrollState == SCROLL_STATE_IDLE
                        && listView.getLastVisiblePosition() == listView.getCount() - listView.getFooterViewsCount()
                    && hasMore
                    && (adapter == null || adapter.getCount() > 5
                    )){
                    loadMore(NEWS_REQUEST_OPTION.NEWS_REQUEST_OPTION_ALL);
                }
            }
            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {}
        });
        listView.setonRefreshListener(new RTPullListView.OnRefreshListener() {
            @Override
            public void onRefresh() {
                requestData(true , currentOption);
            }
        });
        findViewById(R.id.btn_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        findViewById(R.id.ly_compose).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // On API 18 and above, a popup of posting choices opens; on older versions, the
                // thread composer opens directly with this topic.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
                    showPopupWindow(v);
                }else {
                    AddThreadActivity.startActivity(TopicActivity.this, null, topicModel, null);
                }
            }
        });

        footView = new FooterView(this);
        listView.addFooterView(footView);

        headerView = new HeaderView(this);
        // Passing false for isSelectable makes the header row non-clickable as a list item.
        listView.addHeaderView(headerView, null, false);

        adapter = new GroupPostAdapter(this);
        adapter.setNeedGruop(isNeedGroup);
        adapter.setDisplayGroupTag(false);
        adapter.setIsFromHomeTopic(true);
        listView.setAdapter(adapter);

    }


    private AddPostPopupWindow popupWindow;
    private void showPopupWindow(View view){
        // The popup is created once and keeps the topicModel it was given then, so a later
        // replacement from requestTopicBody does not reach an existing popup.
        if (popupWindow == null){
            popupWindow = new AddPostPopupWindow(this);
            popupWindow.setTopicModel(topicModel);
        }
        popupWindow.showAsDropDown(view);
    }

    private void requestTopicBody() {
        // The topic is looked up by its title. A null result hides the whole header, and the
        // hot/new tabs with it, because they live in the header layout.
        PostManager.instance().requestTopicBody(topicModel.title, new AsyncHttpRequestCallBack.RequestObjectCallback<GroupModel.GroupTopicModel>() {
            @Override
            public void requestCompleted(GroupModel.GroupTopicModel t) {
                // Drops the response if the activity has already been destroyed.
                if (isDistry()) return;
                if (t != null) {
                    topicModel = t;
                    headerView.setData(topicModel);
                } else {
                    headerView.setVisibility(View.GONE);
                }
            }
        });
    }

    private void requestData(final boolean isPullRefresh , final int option) {
        // Every call asks for the first page; skip and mixId are then replaced with the server's
        // values from each successful response.
        hasMore = true;
        // Any loadMore still in flight now holds an older generation, so its result will be
        // discarded.
        loadGeneration++;
        // The loading header appears only for non-pull loads, and never twice, because it is added
        // only while the field is null.
        if (!isPullRefresh && headerLoadingView == null) {
            headerLoadingView = new HeaderLoadingView(this);
            listView.addHeaderView(headerLoadingView);
        }
        PostManager.instance().requestTopicFeed(topicModel.title, 0, NEWS_NUM_LIMIT, 0, option, new PostManager.GroupFeedItemsCallback() {
            @Override
            public void requestPostItemsCompleted(boolean isSucess, int responseSkip, long responseMixId, List<PostFeed> list) {
                if (isDistry()) return;
                // The loading header is removed on every response, before the tab check, so a
                // stale response also clears it.
                if (headerLoadingView != null){
                    listView.removeHeaderView(headerLoadingView);
                    headerLoadingView = null;
                }
                // Ignores a response for a sort tab that is no longer current.
                if (option != currentOption) return;
                // On failure the list is left unchanged and hasMore stays true.
                if (isSucess){
                    skip = responseSkip;
                    mixId = responseMixId;
                    // An empty first page clears the list and shows a "no more content" toast.
                    if (!list.isEmpty()) {
                        adapter.setAll(list);
                    }else {
                        adapter.clear();
                        ToastUtils.showToast("已经没有更多内容了");
                    }
                }
                // The pull-refresh indicator is closed whether or not the request succeeded.
                if (isPullRefresh) listView.onRefreshComplete();
            }
        });
    }

    private void loadMore(NEWS_REQUEST_OPTION option) {
        // Status 2 marks a load as running, which the scroll listener checks to avoid starting a
        // second one; it is set back to 1 when the response arrives.
        footView.setStatus(2);
        footView.setVisibility(View.VISIBLE);
        // Records the generation at request time so the callback can detect whether requestData
        // has run since.
        final int generation = loadGeneration;
        PostManager.instance().requestTopicFeed(topicModel.title, skip, NEWS_NUM_LIMIT, mixId, currentOption, new PostManager.GroupFeedItemsCallback() {
            @Override
            public void requestPostItemsCompleted(boolean isSucess, int responseSkip, long responseMixId, List<PostFeed> list) {
                if (isDistry()) return;
                // Stale result: the footer is reset, the page is discarded, and skip and mixId are
                // left as set by the newer first page.
                if (generation != loadGeneration) {
                    footView.setStatus(1);
                    footView.setVisibility(View.INVISIBLE);
                    return;
                }
                if (isSucess){
                    skip = responseSkip;
                    mixId = responseMixId;
                    adapter.addAll(list);
                }else {
                    // A failure stops further paging until requestData sets hasMore again. A
                    // successful empty page leaves hasMore true.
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
        // The exit animation mirrors the slide-in used by startActivity.
        overridePendingTransition(R.anim.hold, R.anim.slide_out_right);
    }

    private class HeaderView extends RelativeLayout implements View.OnClickListener{

        /**
         * The width-to-height ratio, so the picture is four times as wide as it is tall.
         */
        private static final float IMG_WH_RADIO = 4f;
        private SimpleDraweeView imgTopic;
        private TextView tvTopicCount;
        private TextView tvTopicDesc;
        private TextView tvTopicDescExtend;
        private TextView tvDefaultDisplay;
        private TextView btnMore;

        private TextView tabBtnHot;
        private TextView tabBtnNew;

        public HeaderView(Context context, AttributeSet attrs, int defStyleAttr) {
            super(context, attrs, defStyleAttr);
            init(context);
        }

        public HeaderView(Context context, AttributeSet attrs) {
            this(context, attrs, 0);
        }

        public HeaderView(Context context) {
            this(context, null);
        }

        private void init(Context context) {
            inflate(context, R.layout.header_topic_view, this);
            imgTopic = (SimpleDraweeView) findViewById(R.id.img_topic);
            RoundingParams roundingParams = RoundingParams.fromCornersRadius(DisplayUtil.dip2px(getContext(), 5f));
            imgTopic.getHierarchy().setRoundingParams(roundingParams);
            imgTopic.setAspectRatio(IMG_WH_RADIO);
            tvTopicCount = (TextView) findViewById(R.id.tv_topic_count);


            tvTopicDesc = (TextView) findViewById(R.id.tv_desc);
            tvTopicDescExtend = (TextView) findViewById(R.id.tv_desc_extend);

            tvDefaultDisplay = (TextView) findViewById(R.id.tv_default_display);
            btnMore = (TextView) findViewById(R.id.btn_more);

            tabBtnHot = (TextView) findViewById(R.id.btn_hot);
            tabBtnHot.setSelected(true);
            tabBtnHot.setOnClickListener(this);

            tabBtnNew = (TextView) findViewById(R.id.btn_new);
            tabBtnNew.setOnClickListener(this);
        }

        public void setData(GroupModel.GroupTopicModel model) {
            if (model != null){
                // With no picture, a text placeholder showing the title is sized to the same 4:1
                // shape. For example, on a 1080px screen at density 3, 16dp is 48px per side, so
                // viewW is 984 and viewH is 246.
                if (TextUtils.isEmpty(model.pic)) {
                    imgTopic.setVisibility(GONE);
                    tvDefaultDisplay.setVisibility(VISIBLE);
                    tvDefaultDisplay.setText(model.title);
                    int screenWidth = TCommUtil.screenWidth(getContext());
                    int viewW = screenWidth - DisplayUtil.dip2px(getContext(), 16f) * 2;
                    int viewH = (int) (viewW / IMG_WH_RADIO);
                    tvDefaultDisplay.setHeight(viewH);
                }else{
                    imgTopic.setVisibility(VISIBLE);
                    tvDefaultDisplay.setVisibility(GONE);
                    ImageUtils.displayImageForFrosco(getContext(),imgTopic, model.pic);
                }

                if (!TextUtils.isEmpty(model.desc)){
                    tvTopicDesc.setText(model.desc);
                    tvTopicDescExtend.setText(model.desc);
                    // The full-text copy decides whether the description is longer than three
                    // lines. If it is, both the short text and the more button swap the short view
                    // for the full one.
                    if (tvTopicDescExtend.getLineCount() > 3){
                        btnMore.setVisibility(VISIBLE);

                        OnClickListener moreClick = new OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                btnMore.setVisibility(GONE);
                                tvTopicDesc.setVisibility(GONE);
                                tvTopicDescExtend.setVisibility(VISIBLE);
                            }
                        };
                        tvTopicDesc.setOnClickListener(moreClick);
                        btnMore.setOnClickListener(moreClick);
                    }
                    tvTopicDesc.setVisibility(VISIBLE);
                }else {
                    tvTopicDesc.setVisibility(GONE);
                }
                // The full description starts hidden on every setData call, whatever state it was
                // in before.
                tvTopicDescExtend.setVisibility(GONE);

                tvTopicCount.setText(String.format(Locale.getDefault(), "已有%d人参与", model.threadCount));
            }
        }

        @Override
        public void onClick(View v) {
            switch (v.getId()){
                case R.id.btn_hot:
                    // Reacts only when the tab actually changes, so tapping the current tab does
                    // not reload.
                    if (currentOption != SORT_OPTION_HOT){
                        tabBtnHot.setSelected(true);
                        tabBtnNew.setSelected(false);
                        switchTab(SORT_OPTION_HOT);
                    }
                    break;
                case R.id.btn_new:
                    if (currentOption != SORT_OPTION_NEW){
                        tabBtnHot.setSelected(false);
                        tabBtnNew.setSelected(true);
                        switchTab(SORT_OPTION_NEW);
                    }
                    break;
            }
        }

        /**
         * currentOption is set before the request so the response's option check passes. The list
         * is cleared at once so posts from the old sort are not shown while loading.
         */
        private void switchTab(int option) {
            currentOption = option;
            adapter.clear();
            FlurryUtils.logEvent("topic", "switch tab", currentOption == SORT_OPTION_HOT ? "最热" : "最新");
            requestData(false , currentOption);
        }
    }


    /**
     * An update broadcast clears the list and reloads the first page with the loading header. A
     * delete broadcast removes the post whose id arrives in INTENT_KEY_BIG_ID.
     */
    BroadcastReceiver broadReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent != null) {
                String action = intent.getAction();
                if ("BROAD_CAST_UPDATA_TOPIC".equals(action)){
                    adapter.clear();
                    requestData(false, currentOption);
                }else if ("BROAD_CAST_DEL_POST".equals(action)){
                    String bigID = intent.getStringExtra("INTENT_KEY_BIG_ID");
                    adapter.deleteItemByBigID(bigID);
                }
            }
        }
    };
}
