/*
 * Shows one post and its comments. The post body is fetched by its ID and rendered as HTML in a
 * WebView, which sits in a ListView beside the author, topic and comment headers, with the
 * comments as adapter rows. The data flow is as follows: onCreate reads the intent (or onResume
 * rebuilds a feed from a push click), then requestPostDetail, loadContentArticle, the WebView's
 * first onPageFinished, and loadContentArticleFinished, which starts the first comment request.
 * Comment paging shares the fields currentFilterType, skip, mixid and hasMore. The filter can be
 * chosen in two places, the title-bar SegmentedGroup and the CommentHeader tab strip, and
 * notifyChangedSection and notifySegmentItemSelectedChanged keep the two in step. Many async
 * callbacks return early when isDistry() is true, before touching views.
 */
package com.brinedor.girls.post;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.view.ViewTreeObserver;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.drawee.generic.RoundingParams;
import com.facebook.drawee.view.SimpleDraweeView;
import com.brinedor.girls.BaseGestureActivity;
import com.brinedor.girls.GirlsApplication;
import com.brinedor.girls.MainActivity;
import com.brinedor.girls.MyActionUtils;
import com.brinedor.girls.R;
import com.brinedor.girls.Utils.DateUtil;
import com.brinedor.girls.Utils.DisplayUtil;
import com.brinedor.girls.Utils.ImageUtils;
import com.brinedor.girls.Utils.StringUtils;
import com.brinedor.girls.Utils.ToastUtils;
import com.brinedor.girls.Utils.URLUtils;
import com.brinedor.girls.add.EmoticonsKeyBoardPopWindow;
import com.brinedor.girls.common.SharedPreferencesUitl;
import com.brinedor.girls.group.BroadCastUtils;
import com.brinedor.girls.group.GroupDetailListActivity;
import com.brinedor.girls.group.GroupModel;
import com.brinedor.girls.group.UserProfileActivity;
import com.brinedor.girls.message.XGPushHelper;
import com.brinedor.girls.model.AddCommentModel;
import com.brinedor.girls.model.AsyncHttpRequestCallBack;
import com.brinedor.girls.model.CommentListAdapter;
import com.brinedor.girls.model.CommentManager;
import com.brinedor.girls.model.CommentModel;
import com.brinedor.girls.model.EmoticonModel;
import com.brinedor.girls.model.UserManager;
import com.brinedor.girls.model.UserModel;
import com.brinedor.girls.news.NewsFeedManager;
import com.brinedor.girls.news.NewsImageShowActivity;
import com.brinedor.girls.news.ReadCacheManager;
import com.brinedor.girls.view.FooterView;
import com.brinedor.girls.view.ProgressHUD;
import com.brinedor.girls.view.SegmentedGroup;
import com.brinedor.girls.view.drawable.DrawableUtils;
import com.brinedor.girls.view.quickreturn.enums.QuickReturnViewType;
import com.brinedor.girls.view.quickreturn.listeners.QuickReturnListViewOnScrollListener;
import com.brinedor.girls.view.smarttab.SmartTabLayout;
import com.brinedor.girls.wxapi.InputUserNameFragment;
import com.tencent.android.tpush.XGPushClickedResult;
import com.tencent.android.tpush.XGPushManager;
import com.wang.avi.AVLoadingIndicatorView;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * The activity is the emoticon keyboard's event listener and the click handler for the cancel,
 * chat bar, emoji and mask views; onClick dispatches on the view id.
 */
@SuppressLint("JavascriptInterface")
public class PostDetailsActivity extends BaseGestureActivity implements EmoticonsKeyBoardPopWindow.EventListener,View.OnClickListener {

    private static final String TAG = "PostDetailsActivity";
    /**
     * Intent extra key. When true, the post body is requested with group data, and handleGroupInfo
     * can show the group bar above the list.
     */
    public static final String NEED_GROUP = "NEED_GROUP";
    public static final String FROM_JUMP = "NEWSFEED_JUMP_FROM";
    /**
     * Intent extra key. When true, handleTopic adds no topic header, because the user came from
     * that topic.
     */
    public static final String FROM_TOPIC = "FROM_TOPIC";

    /**
     * Page size for every comment request. A page returning fewer rows than this ends paging. One
     * fifth of it (10) is the minimum number of loaded comments before scrolling to the bottom
     * triggers loadMoreComment.
     */
    public final static int POSTS_NUM_LIMIT = 50;
    public static final String POST_FEED = "POST_FEED";
    public static final int KEY_INPUT_COMMENT_CODE = 3000;
    public static final int KEY_INPUT_REPLYCOMMENT_CODE = 3001;

    private ListView listView;
    private WebView webView = null;
    private FooterView footerView;

    private boolean isNeedGroup = false;  // 是否查询详情时带组信息
    /**
     * onPageFinished can fire more than once for one load. Only the first call schedules
     * loadContentArticleFinished, so the topic and comment headers are added once.
     */
    private boolean isFirstLoad = true;
    private boolean isFromTopicHome = false;  // 是否是从话题首页过来的


    /**
     * Supplies bigID for every request. It comes from the POST_FEED extra, or from a push click in
     * onResume when the extra is absent.
     */
    private PostFeed postFeed;

    /**
     * Stays null until loadCommentFinished first runs, so every caller checks it before use.
     */
    public CommentHeader commentHeader;
    /**
     * The default ASC filter matches CommentHeader's initial tab position 1 and its
     * scrollPosition(1).
     */
    public CommentManager.COMMENT_FILTER_TYPE currentFilterType = CommentManager.COMMENT_FILTER_TYPE.COMMENT_FILTER_TYPE_ASC;
    private PostModel postModel;
    private CommentListAdapter listAdapter;


    private TextView tvInputComment;
    /**
     * Set back to true after each successful full reload. It is cleared when a page comes back
     * shorter than POSTS_NUM_LIMIT or the page request fails, and loadMoreComment does nothing
     * while it is false.
     */
    private boolean hasMore = true;


    /**
     * skip and mixid form the paging cursor. Each successful response replaces them with the
     * values the server returns, and requestComments resets both to 0 before a fresh first page.
     */
    private int  skip;
    private long mixid ;

    /**
     * Sent as the reply target with the next addComment call, then reset to "" so later comments
     * are not treated as replies.
     */
    private String sourceCommentID;
    private ProgressHUD progressHUD = null;
    /**
     * Draft returned by the comment input screen (result 1). It is handed back to the next
     * new-comment input and cleared after that hand-off or after a successful post.
     */
    private AddCommentModel savedCommentModel = null;


    private AVLoadingIndicatorView loadingView;

    private View viewTitle;
    private SegmentedGroup segmentGroup;

    private EmoticonsKeyBoardPopWindow emoticonsWindow;
    private SimpleDraweeView imgNavGroupIcon;
    private TextView tvNavGroupName;


    /**
     * Dim overlay shown while the font panel or emoticon window is open. Tapping it closes both.
     */
    private View maskView;

    /**
     * When true, leaving this screen launches MainActivity instead of playing the slide-out
     * transition.
     */
    private boolean isFromPush;

    private View layoutSettingFont;
    private View btnSettingFont;


    /**
     * Puts the feed and both flags into the intent. When the caller is an Activity, it also plays
     * the slide-in-from-right animation for the new screen.
     */
    public static void startActivity(Context context, PostFeed postFeed, boolean isNeedGroup, boolean isFromTopicHome) {
        Intent intent = new Intent(context, PostDetailsActivity.class);
        intent.putExtra(PostDetailsActivity.POST_FEED, postFeed);
        intent.putExtra(PostDetailsActivity.NEED_GROUP, isNeedGroup);
        intent.putExtra(PostDetailsActivity.FROM_TOPIC, isFromTopicHome);
        context.startActivity(intent);
        if (context instanceof Activity) {
            ((Activity) context).overridePendingTransition(R.anim.slide_in_right, R.anim.hold);
        }
    }

