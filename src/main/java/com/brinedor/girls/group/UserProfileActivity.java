/*
 * Shows one user's profile as a list whose header holds the avatar, level, counters and follow
 * button, above a paged list of that user's posts. onCreate reads the user id from the launching
 * intent, builds the list with header and footer, then starts the profile request and the
 * first-page request. The fields skip, hasMore and currentTpye are shared by the first-page load,
 * the scroll listener that calls postLoadMore, and the network callbacks that update them. A
 * broadcast receiver redraws the header when the signed-in user's own profile changes, and
 * superusers get a confirmed blacklist action.
 */
package com.brinedor.girls.group;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.drawee.view.SimpleDraweeView;
import com.brinedor.girls.BaseGestureActivity;
import com.brinedor.girls.R;
import com.brinedor.girls.Utils.DateUtil;
import com.brinedor.girls.Utils.FlurryUtils;
import com.brinedor.girls.Utils.ImageUtils;
import com.brinedor.girls.Utils.ToastUtils;
import com.brinedor.girls.common.SharedPreferencesUitl;
import com.brinedor.girls.model.AsyncHttpRequestCallBack;
import com.brinedor.girls.model.CommentManager;
import com.brinedor.girls.model.UserManager;
import com.brinedor.girls.model.UserModel;
import com.brinedor.girls.post.GroupPostAdapter;
import com.brinedor.girls.post.PostFeed;
import com.brinedor.girls.post.PostManager;
import com.brinedor.girls.user.UserEditorActivity;
import com.brinedor.girls.user.UserListActivity;
import com.brinedor.girls.view.FooterView;
import com.brinedor.girls.view.RTPullListView;
import com.brinedor.girls.view.drawable.DrawableUtils;
import com.brinedor.girls.view.swipelayout.SwipeLayout;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class UserProfileActivity extends BaseGestureActivity {
    /**
     * Extra key under which startActivity stores the profile owner's id; handlerIntent reads it
     * back under the same key.
     */
    public static final String INTENT_KEY_USER_ID = "INTENT_KEY_USER_ID";
    /**
     * Page size sent with every post list request, for both the first page and each load-more
     * page.
     */
    public static final int POST_NUM_LIMIT = 20;
    private HeaderView headerView;
    private FooterView footView;
    /**
     * Decides which post type is requested and which empty-state text refreshMessage shows; it
     * starts on the sent-posts tab.
     */
    private PROFILE_TAB currentTpye = PROFILE_TAB.PROFILE_TAB_SEND;
    private TextView tvMessageDesc;
    private UserModel user;
    private View progressBar;
    private String userID;
    private RTPullListView listView;
    private GroupAdapter groupAdapter;
    private GroupPostAdapter postAdapter;
    /**
     * Offset of the next page. A fresh load resets it to 0, and each successful response replaces
     * it with the offset the server returns, so load-more continues from where the server says it
     * stopped.
     */
    private int skip;


    /**
     * Set to true by every fresh load and cleared when a load-more returns nothing or fails. While
     * false, scrolling to the end starts no request.
     */
    private boolean hasMore;
    private TextView tvTitle;

    /**
     * Opens the profile for the given id. The slide-in animation is applied only when the context
     * is an Activity, because overridePendingTransition exists only on Activity.
     */
    public static void startActivity(Context context, String userID) {
        Intent intent = new Intent(context, UserProfileActivity.class);
        intent.putExtra(INTENT_KEY_USER_ID, userID);
        context.startActivity(intent);
        if (context instanceof Activity) {
            ((Activity) context).overridePendingTransition(R.anim.slide_in_right, R.anim.hold);
        }
    }

    @SuppressLint("NewApi")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_profile);
        setNeedBackGesture(true);
        // Order matters here: handlerIntent must set userID before either request uses it, and
        // initViews must create footView, tvMessageDesc, progressBar and listView before
        // requestUserPostList touches them.
        handlerIntent();
        initViews();
        requestUserInfo();
        requestUserPostList(currentTpye, false);
        registBroadcastReceiver();
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the registration in onCreate, so the receiver lives exactly as long as the
        // screen.
        unRegistBroadcastReceiver();
    }

    private void registBroadcastReceiver() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("BROAD_CAST_CHANGE_USER_INFO");
        registerReceiver(broadReceiver, intentFilter);
    }

    private void unRegistBroadcastReceiver() {
        // unregisterReceiver throws IllegalArgumentException for a receiver that is not
        // registered. Any exception is swallowed so onDestroy always completes.
        try {
            unregisterReceiver(broadReceiver);
        } catch (Exception e) {
        }
    }
    /**
     * Reacts only to the profile-change action, and only when the loaded profile is the signed-in
     * user's own. Header and title are then reloaded from the current auth user, not from the
     * broadcast intent.
     */
    BroadcastReceiver broadReceiver = new BroadcastReceiver() {


        @Override
        public void onReceive(android.content.Context context, Intent intent) {
            if (intent != null) {
                String action = intent.getAction();
                if ("BROAD_CAST_CHANGE_USER_INFO".equals(action)) {
                    // user stays null until requestUserInfo completes, so a broadcast that arrives
                    // before the profile has loaded is ignored.
                    if (user != null && user.isMe) {
                        if (headerView != null) {
                            headerView.setData(UserManager.getInstance().getCurAuthUser());
                        }
                        if(tvTitle != null){
                            tvTitle.setText(UserManager.getInstance().getCurAuthUser().userName);
                        }
                    }
                }
            }
        }

    };
    /**
     * If the intent or the extra is missing, userID stays null and requestUserInfo sends no
     * request.
     */
    private void handlerIntent() {
        Intent intent = getIntent();
        if (intent != null) {
            userID = intent.getStringExtra(INTENT_KEY_USER_ID);
        }
    }

    private void initViews() {
        findViewById(R.id.btn_back).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Taps are ignored once isDistry() reports true, so back handling does not run a
                // second time on a screen that is closing.
                if (!isDistry()) {
                    onBackPressed();
                }
            }
        });

        tvTitle = (TextView) findViewById(R.id.txt_title);
        progressBar = findViewById(R.id.progressbar);
        listView = (RTPullListView) findViewById(R.id.listview);

        headerView = new HeaderView(this);
        footView = new FooterView(this);
        tvMessageDesc = (TextView) findViewById(R.id.tv_message_desc);
        // Header and footer are added before setAdapter, which ListView requires on older platform
        // versions.
        listView.addHeaderView(headerView);
        listView.addFooterView(footView);
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // Load-more is checked only when scrolling stops. Footer status 2 is set by
                // postLoadMore while a request is in flight, so this test blocks a duplicate
                // request. With one footer, count minus footer count equals the footer's own
                // position: for example, 1 header, 20 posts and 1 footer give a count of 22, so
                // the check compares against 21, the footer row.
                if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
                    if (footView.getStatus() != 2
                            && listView.getLastVisiblePosition() == listView
                            .getCount() - listView.getFooterViewsCount()
                            && hasMore
                            && currentTpye != PROFILE_TAB.PROFILE_TAB_GROUP) {
                        // On the post tabs, an empty adapter means there is nothing to page past,
                        // so no load-more starts.
                        if ((currentTpye == PROFILE_TAB.PROFILE_TAB_FAV || currentTpye == PROFILE_TAB.PROFILE_TAB_SEND)
                                && postAdapter != null) {
                            if (postAdapter.getCount() <= 0) {
                                return;
                            }
                        }
                        //Show footView
                        postLoadMore(currentTpye);
                    }
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

            }
        });

        // The adapter is built once here. requestUserPostList rebuilds it only if it has become
        // null.
        postAdapter = new GroupPostAdapter(this);
        postAdapter.setDisplayGroupTag(true);
        postAdapter.setUserPost(true);
        listView.setAdapter(postAdapter);

        // The blacklist button is shown and wired only when a user is signed in and that user is a
        // superuser.
        if(UserManager.getInstance().getCurAuthUser() != null){
            if(UserManager.getInstance().getCurAuthUser().isSuperUser){
                View blacklistBtn = findViewById(R.id.btn_blacklist);
                blacklistBtn.setVisibility(View.VISIBLE);
                blacklistBtn.setOnClickListener(new View.OnClickListener() {
                    @Override public void onClick(View v) {
                        // The dialog cannot be dismissed by back or by tapping outside. Only its
                        // two buttons close it, and only the positive button calls addToBlacklist.
                        new AlertDialog.Builder(UserProfileActivity.this)
                                .setTitle("警告")
                                .setMessage("是否将此用户加入黑名单?")
                                .setNegativeButton("取消",
                                        new DialogInterface.OnClickListener() {
                                            public void onClick(DialogInterface dialog, int id) {
                                                dialog.cancel();
                                            }
                                        })
                                .setPositiveButton("确定",
                                        new DialogInterface.OnClickListener() {
                                            public void onClick(
                                                    DialogInterface dialog,
                                                    int which) {
                                                addToBlacklist();
                                                dialog.cancel();
                                            }
                                        })
                                .setCancelable(false).show();
                    }
                });
            }
        }

    }

    private void addToBlacklist() {
        // Checks superuser status and a non-empty target id again before sending. The only
        // feedback is a success or failure toast; the screen itself does not change.
        if(UserManager.getInstance().getCurAuthUser().isSuperUser && !TextUtils.isEmpty(userID)){
            CommentManager.instance().addUserToBlacklist(userID, new AsyncHttpRequestCallBack.BooleanCallBack() {
                @Override public void requestCompleted(boolean isSucess) {
                    if(isSucess){
                        ToastUtils.showToast("已将用户加入黑名单");
                    }else{
                        ToastUtils.showToast("加入黑名单失败");
                    }
                }
            });
        }
    }

    private void requestUserInfo() {
        if (!TextUtils.isEmpty(userID)) {
            // The callback stores the result in user even when it is null. Title and header are
            // filled only for a non-null result, so on failure the header stays in its loading
            // state.
            UserManager.getInstance().requestUserProfile(userID,
                    new AsyncHttpRequestCallBack.RequestObjectCallback<UserModel>() {

                        @Override
                        public void requestCompleted(UserModel t) {
                            user = t;
                            if (user != null) {
                                tvTitle.setText(user.userName);
                                headerView.setData(user);
                            }
                        }
                    });
        }
    }

    /**
     * Performs a fresh first-page load. It resets the paging state, hides the footer and the
     * empty-state text, shows the progress bar, puts the post adapter back on the list and drops
     * any group adapter. isPullRefresh only changes how the request is finished.
     */
    private void requestUserPostList(PROFILE_TAB option, boolean isPullRefresh) {
        hasMore = true;
        skip = 0;
        footView.setVisibility(View.GONE);
        tvMessageDesc.setVisibility(View.GONE);
        progressBar.setVisibility(View.VISIBLE);
        // compareTo returning 0 means the same constant, so PROFILE_TAB_FAV maps to the favourites
        // type. Every other tab, PROFILE_TAB_GROUP included, maps to sent posts.
        PostManager.USER_POST_TYPE type = option.compareTo(PROFILE_TAB.PROFILE_TAB_FAV) == 0
                ? PostManager.USER_POST_TYPE.USER_POST_TYPE_FAV
                : PostManager.USER_POST_TYPE.USER_POST_TYPE_SEND;
        PostManager manager = PostManager.instance();
        if (postAdapter == null) {
            postAdapter = new GroupPostAdapter(this);
            postAdapter.setDisplayGroupTag(true);
        }
        // The group adapter is emptied and released, so refreshMessage treats the group list as
        // empty until a new adapter is made.
        if (groupAdapter != null) {
            groupAdapter.clear();
            groupAdapter = null;
        }
        listView.setAdapter(postAdapter);
        manager.requestUserPostList(userID, type, skip, POST_NUM_LIMIT,
                new PostManager.UserPostListRequestCallback() {
                    @Override
                    public void requestPostListCompleted(boolean isSucess,
                                                         int responseSkip, List<PostFeed> list) {
                        // If postAdapter has become null, the response is dropped and the progress
                        // bar stays visible.
                        if (postAdapter != null) {
                            if (isSucess) {
                                // Only a successful response moves the offset. An empty success
                                // clears the list just as a failure does, and hasMore stays true
                                // from the reset above.
                                UserProfileActivity.this.skip = responseSkip;
                                if (list.size() > 0) {
                                    postAdapter.setAll(list);
                                } else {
                                    //没有更多数据
                                    postAdapter.clear();
                                }
                            } else {
                                postAdapter.clear();
                            }
                            // A pull refresh only ends the refresh animation and leaves the
                            // empty-state text as it was. A normal load recomputes that text. The
                            // progress bar is hidden in both cases.
                            if (!isPullRefresh) {
                                refreshMessage();
                            } else {
                                listView.onRefreshComplete();
                            }
                            progressBar.setVisibility(View.GONE);
                        }
                    }
                });
    }

    /**
     * Appends the next page. The tab values are compared so a call for a tab other than the
     * current one does nothing. Footer status 2 marks a request in flight, which the scroll
     * listener checks before starting another.
     */
    private void postLoadMore(PROFILE_TAB option) {
        if (option.value() == currentTpye.value()) {
            footView.setStatus(2);
            footView.setVisibility(View.VISIBLE);
            // Same mapping as requestUserPostList, done by reference equality: favourites for
            // PROFILE_TAB_FAV, sent posts for anything else.
            PostManager.USER_POST_TYPE type = option == PROFILE_TAB.PROFILE_TAB_FAV
                    ? PostManager.USER_POST_TYPE.USER_POST_TYPE_FAV
                    : PostManager.USER_POST_TYPE.USER_POST_TYPE_SEND;
            PostManager manager = PostManager.instance();
            manager.requestUserPostList(userID, type, skip, POST_NUM_LIMIT, new PostManager.UserPostListRequestCallback() {

                @Override public void requestPostListCompleted(boolean isSucess, int responseSkip, List<PostFeed> list) {
                    if (UserProfileActivity.this.postAdapter != null) {
                        if (isSucess) {
                            // The offset moves on after every successful response, even an empty
                            // one. Only a non-empty page is appended.
                            skip = responseSkip;
                            if (!list.isEmpty()) {
                                UserProfileActivity.this.postAdapter.addAll(list);
                            } else {
                                // An empty page ends paging and shows a short toast. Only a fresh
                                // load through requestUserPostList sets hasMore back to true.
                                UserProfileActivity.this.hasMore = false;
                                Toast.makeText(UserProfileActivity.this, "已经没有数据啦", Toast.LENGTH_SHORT)
                                        .show();
                            }
                        } else {
                            // A failed page also ends paging, but silently and without changing
                            // the offset.
                            UserProfileActivity.this.hasMore = false;
                        }
                        // The footer is made invisible rather than GONE, so it keeps its row, and
                        // status 1 lets the scroll listener trigger again.
                        UserProfileActivity.this.footView.setVisibility(View.INVISIBLE);
                        UserProfileActivity.this.footView.setStatus(1);
                    }
                }
            });
        }
    }

    /**
     * Picks the empty-state text. On the post tabs it checks postAdapter and uses one of two texts
     * for favourites or sent posts. On any other tab it checks groupAdapter. A null adapter counts
     * as empty.
     */
    private void refreshMessage() {
        if (currentTpye == PROFILE_TAB.PROFILE_TAB_FAV
                || currentTpye == PROFILE_TAB.PROFILE_TAB_SEND) {
            if (postAdapter == null || postAdapter.getCount() == 0) {
                tvMessageDesc.setVisibility(View.VISIBLE);
                // The switch has no default because the enclosing condition lets only
                // PROFILE_TAB_FAV and PROFILE_TAB_SEND reach it.
                switch (currentTpye) {
                    case PROFILE_TAB_FAV:
                        tvMessageDesc.setText("她还没有收藏任何萌贴");
                        break;
                    case PROFILE_TAB_SEND:
                        tvMessageDesc.setText("她还没有发表任何萌贴");
                        break;
                }
            } else {
                tvMessageDesc.setVisibility(View.GONE);
            }
        } else {
            if (groupAdapter == null || groupAdapter.getCount() == 0) {
                tvMessageDesc.setVisibility(View.VISIBLE);
                tvMessageDesc.setText("她还没有加入任何萌组");
            } else {
                tvMessageDesc.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void onBackPressed() {
        // If the default back handling throws any exception, the screen falls back to finish() so
        // it still closes. The exit animation then mirrors the slide-in that startActivity uses.
        try {
            super.onBackPressed();
        } catch (Exception e) {
            finish();
        }
        overridePendingTransition(R.anim.hold, R.anim.slide_out_right);
    }

    /**
     * Each constant carries an int code. valueOf(int) overloads the enum's built-in
     * valueOf(String) and maps 1, 2 and 3 back to constants. Any other number falls back to
     * PROFILE_TAB_FAV; for example, valueOf(7) returns PROFILE_TAB_FAV.
     */
    enum PROFILE_TAB {
        PROFILE_TAB_FAV(1), PROFILE_TAB_SEND(2), PROFILE_TAB_GROUP(3);
        private int value = 0;

        private PROFILE_TAB(int value) {
            this.value = value;
        }

        public static PROFILE_TAB valueOf(int value) {
            switch (value) {
                case 1:
                    return PROFILE_TAB_FAV;
                case 2:
                    return PROFILE_TAB_SEND;
                case 3:
                    return PROFILE_TAB_GROUP;
                default:
                    return PROFILE_TAB_FAV;
            }
        }

        public int value() {
            return this.value;
        }
    }

    /**
     * List adapter for group rows, backed by its own ArrayList. getItemId returns the position, so
     * ids are not stable across changes. addAll ignores a null list, and both addAll and clear
     * notify the list view.
     */
    public class GroupAdapter extends BaseAdapter {

        private List<GroupModel> data;
        private Context context;
        private LayoutInflater inflater;

        public GroupAdapter(Context context) {
            this.context = context;
            data = new ArrayList<GroupModel>();
            inflater = LayoutInflater.from(context);
        }

        @Override
        public int getCount() {
            return data.size();
        }

        @Override
        public GroupModel getItem(int position) {
            return data.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        public void addAll(List<GroupModel> list) {
            if (list != null) {
                data.addAll(list);
                notifyDataSetChanged();
            }

        }

        public void clear() {
            data.clear();
            notifyDataSetChanged();
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A new row view builds a Holder, which tags itself onto the view. A recycled view
            // gets its Holder back from that tag, so this relies on every convertView having been
            // inflated by this adapter.
            Holder holder = null;
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.listview_group_item,
                        parent, false);
                holder = new Holder(convertView);
            } else {
                holder = (Holder) convertView.getTag();
            }
            final GroupModel model = getItem(position);
            // A null entry is not bound, so the row keeps whatever a recycled view last showed.
            if (model != null) {
                bindView(holder, model);
            }
            return convertView;
        }

        private void bindView(Holder holder, final GroupModel model) {
            holder.tvGroupName.setText(model.title);
            holder.tvGroupLastPostTitle.setText(model.lastPostTitle);
            // The today count goes into a %d placeholder formatted with the device's default
            // locale, so 5 is inserted as "5".
            holder.tvMemberNum.setText(String.format(Locale.getDefault(), "今日 %d",
                    model.todayCommentsCount));
            ImageUtils.displayImageForFrosco(context, holder.imgAvator,model.icon);
            // A tap on the row's surface opens the group by its id string and logs a
            // "group"/"goto" event with the group title. Swiping is turned off in Holder, so the
            // surface acts only as a tap target.
            holder.swipeLayout.getSurfaceView().setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    GroupDetailListActivity.startActivity(context, model.groupIDStr);
                    FlurryUtils.logEvent("group", "goto", model.title);
                }
            });
            // lastPostTime is read as seconds since 1970 and shown as relative time.
            holder.tvTime.setText(DateUtil.timeAgoFromNowBySince1970Seconds(model.lastPostTime));
            // The owner tag appears only when the group's user info exists and its id equals this
            // profile's userID. Visibility is set in both branches because row views are recycled.
            if (model.userInfo != null && userID != null && userID.equals(model.userInfo.userID)) {
                holder.tagGroupMaster.setVisibility(View.VISIBLE);
            } else {
                holder.tagGroupMaster.setVisibility(View.GONE);
            }
        }

        /**
         * Caches the row's child views once per inflated row and stores itself as the row's tag.
         * Swiping is turned off when the row is created.
         */
        public class Holder {
            public View itemView;
            public TextView tvGroupName;
            public TextView tvGroupLastPostTitle;
            public TextView tvMemberNum;
            public TextView tvTime;
            public SimpleDraweeView imgAvator;
            public View btnExitGroup;
            public SwipeLayout swipeLayout;
            public View tagGroupMaster;

            public Holder(View itemView) {
                this.itemView = itemView;
                this.btnExitGroup = itemView.findViewById(R.id.btn_leave_group);
                this.tvGroupName = (TextView) itemView.findViewById(R.id.tv_group_name);
                this.tvGroupLastPostTitle = (TextView) itemView.findViewById(R.id.tv_group_last_post_title);
                this.tvMemberNum = (TextView) itemView.findViewById(R.id.tv_today_post_count);
                this.tvTime = (TextView) itemView.findViewById(R.id.tv_time);
                this.imgAvator = (SimpleDraweeView) itemView.findViewById(R.id.img_avator);
                this.swipeLayout = (SwipeLayout) itemView.findViewById(R.id.swipe_layout);
                this.swipeLayout.setSwipeEnabled(false);
                this.tagGroupMaster = itemView.findViewById(R.id.img_group_master);
                itemView.setTag(this);
            }
        }
    }

    /**
     * List header for the profile, shown before any post rows. As an inner class it reads the
     * activity's userID, user and listView. It stays in its loading state until setData receives a
     * non-null user, and all of its clicks go through the single onClick handler.
     */
    public class HeaderView extends RelativeLayout implements View.OnClickListener {

        private SimpleDraweeView imgUserAvator;
        private TextView tvLevel;
        private View lyContent;
        private View loadingView;
        private View btnFollow;
        private ImageView imgFollow;
        private TextView tvFollow;
        private View btnMyPost;
        private TextView tvMyPostCount;
        private View btnFollowers;
        private TextView tvFollowerCount;
        private View btnFollowed;
        private TextView tvFollowedCount;
        private View btnEditPersonalData;
        private TextView tvSignature;

        public HeaderView(Context context) {
            this(context, null);
        }

        public HeaderView(Context context, AttributeSet attrs) {
            this(context, attrs, 0);
        }

        /**
         * Both shorter constructors delegate here, so every construction path inflates the layout
         * and looks up the child views.
         */
        public HeaderView(Context context, AttributeSet attrs, int defStyleAttr) {
            super(context, attrs, defStyleAttr);
            init(context);
        }

        private void init(final Context context) {
            // The layout is inflated into this RelativeLayout itself. btnFollow gets no listener
            // here; setData adds one only when the profile belongs to someone else.
            inflate(context, R.layout.header_user_profile, this);
            tvLevel = (TextView) findViewById(R.id.tv_level);
            lyContent = findViewById(R.id.ly_user);
            loadingView = findViewById(R.id.av_loading);
            imgUserAvator = (SimpleDraweeView) findViewById(R.id.img_user_avator);
            imgFollow = (ImageView) findViewById(R.id.img_follow);
            tvFollow = (TextView) findViewById(R.id.tv_follow);
            btnFollow = findViewById(R.id.btn_follow);
            btnMyPost = findViewById(R.id.btn_my_post);
            btnMyPost.setOnClickListener(this);
            tvMyPostCount = (TextView) findViewById(R.id.tv_my_post_count);
            btnFollowed = findViewById(R.id.btn_followed);
            tvFollowedCount = (TextView) findViewById(R.id.tv_followed_count);
            btnFollowers = findViewById(R.id.btn_followers);
            tvFollowerCount = (TextView) findViewById(R.id.tv_followers_count);
            tvSignature = (TextView) findViewById(R.id.tv_signature);
            btnFollowed.setOnClickListener(this);
            btnFollowers.setOnClickListener(this);
            btnEditPersonalData = findViewById(R.id.btn_edit_personal_data);
            btnEditPersonalData.setOnClickListener(this);
        }

        /**
         * Does nothing for a null user. On the user's own profile, the follow button is hidden and
         * the edit button shown. For anyone else, the follow listener captures this user object,
         * so later follow toggles change that same object. The signature and its divider line are
         * shown only when desc is non-empty.
         */
        private void setData(final UserModel user) {
            if (user != null) {
                ImageUtils.displayImageForFrosco(getContext(), imgUserAvator,
                        user.userHead);
                handleLevel(user);
               handleFollowers(user);
                if (user.isMe) {
                    btnFollow.setVisibility(View.GONE);
                    btnEditPersonalData.setVisibility(View.VISIBLE);
                } else {
                    btnFollow.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            follow(user);
                        }
                    });
                }
                tvMyPostCount.setText(String.valueOf(user.postCount));
                tvFollowedCount.setText(String.valueOf(user.followCount));
                tvFollowerCount.setText(String.valueOf(user.followersCount));
                lyContent.setVisibility(View.VISIBLE);
                loadingView.setVisibility(View.GONE);
                if (!TextUtils.isEmpty(user.desc)) {
                    tvSignature.setVisibility(View.VISIBLE);
                    tvSignature.setText(user.desc);
                    findViewById(R.id.line).setVisibility(View.VISIBLE);
                }
            }
        }

        /**
         * Restyles only the follow button, choosing from three states: not followed, followed, and
         * followed both ways, which isFollowedMe marks. The counter texts are not touched here.
         */
        private void handleFollowers(UserModel userModel) {
            if (userModel.isFollowed) {
                DrawableUtils.setBackgroundDrawable(btnFollow, getResources().getDrawable(R.drawable.followers_btn_normal));
                tvFollow.setTextColor(getResources().getColor(R.color.white));
                if(userModel.isFollowedMe){
                    tvFollow.setText("互相关注");
                    imgFollow.setImageResource(R.drawable.me_ic_follow_each_other);
                }else {
                    tvFollow.setText("已关注");
                    imgFollow.setImageResource(R.drawable.me_ic_follow_click);
                }


            } else {
                DrawableUtils.setBackgroundDrawable(btnFollow,
                        getResources().getDrawable(R.drawable.followers_btn_selected));
                tvFollow.setText("关注");
                tvFollow.setTextColor(getResources().getColor(R.color.primary_color));
                imgFollow.setImageResource(R.drawable.me_ic_follow_normal);
            }
        }

        /**
         * Disables the button so repeated taps cannot send overlapping requests; each callback
         * enables it again. The current isFollowed value decides whether to unfollow or follow. On
         * success the shared UserModel is changed, the button is restyled and the stored
         * "follower_slist_changed" flag is set to true. If the screen is closing when the reply
         * arrives, the callback returns at once.
         */
        private void follow(final UserModel userModel) {
            btnFollow.setEnabled(false);
            if (userModel.isFollowed) {
                UserManager.getInstance().requestunFollowUser(userID,
                        new AsyncHttpRequestCallBack.BooleanCallBack() {
                            @Override
                            public void requestCompleted(boolean isSucess) {
                                if(isDistry()){
                                    return;
                                }
                                if (isSucess) {
                                    ToastUtils.showToast("已取消关注");
                                    userModel.isFollowed = false;
                                    // The follower count is clamped at zero, so a count of 0 stays
                                    // 0 instead of becoming -1.
                                    userModel.followersCount = Math.max(0, userModel.followersCount - 1);
                                    handleFollowers(userModel);
                                   SharedPreferencesUitl.setUserDefaultBool("follower_slist_changed", true);

                                }
                                btnFollow.setEnabled(true);
                            }
                        });
            } else {
                UserManager.getInstance().requestFollowUser(userID,
                        new AsyncHttpRequestCallBack.BooleanCallBack() {
                            @Override
                            public void requestCompleted(boolean isSucess) {
                                if(isDistry()){
                                    return;
                                }
                                // Local state switches to followed and the count goes up only
                                // when the request succeeded, as in the unfollow path.
                                if (isSucess) {
                                    ToastUtils.showToast("已关注");
                                    userModel.isFollowed = true;
                                    userModel.followersCount++;
                                    handleFollowers(userModel);
                                    SharedPreferencesUitl.setUserDefaultBool("follower_slist_changed", true);
                                }
                                btnFollow.setEnabled(true);
                            }
                        });
            }
        }

        private void handleLevel(UserModel user) {
            // For example, level 3 with levelName "A" shows "LV3 A".
            tvLevel.setText(String.format(Locale.getDefault(), "LV%d %s", user.levelModel.level,
                    user.levelModel.levelName));
        }

        @Override
        public void onClick(View v) {
            // btn_my_post smoothly scrolls the list to position 1. The follow-count buttons open
            // the user list in mode 1 or mode 2, passing the profile's id for another user and
            // null for the signed-in user's own profile. The edit button opens the profile editor.
            switch (v.getId()) {
                case R.id.btn_my_post:
                    listView.smoothScrollToPosition(1);
                    break;
                case R.id.btn_followed:
                    UserListActivity.goActivity(UserProfileActivity.this,
                            1,
                            !user.isMe ? user.userID : null);
                    break;
                case R.id.btn_followers:
                    UserListActivity.goActivity(UserProfileActivity.this,
                            2,
                            !user.isMe ? user.userID : null);
                    break;
                case R.id.btn_edit_personal_data:
                    UserEditorActivity.goActivity(getContext());
                    break;

                default:
                    break;
            }
        }
    }
}
