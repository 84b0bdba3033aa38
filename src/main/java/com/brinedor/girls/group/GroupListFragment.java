/*
 * Shows the user's groups in a sectioned RecyclerView fed from the cached data in GroupConfig. The
 * first time the page becomes visible it requests the groups and registers a broadcast receiver.
 * Later visibility changes only redraw the adapter. A pull on the header reloads the data, and
 * join, exit and check-in broadcasts either reload it or mark one group as checked in. The bottom
 * button either checks superusers in to every pending group in the first section or gates group
 * creation by user level, and superusers also get a review entry. The receiver registered on first
 * show is unregistered in onDestroyView.
 */
package com.brinedor.girls.group;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.brinedor.girls.FragmentInterface;
import com.brinedor.girls.R;
import com.brinedor.girls.Utils.ToastUtils;
import com.brinedor.girls.model.AsyncHttpRequestCallBack;
import com.brinedor.girls.model.UserManager;
import com.brinedor.girls.model.UserModel;
import com.brinedor.girls.superuser.ReviewListActivity;
import com.brinedor.girls.view.pulllayout.layout.BaseHeaderView;
import com.brinedor.girls.view.pulllayout.layout.NormalHeaderView;
import com.brinedor.girls.view.recycleranim.FadeInAnimator;

import java.util.List;

public class GroupListFragment extends Fragment implements BaseHeaderView.OnRefreshListener, FragmentInterface {

    public static final String TAG = GroupListFragment.class.getSimpleName();
    private RecyclerView recyclerView;
    private GroupSectionAdapter groupSectionAdapter;
    private NormalHeaderView headerView;
    private View progressBar;
    private TextView btnCreateGroup;
    private View btnReview;

    /**
     * True from onCreate until the page is first visible; it makes the network load and receiver
     * registration happen once per fragment instance.
     */
    private boolean isFirstShow;

    /**
     * Snapshot of the signed-in user taken in onViewCreated; when it is null the button's click
     * does nothing.
     */
    UserModel user;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        isFirstShow = true;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_group_list, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Read once per view creation, so the click handler keeps seeing this user until the view
        // is rebuilt.
        user = UserManager.getInstance().getCurAuthUser();
        recyclerView = (RecyclerView) view.findViewById(R.id.recyclerview);

        progressBar = view.findViewById(R.id.progressbar);

        headerView = (NormalHeaderView) view.findViewById(R.id.header);
        headerView.setOnRefreshListener(this);

        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        groupSectionAdapter = new GroupSectionAdapter(getActivity());
        recyclerView.setItemAnimator(new FadeInAnimator());
        recyclerView.setAdapter(groupSectionAdapter);

        btnCreateGroup = (TextView) view.findViewById(R.id.btn_create_group);

        if (user != null && user.isSuperUser) {
            btnCreateGroup.setText("一键签到");
        }

