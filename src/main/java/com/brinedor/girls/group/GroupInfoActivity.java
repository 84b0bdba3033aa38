/*
 * Shows the details of one group, passed in as a serializable extra, and lets the user join or
 * leave it. The option button's label and its action both come from comparing groupModel.type with
 * the ordinal of GROUP_MEMBER_TYPE_NONE. After a successful join or exit, it updates the local
 * model and the matching model cached in GroupConfig. It then moves that model between
 * GroupConfig's first list (the user's groups) and second list, and sends a broadcast. The
 * activity slides in from the right and slides out to the right on back.
 */
package com.brinedor.girls.group;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.facebook.drawee.generic.RoundingParams;
import com.facebook.drawee.view.SimpleDraweeView;
import com.brinedor.girls.BaseGestureActivity;
import com.brinedor.girls.R;
import com.brinedor.girls.Utils.DisplayUtil;
import com.brinedor.girls.Utils.ImageUtils;
import com.brinedor.girls.Utils.ToastUtils;
import com.brinedor.girls.model.AsyncHttpRequestCallBack;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class GroupInfoActivity extends BaseGestureActivity implements View.OnClickListener {

    public final static String INTENT_KEY_GROUP_MODEL = "group_model";

    private GroupModel groupModel;
    private SimpleDraweeView imgGroupAvator;
    private SimpleDraweeView imgGroupMasterAvator;
    private TextView tvGroupName;
    private TextView tvGroupMasterName;
    private TextView tvMemberCount;
    private TextView tvCreateDate;
    private TextView tvIntroduction;
    private TextView btnOption;
    private View btnBack;

    /**
     * The model is read back in handleIntent with getSerializableExtra under the same key.
     */
    public static void startActivity(Context context, GroupModel model) {
        Intent intent = new Intent(context, GroupInfoActivity.class);
        intent.putExtra(INTENT_KEY_GROUP_MODEL, model);
        context.startActivity(intent);

        // The slide-in animation is applied only when the caller is an Activity; other contexts
        // start the screen with no override.
        if (context instanceof Activity) {
            ((Activity) context).overridePendingTransition(R.anim.slide_in_right, R.anim.hold);
        }

    }

    @SuppressLint("NewApi")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_group_info);
        handleIntent();
        initViews();
    }

    /**
     * With no model the activity finishes, but onCreate still calls initViews, which skips all its
     * work when groupModel is null.
     */
    private void handleIntent() {
        if (getIntent() != null) {
            groupModel = (GroupModel) getIntent().getSerializableExtra(INTENT_KEY_GROUP_MODEL);
            if (groupModel == null) {
                finish();
            }
        }
    }

    private void initViews() {
        if (groupModel != null) {
            imgGroupAvator = (SimpleDraweeView) findViewById(R.id.img_group_avator);
            RoundingParams roundingParams = RoundingParams
                    .fromCornersRadius(DisplayUtil.dip2px(this, 8));
            imgGroupAvator.getHierarchy()
                    .setRoundingParams(roundingParams);
            ImageUtils.displayImageForFrosco(this, imgGroupAvator, groupModel.icon);

            tvGroupName = (TextView) findViewById(R.id.tv_group_name);
            tvGroupName.setText(groupModel.title);
            imgGroupMasterAvator = (SimpleDraweeView) findViewById(R.id.img_group_master_avator);
            tvGroupMasterName = (TextView) findViewById(R.id.tv_group_master_name);
            if (groupModel.userInfo != null) {
                ImageUtils.displayImageForFrosco(this, imgGroupMasterAvator,
                        groupModel.userInfo.userHead);
                tvGroupMasterName.setText(groupModel.userInfo.userName);
            }
            findViewById(R.id.ly_master_info).setOnClickListener(this);

            tvMemberCount = (TextView) findViewById(R.id.tv_group_member_count);
            // The count is formatted with a trailing 人 suffix, e.g. 12 becomes "12人".
            tvMemberCount.setText(String.format(Locale.getDefault(), "%s人", groupModel.membersCount));
            tvCreateDate = (TextView) findViewById(R.id.tv_create_date);
            SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
            // createdTime is taken as seconds and multiplied into milliseconds; the long literal
            // keeps the product long-valued even if the field is an int.
            Date date = new Date(groupModel.createdTime*1000L);
            String time = formatter.format(date);
            tvCreateDate.setText(time);

            tvIntroduction = (TextView) findViewById(R.id.tv_group_introduction);
            tvIntroduction.setText(groupModel.detail);

            btnBack = findViewById(R.id.btn_back);
            btnBack.setOnClickListener(this);
            btnOption = (TextView) findViewById(R.id.btn_option);
            // The button is labelled 加入 (join) when type equals the NONE ordinal, and 退出 (exit)
            // for any other value.
            btnOption.setText(groupModel.type ==
                    GroupConfig.GROUP_MEMBER_TYPE
                            .GROUP_MEMBER_TYPE_NONE.ordinal() ? "加入" : "退出");
            btnOption.setOnClickListener(this);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_back:
                onBackPressed();
                break;
            case R.id.btn_option:
                // The same test as the label, so the action always matches the text shown.
                if (groupModel.type ==
                        GroupConfig.GROUP_MEMBER_TYPE.GROUP_MEMBER_TYPE_NONE.ordinal()) {
                    joinGroup();
                } else {
                    exitGroup();
                }
                break;
            case R.id.ly_master_info:
                // Tapping the owner row does nothing when the model carries no userInfo.
                if (groupModel.userInfo != null) {
                    UserProfileActivity.startActivity(this, groupModel.userInfo.userID);
                }
                break;
            default:
                break;
        }
    }

    /**
     * Exit is refused while the user's group list holds 3 or fewer entries: with 3 a toast is
     * shown, with 4 the request is sent. If the group lists are null or empty, the request goes
     * ahead.
     */
    private void exitGroup() {
        List<List<GroupModel>> groups = GroupConfig.instance()
                .getGroups();
        if (groups != null && !groups.isEmpty() && groups.get(0)
                .size() <= 3) {
            ToastUtils.showToast("至少要保留3个萌组");
        } else {
            GroupConfig.instance()
                    .requestExitGroup(groupModel.groupID,
                            new AsyncHttpRequestCallBack.BooleanCallBack() {
                                @Override
                                public void requestCompleted(boolean isSucess) {
                                    if (isSucess) {
                                        ToastUtils.showToast("退出萌组");
                                        // The local model is changed only after the server
                                        // confirms, and then handlerGroupState redraws from it.
                                        groupModel.membersCount--;
                                        groupModel.type =
                                                GroupConfig.GROUP_MEMBER_TYPE.GROUP_MEMBER_TYPE_NONE
                                                        .ordinal();
                                        handlerGroupState();
                                        // The cached model is looked up by the group ID as a
                                        // string, gets the same type and count, and moves from the
                                        // first list to the second, so GroupFeedFragment's header
                                        // sees the change on its next setData.
                                        GroupModel model = GroupConfig.instance()
                                                .getGroupModelByID(
                                                        Integer.toString(groupModel.groupID));
                                        if (model != null) {
                                            model.type = groupModel.type;
                                            model.membersCount = groupModel.membersCount;
                                            List<List<GroupModel>> groups = GroupConfig.instance()
                                                    .getGroups();
                                            List<GroupModel> list = groups.get(0);
                                            List<GroupModel> list1 = groups.get(1);
                                            list.remove(model);
                                            list1.add(model);
                                        }
                                        // The broadcast is sent even when no cached model was
                                        // found.
                                        BroadCastUtils.sendExitGroupBroadCast(
                                                GroupInfoActivity.this);
                                    } else {
                                        ToastUtils.showToast("退出萌组失败,请稍后再试");
                                    }

                                }
                            });
        }
    }

    /**
     * Mirror of exitGroup without a minimum-count check: on success it increments the count, marks
     * the user as a member and moves the cached model from the second list to the first.
     */
    private void joinGroup() {
        GroupConfig.instance()
                .requestJoinGroup(groupModel.groupID,
                        new AsyncHttpRequestCallBack.BooleanCallBack() {
                            @Override
                            public void requestCompleted(boolean isSucess) {
                                if (isSucess) {
                                    ToastUtils.showToast("加入萌组");
                                    groupModel.membersCount++;
                                    groupModel.type =
                                            GroupConfig.GROUP_MEMBER_TYPE.GROUP_MEMBER_TYPE_MEMBER
                                                    .ordinal();
                                    handlerGroupState();
                                    GroupModel model = GroupConfig.instance()
                                            .getGroupModelByID(
                                                    Integer.toString(groupModel.groupID));
                                    if (model != null) {
                                        model.type = groupModel.type;
                                        model.membersCount = groupModel.membersCount;
                                        List<List<GroupModel>> groups = GroupConfig.instance()
                                                .getGroups();
                                        List<GroupModel> list = groups.get(0);
                                        List<GroupModel> list1 = groups.get(1);
                                        list1.remove(model);
                                        list.add(model);
                                    }
                                    BroadCastUtils.sendJoinGroupBroadCast(GroupInfoActivity.this);
                                } else {
                                    ToastUtils.showToast("加入萌组失败,请稍后再试");
                                }
                            }
                        });
    }

    /**
     * Recomputes the button label and the member count from groupModel with the same expressions
     * as initViews.
     */
    private void handlerGroupState() {
        btnOption.setText(groupModel.type ==
                GroupConfig.GROUP_MEMBER_TYPE
                        .GROUP_MEMBER_TYPE_NONE.ordinal() ? "加入" : "退出");
        tvMemberCount
                .setText(String.format(Locale.getDefault(), "%s人", groupModel.membersCount));
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Runs after the superclass handles back so that the slide-out animation replaces the
        // default exit transition.
        overridePendingTransition(R.anim.hold, R.anim.slide_out_right);
    }
}