    @SuppressLint("NewApi")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Called before setContentView because the layout inflates SimpleDraweeView widgets.
        GirlsApplication.getInstance().frescoInit();

        setContentView(R.layout.activity_post_details);
        // Swipe-back stays off until the post detail request answers; its callback turns it back
        // on.
        setSwipeBackEnable(false);

        if (getIntent() != null) {
            if (getIntent().hasExtra(POST_FEED)) {
                postFeed = (PostFeed) getIntent().getSerializableExtra(POST_FEED);
            }

            // The push flag is read from its own extra. onResume may also set it when the screen
            // is opened from a notification.
            if (getIntent().hasExtra("NEWSFEED_ISPUSH")) {
                isFromPush = getIntent().getBooleanExtra("NEWSFEED_ISPUSH", false);
            }

            isNeedGroup = getIntent().getBooleanExtra(NEED_GROUP, false);
            isFromTopicHome = getIntent().getBooleanExtra(FROM_TOPIC, false);
        }
        if (isFromPush) {
            setSwipeBackEnable(false);
        }

        // The footer is created before initView. It stays invisible until a page load starts.
        // Status 2 marks loading and 1 marks idle.
        footerView = new FooterView(this);
        footerView.setVisibility(View.INVISIBLE);

        initView();
        // With no feed here, no request is made; onResume may still recover the feed from a push
        // click.
        if (postFeed != null) {
            requestPostDetail();
        }
    }

    @Override
    public void onDestroy() {
        // Each removal below sits in its own try block, so a failure in one (for example a header
        // that was never added) does not skip the others or the webView.destroy() that follows.
        webView.clearCache(true);
        if (listAdapter != null) {
            listAdapter.clear();
        }

        try {
            listView.removeHeaderView(webView);
        } catch (Exception e){

        }

        try {
            listView.removeFooterView(footerView);
        } catch (Exception e){

        }

        try {
            listView.removeHeaderView(commentHeader);
        } catch (Exception e){

        }


        // The WebView is destroyed only after it has been removed from the list, so the list no
        // longer holds a view that has been torn down.
        webView.destroy();
        emoticonsWindow = null;

        super.onDestroy();
    }

    @SuppressLint("SetJavaScriptEnabled")
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    private void initWebView() {
        // Built with the application context rather than this activity, and created in code so it
        // can be added as a list header.
        webView = new WebView(getApplicationContext());
        WebSettings webSettings = webView.getSettings();
        // JavaScript must be on so that addImageClickListner can call the page's tap-hook function
        // after each load.
        webSettings.setJavaScriptEnabled(true);
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        // Wide viewport and overview mode are off, so the HTML lays out at the device width inside
        // the list row.
        webSettings.setUseWideViewPort(false);
        webSettings.setLoadWithOverviewMode(false);
        webSettings.setPluginState(WebSettings.PluginState.ON);
        webSettings.setSupportZoom(true);
        webSettings.setBuiltInZoomControls(false);
        webSettings.setAllowFileAccess(true);  // enable access to local file


        // Saving view state is turned off, so the WebView is not restored from a saved Bundle.
        webView.setSaveEnabled(false);
        webView.setSaveFromParentEnabled(false);

        MyWebChromeClient chromeClient = new MyWebChromeClient();
        webView.setWebChromeClient(chromeClient);

        MyWebViewClient webViewClient = new MyWebViewClient();
        webView.setWebViewClient(webViewClient);

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Returns the notification click that opened this activity, if any. A post reached through
        // a push arrives this way rather than through POST_FEED.
        XGPushClickedResult click = XGPushManager.onActivityStarted(this);
        // Only when no feed came from the intent. A feed that cannot be built from the click
        // closes the screen at once.
        if (postFeed == null && click != null) {

            postFeed = XGPushHelper.getNotifyPostFeed(click);
            isFromPush = true;
            if (postFeed == null) {
                onBackPressed();
                return;
            } else {
                setSwipeBackEnable(false);
                requestPostDetail();
            }
        }
        if (webView != null) {
            // pauseTimers and resumeTimers act on all WebViews in the process, so they are paired
            // with this activity's onPause and onResume.
            webView.onResume();
            webView.resumeTimers();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        XGPushManager.onActivityStoped(this);
        if (webView != null) {

            webView.onPause();
            webView.pauseTimers();
        }
    }

    /**
     * initWebView must run before the WebView is given layout params or added as a header in
     * loadContentArticle, and initSettingFontViews must run before any scroll can reach
     * layoutSettingFont.
     */
    private void initView() {

        emoticonsWindow = new EmoticonsKeyBoardPopWindow(this);
        emoticonsWindow.setEventListener(this);
        // Taps outside the emoticon window do not close it; the mask view below catches them and
        // closes it in onClick.
        emoticonsWindow.setOutsideTouchable(false);

        maskView = findViewById(R.id.mask_view);
        maskView.setOnClickListener(this);

        findViewById(R.id.btn_cancel).setOnClickListener(this);

        initWebView();
        initSettingFontViews();


        viewTitle = findViewById(R.id.tv_title);


        listView = (ListView) findViewById(R.id.listview);
        // handleGroupInfo may later replace this listener with a quick-return wrapper that still
        // forwards events to it.
        listView.setOnScrollListener(listOnScrollListener);

        loadingView = (AVLoadingIndicatorView) findViewById(R.id.av_loading);


        segmentGroup = (SegmentedGroup) findViewById(R.id.segment_post);
        segmentGroup.setOnCheckedChangeListener(segmentChangeListener);

        imgNavGroupIcon = (SimpleDraweeView) findViewById(R.id.img_group_avator);
        tvNavGroupName = (TextView) findViewById(R.id.tv_group_name);


        tvInputComment = (TextView) findViewById(R.id.edit_input);
        findViewById(R.id.chat_bar).setOnClickListener(this);
        findViewById(R.id.btn_emoji).setOnClickListener(this);




    }

    /**
     * Handles the views registered in initView.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_cancel:
                onBackPressed();
                break;
            case R.id.chat_bar:
                // Commenting requires a user name. Without one, a name dialog is shown first, and
                // the comment input opens only after a name is entered and the activity is still
                // alive.
                if (!TextUtils.isEmpty(UserManager.getInstance().getCurAuthUser().userName)) {
                    goAddCommentActivity(null);
                } else {
                    if (!isDistry()) {

                        InputUserNameFragment.showDialog(getSupportFragmentManager(), new InputUserNameFragment.DialogInputUsernameCallback() {
                            @Override
                            public void onInputUsername(String userName) {
                                if (!isDistry()) {
                                    goAddCommentActivity(null);
                                }
                            }

                            @Override
                            public void onInputCancel() {

                            }
                        });
                    }

                }

                break;
            case R.id.btn_emoji:
                sendEmoji();
                break;
            case R.id.mask_view:
                hideSettingFontLayoutWithAnim();
                emoticonsWindow.dismiss();
                break;
            default:
                break;
        }
    }

    /**
     * Uses the same name check as the chat bar: the emoticon window and its mask open directly, or
     * only after a name has been entered.
     */
    private void sendEmoji() {
        if (!TextUtils.isEmpty(UserManager.getInstance().getCurAuthUser().userName)) {
            maskView.setVisibility(View.VISIBLE);
            emoticonsWindow.showPopupWindow();
        } else {
            if (!isDestroy) {
                InputUserNameFragment.showDialog(getSupportFragmentManager(), new InputUserNameFragment.DialogInputUsernameCallback() {
                    @Override
                    public void onInputUsername(String userName) {
                        if (!isDistry()) {
                            maskView.setVisibility(View.VISIBLE);
                            emoticonsWindow.showPopupWindow();
                        }
                    }

                    @Override
                    public void onInputCancel() {

                    }
                });
            }
        }


    }

    /**
     * The listener is detached while the radio button is checked, so that syncing the UI after a
     * filter change does not fire segmentChangeListener and start a second requestComments. It is
     * reattached at the end.
     */
    private void notifyChangedSection() {

        segmentGroup.setOnCheckedChangeListener(null);
        RadioButton radioButton = null;
        switch (currentFilterType) {
            case COMMENT_FILTER_TYPE_DESC:
                radioButton = (RadioButton) segmentGroup.findViewById(R.id.radio_lastest);
                break;
            case COMMENT_FILTER_TYPE_ASC:
                radioButton = (RadioButton) segmentGroup.findViewById(R.id.radio_order);
                break;
            case COMMENT_FILTER_TYPE_POSTER:
                radioButton = (RadioButton) segmentGroup.findViewById(R.id.radio_only_host);
                break;
            case COMMENT_FILTER_TYPE_HOT:
                radioButton = (RadioButton) segmentGroup.findViewById(R.id.radio_hot);
                break;
        }

        if (radioButton != null) {
            radioButton.setChecked(true);
        }
        segmentGroup.setOnCheckedChangeListener(segmentChangeListener);


    }

    /**
     * A one-shot global layout listener waits for the font panel to be measured. It then removes
     * itself, moves the panel up by its own height so it sits just above its place, and hides it.
     * The show and hide animations start from that position.
     */
    private void initSettingFontViews() {

        layoutSettingFont = findViewById(R.id.ly_setting_text_font);
        layoutSettingFont.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @SuppressLint("NewApi")
            @Override
            public void onGlobalLayout() {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                    layoutSettingFont.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                } else {
                    layoutSettingFont.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                }
                // For example, a panel 120 px tall is moved to translationY -120 before it is
                // hidden.
                layoutSettingFont.setTranslationY(-layoutSettingFont.getHeight());
                layoutSettingFont.setVisibility(View.GONE);
            }
        });


        btnSettingFont = findViewById(R.id.btn_just_font);
        btnSettingFont.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The font button toggles the panel. GONE means hidden or done hiding; any other
                // state animates it away.
                if (layoutSettingFont.getVisibility() == View.GONE) {
                    showSettingFontLayoutWithAnim();
                } else {
                    hideSettingFontLayoutWithAnim();
                }

            }
        });
    }

    /**
     * Kept in a field so that a second hide request during a running hide is ignored instead of
     * restarting the slide.
     */
    private ObjectAnimator hideAnimator;

    private void hideSettingFontLayoutWithAnim() {

        if (hideAnimator == null || !hideAnimator.isRunning()) {
            // Slides from its resting place to minus its height over 200 ms, for example 0 to -120
            // px for a 120 px panel. It becomes GONE only when the animation ends.
            hideAnimator = ObjectAnimator.ofFloat(layoutSettingFont, "TranslationY", 0, -layoutSettingFont.getHeight()).setDuration(200);
            hideAnimator.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    layoutSettingFont.setVisibility(View.GONE);
                }
            });
            // The mask goes away at the start of hiding, while the panel is still sliding.
            maskView.setVisibility(View.GONE);
            hideAnimator.start();
        }

    }

    private ObjectAnimator showAnimator;

    /**
     * Runs only when no show animation is in progress. The panel is made visible and placed at
     * minus its height before animating to 0, so it never appears at its resting place first. The
     * mask appears when the slide ends.
     */
    private void showSettingFontLayoutWithAnim() {

        if (showAnimator == null || !showAnimator.isRunning()) {
            layoutSettingFont.setVisibility(View.VISIBLE);
            layoutSettingFont.setTranslationY(-layoutSettingFont.getHeight());
            showAnimator = ObjectAnimator.ofFloat(layoutSettingFont, "TranslationY", -layoutSettingFont.getHeight(), 0).setDuration(200);
            showAnimator.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    maskView.setVisibility(View.VISIBLE);
                }
            });

            showAnimator.start();

        }


    }


    /**
     * Returns silently when there is no feed or its bigID is empty, leaving the loading indicator
     * as it is.
     */
    private void requestPostDetail() {
        if (postFeed == null) {
            return;
        }
        String bigCid = postFeed.bigID;

        if (TextUtils.isEmpty(bigCid)) {
            return;
        }
        
        PostManager.instance().requestPostBody(bigCid, isNeedGroup, new NewsFeedManager.NewsFeedManagerItemDetailCallback() {
            @Override
            public void requestItemDetailCompleted(PostModel item) {
                if (!isDistry()) {
                    if (item != null) {
                        postModel = item;
                        // The detail model takes the top, selected and recommend flags from the
                        // list feed it was opened with.
                        postModel.isTop = postFeed.isTop;
                        postModel.isSelected = postFeed.isSelected;
                        postModel.isRecommend = postFeed.isRecommend;


                        // handleLike and handleActionBtn read postModel, so they must come after
                        // the assignment above.
                        handleLike();
                        handleActionBtn();
                        findViewById(R.id.chat_bar).setVisibility(View.VISIBLE);


                        // Marks the post read in the cache, on both the detail model and the feed
                        // object passed in.
                        ReadCacheManager.instance().addReaded(postModel.bigID);
                        postModel.isReaded = true;
                        postFeed.isReaded = true;

                        loadContentArticle();
                    } else {
                        // A null detail shows the no-content tip and stops the spinner. No article
                        // or comments are loaded.
                        findViewById(R.id.tv_no_content_tip).setVisibility(View.VISIBLE);
                        loadingView.setVisibility(View.GONE);
                    }

                    // Swipe-back is enabled after either outcome.
                    setSwipeBackEnable(true);

                }
            }


        });
    }


    /**
     * The count passed on is the number of comments loaded in the adapter under the current
     * filter, not the server total. updateMsg uses it to raise postModel.commentCount when needed.
     */
    private void updateCommentCount() {
        int ccount = listAdapter.getCount();
        if (commentHeader != null) {
            commentHeader.updateMsg(ccount);
        }
    }


    private AbsListView.OnScrollListener listOnScrollListener = new AbsListView.OnScrollListener() {
        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {
            if (scrollState == SCROLL_STATE_IDLE) {
                // Reaching the last row (footer included) while idle loads another page, unless
                // one is already loading. With a null adapter, or at least 10 loaded comments, the
                // load goes ahead. For example, a first page of 8 comments stops further loading
                // here.
                if (view.getLastVisiblePosition() == view.getCount() - 1) {
                    // footer status 2 means a page is already loading
                    if (footerView.getStatus() != 2 && (listAdapter == null || listAdapter.getCount() >= POSTS_NUM_LIMIT / 5)) {
                        loadMoreComment();
                    }
                }
            } else if (scrollState == SCROLL_STATE_TOUCH_SCROLL) {
                // Any drag of the list closes an open font panel.
                if (layoutSettingFont.getVisibility() == View.VISIBLE) {
                    hideSettingFontLayoutWithAnim();
                }
            }
        }

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

            // Once the first visible row index is 3 or more, the title-bar filter radios replace
            // the title, so the filter stays reachable after the comment header scrolls away.
            if (listView.getFirstVisiblePosition() >= 3) {
                if (viewTitle != null) {
                    viewTitle.setVisibility(View.GONE);
                }
                if (segmentGroup != null) {
                    segmentGroup.setVisibility(View.VISIBLE);

                }


            } else {
                if (viewTitle != null) {
                    viewTitle.setVisibility(View.VISIBLE);
                }
                if (segmentGroup != null) {
                    segmentGroup.setVisibility(View.GONE);
                }
            }

        }
    };

    /**
     * Maps the title-bar radio ids to the same filter values as CommentHeader's tabs. It reloads
     * from the first page and moves the header tab strip to match.
     */
    RadioGroup.OnCheckedChangeListener segmentChangeListener = new RadioGroup.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(RadioGroup group, int checkedId) {
            switch (checkedId) {
                case R.id.radio_only_host:
                    currentFilterType = CommentManager.COMMENT_FILTER_TYPE.COMMENT_FILTER_TYPE_POSTER;
                    break;
                case R.id.radio_order:
                    currentFilterType = CommentManager.COMMENT_FILTER_TYPE.COMMENT_FILTER_TYPE_ASC;
                    break;
                case R.id.radio_lastest:
                    currentFilterType = CommentManager.COMMENT_FILTER_TYPE.COMMENT_FILTER_TYPE_DESC;
                    break;
                case R.id.radio_hot:
                    currentFilterType = CommentManager.COMMENT_FILTER_TYPE.COMMENT_FILTER_TYPE_HOT;
                    break;
            }
            requestComments();
            if (commentHeader != null) {
                commentHeader.notifySegmentItemSelectedChanged();
            }
        }
    };

    /**
     * Appends the next page using the stored skip and mixid cursor. The footer shows loading
     * status 2 until the callback resets it to 1 and hides it.
     */
    private void loadMoreComment() {

        if (hasMore) {

            footerView.setStatus(2);
            footerView.setVisibility(View.VISIBLE);


            CommentManager.instance().requestComments(postFeed.bigID, skip, POSTS_NUM_LIMIT, currentFilterType,
                    mixid, new CommentManager.CommentManagerCommentsCallBack() {
                        @Override
                        public void requestCommentsCompleted(boolean isSucess, int responseSkip, long responseMixId, List<CommentModel> list) {
                            if (!isDistry()) {
                                if (isSucess) {
                                    // The cursor is advanced only on success. A page shorter than
                                    // POSTS_NUM_LIMIT, for example 30 of 50, means the end was
                                    // reached.
                                    skip = responseSkip;
                                    mixid = responseMixId;

                                    loadCommentFinished(list);
                                    if (list.size() < POSTS_NUM_LIMIT) {
                                        hasMore = false;
                                    }

                                } else {
                                    // A failed page also ends paging for this filter until the
                                    // next full reload sets hasMore again.
                                    hasMore = false;
                                    Toast.makeText(PostDetailsActivity.this, "没有更多评论了", Toast.LENGTH_SHORT).show();
                                }

                                footerView.setVisibility(View.INVISIBLE);
                                footerView.setStatus(1);
                            }

                        }
                    });
        }
    }


    /**
     * The WebView becomes a list header, so it gets AbsListView params with wrap-content height.
     * The whole article then scrolls with the list instead of inside a fixed box.
     */
    private void loadContentArticle() {
        Log.v(TAG, TAG + " loadContentArticle load body");
        AbsListView.LayoutParams layoutParams = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.WRAP_CONTENT);
        webView.setLayoutParams(layoutParams);


        // A null or blank post URL is replaced with a fixed base URL, so loadDataWithBaseURL
        // always has a base for resolving relative links in the body.
        if (postModel.url == null || TextUtils.isEmpty(postModel.url.trim())) {
            postModel.url = "http://mmapi.example/";
        }
        webView.loadDataWithBaseURL(postModel.url, postModel.body, "text/html", "utf-8", null);
        // handleUserInfo adds its header before the WebView is added, so the header order is:
        // author row, article, then the topic and comment headers added later.
        handleGroupInfo();
        handleUserInfo();

        listView.addHeaderView(webView);

        // The adapter is set after the first headers are added. The topic and comment headers
        // follow once the page finishes loading.
        listAdapter = new CommentListAdapter(PostDetailsActivity.this, null, null, postModel);
        setListCellDelegate();
        listView.setAdapter(listAdapter);



    }

    /**
     * Runs only when group info was requested and returned. It shows the group bar above the list,
     * pads the list top by 32 dp so the first row starts below the bar, and installs a
     * quick-return listener that slides the bar up to -32 dp as the list scrolls.
     */
    private void handleGroupInfo() {
        if (isNeedGroup && postModel.groupModel != null) {

            TextView tvTopic = (TextView) findViewById(R.id.tv_topic_bar);
            String formatString = String.format(Locale.getDefault(), "<font color=#a4a1a1>来自话题 </font>%s", postModel.groupModel.title);
            tvTopic.setText(Html.fromHtml(formatString));

            tvTopic.setVisibility(View.VISIBLE);
            tvTopic.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    GroupDetailListActivity.startActivity(PostDetailsActivity.this, postModel.groupModel.groupIDStr);
                }
            });
            listView.setPadding(listView.getPaddingLeft(), DisplayUtil.dip2px(this, 32), listView.getPaddingRight(), listView.getPaddingBottom());
            QuickReturnListViewOnScrollListener rScrollListener = new QuickReturnListViewOnScrollListener.Builder(QuickReturnViewType.HEADER).header(tvTopic).minHeaderTranslation(-DisplayUtil.dip2px(this, 32)).build();
            // The original scroll listener is registered as an extra listener, so paging and the
            // title/filter swap still run after the replacement.
            rScrollListener.registerExtraOnScrollListener(listOnScrollListener);
            listView.setOnScrollListener(rScrollListener);
        }
    }

    /**
     * Adds a header row with the author's avatar, name, relative post time, follow button and
     * optional level badge. Tapping the row opens the author's profile. Nothing is added when the
     * author is missing.
     */
    private void handleUserInfo() {
        if (postModel != null && postModel.feedUser != null) {

            // Inflated against listView without attaching, so the row gets list layout params
            // before addHeaderView.
            View header = getLayoutInflater().inflate(R.layout.header_post_article, listView, false);

            View.OnClickListener gotoUserClick = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (postModel != null && postModel.feedUser != null) {
                        UserProfileActivity.startActivity(PostDetailsActivity.this, postModel.feedUser.userID);
                    }
                }
            };

            header.setOnClickListener(gotoUserClick);

            SimpleDraweeView userAvator = (SimpleDraweeView) header.findViewById(R.id.img_user_avator);
            ImageUtils.displayImageForFrosco(this, userAvator, postModel.feedUser.userHead);

            TextView tvUserName = (TextView) header.findViewById(R.id.tv_user_name);
            tvUserName.setText(postModel.feedUser.userName);

            TextView tvCreateTime = (TextView) header.findViewById(R.id.tv_create_time);
            tvCreateTime.setText(DateUtil.timeAgoFromNowBySince1970Seconds(postModel.date));

            final TextView btnFollowers = (TextView) header.findViewById(R.id.btn_followers);
            final View lyFollowers = header.findViewById(R.id.ly_followers);
            // Own posts hide the follow control. For other authors, the button reflects and
            // toggles isFollowed.
            if (!postModel.feedUser.isMe) {
                handFollowEvent(btnFollowers, postModel.feedUser);
                lyFollowers.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Disabled during the request to block repeated taps. It is re-enabled in
                        // the callback whether the request succeeds or fails, as long as the
                        // activity is alive.
                        lyFollowers.setEnabled(false);
                        if (postModel.feedUser.isFollowed) {
                            UserManager.getInstance().requestunFollowUser(postModel.feedUser.userID, new AsyncHttpRequestCallBack.BooleanCallBack() {
                                @Override
                                public void requestCompleted(boolean isSucess) {
                                    if (!isDistry()) {
                                        lyFollowers.setEnabled(true);
                                        if (isSucess) {
                                            ToastUtils.showToast("已取消关注");

                                            postModel.feedUser.isFollowed = false;
                                            // The local follower count never drops below 0, even
                                            // if it was already 0 before unfollowing.
                                            postModel.feedUser.followersCount = Math.max(0, postModel.feedUser.followersCount - 1);
                                            handFollowEvent(btnFollowers, postModel.feedUser);
                                        }
                                    }
                                }
                            });

                        } else {
                            UserManager.getInstance().requestFollowUser(postModel.feedUser.userID, new AsyncHttpRequestCallBack.BooleanCallBack() {
                                @Override
                                public void requestCompleted(boolean isSucess) {
                                    if (!isDistry()) {
                                        lyFollowers.setEnabled(true);
                                        if (isSucess) {
                                            ToastUtils.showToast("已关注");
                                            postModel.feedUser.isFollowed = true;
                                            postModel.feedUser.followersCount++;
                                            handFollowEvent(btnFollowers, postModel.feedUser);
                                        }
                                    }
                                }
                            });
                        }
                    }
                });
            } else {
                lyFollowers.setVisibility(View.GONE);
            }


            // The badge is shown only for level 3 and above, for example "LV3". Lower levels and a
            // missing level model leave it hidden.
            if (postModel.feedUser.levelModel != null && postModel.feedUser.levelModel.level >= 3) {
                TextView tvLevel = (TextView) header.findViewById(R.id.tx_user_level);
                tvLevel.setText(String.format(Locale.getDefault(), "LV%d", postModel.feedUser.levelModel.level));
                tvLevel.setVisibility(View.VISIBLE);
            }
            // Added as a non-selectable header; only its own click listener reacts to taps.
            listView.addHeaderView(header, null, false);
        }

    }

    /**
     * Switches background, text color and label between the followed and not-followed states. It
     * is called at setup and after each successful toggle.
     */
    private void handFollowEvent(TextView btnFollowers, UserModel model) {
        if (model.isFollowed) {
            DrawableUtils.setBackgroundDrawable(btnFollowers, getResources().getDrawable(R.drawable.user_followers_btn_selected));
            btnFollowers.setTextColor(Color.WHITE);
            btnFollowers.setText("已关注");
        } else {
            DrawableUtils.setBackgroundDrawable(btnFollowers, getResources().getDrawable(R.drawable.user_followers_btn_normal));
            btnFollowers.setTextColor(getResources().getColor(R.color.primary_color));
            btnFollowers.setText("关注");
        }

    }

    /**
     * Adds a tappable topic banner header unless the user came from the topic home or the post has
     * no topic.
     */
    private void handleTopic() {
        if (!isFromTopicHome && postModel != null && postModel.topicModel != null) {
            TopicHeader topicHeader = new TopicHeader(this);
            topicHeader.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    TopicActivity.startActivity(PostDetailsActivity.this, postModel.topicModel, true);
                }
            });
            listView.addHeaderView(topicHeader, null, false);
            topicHeader.handleTopic(postModel.topicModel);
        }
    }

    /**
     * Connects the share, report, favorite and delete buttons through MyActionUtils. Only the
     * owner sees delete, and favorite is hidden for them; share and report are wired for everyone.
     */
    private void handleActionBtn() {

        final MyActionUtils actionUtils = new MyActionUtils(this, postModel);
        actionUtils.setViewDelegate(new MyActionUtils.CommonOptViewDelegateAdapter() {
            @Override
            public void liked(boolean likeOrUnlike, boolean result) {
                // A successful or failed like through the action helper only calls consumeAlert
                // here.
                UserManager.LevelManager.instance().consumeAlert();
            }

            @Override
            public void deleted(boolean result) {
                // After a successful delete, the font panel is hidden, other screens are told
                // through a broadcast, and the screen closes.
                if (result) {
                    layoutSettingFont.setVisibility(View.GONE);
                    BroadCastUtils.sendDelPostBroadCast(PostDetailsActivity.this, postModel.bigID);
                    onBackPressed();
                }
            }
        });

        final View btnShare = findViewById(R.id.btn_share);
        View btnReport = findViewById(R.id.btn_report);
        final View btnFav = findViewById(R.id.btn_fav);
        final ImageView imgFav = (ImageView) findViewById(R.id.img_fav);
        final TextView tvFav = (TextView) findViewById(R.id.tv_fav);


        View.OnClickListener listener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switch (v.getId()) {
                    case R.id.btn_fav:
                        btnFav.setEnabled(false);

                        // Requests the opposite of the current favorite state. The local flag,
                        // icon, label and broadcast change only when the server reports success.
                        CommentManager.instance().fav(!postModel.isFaved, postModel.bigID, new AsyncHttpRequestCallBack.BooleanCallBack() {
                            @Override
                            public void requestCompleted(boolean isSucess) {
                                btnFav.setEnabled(true);
                                if (!isSucess) {
                                    return;
                                }

                                postModel.isFaved = !postModel.isFaved;
                                imgFav.setImageResource(postModel.isFaved ? R.drawable.text_icon_collection_click : R.drawable.text_icon_collection_normal);
                                tvFav.setText(postModel.isFaved ? "取消收藏" : "收藏");
                                BroadCastUtils.sendFavPostBroadCast(PostDetailsActivity.this, postModel.bigID, postModel.isFaved);
                                ToastUtils.showToast(postModel.isFaved ? "已收藏" : "已取消收藏");

                            }
                        });

                        break;
                    case R.id.btn_share:
                        actionUtils.showShare();
                        break;
                    case R.id.btn_del:
                        actionUtils.deleteThread();
                        break;
                    case R.id.btn_report:
                        actionUtils.report();
                        break;
                }
            }
        };

        if (postModel.isOwner) {
            View btnDel = findViewById(R.id.btn_del);
            btnDel.setVisibility(View.VISIBLE);
            btnFav.setVisibility(View.GONE);
            btnDel.setOnClickListener(listener);
        } else {
            imgFav.setImageResource(postModel.isFaved ? R.drawable.text_icon_collection_click : R.drawable.text_icon_collection_normal);
            tvFav.setText(postModel.isFaved ? "取消收藏" : "收藏");
            btnFav.setOnClickListener(listener);
        }
        btnShare.setOnClickListener(listener);
        btnReport.setOnClickListener(listener);
    }

    /**
     * Likes are one way: a post already liked only shows a toast. A successful like raises the
     * local count.
     */
    private void handleLike() {
        final View btnLike = findViewById(R.id.btn_like);
        final ImageView imgLike = (ImageView) findViewById(R.id.img_like);
        final TextView tvLikeCount = (TextView) findViewById(R.id.tv_like_count);
        btnLike.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (postModel.isLiked) {
                    ToastUtils.showToast("已顶过", 1200);

                } else {
                    btnLike.setEnabled(false);
                    CommentManager.instance().like(true, postModel.bigID, new AsyncHttpRequestCallBack.BooleanCallBack() {
                        @Override
                        public void requestCompleted(boolean isSucess) {
                            btnLike.setEnabled(true);
                            if (isSucess) {
                                postModel.isLiked = true;
                                imgLike.setImageResource(R.drawable.text_icon_top_click);

                                postModel.likeCount++;
                                tvLikeCount.setVisibility(View.VISIBLE);
                                tvLikeCount.setText(StringUtils.numToString(postModel.likeCount));

                                UserManager.LevelManager.instance().consumeAlert();

                                // For example, going from 9 to 10 likes shows the count message,
                                // while going from 3 to 4 shows the short message.
                                if (postModel.likeCount < 10) {
                                    ToastUtils.showToast("顶", 1200);
                                } else {
                                    ToastUtils.showToast(String.format(Locale.getDefault(), "已有%d人顶过", postModel.likeCount), 1200);
                                }
                            }
                        }
                    });
                }
            }
        });


        // Sets the initial icon. The count label stays hidden until there is at least one like.
        imgLike.setImageResource(postModel.isLiked ? R.drawable.text_icon_top_click : R.drawable.text_icon_top_normal);

        if (postModel.likeCount > 0) {
            tvLikeCount.setVisibility(View.VISIBLE);
            tvLikeCount.setText(StringUtils.numToString(postModel.likeCount));
        }

    }

    /**
     * Runs once after the article's first page load. With a nonzero server comment count, the
     * first page is requested without scrolling. Otherwise an empty list still creates the comment
     * header and footer.
     */
    private void loadContentArticleFinished() {
        handleTopic();
        if (postModel.commentCount > 0) {
            requestComments(false);
        } else {
            loadCommentFinished(new ArrayList<CommentModel>());
        }
    }




    /**
     * The comment header and footer are always added together, so a footer count of 0 means
     * neither exists yet. This check prevents adding them twice on later loads.
     */
    private void loadCommentFinished(List<CommentModel> list) {
        if (!isDistry()) {
            if (listView.getFooterViewsCount() == 0) {
                commentHeader = new CommentHeader(this);
                listView.addHeaderView(commentHeader, null, false);
                listView.addFooterView(footerView, null, false);

            }

            // Appends rather than replaces. requestComments clears the adapter itself before
            // calling here for a fresh first page.
            if (listAdapter != null) {
                listAdapter.addItemInfos(list);
                updateCommentCount();

                footerView.setVisibility(View.INVISIBLE);
                footerView.setStatus(1);
            }
        }
    }


    /**
     * A reply builds a hint from the target's user name and, when present, its content, and passes
     * the comment id. A new comment instead passes the saved draft. The draft is dropped after
     * either case.
     */
    private void goAddCommentActivity(CommentModel commentModel) {
        if (commentModel != null) {
            String hint;
            if (!TextUtils.isEmpty(commentModel.content)) {
                hint = String.format("回复 %s:%s", commentModel.user.userName, commentModel.content);
            } else {
                hint = String.format("回复 %s", commentModel.user.userName);
            }

            CommentInputActivity.goActivity(this, 0, postFeed.bigID, commentModel.cid, hint, null);
        } else {
            CommentInputActivity.goActivity(this, 0, postFeed.bigID, null, null, savedCommentModel);
        }
        savedCommentModel = null;
    }

    /**
     * Request code 1033 carries a result code: 0 means posted, 1 means a draft was saved, and
     * anything else, including the default 2 when the extra is missing, only resets the input
     * hint. Request code 3022 returns a chosen group to move the post into.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == Activity.RESULT_OK && data != null) {
            if (requestCode == 1033) {
                int result = data.getIntExtra("intent_key_result", 2);

                switch (result) {
                    case 0:
                        tvInputComment.setText("我也要说一句...");
                        // After a new comment, the filter switches to newest first and reloads, so
                        // the new comment appears at the top. Both filter controls are synced.
                        currentFilterType = CommentManager.COMMENT_FILTER_TYPE.COMMENT_FILTER_TYPE_DESC;
                        notifyChangedSection();
                        if (commentHeader != null) {
                            commentHeader.notifySegmentItemSelectedChanged();
                        }
                        requestComments();
                        savedCommentModel = null;
                        break;
                    case 1:
                        savedCommentModel = (AddCommentModel) data.getSerializableExtra("save_model");
                        if (savedCommentModel != null && !TextUtils.isEmpty(savedCommentModel.content)) {
                            tvInputComment.setText(savedCommentModel.content);
                        }


                        break;
                    default:
                        tvInputComment.setText("我也要说一句...");
                        break;
                }

            } else if (requestCode == 3022) {
                // The move request uses the chosen group's id and the author's id. On success a
                // delete broadcast for this post is sent, so lists showing the old group can drop
                // it.
                GroupModel groupModel = (GroupModel) data.getExtras().getSerializable("groupmodel");

                CommentManager.instance().changeToGroup(postFeed.bigID, groupModel.groupID, postModel.feedUser.userID, new AsyncHttpRequestCallBack.BooleanCallBack() {
                    @Override
                    public void requestCompleted(boolean isSucess) {
                        if (isSucess) {
                            ToastUtils.showToast("已移到 " + groupModel.title);
                            BroadCastUtils.sendDelPostBroadCast(PostDetailsActivity.this, postFeed.bigID);
                        } else {
                            ToastUtils.showToast("移组操作失败");
                        }
                    }
                });
            }
        }
    }

    /**
     * Posts a comment and refreshes the list on success.
     */
    private void commend(String content, EmoticonModel eModel) {
        commend(content, eModel, true);
    }

    /**
     * Sends a comment with text, an emoticon GIF URL, or both. Input with neither is ignored. When
     * refresh is false no progress HUD is shown and the callback does nothing.
     */
    private void commend(String content, EmoticonModel eModel, final boolean refresh) {
        if (eModel != null || !TextUtils.isEmpty(content)) {
            AddCommentModel post = new AddCommentModel();
            if (!TextUtils.isEmpty(content)) {
                post.content = content;
            }

            post.sourceCommentID = sourceCommentID != null ? sourceCommentID : "";
            post.bigID = postModel.bigID;

            // Cleared right after being copied, so only this comment is a reply.
            sourceCommentID = "";

            if (eModel != null) {
                post.emoticonUrl = eModel.eGifUrl;
            }

            if (refresh) {
                progressHUD = ProgressHUD.show(this, "", true, true, null);
            }

            CommentManager.instance().addComment(post, new AsyncHttpRequestCallBack.RequestBooleanAndObjectCallback<String>() {
                @Override
                public void requestCompleted(boolean isSucess, String str) {
                    if (!isDistry() && refresh) {
                        if (progressHUD != null) {
                            progressHUD.dismiss();
                        }

                        if (isSucess) {

                            // Same refresh as a comment posted through the input screen: switch to
                            // newest, sync both controls, reload from the first page.
                            currentFilterType = CommentManager.COMMENT_FILTER_TYPE.COMMENT_FILTER_TYPE_DESC;
                            notifyChangedSection();
                            if (commentHeader != null) {
                                commentHeader.notifySegmentItemSelectedChanged();
                            }
                            requestComments();
                            UserManager.LevelManager.instance().consumeAlert();
                        } else {
                            ToastUtils.showToast(str);
                        }
                    }
                }
            });
        }
    }


    /**
     * Reply taps need a user name unless the stored sent-message flag is set. A name prompt runs
     * first if both checks fail. Deleting a comment only recounts the loaded rows.
     */
    private void setListCellDelegate() {
        if (listAdapter != null) {
            listAdapter.setListCellDelegate(new CommentListAdapter.CommentListCellDelegate() {
                @Override
                public void btnreplyClicked(final CommentModel commentModel) {
                    if (!SharedPreferencesUitl.isUserSentedMessage() && TextUtils.isEmpty(UserManager.getInstance().getCurAuthUser().userName)) {
                        InputUserNameFragment.showDialog(getSupportFragmentManager(), new InputUserNameFragment.DialogInputUsernameCallback() {
                            @Override
                            public void onInputUsername(String userName) {
                                if (!isDistry()) {
                                    goAddCommentActivity(commentModel);
                                }
                            }

                            @Override
                            public void onInputCancel() {

                            }
                        });
                    } else {
                        goAddCommentActivity(commentModel);
                    }
                }

                @Override
                public void btnlikeClicked(CommentModel commentModel) {

                }

                @Override
                public void btndeleteClicked(CommentModel commentModel) {
                    updateCommentCount();
                }
            });
        }
    }

    private void requestComments() {
        requestComments(true);
    }

    /**
     * Reloads from the first page under the current filter. The adapter is cleared in the callback
     * even when the request fails, which leaves the list empty. Only success sets hasMore again
     * and stores the new cursor.
     */
    private void requestComments(boolean firstPosition) {
        skip = 0;
        mixid = 0;

        if (commentHeader != null) {
            commentHeader.showProgress();
        }

        CommentManager.instance().requestComments(postFeed.bigID, skip, POSTS_NUM_LIMIT, currentFilterType, mixid, new CommentManager.CommentManagerCommentsCallBack() {
            @Override
            public void requestCommentsCompleted(boolean isSucess, int responseSkip, long responseMixId, List<CommentModel> list) {
                if (!isDistry() && listAdapter != null) {
                    if (commentHeader != null) {
                        commentHeader.hideProgress();
                    }
                    listAdapter.clear();
                    if (isSucess) {
                        hasMore = true;
                        skip = responseSkip;
                        mixid = responseMixId;
                        loadCommentFinished(list);
                    }

                    if (firstPosition) {
                        // Scrolls to the last header, the comment header. For example, with
                        // author, article, topic and comment headers, the count is 4 and the
                        // selection is row 3, so the filter tabs sit at the top.
                        listView.setSelection(listView.getHeaderViewsCount() - 1);
                    }

                }
            }
        });
    }


    /**
     * Back closes the emoticon window first, then the font panel. Only when both are closed does
     * it leave the screen. If super.onBackPressed throws, finish() is tried as a fallback.
     */
    @Override
    public void onBackPressed() {

        if (emoticonsWindow != null && emoticonsWindow.isShowing()) {
            emoticonsWindow.dismiss();
        } else
            if (layoutSettingFont.getVisibility() != View.GONE) {
                hideSettingFontLayoutWithAnim();
            } else {
                try {
                    super.onBackPressed();
                } catch (Exception e) {
                    try {
                        finish();

                    } catch (Exception e2) {

                    }
                }

                // A screen opened from a push has no animation and starts MainActivity as a new
                // task from the application context, so the user lands in the app rather than
                // wherever they were.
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


    }

    /**
     * Opens the image viewer on the tapped URL. Without a post image list, the viewer gets only
     * that image at index 0. Otherwise it gets the whole list and the tapped image's position,
     * which indexOf gives as -1 when the URL is not in the list.
     */
    private void onWebViewImageClicked(String imgUrl) {

        if (postModel == null) {
            return;
        }

        List<String> imgsUrl = postModel.imgList;

        ArrayList<String> imageList = new ArrayList<String>();
        if (!TextUtils.isEmpty(imgUrl)) {
            int index = 0;
            if (imgsUrl == null || imgsUrl.size() == 0) {
                imageList.add(imgUrl);
                index = 0;
            } else {
                imageList.addAll(imgsUrl);
                index = imageList.indexOf(imgUrl);
            }

            NewsImageShowActivity.startActivity(this, imageList, index);

        }
    }


    /**
     * Calls a JavaScript function that the loaded page must define. Image taps in the page then
     * navigate to URLs that shouldOverrideUrlLoading recognizes. Any exception from the call is
     * ignored.
     */
    private void addImageClickListner() {
        try {
            webView.loadUrl("javascript:addPhotoTapEvent()");
        } catch (Exception e) {

        }
    }


    @Override
    public void onHoverEnter(View view, EmoticonModel model) {

    }

    @Override
    public void onHoverExit(View view, EmoticonModel model) {

    }

    /**
     * Picking an emoticon posts it at once as a comment with no text, then closes the keyboard
     * window.
     */
    @Override
    public void onSelected(View view, EmoticonModel model) {
        commend(null, model);
        emoticonsWindow.dismiss();
    }

    /**
     * The window reports its own dismissal, so the mask is hidden however it closes.
     */
    @Override
    public void onWindowDismissed() {
        maskView.setVisibility(View.GONE);
    }


    /**
     * Inner, non-static header above the comments with a four-tab filter strip, a progress bar and
     * an empty-state message. Tab positions 0 to 3 map to POSTER, ASC, DESC and HOT. It reads and
     * writes the activity's currentFilterType and postModel directly.
     */
    public class CommentHeader extends RelativeLayout {

        private SmartTabLayout selecGroup;
        private TextView tvMsg;



        public CommentHeader(Context context, AttributeSet attrs, int defStyleAttr) {
            super(context, attrs, defStyleAttr);
            init();
        }

        public CommentHeader(Context context, AttributeSet attrs) {
            this(context, attrs, 0);
        }

        public CommentHeader(Context context) {
            this(context, null);
        }

        /**
         * Starts at 1 to match the activity's default ASC filter and the initial
         * scrollPosition(1).
         */
        private int currentPosition = 1;

        SmartTabLayout.OnTabClickListener changeListener = new SmartTabLayout.OnTabClickListener() {

            @Override
            public void onTabClicked(int position) {
                // Clicking the tab that is already selected does nothing, so it does not start a
                // reload.
                if (currentPosition != position) {

                    currentPosition = position;
                    switch (currentPosition) {
                        case 0:
                            currentFilterType = CommentManager.COMMENT_FILTER_TYPE.COMMENT_FILTER_TYPE_POSTER;
                            break;
                        case 1:
                            currentFilterType = CommentManager.COMMENT_FILTER_TYPE.COMMENT_FILTER_TYPE_ASC;
                            break;
                        case 2:
                            currentFilterType = CommentManager.COMMENT_FILTER_TYPE.COMMENT_FILTER_TYPE_DESC;
                            break;
                        case 3:
                            currentFilterType = CommentManager.COMMENT_FILTER_TYPE.COMMENT_FILTER_TYPE_HOT;
                            break;
                    }
                    // Syncs the title-bar radios first, with their listener detached, so only the
                    // requestComments call below runs.
                    notifyChangedSection();
                    requestComments();

                }
            }
        };


        /**
         * Reverse of the tab mapping. The activity calls it after setting currentFilterType
         * elsewhere, so the strip shows the same filter as the radios.
         */
        private void notifySegmentItemSelectedChanged() {

            switch (currentFilterType) {
                case COMMENT_FILTER_TYPE_DESC:
                    currentPosition = 2;
                    break;
                case COMMENT_FILTER_TYPE_ASC:
                    currentPosition = 1;
                    break;
                case COMMENT_FILTER_TYPE_POSTER:
                    currentPosition = 0;
                    break;
                case COMMENT_FILTER_TYPE_HOT:
                    currentPosition = 3;
                    break;
            }

            selecGroup.scrollPosition(currentPosition);

        }

        private void init() {
            inflate(getContext(), R.layout.header_comment, this);
            selecGroup = (SmartTabLayout) findViewById(R.id.indicator);

            tvMsg = (TextView) findViewById(R.id.tv_msg);


            // The label order must match the position-to-filter switch in changeListener and
            // notifySegmentItemSelectedChanged.
            selecGroup.populateTabStrip("只看楼主", "顺序评论","最新评论","热门评论");
            selecGroup.scrollPosition(1);
            selecGroup.setOnTabClickListener(changeListener);


            progressbar = findViewById(R.id.progressbar);
        }

        private View progressbar;

        public void hideProgress() {
            progressbar.setVisibility(View.GONE);
        }

        public void showProgress() {
            progressbar.setVisibility(View.VISIBLE);
        }

        /**
         * First raises postModel.commentCount to at least the loaded count, so the empty branch is
         * only reached when count is 0. If the post has no comments at all, the tabs are hidden
         * and a first-comment prompt is shown. If the post has comments but this filter returned
         * none (for example, 12 comments but no poster comments), a filter-specific message
         * appears with the tabs still visible, so the filter can be switched back.
         */
        private void updateMsg(int count) {

            boolean isEmpty = true;
            if (postModel != null && postModel.commentCount < count) {
                postModel.commentCount = count;
            }
            if (postModel != null && postModel.commentCount != 0) {
                isEmpty = false;
            }
            if (isEmpty) {
                if (count <= 0) {
                    tvMsg.setText("还没有任何评论,快抢沙发!");
                    selecGroup.setVisibility(View.GONE);
                    tvMsg.setVisibility(View.VISIBLE);
                }
            } else {
                if (count <= 0) {
                    switch (currentFilterType) {
                        case COMMENT_FILTER_TYPE_POSTER:
                            tvMsg.setText("还没有楼主评论哦!");
                            break;
                        case COMMENT_FILTER_TYPE_HOT:
                            tvMsg.setText("还没有任何评论哦!");

                            break;
                        default:
                            tvMsg.setText("还没有任何评论哦!");

                            break;
                    }

                    selecGroup.setVisibility(View.VISIBLE);
                    tvMsg.setVisibility(View.VISIBLE);
                } else {
                    selecGroup.setVisibility(View.VISIBLE);
                    tvMsg.setVisibility(View.GONE);
                }

            }

        }

    }

    private class MyWebViewClient extends WebViewClient {

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            boolean isHandleUrl = true;
            Log.v(TAG, TAG + " MyWebViewClient shouldOverrideUrlLoading url: " + url);
            // the page marks image taps with this suffix; other app links use custom schemes
            if (url != null) {
                if (url.endsWith("#WeCanReadPhotos")) {
                    String correctUrl = url.replace("#WeCanReadPhotos", "");
                    onWebViewImageClicked(correctUrl);
                } else if (url.startsWith("user://")) {
                    String userID = url.replace("user://", "");
                    userID = URLUtils.urlDecode(userID);
                    UserProfileActivity.startActivity(PostDetailsActivity.this, userID);
                } else if (url.startsWith("topic://")) {
                    GroupModel.GroupTopicModel groupTopicModel = new GroupModel.GroupTopicModel(null);
                    groupTopicModel.title = url.replace("topic://", "");
                    groupTopicModel.title = URLUtils.urlDecode(groupTopicModel.title);

                    // The topic model is built from the decoded title alone and opened with this
                    // screen's isNeedGroup flag.
                    TopicActivity.startActivity(PostDetailsActivity.this, groupTopicModel, isNeedGroup);
                } else if (url.startsWith("post://")) {
                    String postID = url.replace("post://", "");
                    postID = URLUtils.urlDecode(postID);
                    PostFeed newsFeed = new PostFeed();
                    newsFeed.bigID = postID;
                    // A linked post opens a fresh detail screen that always requests group info
                    // and is not treated as coming from the topic home.
                    PostDetailsActivity.startActivity(PostDetailsActivity.this, newsFeed, true, false);
                } else if (url.startsWith("group://")) {
                    String groupID = url.replace("group://", "");
                    groupID = URLUtils.urlDecode(groupID);
                    GroupDetailListActivity.startActivity(PostDetailsActivity.this, groupID);

                } else {
                    isHandleUrl = super.shouldOverrideUrlLoading(view, url);

                }
            } else {
                isHandleUrl = super.shouldOverrideUrlLoading(view, url);
            }

            return isHandleUrl;
        }

        @Override
        public void onLoadResource(WebView view, String url) {
            super.onLoadResource(view, url);
        }


        /**
         * Schedules the headers and first comment load 50 ms after the first finish only. The font
         * button is shown and the image tap hook is reinstalled after every finish, because a new
         * page has no hook installed.
         */
        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);

            view.getSettings().setJavaScriptEnabled(true);
            if (isFirstLoad) {
                webView.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (!isDistry()) {
                            loadContentArticleFinished();
                        }
                    }
                }, 50);
                isFirstLoad = false;
            }
            btnSettingFont.setVisibility(View.VISIBLE);

            addImageClickListner();

        }

        /**
         * The loading spinner goes away as soon as the page starts loading, not when it finishes.
         */
        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {

            view.getSettings().setJavaScriptEnabled(true);

            super.onPageStarted(view, url, favicon);
            loadingView.setVisibility(View.GONE);
            Log.v(TAG, TAG + " MyWebViewClient onPageStarted url: " + url);
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            Log.v(TAG, TAG + " MyWebViewClient onReceivedError url: " + failingUrl);
            super.onReceivedError(view, errorCode, description, failingUrl);
        }

    }

    /**
     * Logs load progress and otherwise keeps the default chrome behavior.
     */
    private class MyWebChromeClient extends WebChromeClient {
        @Override
        public void onProgressChanged(WebView view, int newProgress) {


            super.onProgressChanged(view, newProgress);
            Log.v(TAG, TAG + " MyWebViewClient onProgressChanged newProgress: " + newProgress);

        }

    }







    /**
     * Banner header for the post's topic: a rounded image and a participant count. handleTopic
     * calls handleTopic here right after adding the header.
     */
    public class TopicHeader extends RelativeLayout {

        /**
         * Width-to-height ratio passed to setAspectRatio. For example, a 360 px wide image is
         * shown 90 px tall.
         */
        private static final float WH_RADIO = 4f;

        private TextView tvCount;
        private SimpleDraweeView img;


        public TopicHeader(Context context, AttributeSet attrs, int defStyleAttr) {
            super(context, attrs, defStyleAttr);
            init();
        }

        public TopicHeader(Context context, AttributeSet attrs) {
            this(context, attrs, 0);
        }

        public TopicHeader(Context context) {
            this(context, null);
        }

        private void init() {
            inflate(getContext(), R.layout.header_post_topic, this);
            tvCount = (TextView) findViewById(R.id.tv_topic_count);
            img = (SimpleDraweeView) findViewById(R.id.img_topic);
            // The corner radius is 5 dp converted to pixels, so it looks the same on every screen
            // density.
            RoundingParams roundingParams = RoundingParams.fromCornersRadius(DisplayUtil.dip2px(getContext(), 5));
            img.getHierarchy().setRoundingParams(roundingParams);
            img.setAspectRatio(TopicHeader.WH_RADIO);
        }

        private void handleTopic(GroupModel.GroupTopicModel model) {
            if (model != null) {
                // Does nothing for a null model, leaving the inflated defaults in place.
                tvCount.setText(String.format(Locale.getDefault(), "已有 %d 人参与这个话题", model.threadCount));
                ImageUtils.displayImageForFrosco(getContext(), img, model.pic);
            }
        }
    }

}
