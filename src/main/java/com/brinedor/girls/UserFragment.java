/*
 * Shows the signed-in user's profile header above a paged list of that user's posts. The first
 * time the fragment becomes visible, it loads the current user, requests the first page and
 * registers a broadcast receiver; on later visibility it only refreshes the profile from the
 * server. Paging works through the shared skip offset returned by the server: requestUserPostList
 * replaces the list, and loadMore, triggered by scrolling to the footer, appends to it. Avatar and
 * name changes run as chained startActivityForResult requests that end in onActivityResult. The
 * inner HeaderView holds the profile widgets and reads the fragment's user field, which successful
 * updates change in place.
 */
package com.brinedor.girls;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Html;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.drawee.view.SimpleDraweeView;
import com.brinedor.girls.Utils.ImageUtils;
import com.brinedor.girls.common.CommonInputActivtiy;
import com.brinedor.girls.group.UserProfileActivity;
import com.brinedor.girls.meitu.PicsFavActivity;
import com.brinedor.girls.message.MessageListActivity;
import com.brinedor.girls.message.MessageManager;
import com.brinedor.girls.model.AsyncHttpRequestCallBack;
import com.brinedor.girls.model.LevelModel;
import com.brinedor.girls.model.USER_SEX;
import com.brinedor.girls.model.UserManager;
import com.brinedor.girls.model.UserModel;
import com.brinedor.girls.post.GroupPostAdapter;
import com.brinedor.girls.post.MyPostActivity;
import com.brinedor.girls.post.PostDetailsActivity;
import com.brinedor.girls.post.PostFeed;
import com.brinedor.girls.post.PostManager;
import com.brinedor.girls.user.UserEditorActivity;
import com.brinedor.girls.view.ActionSheetView;
import com.brinedor.girls.view.FooterView;
import com.brinedor.girls.view.ProgressHUD;
import com.brinedor.girls.view.crop.SquareImageCropActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

/**
 * 我的主页
 */
public class UserFragment extends Fragment implements AdapterView.OnItemClickListener, FragmentInterface {

    /**
     * Matched by isTag so callers can tell this fragment apart from others by string.
     */
    public static final String TAG = UserFragment.class.getSimpleName();

    /**
     * Request codes that onActivityResult switches on, so each value has to stay distinct from the
     * others.
     */
    private static final int PHOTO_PICKED_WITH_DATA = 3021;// 从相册选取的照片
    private static final int PHOTO_CROP_WITH_DATA = 3022;
    private static final int CAMERA_WITH_DATA = 3023;// 调用照相机
    private static final int KEY_INPUT_USER_NANE = 3024;// 输入用户名

    private HeaderView headerView;
    private ListView listView;
    /**
     * Post type the list shows; it picks the request, guards loadMore and chooses the empty-list
     * text in refreshMessage.
     */
    private PostManager.USER_POST_TYPE currentUserTpye = PostManager.USER_POST_TYPE.USER_POST_TYPE_SEND;
    private GroupPostAdapter adapter;
    private FooterView footView;
    private View progresBar;
    private TextView tvMessageDesc;
    /**
     * Set in onCreate and cleared after the first visible setup, so loading and receiver
     * registration happen once per fragment instance.
     */
    private boolean isFirstShow;
    /**
     * Set true by every fresh request and cleared only when a load-more request fails, which stops
     * scroll-triggered paging until the next fresh request.
     */
    private boolean hasMore;
    /**
     * Paging offset sent with each request; it is replaced by the server's responseSkip on success
     * and reset to 0 before a full reload.
     */
    private int skip;

    /**
     * Current authenticated user, shared with HeaderView; successful name and avatar updates write
     * to this object before the header redraws from it.
     */
    private UserModel user;
    ActionSheetView userSheetView;


