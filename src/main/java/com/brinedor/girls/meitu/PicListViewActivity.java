/*
 * Lists one picture group as swipeable pages, one per tag, with a tab strip. The group comes
 * either as a model in the launch intent or, failing that, as an ID from the intent or a push
 * click result. With only an ID, onResume fetches all groups, picks the matching one and then
 * builds the views. initView must run only once groupModel is set. Back navigation reopens the
 * main activity when the screen was opened from a push.
 */
package com.brinedor.girls.meitu;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.brinedor.girls.GirlsApplication;
import com.brinedor.girls.MainActivity;
import com.brinedor.girls.R;
import com.brinedor.girls.common.FullscreenActivity;
import com.brinedor.girls.group.GroupConfig;
import com.brinedor.girls.group.GroupConfig.GroupTagModel;
import com.brinedor.girls.message.XGPushHelper;
import com.brinedor.girls.model.AsyncHttpRequestCallBack;
import com.brinedor.girls.model.PicsManager;
import com.brinedor.girls.model.PicsManager.PicGroupModel;
import com.brinedor.girls.view.smarttab.SmartTabLayout;
import com.tencent.android.tpush.XGPushClickedResult;
import com.tencent.android.tpush.XGPushManager;

import java.util.ArrayList;
import java.util.List;

public class PicListViewActivity extends FullscreenActivity {

    private PicGroupModel groupModel;

    private static final String INTENT_KEY_GROUP_MODEL = "group_model";
    private static final String INTENT_KEY_GROUP_ID = "pic_group_id";


    private View loadingView;

    private boolean isFromPush;

    private int baikeID;

    private TabPageIndicatorAdapter adapter;

    /**
     * A groupId of −1 means no ID. Push launches add FLAG_ACTIVITY_NEW_TASK, and the slide-in
     * transition is applied only when context is an Activity.
     */
    public static void goActivity(Context context, PicGroupModel groupModel, int groupId, boolean isFromPush) {
        Intent intent = new Intent(context, PicListViewActivity.class);
        intent.putExtra(INTENT_KEY_GROUP_MODEL, groupModel);
        intent.putExtra("NEWSFEED_ISPUSH", isFromPush);
        intent.putExtra(INTENT_KEY_GROUP_ID, groupId);

        if (isFromPush) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }

        context.startActivity(intent);
        if (context instanceof Activity) {
            ((Activity) context).overridePendingTransition(R.anim.slide_in_right, R.anim.hold);
        }
    }

    /**
     * Model-only launch: no group ID and not from a push.
     */
    public static void goActivity(Context context, PicGroupModel groupModel) {
        goActivity(context, groupModel, -1, false);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

        setStatusBarOverlay(false);
        // Runs before setContentView inflates the layout.
        GirlsApplication.getInstance().frescoInit();

        setContentView(R.layout.activity_pic_list);
        handleIntent();
        loadingView = findViewById(R.id.av_loading);

        // With no model, views are built later in onResume after the group is loaded by ID.
        if (groupModel != null) {
            initView();
        }
    }

    private void handleIntent() {
        Intent intent = getIntent();
        if (intent != null) {
            groupModel = (PicGroupModel) intent.getSerializableExtra(INTENT_KEY_GROUP_MODEL);
            isFromPush = intent.getBooleanExtra("NEWSFEED_ISPUSH", false);
            baikeID = intent.getIntExtra(INTENT_KEY_GROUP_ID, -1);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        // The result is null unless a push click is available, so it is checked before use.
        XGPushClickedResult iGreatPushResult = XGPushManager.onActivityStarted(this);

        // The push's ID is used only when the intent carried neither a model nor an ID.
        if (groupModel == null && iGreatPushResult != null && baikeID == -1) {
            isFromPush = true;
            baikeID = XGPushHelper.getBaikeID(iGreatPushResult);
        }

        // A visible loading view means a request is already pending, so no second request starts
        // when onResume runs again.
        if (groupModel == null && baikeID != -1 && !loadingView.isShown()) {
            loadingView.setVisibility(View.VISIBLE);
            PicsManager.getInstance().requestGroups(new AsyncHttpRequestCallBack.RequestObjectWithCacheCallback<List<PicGroupModel>>() {
                @Override
                public void requestedCache(List<PicGroupModel> e) {

                }

                @Override
                public void requestCompleted(List<PicGroupModel> picGroupModelList) {
                    // The callback does nothing once isDistry() returns true.
                    if (!isDistry()) {
                        loadingView.setVisibility(View.GONE);
                        if (picGroupModelList != null) {
                            // The first group whose groupID matches wins. If none matches, the
                            // screen backs out, and a null list just hides the loading view.
                            for (PicGroupModel gp : picGroupModelList) {
                                if (gp.groupID == baikeID) {
                                    groupModel = gp;
                                    break;
                                }
                            }
                            if (groupModel != null) {
                                initView();
                            } else {
                                onBackPressed();
                            }
                        }
                    }
                }
            });
        }
    }

    private void initView() {
        findViewById(R.id.btn_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        if (!TextUtils.isEmpty(groupModel.title)) {
            ((TextView) findViewById(R.id.txt_title)).setText(groupModel.title);
        }

        ViewPager viewPager = (ViewPager) findViewById(R.id.viewpage);
        SmartTabLayout indicator = (SmartTabLayout) findViewById(R.id.indicator);
        indicator = (SmartTabLayout) findViewById(R.id.indicator);

        adapter = new TabPageIndicatorAdapter(getSupportFragmentManager());

        // Puts a tag with ID 0 named "全部" at the front of the model's own tag list, so page 0
        // shows the whole group. Null tags reach setData, which ignores them, and the pager stays
        // empty.
        if (groupModel.tags != null) {
            GroupConfig.GroupTagModel tagModel = new GroupConfig.GroupTagModel(null);
            tagModel.tagID = 0;
            tagModel.tagName = "全部";
            groupModel.tags.add(0, tagModel);
        }
        adapter.setData(groupModel.tags);

        viewPager.setAdapter(adapter);

        indicator.setViewPager(viewPager);
    }

    @Override
    public void onBackPressed() {
        // If the default back handling throws, the activity is finished directly instead.
        try {
            super.onBackPressed();
        } catch (Exception e) {
            finish();
        }
        // A screen opened from a push starts MainActivity in a new task with no transition;
        // otherwise it slides out to the right.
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
     * Makes one PicListViewFragment per tag from the outer groupModel's groupID and that tag's
     * tagID, with the tag name as the page title.
     */
    private class TabPageIndicatorAdapter extends FragmentStatePagerAdapter {
        List<GroupTagModel> list = new ArrayList<>();

        public TabPageIndicatorAdapter(FragmentManager fm) {
            super(fm);
        }

        public void setData(List<GroupTagModel> data) {
            if (data != null) {
                list = data;
                notifyDataSetChanged();
            }
        }

        @Override
        public Fragment getItem(int position) {
            // Out-of-range positions give null here and an empty title below.
            if (position >= 0 && position < list.size()) {
                GroupTagModel tagModel = list.get(position);
                return PicListViewFragment.getInstance(groupModel.groupID, tagModel.tagID);
            }
            return null;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            if (position >= 0 && position < list.size()) {
                GroupTagModel tagModel = list.get(position);
                return tagModel.tagName;
            }
            return "";
        }

        @Override
        public int getCount() {
            return list == null ? 0 : list.size();
        }

        @Override
        public int getItemPosition(Object object) {
            // POSITION_NONE makes the pager rebuild every page after notifyDataSetChanged instead
            // of keeping old fragments.
            return POSITION_NONE;
        }
    }

}
