package com.brinedor.girls.group;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.drawee.generic.RoundingParams;
import com.facebook.drawee.view.SimpleDraweeView;
import com.brinedor.girls.R;
import com.brinedor.girls.Utils.DateUtil;
import com.brinedor.girls.Utils.DisplayUtil;
import com.brinedor.girls.Utils.FlurryUtils;
import com.brinedor.girls.Utils.ImageUtils;
import com.brinedor.girls.Utils.ToastUtils;
import com.brinedor.girls.model.AsyncHttpRequestCallBack;
import com.brinedor.girls.model.UserManager;
import com.brinedor.girls.model.UserModel;
import com.brinedor.girls.view.sectionadapter.HeaderViewHolder;
import com.brinedor.girls.view.sectionadapter.SimpleSectionedAdapter;
import com.brinedor.girls.view.swipelayout.SwipeLayout;
import com.brinedor.girls.view.swipelayout.implments.SwipeItemMangerImpl;
import com.brinedor.girls.view.swipelayout.interfaces.SwipeAdapterInterface;
import com.brinedor.girls.view.swipelayout.interfaces.SwipeItemMangerInterface;
import com.brinedor.girls.view.swipelayout.util.Attributes;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Two-section list: section 0 holds the user's joined groups, section 1 the recommended ones.
 * Joining or leaving moves a model between the two lists. Only section 0 rows can swipe open, to
 * show the leave and set-top buttons.
 */