    /**
     * Page size passed with both the first-page and load-more requests.
     */
    public static final int POST_NUM_LIMIT = 20;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Marks the first visibility still pending; setUserVisibleHint clears it after it runs the
        // one-time setup.
        isFirstShow = true;

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_user, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        progresBar = view.findViewById(R.id.progressbar);
        listView = (ListView) view.findViewById(R.id.listview);
        headerView = new HeaderView(getActivity());
        footView = new FooterView(getActivity());
        tvMessageDesc = (TextView) view.findViewById(R.id.tv_message_desc);
        // Header and footer are added as non-selectable and before setAdapter, so item positions
        // start after the header, which onItemClick corrects for.
        listView.addHeaderView(headerView, null, false);
        listView.addFooterView(footView, null, false);
        adapter = new GroupPostAdapter(getActivity());
        // Configures the adapter to carry and show group information on each post row.
        adapter.setNeedGruop(true);
        adapter.setDisplayGroupTag(true);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);
        // The footer's status 2 means a load is in flight, so the idle-at-bottom check cannot
        // start a second request. The last visible position must equal count minus footers, i.e.
        // the footer row: with 1 header, 20 posts and 1 footer, count is 22 and paging fires when
        // position 21 is visible.
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // 滚动到底部且未在加载时加载更多
                if ((footView.getStatus() != 2)
                        && (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE)
                        && (listView.getLastVisiblePosition() == listView.getCount() - listView.getFooterViewsCount())) {
                    // A first page of 5 or fewer posts never triggers paging, even with hasMore
                    // set.
                    if ((hasMore) && (adapter == null || adapter.getCount() > 5)) {
                        loadMore(currentUserTpye);
                    }
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            }
        });
        // Settings button in the fragment layout opens the profile editor, as the header's own
        // button does.
        view.findViewById(R.id.btn_setting).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                UserEditorActivity.goActivity(getContext());
            }
        });
    }

    /**
     * Dispatches on the action string. The message actions update only the unread badge, the
     * user-info action redraws avatar and name from the shared user, and the post actions reload
     * or trim the list.
     */
    BroadcastReceiver broadReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (null != intent) {
                final String action = intent.getAction();

                if ("BROAD_CAST_NEW_MSG".equals(action)) {
                    // Takes the count from MessageManager rather than from the intent.
                    int msgCount = MessageManager.instance().totalMessageCount;
                    if (headerView != null) {
                        headerView.refreshUnreadMsg(msgCount);
                    }
                } else if ("BROAD_CAST_READED_MSG".equals(action)) {
                    if (headerView != null) {
                        headerView.refreshUnreadMsg(0);
                    }
                }else if("BROAD_CAST_CHANGE_USER_INFO".equals(action)){
                    headerView.changeUserAvator();
                    headerView.changeUserName();
                } else if ("BROAD_CAST_ADD_POST".equals(action)) {
                    // Offset goes back to 0 so the reload fetches the first page, which setAll
                    // then uses to replace the whole list.
                    skip = 0;
                    requestUserPostList(currentUserTpye, false);
                } else if ("BROAD_CAST_DEL_POST".equals(action)) {
                    // Removes the deleted post locally by its big ID, then refreshMessage shows
                    // the empty text if the list became empty.
                    adapter.deleteItemByBigID(intent.getStringExtra("INTENT_KEY_BIG_ID"));
                    refreshMessage();
                }

            }
        }
    };

    @Override
    public void onDestroy() {
        // Unregisters before the superclass teardown, while getActivity is still available.
        unRegistBroadcastReceiver();
        super.onDestroy();
    }

    private void registBroadcastReceiver() {
        // Includes every action the receiver handles, plus BROAD_CAST_FAV_POST, for which the
        // receiver has no branch.
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("BROAD_CAST_ADD_POST");
        intentFilter.addAction("BROAD_CAST_FAV_POST");
        intentFilter.addAction("BROAD_CAST_DEL_POST");

        intentFilter.addAction("BROAD_CAST_NEW_MSG");
        intentFilter.addAction("BROAD_CAST_READED_MSG");
        intentFilter.addAction("BROAD_CAST_CHANGE_USER_INFO");

        // Registered on the hosting activity, so it must be unregistered from that same activity.
        getActivity().registerReceiver(broadReceiver, intentFilter);

    }

    private void unRegistBroadcastReceiver() {
        // Registration happens only on first visibility, so a fragment that was never shown throws
        // here on unregister; the empty catch absorbs that.
        try {
            getActivity().unregisterReceiver(broadReceiver);
        } catch (Exception e) {
        }
    }

    private void initUserInfo() {
        // Keeps the UserManager instance itself, so later in-place edits reach both this fragment
        // and UserManager's saved copy.
        user = UserManager.getInstance().getCurAuthUser();
        headerView.setData(user);
    }


    /**
     * Loads a page at the current skip and replaces the adapter contents on success. A failed
     * request keeps the old rows, but the footer and progress bar are hidden and the empty text is
     * updated either way.
     */
    private void requestUserPostList(PostManager.USER_POST_TYPE option, boolean isPullRefresh) {
        // Resets paging so a reload after a failed load-more can page again.
        hasMore = true;
        progresBar.setVisibility(View.VISIBLE);
        PostManager.instance().requestUserPostList(user.userID, option, skip, POST_NUM_LIMIT, new PostManager.UserPostListRequestCallback() {
            @Override
            public void requestPostListCompleted(boolean isSucess, int responseSkip, List<PostFeed> list) {
                if (isSucess) {
                    skip = responseSkip;
                    adapter.setAll(list);
                }
                footView.setVisibility(View.INVISIBLE);
                progresBar.setVisibility(View.GONE);
                refreshMessage();
            }
        });
    }

    /**
     * Shows a type-specific hint when the list is empty or the adapter is missing, and hides the
     * hint otherwise.
     */
    private void refreshMessage() {
        if (adapter == null || adapter.getCount() == 0) {
            tvMessageDesc.setVisibility(View.VISIBLE);
            switch (currentUserTpye) {
                case USER_POST_TYPE_SEND:
                    tvMessageDesc.setText("你还没有发表任何萌贴哦");
                    break;
                case USER_POST_TYPE_FAV:
                    tvMessageDesc.setText("你还没有收藏任何萌贴哦");
                    break;
                case USER_NEWS_TYPE_COMMENT:
                    tvMessageDesc.setText("你还没有评论任何萌贴哦");
                    break;
                default:
                    break;
            }
        } else {
            tvMessageDesc.setVisibility(View.GONE);
        }
    }

    /**
     * Appends the next page at the current skip. Requests for a type other than the one shown are
     * dropped, so a late scroll cannot mix types.
     */
    private void loadMore(final PostManager.USER_POST_TYPE option) {
        if(option.ordinal() != currentUserTpye.ordinal()){
            return;
        }
        // Status 2 blocks the scroll listener from firing again until the callback sets status 1.
        footView.setStatus(2);
        footView.setVisibility(View.VISIBLE);
        PostManager.instance().requestUserPostList(user.userID, option, skip, POST_NUM_LIMIT, new PostManager.UserPostListRequestCallback() {
            @Override
            public void requestPostListCompleted(boolean isSucess, int responseSkip, List<PostFeed> list) {
                if (isSucess) {
                    skip = responseSkip;
                    adapter.addAll(list);
                } else {
                    // A successful empty page leaves hasMore true; only a failure stops paging.
                    hasMore = false;
                }
                footView.setStatus(1);
                footView.setVisibility(View.INVISIBLE);
            }
        });
    }

    /**
     * Builds a two-entry action sheet for changing avatar or name; each entry's tag is routed
     * through onAcitonSheetClicked.
     */
    private void onUserInfoCellClicked() {

        {

            // The sheet is built only when none exists; both callbacks null it after dismissing,
            // so the next call builds a fresh one.
            if (userSheetView == null) {
                final ArrayList<HashMap<String, Object>> itemList = new ArrayList<HashMap<String, Object>>();
                HashMap<String, Object> mapItem0 = new HashMap<String, Object>();
                mapItem0.put(ActionSheetView.STR_NAME, "修改头像");
                mapItem0.put(ActionSheetView.STR_ITEM_TAG, "修改头像");
                itemList.add(mapItem0);

                HashMap<String, Object> mapItem1 = new HashMap<String, Object>();
                mapItem1.put(ActionSheetView.STR_NAME, "修改姓名");
                mapItem1.put(ActionSheetView.STR_ITEM_TAG, "修改姓名");
                itemList.add(mapItem1);

                userSheetView = new ActionSheetView(getActivity(), itemList, null);

                userSheetView.setListener(new ActionSheetView.ActionSheetLisntener() {
                    @Override
                    public void OnActionSheetSelected(int index) {
                        if (userSheetView != null) {
                            userSheetView.dismissDialog();
                            userSheetView = null;

                            // Guards against an index outside the two entries before reading the
                            // tag.
                            if (index < itemList.size()) {
                                final HashMap<String, Object> shareItem = itemList.get(index);
                                if (shareItem != null) {
                                    if (shareItem.containsKey(ActionSheetView.STR_ITEM_TAG)) {
                                        String shareTag = (String) shareItem.get(ActionSheetView.STR_ITEM_TAG);
                                        onAcitonSheetClicked(shareTag);
                                    }
                                }
                            }
                        }
                    }

                    @Override
                    public void ClosePopView() {
                        if (userSheetView != null) {
                            userSheetView.dismissDialog();
                            userSheetView = null;
                        }
                    }
                });
            }
        }
    }


    /**
     * Routes a sheet tag to its action, comparing without case; null or unknown tags do nothing.
     */
    private void onAcitonSheetClicked(String tag) {
        if (tag != null) {
            if (tag.equalsIgnoreCase("修改头像")) {
                chooseUserHeader();
            } else if (tag.equalsIgnoreCase("修改姓名")) {
                inputUserName();
            } else if (tag.equalsIgnoreCase("修改性别")) {
                changeUserSex();
            }
        }

    }

    /**
     * 选择头像
     */
    private void chooseUserHeader() {
        // Asks any app that can return image content; the chosen image comes back under
        // PHOTO_PICKED_WITH_DATA.
        Intent intent = new Intent();
        intent.setType("image/*");
        intent.setAction("android.intent.action.GET_CONTENT");
        try {
            startActivityForResult(intent, PHOTO_PICKED_WITH_DATA);
        } catch (ActivityNotFoundException e) {
            // Shown when no app on the device can handle the image pick.
            Toast.makeText(getActivity(), "图片不存在", Toast.LENGTH_SHORT).show();
        }

    }

    /**
     * 上传头像
     */
    private void uploadUserHeader(final Bitmap bitmap) {
        // The HUD stays up until the callback fires; a non-empty return string is taken as the new
        // avatar URL.
        final ProgressHUD progressHUD = ProgressHUD.show(getActivity(), "正在更新", true, true, null);
        UserManager.getInstance().updateUserHead(bitmap, new AsyncHttpRequestCallBack.StringCallback() {
            @Override
            public void requestCompleted(String rtnValue) {
                if (progressHUD != null) {
                    progressHUD.dismiss();
                }
                if (!TextUtils.isEmpty(rtnValue)) {
                    if (user != null) {
                        // 上传成功
                        user.userHead = rtnValue;
                        // Persists the changed user through UserManager after the field is updated
                        // in place.
                        UserManager.getInstance().saveUser();
                        headerView.changeUserAvator();
                    }
                }
            }
        });
    }

    /**
     * 输入用户名
     */
    private void inputUserName() {
        // Opens the shared text-input screen with a hint; the typed name returns under
        // KEY_INPUT_USER_NANE.
        Intent inputValueIntent = new Intent(getActivity(), CommonInputActivtiy.class);
        inputValueIntent.putExtra("KEY_INPUT_HINT", "输入新名字");
        startActivityForResult(inputValueIntent, KEY_INPUT_USER_NANE);
        // Passing 0 for both animations makes the input screen appear without a transition.
        getActivity().overridePendingTransition(0, 0);
    }

    /**
     * 上传用户名
     */
    private void changeUserName(final String name) {
        // Skips the request when the new name matches the current one ignoring case, e.g. "Amy"
        // against "amy".
        if (user != null && !name.equalsIgnoreCase(user.userName)) {
            final ProgressHUD progressHUD = ProgressHUD.show(getActivity(), "正在更新", true, true, null);
            UserManager.getInstance().updateUserName(name, new AsyncHttpRequestCallBack.BooleanCallBack() {
                @Override
                public void requestCompleted(boolean isSucess) {
                    if (progressHUD != null) {
                        progressHUD.dismiss();
                    }
                    if (isSucess) {
                        if (user != null) {
                            user.userName = name;
                            UserManager.getInstance().saveUser();
                            headerView.changeUserName();
                        }
                    }
                }
            });
        }
    }

    /**
     * 修改用户性别
     */
    private void changeUserSex() {
        // This local user shadows the field. The sex flips male to female, and any other value,
        // including unset, becomes male.
        final UserModel user = UserManager.getInstance().getCurAuthUser();
        if (user != null) {
            final USER_SEX sex;
            if(user.userSex == USER_SEX.USER_MALE){
                sex = USER_SEX.USER_FEMALE;
            }else{
                sex = USER_SEX.USER_MALE;
            }
            final ProgressHUD progressHUD = ProgressHUD.show(getActivity(), "正在更新", true, true, null);
            UserManager.getInstance().updateUserGender(sex, new AsyncHttpRequestCallBack.BooleanCallBack() {

                @Override
                public void requestCompleted(boolean isSucess) {
                    if (progressHUD != null) {
                        progressHUD.dismiss();
                    }
                    if (isSucess) {
                            // Written only after the server confirms; the header shows no sex, so
                            // nothing is redrawn.
                            user.userSex = sex;
                            UserManager.getInstance().saveUser();
                    }

                }
            });
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled or failed results are ignored for every request code.
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case PHOTO_PICKED_WITH_DATA: {
                    if (data != null) {
                        Uri selectedImageUri = data.getData();
                        if (selectedImageUri != null) {
                            try {

                                Intent intent = new Intent();
                                intent.setClass(getActivity(), SquareImageCropActivity.class);
                                // The image chosen in the picker goes to the square crop screen
                                // with a max width of 960; its result arrives as
                                // PHOTO_CROP_WITH_DATA.
                                intent.putExtra("MAX_WIDTH", 960);
                                intent.setData(selectedImageUri);
                                startActivityForResult(intent, PHOTO_CROP_WITH_DATA);

                            } catch (ActivityNotFoundException e) {
                            }

                        }

                    }
                }
                break;

                case PHOTO_CROP_WITH_DATA: {
                    // The cropped bitmap is read from the application's temporary slot, not from
                    // the result intent.
                    Bitmap useBitmap = GirlsApplication.getInstance().getTempBitmap();
                    if (useBitmap != null) {
                        // 上传图片
                        uploadUserHeader(useBitmap);
                    }
                    break;
                }
                case KEY_INPUT_USER_NANE:
                    // The typed value comes back under KEY_INPUT_VALUE; empty input is ignored.
                    String input = data.getStringExtra("KEY_INPUT_VALUE");
                    if(!TextUtils.isEmpty(input)){
                        changeUserName(input);
                    }
                    break;
                default:
                    break;

            }
        }

    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Adjusts for the header row: with one header, tapping position 1 opens adapter item 0,
        // and a negative value means the header was hit.
        int newPosition = position - listView.getHeaderViewsCount();
        if (newPosition >= 0) {
            PostFeed feed = adapter.getItem(newPosition);
            if (feed != null) {
                PostDetailsActivity.startActivity(getActivity(), feed, true, false);
            }
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);

        // The first visible call does the full setup; later calls only fetch a fresh profile into
        // the header.
        if (isVisibleToUser) {// 等于true，可见，界面初始化和数据初始化。
            if (isFirstShow) {
                initUserInfo();
                requestUserPostList(currentUserTpye, false);
                registBroadcastReceiver();
                isFirstShow = false;

                // Sets the unread badge right away rather than waiting for a new-message
                // broadcast.
                int msgCount = MessageManager.instance().totalMessageCount;
                if (headerView != null) {
                    headerView.refreshUnreadMsg(msgCount);
                }
            } else {
                if (user != null && headerView != null) {
                    // Fills the header with the fetched model; the shared user field is not
                    // replaced, and a null result leaves the header as is.
                    UserManager.getInstance().requestUserProfile(user.userID, new AsyncHttpRequestCallBack.RequestObjectCallback<UserModel>() {

                        @Override
                        public void requestCompleted(UserModel t) {
                            if (t != null) {
                                headerView.setData(t);
                            }
                        }
                    });
                }
            }

        }
    }

    @Override
    public boolean onBackPressed() {
        // Never consumes the back press, so the host handles it.
        return false;
    }

    @Override
    public void onResetPressed() {
        // Within 30 rows of the top it animates the scroll for 300 ms, then pins position 0 after
        // the same delay so the list lands exactly at the top. Farther away it jumps directly.
        if (listView != null && listView.getFirstVisiblePosition() <= 30) {
            listView.smoothScrollToPositionFromTop(0, 0, 300);
            listView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // Skipped if the fragment was detached during the delay.
                    if (!isDetached() && listView != null) {
                        listView.setSelection(0);
                    }
                }
            }, 300);
        } else {
            listView.setSelection(0);
        }
    }

    @Override
    public boolean isTag(String tag) {
        // True only for this class's simple name.
        return TAG.equals(tag);
    }

    /**
     * Non-static inner view, so it reads the fragment's user field and getActivity. setData draws
     * from its argument, while changeUserAvator, changeUserName and the home tab use the shared
     * field.
     */
    public class HeaderView extends RelativeLayout implements View.OnClickListener {
        private View lyUserInfo;
        private View tabCommented;
        private View tabBtnFavPost;
        private View tabBtnMyPost;
        private SimpleDraweeView imgUserAvator;
        private TextView tvUserName;
        private TextView tvLevel;
        private TextView tvXP;
        private TextView tvUnreadCount;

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
            // Inflates the header layout into this view itself, then caches its widgets and wires
            // their clicks to onClick.
            inflate(context, R.layout.header_user, this);

            tvUserName = (TextView) findViewById(R.id.tv_user_name);
            imgUserAvator = (SimpleDraweeView) findViewById(R.id.img_user_avator);

            tabCommented = findViewById(R.id.ly_my_review);
            tabCommented.setOnClickListener(this);
            tabBtnFavPost = findViewById(R.id.ly_fav_post);
            tabBtnFavPost.setOnClickListener(this);
            tabBtnMyPost = findViewById(R.id.ly_my_post);
            tabBtnMyPost.setOnClickListener(this);
            lyUserInfo = findViewById(R.id.ly_user);
            lyUserInfo.setOnClickListener(this);
            tvLevel = (TextView) findViewById(R.id.tv_level);
            tvXP = (TextView) findViewById(R.id.tv_xp);
            tvUnreadCount = (TextView) findViewById(R.id.tv_unread_msg_count);


            // Settings button inside the header layout, handled in the same onClick case as the
            // user row.
            findViewById(R.id.btn_setting).setOnClickListener(this);


            //我的消息
            findViewById(R.id.ly_my_msg).setOnClickListener(this);
            //我的主页
            findViewById(R.id.ly_my_home).setOnClickListener(this);
            //萌图收藏
            findViewById(R.id.ly_fav_meitu).setOnClickListener(this);

        }

        /**
         * The badge hides for zero or negative counts but its text is still set.
         */
        public void refreshUnreadMsg(int msgCount) {
            tvUnreadCount.setText(Integer.toString(msgCount));
            if (msgCount > 0) {
                tvUnreadCount.setVisibility(View.VISIBLE);
            } else {
                tvUnreadCount.setVisibility(View.GONE);
            }
        }

        private void setData(UserModel user) {
            if (user != null) {
                ImageUtils.displayImageForFrosco(getContext(), imgUserAvator, user.userHead);
                // Falls back to 【匿名】 when the name is null or only whitespace.
                tvUserName.setText(user.userName != null && !TextUtils.isEmpty(user.userName.trim()) ? user.userName : "【匿名】");
                handleLevel(user.levelModel);

                tvUnreadCount.setText(String.format(Locale.getDefault(), "%d", user.postCount));

                // Sets the badge text and visibility from the global message count.
                refreshUnreadMsg(MessageManager.instance().totalMessageCount);
            }
        }


        private void handleLevel(LevelModel levelModel) {
            if (levelModel != null) {
                // Produces text such as "LV 3 name"; a null level model leaves the level views
                // untouched.
                tvLevel.setText(String.format(Locale.getDefault(), "LV %d %s", levelModel.level, levelModel.levelName));
                // The score is wrapped in an HTML font tag so fromHtml colours it; score 40 with
                // 100 needed renders as "萌点 40 / 100".
                String formatString = String.format(Locale.getDefault(), "萌点  <font color=#ff4f9c>%d</font> / %d", levelModel.score, levelModel.nextNeedScore);
                tvXP.setText(Html.fromHtml(formatString));
            }
        }

        /**
         * Redraws from the shared user, so it reflects the in-place update made after an avatar
         * upload.
         */
        private void changeUserAvator(){
            if(user != null){
                ImageUtils.displayImageForFrosco(getContext(), imgUserAvator, user.userHead);
            }
        }


        private void changeUserName(){
            if(user != null){
                tvUserName.setText(user.userName != null && !TextUtils.isEmpty(user.userName.trim()) ? user.userName : "【匿名】");
            }
        }
        @Override
        public void onClick(View v) {
            // The three tabs open MyPostActivity with the value of their post type; the settings
            // button and the user row both open the editor.
            switch (v.getId()) {
                case R.id.ly_my_review: {
                    MyPostActivity.goActivity(getActivity(), PostManager.USER_POST_TYPE.USER_NEWS_TYPE_COMMENT.getValue());
                    break;
                }
                case R.id.ly_my_post: {
                    MyPostActivity.goActivity(getActivity(), PostManager.USER_POST_TYPE.USER_POST_TYPE_SEND.getValue());
                    break;
                }
                case R.id.ly_fav_post: {
                    MyPostActivity.goActivity(getActivity(), PostManager.USER_POST_TYPE.USER_POST_TYPE_FAV.getValue());
                    break;
                }
                case R.id.btn_setting:
                case R.id.ly_user: {
                    UserEditorActivity.goActivity(getContext());
                    break;
                }
                case R.id.btn_msg:{
                    MessageListActivity.startActivity(getActivity());
                    break;
                }
                case R.id.ly_my_home:{
                    // 我的主页
                    UserProfileActivity.startActivity(getActivity(), user.userID);
                    break;
                }
                case R.id.ly_my_msg:{
                    // 我的消息
                    MessageListActivity.startActivity(getActivity());
                    break;
                }
                case R.id.ly_fav_meitu:{
                    // 萌图收藏
                    PicsFavActivity.goActivity(getActivity());
                    break;
                }
                default:
                    break;
            }
        }


    }

}