        btnCreateGroup.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (user != null) {
                    if (user.isSuperUser) {
                        oneKeyCheckIn();
                    } else {
                        // Level exactly 5 passes; a user with no level model is treated like a
                        // low-level one and only gets the toast.
                        if (user.levelModel != null && user.levelModel.level >= 5) {
                            ToastUtils.showToast("请在官方交流群里申请");
                            // Opens a fixed group's detail list rather than a creation screen.
                            GroupDetailListActivity.startActivity(getActivity(), Integer.toString(124));
                        } else {
                            ToastUtils.showToast("升级到5级才可创建萌组哦");
                        }
                    }
                }
            }
        });

        btnReview = view.findViewById(R.id.btn_review);
    }

    /**
     * Works only on the first section of the cached groups and sends one request per group whose
     * check-in info exists and is not yet checked in; groups without checkInfo are skipped, and
     * nothing happens before any groups are loaded.
     */
    private void oneKeyCheckIn() {
        //签到所有群
        List<List<GroupModel>> datas = GroupConfig.instance().getGroups();
        if (datas == null || datas.isEmpty()) {
            return;
        }

        List<GroupModel> list = datas.get(0);

        for (final GroupModel groupModel : list) {
            if (groupModel.checkInfo != null && !groupModel.checkInfo.isCheckIned) {
                checkIn(groupModel);
            }
        }
    }

    private void checkIn(final GroupModel groupModel) {
        // groupIDStr is the decimal form of groupID built in GroupModel, so Integer.valueOf parses
        // it back; a non-null result that is not checked in shows nothing, while a null result
        // shows the failure toast.
        GroupConfig.instance().requestCheckInGroup(Integer.valueOf(groupModel.groupIDStr), new AsyncHttpRequestCallBack.RequestObjectCallback<GroupConfig.CheckInModel>() {
            @Override
            public void requestCompleted(GroupConfig.CheckInModel checkInModel) {

                if (checkInModel != null) {

                    if (checkInModel.isCheckIned) {
                        // Marks the row locally so the list updates without a reload.
                        groupSectionAdapter.checkInGroup(groupModel.groupIDStr);
                        ToastUtils.showToast(groupModel.title + "萌组已签到", 1200L);
                    }

                } else {
                    ToastUtils.showToast("签到失败，请重试");
                }
            }
        });
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The pager marks this page visible before the fragment is created, when isFirstShow is
        // not yet set, so the first visible load runs here once the fragment is ready.
        if (getUserVisibleHint()) {
            setUserVisibleHint(true);
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Becoming hidden does nothing; only the transition to visible matters.
        if (isVisibleToUser) {
            if (isFirstShow) {
                loadGroups();
                registBroadcastReceiver();
                isFirstShow = false;

                // Reads the current user again instead of the field, since this may run before
                // onViewCreated has filled it.
                UserModel user = UserManager.getInstance().getCurAuthUser();
                if (user != null && user.isSuperUser) {
                    btnReview.setVisibility(View.VISIBLE);
                    btnReview.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            ReviewListActivity.startActivity(getActivity());
                        }
                    });
                }

            } else {
                // On later shows no request is made; existing rows are only redrawn, and the null
                // check covers calls before the view exists.
                if (groupSectionAdapter != null) {
                    groupSectionAdapter.notifyDatasetChanged();
                }
            }

        }
    }


    @Override
    public void onDestroyView() {
        super.onDestroyView();
        unRegistBroadcastReceiver();
    }


    private void loadGroups() {
        loadGroups(false);
    }

    /**
     * On success the adapter gets the whole cached list and the progress bar is hidden; on failure
     * a toast is shown and the bar stays up; in both cases a pull-triggered load stops the header
     * spinner.
     */
    private void loadGroups(final boolean isPullRefresh) {

        GroupConfig.instance().requestGroups(new AsyncHttpRequestCallBack.BooleanCallBack() {
            @Override
            public void requestCompleted(boolean isSucess) {

                // The request may finish after the fragment has left its activity, when
                // getActivity and the views can no longer be used.
                if (isDetached()) {
                    return;
                }

                try {
                   if (isSucess) {
                       List<List<GroupModel>> datas = GroupConfig.instance().getGroups();
                       groupSectionAdapter.setAll(datas);

                       // The new-group broadcast is sent only if the first section has at least
                       // one group, e.g. [[], [g]] sends nothing.
                       if (datas != null && !datas.isEmpty() && !datas.get(0).isEmpty()) {
                           BroadCastUtils.sendNewGroupMsgBroadCast(getActivity());
                       }

                       progressBar.setVisibility(View.GONE);

                   } else {
                       ToastUtils.showToast("请求萌组数据失败");
                   }

                   if (headerView != null && isPullRefresh) headerView.stopRefresh();
               } catch (Exception e) {

               }

            }
        },false);

    }

    /**
     * Join and exit events trigger a full reload; a check-in event only marks the group whose id
     * arrives in the intent extra.
     */
    BroadcastReceiver broadReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if(intent!=null){
                String flag = intent.getAction();

                if("BROAD_CAST_USER_ADD_GROUP".equals(flag) || "BROAD_CAST_USER_EXIT_GROUP".equals(flag)){
                    // Uses the non-pull variant, so the header's refresh state is left untouched.
                    loadGroups();
                } else if ("BROAD_CAST_USER_CHECK_IN_GROUP".equals(flag)) {
                    String groupID = intent.getStringExtra("INTENT_KEY_GROUP_ID");
                    groupSectionAdapter.checkInGroup(groupID);
                }
            }
        }
    };

    private void registBroadcastReceiver(){
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("BROAD_CAST_USER_ADD_GROUP");
        intentFilter.addAction("BROAD_CAST_USER_EXIT_GROUP");
        intentFilter.addAction("BROAD_CAST_USER_CHECK_IN_GROUP");
        getActivity().registerReceiver(broadReceiver, intentFilter);
    }

    private void unRegistBroadcastReceiver(){
        try {
            // If the page was never visible the receiver was never registered, and
            // unregisterReceiver throws in that case, hence the try.
            getActivity().unregisterReceiver(broadReceiver);
        } catch (Exception e) {
        }

    }

    @Override
    public void onRefresh(BaseHeaderView headerView) {
        loadGroups(true);
    }

    @Override
    public boolean onBackPressed() {
        // Never handles the back press itself.
        return false;
    }

    @Override
    public void onResetPressed() {
        if (recyclerView != null) {
            // Null until onViewCreated has run.
            recyclerView.smoothScrollToPosition(0);
        }
    }

    @Override
    public boolean isTag(String requestTitle) {
        // Matches against the simple class name held in TAG.
        return TAG.equals(requestTitle);
    }
}