public class GroupSectionAdapter extends SimpleSectionedAdapter<GroupSectionAdapter.Holder>
        implements SwipeItemMangerInterface, SwipeAdapterInterface {
    public SwipeItemMangerImpl mItemManger = new SwipeItemMangerImpl(this);
    private CustomActionListener customListener;
    private RecyclerView recyclerView;
    private Context context;
    private LayoutInflater layoutInflater;
    private boolean isNetRequest = false;
    private boolean isExitRequest = false;
    private boolean enableSwipe = true;
    /**
     * Outer list is indexed by section. An inner list may be null, which counts as an empty
     * section. Join and leave read indexes 0 and 1 directly, so both must exist.
     */
    public List<List<GroupModel>> groups;

    public GroupSectionAdapter(Context context) {
        this(context, new ArrayList<List<GroupModel>>());
    }

    public GroupSectionAdapter(Context context, List<List<GroupModel>> data) {
        super();
        this.context = context;
        layoutInflater = LayoutInflater.from(context);
        groups = data;
    }


    public void setEnableSwipe(boolean enableSwipe) {
        this.enableSwipe = enableSwipe;
    }

    @Override
    protected String getSectionHeaderTitle(int section) {
        // Any section other than 0 gets the second title.
        String title = (section == 0 ? "我的萌组" : "推荐萌组");
        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append(title);
        List<GroupModel> groupModels = groups.get(section);
        // A null section gets no count suffix. A list of 5 gives the title followed by "(5)".
        if (groupModels != null) {
            stringBuilder.append("(").append(groupModels.size()).append(")");
        }
        return stringBuilder.toString();
    }

    @Override
    protected int getSectionCount() {
        return groups.size();
    }

    @Override
    protected int getItemCountForSection(int section) {
        List<GroupModel> array = groups.get(section);
        return array != null ? array.size() : 0;
    }

    @Override
    protected Holder onCreateItemViewHolder(ViewGroup parent, int viewType) {
        return new Holder(layoutInflater.inflate(R.layout.listview_group_item, parent, false));

    }

    @Override
    protected void onBindItemViewHolder(final Holder holder, final int section, int position) {
        List<GroupModel> groupModels = groups.get(section);
        if (groupModels != null) {
            // Holders are reused across both sections. So each branch below sets every view it
            // touches: visibility, clickability, swipe state and listeners.
            final GroupModel model = groupModels.get(position);
            holder.tvGroupName.setText(model.title);
            holder.tvGroupLastPostTitle.setText(model.lastPostTitle);
            holder.tvMemberNum.setText(String.format(Locale.getDefault(), "今日 %d", model.todayCommentsCount));
            ImageUtils.displayImageForFrosco(context, holder.imgAvator, model.icon);
            holder.swipeLayout.getSurfaceView().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (customListener != null) {
                        customListener.customActionEvent(section, model);
                    } else {
                        GroupDetailListActivity.startActivity(context, model.groupIDStr);
                        FlurryUtils.logEvent("group", "goto", model.title);
                    }
                }
            });
            holder.tvTime.setText(DateUtil.timeAgoFromNowBySince1970Seconds(model.lastPostTime));
            mItemManger.bind(holder.itemView, position);
            if (section == 0) {
                holder.swipeLayout.setSwipeEnabled(enableSwipe);
                holder.btnJoin.setVisibility(View.INVISIBLE);
                holder.btnJoin.setClickable(false);
                holder.tvTime.setVisibility(View.VISIBLE);
                holder.btnExitGroup.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Clicks are ignored while item animations run, so a remove or insert is
                        // not started on top of one still playing. With no attached RecyclerView
                        // the click always goes through.
                        if (recyclerView == null || !recyclerView.getItemAnimator().isRunning()) {
                            FlurryUtils.logEvent("group", "exit", model.title);
                            exitGroup(holder, model);
                        }
                    }
                });

                holder.btnSetTop.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (recyclerView == null || !recyclerView.getItemAnimator().isRunning()) {
                            FlurryUtils.logEvent("group", "set top", model.title);
                            // Records the group in GroupConfig's local order. Every swipe menu is
                            // then closed before the full refresh, so no row stays open over a
                            // reordered item.
                            GroupConfig.instance().addLocalOrderGroup(model.groupID);
                            mItemManger.closeAllItems();
                            notifyDatasetChanged();
                        }
                    }
                });

                // When checkInfo is null the marker is hidden.
                if (model.checkInfo != null) {
                    if (model.checkInfo.isCheckIned) {
                        holder.viewCheckIn.setVisibility(View.VISIBLE);
                    } else {
                        holder.viewCheckIn.setVisibility(View.GONE);
                    }
                } else {
                    holder.viewCheckIn.setVisibility(View.GONE);
                }

            } else {
                // A view last bound in section 0 may still be swiped open. Close it before swiping
                // is disabled for recommended rows.
                if (mItemManger.isOpen(position)) {
                    holder.swipeLayout.close(false, true);
                }
                holder.swipeLayout.setSwipeEnabled(false);
                holder.btnJoin.setClickable(true);
                holder.btnJoin.setVisibility(View.VISIBLE);
                holder.tvTime.setVisibility(View.GONE);
                holder.viewCheckIn.setVisibility(View.GONE);
                holder.btnJoin.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (recyclerView == null || !recyclerView.getItemAnimator().isRunning()) {
                            joinGroup(holder, model);
                        }
                    }
                });
            }

            UserModel userModel = UserManager.getInstance().getCurAuthUser();
            // The group-master tag shows only when the group owner's userID equals the logged-in
            // user's ID. A missing user or owner hides it.
            if (userModel != null && model.userInfo != null && model.userInfo != null && model.userInfo.userID.equals(userModel.userID)) {
                holder.tagGroupMaster.setVisibility(View.VISIBLE);
            } else {
                holder.tagGroupMaster.setVisibility(View.GONE);
            }

            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) holder.line.getLayoutParams();
            // The divider is indented 80dp on every row except the last one of the section, which
            // runs full width. This is why join and leave refresh the previous last row.
            params.leftMargin = DisplayUtil.dip2px(context, position != groupModels.size() - 1 ? 80 : 0);
            holder.line.setLayoutParams(params);
        }
    }

    private void joinGroup(final Holder holder, final GroupModel groupModel) {
        FlurryUtils.logEvent("group", "join", groupModel.title);
        // Only one join request may be in flight. Taps made while it is pending are logged but
        // send nothing.
        if (!isNetRequest) {
            isNetRequest = true;
            GroupConfig.instance().requestJoinGroup(groupModel.groupID, new AsyncHttpRequestCallBack.BooleanCallBack() {
                @Override
                public void requestCompleted(boolean isSucess) {
                    isNetRequest = false;
                    if (isSucess) {
                        ToastUtils.showToast("欢迎加入 " + groupModel.title);
                        groupModel.membersCount++;
                        groupModel.type = GroupConfig.GROUP_MEMBER_TYPE.GROUP_MEMBER_TYPE_MEMBER.ordinal();
                        List<GroupModel> myGroups = groups.get(0);
                        if (myGroups == null) {
                            myGroups = new ArrayList<GroupModel>();
                            groups.set(0, myGroups);
                        }
                        List<GroupModel> otherGroups = groups.get(1);
                        // Order matters here. Each list change is followed by
                        // notifyGroupDataChange before the matching item notification. The
                        // removed position is taken before the removal; the others are
                        // computed from the updated lists.
                        int removedPosition = getItemPositionOnRecycler(1, otherGroups.indexOf(groupModel));
                        otherGroups.remove(groupModel);
                        notifyGroupDataChange();
                        notifyItemRemoved(removedPosition);
                        myGroups.add(groupModel);
                        notifyGroupDataChange();
                        // The new item goes at the end of section 0. With 4 joined groups after
                        // the add, its adapter position is 3 + 1 = 4.
                        notifyItemInserted(getItemPositionOnRecycler(0, myGroups.size() - 1));
                        // The former last row of section 0 now needs its indented divider. An add
                        // into an empty section has no such row.
                        int oldFinalPosition = myGroups.size() - 2;
                        if (oldFinalPosition >= 0) {
                            notifyItemChanged(getItemPositionOnRecycler(0, oldFinalPosition));
                        }
                        // Both header counts changed, so both headers are rebound.
                        notifyHeaderChanger();
                    } else {
                        ToastUtils.showToast("加入萌组失败,请稍后再试");
                    }
                }
            });
        }
    }

    private void exitGroup(final Holder holder, final GroupModel groupModel) {
        List<GroupModel> myGroups = groups.get(0);
        // Leaving is refused while 3 or fewer groups are joined, so at least 3 always remain. No
        // request is sent in that case.
        if (isExitRequest) {
            return;
        }
        if (myGroups.size() <= 3) {
            ToastUtils.showToast("至少要保留3个萌组");
        } else {
            isExitRequest = true;
            GroupConfig.instance().requestExitGroup(groupModel.groupID, new AsyncHttpRequestCallBack.BooleanCallBack() {
                @Override
                public void requestCompleted(boolean isSucess) {
                    isExitRequest = false;
                    if (isSucess) {
                        ToastUtils.showToast("退出萌组");
                        groupModel.membersCount--;
                        groupModel.type = GroupConfig.GROUP_MEMBER_TYPE.GROUP_MEMBER_TYPE_NONE.ordinal();
                        groupModel.index = Integer.MAX_VALUE;
                        List<GroupModel> myGroups = groups.get(0);
                        List<GroupModel> otherGroups = groups.get(1);
                        // Open swipe menus are closed before the removal, since their remembered
                        // positions no longer match the rows.
                        mItemManger.closeAllItems();
                        int removedPosition = getItemPositionOnRecycler(0, myGroups.indexOf(groupModel));
                        myGroups.remove(groupModel);
                        notifyGroupDataChange();
                        notifyItemRemoved(removedPosition);
                        otherGroups.add(groupModel);
                        notifyGroupDataChange();
                        notifyItemInserted(getItemPositionOnRecycler(1, otherGroups.size() - 1));
                        // The row that was last in section 1 before the add now gets an indented
                        // divider. A single item has no previous last row.
                        if (otherGroups.size() > 1) {
                            notifyItemChanged(getItemPositionOnRecycler(1, otherGroups.size() - 2));
                        }
                        notifyHeaderChanger();
                    } else {
                        ToastUtils.showToast("退出萌组失败,请稍后再试");
                    }
                }
            });
        }
    }

    public interface CustomActionListener {
        void customActionEvent(int section, GroupModel groupModel);
    }

    public void setCustomListener(CustomActionListener customListener) {
        this.customListener = customListener;
    }

    /**
     * Section 0's header is adapter position 0. Section 1's header follows every section 0 item,
     * so 4 joined groups put it at 5. Any other section returns 0.
     */
    public int getHeaderPosition(int section) {
        if (section == 0) {
            return 0;
        } else {
            if (section == 1) {
                return getItemCountForSection(0) + 1;
            }
        }
        return 0;
    }

    /**
     * Keeps the given list itself as the backing data. Later changes to it show up after the next
     * notify.
     */
    public void setAll(List<List<GroupModel>> groupModels) {
        groups = groupModels;
        notifyDataSetChanged();
    }

    /**
     * Empties the outer list, so getSectionCount becomes 0.
     */
    public void clear() {
        groups.clear();
        notifyDataSetChanged();
    }

    public void checkInGroup(String groupId) {
        if (groups != null && !groups.isEmpty() && groupId != null) {
            List<GroupModel> models = groups.get(0);
            // Only joined groups are searched. The first match with non-null checkInfo is marked
            // and the whole list refreshed. A match without checkInfo is skipped and the search
            // continues.
            for (GroupModel groupModel : models) {
                if (groupId.equals(groupModel.groupIDStr)) {
                    if (groupModel.checkInfo != null) {
                        groupModel.checkInfo.isCheckIned = true;
                        notifyDatasetChanged();
                        return;
                    }
                }
            }
        }
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        // Kept only for the item-animator check in the click handlers. It is cleared on detach, so
        // those clicks are then no longer gated.
        this.recyclerView = recyclerView;
    }

    @Override
    public void onDetachedFromRecyclerView(RecyclerView recyclerView) {
        super.onDetachedFromRecyclerView(recyclerView);
        this.recyclerView = null;
    }

    /**
     * Maps a section-relative index to an adapter position, counting one header per section.
     * Section 0 item 2 is 3. With 4 joined groups, section 1 item 2 is 4 + 2 + 2 = 8. Other
     * sections return 0.
     */
    public int getItemPositionOnRecycler(int section, int position) {
        int itemPosition = 0;
        if (section == 0) {
            itemPosition = position + 1;
        } else if (section == 1) {
            itemPosition = getItemCountForSection(0) + 2 + position;
        }
        return itemPosition;
    }

    private void notifyHeaderChanger() {
        for (int section = 0; section < getSectionCount(); section++) {
            int position = getHeaderPosition(section);
            notifyItemChanged(position);
        }
    }


    @Override
    protected void handlerHeader(int section, HeaderViewHolder holder) {
        if (groups != null && !groups.isEmpty()) {
            if (section == 0) {
                holder.itemView.setVisibility(View.VISIBLE);
                List<GroupModel> groupModels = groups.get(section);
                // An empty section 0 keeps its header but shows the message view in place of the
                // divider.
                if (groupModels == null || groupModels.isEmpty()) {
                    holder.line.setVisibility(View.GONE);
                    holder.tvMsg.setVisibility(View.VISIBLE);
                } else {
                    holder.line.setVisibility(View.VISIBLE);
                    holder.tvMsg.setVisibility(View.GONE);
                }
            } else if (section == 1) {
                List<GroupModel> groupModels = groups.get(section);
                // An empty recommended section hides its header entirely.
                if (groupModels == null || groupModels.isEmpty()) {
                    holder.itemView.setVisibility(View.GONE);
                } else {
                    holder.itemView.setVisibility(View.VISIBLE);
                    holder.line.setVisibility(View.VISIBLE);
                    holder.tvMsg.setVisibility(View.GONE);
                }
            }
        }
    }

    @Override
    public int getSwipeLayoutResourceId(int position) {
        return R.id.swipe_layout;
    }

    @Override
    public void notifyDatasetChanged() {
        super.notifyDataSetChanged();
    }

    @Override
    public void closeAllExcept(SwipeLayout except) {
        // The swipe interface methods below all delegate to mItemManger, which holds the open or
        // closed state per position.
        mItemManger.closeAllExcept(except);
    }

    @Override
    public void closeAllItems() {
        mItemManger.closeAllItems();
    }

    @Override
    public void closeItem(int position) {
        mItemManger.closeItem(position);
    }

    @Override
    public Attributes.Mode getMode() {
        return mItemManger.getMode();
    }

    @Override
    public List<Integer> getOpenItems() {
        return mItemManger.getOpenItems();
    }

    @Override
    public List<SwipeLayout> getOpenLayouts() {
        return mItemManger.getOpenLayouts();
    }

    @Override
    public boolean isOpen(int position) {
        return mItemManger.isOpen(position);
    }

    @Override
    public void openItem(int position) {
        mItemManger.openItem(position);
    }

    @Override
    public void removeShownLayouts(SwipeLayout layout) {
        mItemManger.removeShownLayouts(layout);
    }

    @Override
    public void setMode(Attributes.Mode mode) {
        mItemManger.setMode(mode);
    }


    public static class Holder extends RecyclerView.ViewHolder {
        public SwipeLayout swipeLayout;
        public View btnExitGroup;
        public TextView tvGroupName, tvGroupLastPostTitle, tvMemberNum;
        public SimpleDraweeView imgAvator;
        public View viewCheckIn;
        public TextView tvTime;
        public TextView btnSetTop, btnJoin;
        public View tagGroupMaster;
        public View line;

        public Holder(View itemView) {
            super(itemView);
            Context context = itemView.getContext();
            btnExitGroup = itemView.findViewById(R.id.btn_leave_group);
            tvGroupName = (TextView) itemView.findViewById(R.id.tv_group_name);
            tvGroupLastPostTitle = (TextView) itemView.findViewById(R.id.tv_group_last_post_title);
            tvMemberNum = (TextView) itemView.findViewById(R.id.tv_today_post_count);
            tvTime = (TextView) itemView.findViewById(R.id.tv_time);
            imgAvator = (SimpleDraweeView) itemView.findViewById(R.id.img_avator);
            swipeLayout = (SwipeLayout) itemView.findViewById(R.id.swipe_layout);
            swipeLayout.setShowMode(SwipeLayout.ShowMode.LayDown);
            tagGroupMaster = itemView.findViewById(R.id.img_group_master);
            btnJoin = (TextView) itemView.findViewById(R.id.btn_join_group);
            btnSetTop = (TextView) itemView.findViewById(R.id.btn_set_top);

            // Join button background: white fill, 4dp rounded corners and a 1dp border in the
            // primary color.
            GradientDrawable gradientDrawable = new GradientDrawable();
            gradientDrawable.setShape(GradientDrawable.RECTANGLE);
            gradientDrawable.setCornerRadius(DisplayUtil.dip2px(context, 4));
            gradientDrawable.setStroke(DisplayUtil.dip2px(context, 1), context.getResources().getColor(R.color.primary_color));
            gradientDrawable.setColor(Color.WHITE);
            btnJoin.setBackgroundDrawable(gradientDrawable);
            line = itemView.findViewById(R.id.line);
            // Avatars are drawn with 7dp rounded corners.
            RoundingParams itemRoundingParams = RoundingParams.fromCornersRadius(DisplayUtil.dip2px(context, 7));
            imgAvator.getHierarchy().setRoundingParams(itemRoundingParams);

            viewCheckIn = itemView.findViewById(R.id.tv_check_in);
        }
    }
}
