/*
 * Feeds a ListView with the comment rows of one post, and can add one extra row at index 5 for
 * posts related to the post's group. shouldDisplayRelatedPostList returns false in every case, so
 * every row is a comment and each list position equals its index in items. For a comment row,
 * getView fills a recycled PostItemHolder through setHoldViewByInfo and stores the comment's index
 * as a tag on the like, reply and delete buttons. Their touch handlers read that tag to find the
 * comment in items, call CommentManager and report to the CommentListCellDelegate.
 */
package com.brinedor.girls.model;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.facebook.drawee.generic.RoundingParams;
import com.facebook.drawee.view.SimpleDraweeView;
import com.brinedor.girls.R;
import com.brinedor.girls.Utils.DateUtil;
import com.brinedor.girls.Utils.DisplayUtil;
import com.brinedor.girls.Utils.ImageUtils;
import com.brinedor.girls.Utils.StringUtils;
import com.brinedor.girls.Utils.ToastUtils;
import com.brinedor.girls.group.GroupDetailListActivity;
import com.brinedor.girls.group.UserProfileActivity;
import com.brinedor.girls.news.NewsImageShowActivity;
import com.brinedor.girls.post.PostFeed;
import com.brinedor.girls.post.PostModel;
import com.brinedor.girls.theme.AppLightTheme;
import com.brinedor.girls.theme.AppTheme;
import com.brinedor.girls.view.ActionSheetView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

public class CommentListAdapter extends BaseAdapter {

    /**
     * Callbacks for the row buttons. Like is reported before the request is sent, reply is only
     * reported, and delete is reported after the request is sent and only when the permission
     * check passes.
     */
    public interface CommentListCellDelegate {
        void btndeleteClicked(CommentModel commentModel);

        void btnlikeClicked(CommentModel commentModel);

        void btnreplyClicked(CommentModel commentModel);
    }


    private static final int ITEM_TYPE_COMMENT = 0;
    private static final int ITEM_TYPE_RETIVED_POST = 1; //相关帖

    /**
     * Index of the related-post row. Rows before it map one-to-one to items, and rows after it map
     * to items shifted back by one.
     */
    private static final int RELATED_ROW_NUM = 5; //相关帖所在的行

    private static final String TAG = "ShoppingListAdapter";

    /**
     * Name colours. Your own comments use this red, thread-starter comments use hostUsernameColor,
     * and all others use a colour read from resources in the constructor.
     */
    private int mySelfUsernameColor = Color.rgb(247, 74, 77);
    private int hostUsernameColor = Color.rgb(37, 91, 158);
    private int otherUsernameColor;

    private LayoutInflater mInflater;
    private Context ctx;
    private AppTheme theme;
    private PostModel postModel;

    private CommentListCellDelegate cellDelegate;

    /**
     * The adapter's own copy of the comments. Button tags hold indices into this list, so any
     * change to it must be followed by notifyDataSetChanged, or a stale tag could point at the
     * wrong comment.
     */
    private List<CommentModel> items;

    /**
     * The logged-in user, read once in the constructor. A later login or logout is not seen until
     * a new adapter is built.
     */
    private AuthUserModel user;

    /**
     * The delete action sheet that is open, or null. The field is set back to null when the sheet
     * is closed or used, so the next tap builds a new one.
     */
    private ActionSheetView deletActionSheet = null;

    public CommentListAdapter(Context context, List<CommentModel> items, AppTheme theme, PostModel postModel) {
        this.ctx = context;
        // Copies the given list, so later changes to the caller's list do not reach the adapter. A
        // null or empty list gives an empty adapter.
        this.items = new ArrayList<>();
        if (items != null && items.size() > 0) {
            this.items.addAll(items);
        }
        this.mInflater = LayoutInflater.from(context);
        user = UserManager.getInstance().getCurAuthUser();
        otherUsernameColor = context.getResources().getColor(R.color.comment_user_name);
        // Without a theme, the light theme is used, so theme.textColor is never read from null
        // while binding.
        this.theme = theme != null ? theme : new AppLightTheme(context);
        this.postModel = postModel;
    }

    public void setListCellDelegate(CommentListCellDelegate listCellDelegate) {
        cellDelegate = listCellDelegate;
    }


    @Override
    public int getCount() {

        // The extra row counts only when there are at least RELATED_ROW_NUM + 1 comments. For
        // example, 6 comments with the related row give 7 rows, and 5 comments give 5 rows.
        return items != null ? (items.size() >= RELATED_ROW_NUM + 1 && shouldDisplayRelatedPostList() ? items.size() + 1 : items.size()) : 0;
    }

    public List<CommentModel> getData() {
        return items;
    }

    @Override
    public Object getItem(int position) {
        // Positions up to items.size() pass this check because the related row adds one row. When
        // that row is shown, position 5 returns the PostModel and position 7 returns items.get(6).
        if (items != null && position >= 0 && position < items.size() + 1) {
            //如果应该显示相关帖，并且位置位于相关帖位置。
            if (shouldDisplayRelatedPostList() && position == RELATED_ROW_NUM) {
                return postModel;
            } else if (position >= RELATED_ROW_NUM && shouldDisplayRelatedPostList()) {
                if (shouldDisplayRelatedPostList() && position > RELATED_ROW_NUM) {
                    return items.get(position - 1);
                }
            } else {
                return items.get(position);
            }
        }
        return null;
    }

    @Override
    public long getItemId(int position) {
        // The row index is used as the ID, so IDs are not stable when comments are added or
        // removed.
        return position;
    }

    @Override
    public int getViewTypeCount() {
        // Two types, so the ListView keeps a separate recycle pool for each layout. The holder
        // casts in handleCommentItem and handleRelatedPost depend on this.
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        // Uses the same size rule as getCount: size > 5 is the same as size >= 6.
        return shouldDisplayRelatedPostList() && RELATED_ROW_NUM == position && items != null && items.size() > RELATED_ROW_NUM ? ITEM_TYPE_RETIVED_POST : ITEM_TYPE_COMMENT;
    }

    /**
     * Turns a list position into an index in items. Position 6 becomes 5 when the related row is
     * shown. Otherwise the position is returned unchanged, which is always the case here.
     */
    public int getItemTruePosition(int position) {
        return shouldDisplayRelatedPostList() && position >= RELATED_ROW_NUM ? position - 1 : position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        switch (getItemViewType(position)) {
            case ITEM_TYPE_COMMENT:
                convertView = handleCommentItem(position, convertView, parent);
                break;
            case ITEM_TYPE_RETIVED_POST:
                convertView = handleRelatedPost(position, convertView, parent);
                break;
        }
        return convertView;
    }

    /**
     * The related block's content is built only once, in the holder's constructor, from the
     * postModel that was set then. A recycled row is shown again as it was, and only its click
     * listener is set again.
     */
    private View handleRelatedPost(int position, View convertView, ViewGroup parent) {

        RelatedPostItemHolder holder = null;
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.listitem_related, parent, false);
            holder = new RelatedPostItemHolder(convertView, postModel);
        } else {
            holder = (RelatedPostItemHolder) convertView.getTag();
        }


        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the group of the post, not a single related post.
                GroupDetailListActivity.startActivity(ctx, postModel.groupModel.groupIDStr);

            }
        });


        return convertView;

    }

    //检测是否应该显示相关帖（目前始终不显示）
    private boolean shouldDisplayRelatedPostList() {

        // The null and empty checks decide nothing on their own, because both paths return false.
        if (postModel == null ||
                postModel.groupModel == null ||
                postModel.relateNewsList == null ||
                postModel.relateNewsList.isEmpty()) {

            return false;
        }

        return false;
    }

    private View handleCommentItem(int position, View convertView, ViewGroup parent) {
        // getItem gives the CommentModel for this position. itemTruePosition is the matching index
        // in items, and the buttons are tagged with it.
        CommentModel info = (CommentModel) getItem(position);
        final int itemTruePosition = getItemTruePosition(position);
        PostItemHolder holder = null;
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.view_comment_cell, parent, false);
            // The holder stores itself as the view's tag, so a recycled convertView gives it back
            // without new findViewById calls.
            holder = new PostItemHolder(convertView);
        } else {
            holder = (PostItemHolder) convertView.getTag();
        }

        if (info != null) {
            setHoldViewByInfo(holder, info, itemTruePosition);
        }

        return convertView;

    }

    /**
     * Appends to the end, keeps existing indices the same and redraws. A null or empty list is
     * ignored without a redraw.
     */
    public void addItemInfos(List<CommentModel> infos) {
        if (infos != null && infos.size() > 0) {
            this.items.addAll(infos);
            notifyDataSetChanged();
        }

    }

    public void clear() {
        if (items != null) {
            items.clear();
            notifyDataSetChanged();
        }

    }

    /**
     * Binds every part of the row on each call, setting both visible and gone cases, so a recycled
     * row never keeps state from an earlier comment. postion is the index in items used for the
     * button tags.
     */
    private void setHoldViewByInfo(PostItemHolder holder, final CommentModel info, int postion) {
        if (info != null && holder != null) {
            if (info.user != null) {
                View.OnClickListener onClickListener = new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        UserProfileActivity.startActivity(ctx, info.user.userID);
                    }
                };
                // Shown in place of a missing or empty user name.
                String title = TextUtils.isEmpty(info.user.userName) ? "匿名" : info.user.userName;
                holder.lblUserName.setText(title);
                String picUrl = info.user.userHead;
                ImageUtils.displayImageForFroscoWithSpeicialSize(ctx, holder.imgUserPic, picUrl, holder.imgUserPic.getWidth(), holder.imgUserPic.getHeight());
                holder.imgUserPic.setOnClickListener(onClickListener);
                holder.lblUserName.setOnClickListener(onClickListener);

                // postTime is passed to DateUtil to get the relative time text under the name.
                holder.tvTime.setText(DateUtil.timeAgoFromNowBySince1970Seconds(info.postTime));
            }

            holder.imgUserTag.setVisibility(info.isThreadStarter ? View.VISIBLE : View.GONE);

            if (!TextUtils.isEmpty(info.pic)) {
                holder.imgBig.setVisibility(View.VISIBLE);
                // Height for the picture comes from its size. Without a size the ratio is 2, so
                // the picture is twice as wide as it is tall.
                float ratio = info.picSize == null ? 2f : info.picSize.width() / info.picSize.height();

                holder.imgBig.setAspectRatio(ratio);
                ImageUtils.displayImageForFrosco(ctx, holder.imgBig, info.pic);
                holder.imgBig.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        showBigPics(info.pic);
                    }
                });

            } else {
                holder.imgBig.setVisibility(View.GONE);
            }

            // Content with only whitespace counts as empty, so the text view is hidden for it.
            if (info.content == null ||
                    TextUtils.isEmpty(info.content.trim())) {
                holder.lblContent.setVisibility(View.GONE);
            } else {
                holder.lblContent.setVisibility(View.VISIBLE);
                holder.lblContent.setText(info.content);
                // Thread-starter text uses the same blue as hostUsernameColor. Other text follows
                // the theme.
                holder.lblContent.setTextColor(info.isThreadStarter ? Color.rgb(37, 91, 158) : theme.textColor);
            }

            if (!TextUtils.isEmpty(info.sourceContent)) {
                // Quotes the comment being replied to in the form "回复 name : content".
                String reply = String.format("回复 %s : %s", info.sourceUser.userName, info.sourceContent);

                holder.lblReply.setVisibility(View.VISIBLE);
                holder.lblReply.setText(reply);
            } else {
                holder.lblReply.setVisibility(View.GONE);
            }


            // Your own name wins over the thread-starter colour, even when you started the thread.
            if (user.userID != null && user.userID.equals(info.user.userID)) {
                holder.lblUserName.setTextColor(mySelfUsernameColor);
            } else {
                holder.lblUserName.setTextColor(info.isThreadStarter ? hostUsernameColor : otherUsernameColor);
            }


            // Only super users and the comment's author see the delete button.
            if (user.isSuperUser ||
                    (user.userID != null && user.userID.equals(info.user.userID))) {
                holder.btnDelete.setVisibility(View.VISIBLE);
            } else {
                holder.btnDelete.setVisibility(View.GONE);
            }

            // The tags let the shared handlers below find this row's comment in items when the row
            // is tapped.
            holder.btnLike.setTag(postion);
            holder.btnReply.setTag(postion);
            holder.btnDelete.setTag(postion);

            // performClick runs on every touch event, but the like action runs only on ACTION_UP.
            // Returning true takes the whole gesture, so lifting the finger after sliding off the
            // button still counts as a tap.
            holder.btnLike.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    v.performClick();
                    switch (event.getAction()) {
                        case MotionEvent.ACTION_UP:
                            btnlikeClicked(v);
                            break;
                        default:
                            break;
                    }

                    return true;
                }
            });

            holder.btnReply.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    v.performClick();
                    switch (event.getAction()) {
                        case MotionEvent.ACTION_UP:
                            btnreplyClicked(v);
                            break;
                        default:
                            break;
                    }

                    return true;
                }
            });

            // Delete first opens a confirm sheet. The real delete request goes out from
            // btndeleteClicked.
            holder.btnDelete.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    v.performClick();
                    switch (event.getAction()) {
                        case MotionEvent.ACTION_UP:
                            deleteUserComment(v);
                            break;
                        default:
                            break;
                    }

                    return true;
                }
            });

            setLikeCount(holder, info);

            if (TextUtils.isEmpty(info.emoticonUrl)) {
                holder.imgEmoticon.setVisibility(View.GONE);
            } else {
                holder.imgEmoticon.setVisibility(View.VISIBLE);
                ImageUtils.displayImageForFrosco(ctx, holder.imgEmoticon, info.emoticonUrl);
            }

            // The level badge shows only from level 3 up. For example, level 3 shows "LV3" and
            // level 2 shows nothing.
            if (info.user.levelModel != null && info.user.levelModel.level >= 3) {
                holder.tvLevel.setText(String.format(Locale.getDefault(), "LV%d", info.user.levelModel.level));
                holder.tvLevel.setVisibility(View.VISIBLE);
            } else {
                holder.tvLevel.setVisibility(View.GONE);
            }

            // The floor number is followed by 楼, for example floor 12 shows "12楼".
            holder.tvFloor.setText(String.format(Locale.getDefault(), "%d楼", info.floor));

        }

    }

    /**
     * Opens a viewer over the pictures of every comment, in list order, starting at the tapped
     * one. Comments without a picture are skipped, so index counts only pictures. With pictures
     * [a, b, a] and a tapped, the loop keeps the last match, so index is 2. If nothing matches,
     * index stays 0.
     */
    private void showBigPics(String pic) {
        if (items == null || items.isEmpty()) {
            return;
        }
        ArrayList<String> imgs = new ArrayList<>();
        int index = 0;

        for (int i = 0; i < items.size(); i++) {
            CommentModel commentModel = items.get(i);
            if (!TextUtils.isEmpty(commentModel.pic)) {
                imgs.add(commentModel.pic);
                if (commentModel.pic.equals(pic)) {
                    index = imgs.size() - 1;
                }
            }
        }

        NewsImageShowActivity.startActivity(ctx, imgs, index);

    }

    /**
     * The count is hidden at zero or below. The button's selected state shows whether the current
     * user has liked the comment.
     */
    private void setLikeCount(PostItemHolder holder, CommentModel info) {
        holder.lblLikeCount.setVisibility(View.VISIBLE);
        if (info.likeCount > 0) {
            holder.lblLikeCount.setText(StringUtils.numToString(info.likeCount));
        } else {
            holder.lblLikeCount.setVisibility(View.GONE);
        }
        holder.btnLike.setSelected(info.isLiked);
    }


    /**
     * The row index comes from the tag set in setHoldViewByInfo.
     */
    private void btnlikeClicked(View v) {
        int pos = (Integer) v.getTag();
        final CommentModel model = items.get(pos);

        if (model.isLiked) {
            ToastUtils.showToast("你已顶过");
            return;
        } else {
            if (cellDelegate != null) {
                cellDelegate.btnlikeClicked(model);
            }
            // isLiked is set before the request, so taps during the request are refused with the
            // toast above. On failure it is set back to false. The button itself updates only when
            // the row is bound again.
            model.isLiked = true;
            CommentManager.instance().likeComment(model.cid, new AsyncHttpRequestCallBack.BooleanCallBack() {
                @Override
                public void requestCompleted(boolean isSucess) {
                    if (ctx != null) {
                        try {
                            // The comment captured at tap time is updated, even if the list has
                            // changed meanwhile; any exception here is swallowed.
                            if (isSucess) {
                                model.isLiked = true;
                                model.likeCount++;
                                notifyDataSetChanged();
                            } else {
                                model.isLiked = false;
                            }
                        } catch (Exception e) {

                        }

                    }
                }
            });

        }


    }

    /**
     * Passes the tapped comment to the delegate. Without a delegate, a tap does nothing.
     */
    private void btnreplyClicked(View view) {

        int pos = (Integer) view.getTag();
        final CommentModel model = items.get(pos);
        if (cellDelegate != null) {
            cellDelegate.btnreplyClicked(model);
        }

    }

    private void btndeleteClicked(View view) {
        int pos = (Integer) view.getTag();
        final CommentModel model = items.get(pos);

        // The request is sent when the user is a super user, has no ID, the comment has no user,
        // or the IDs match. In any other case only the failure toast is shown.
        if (user.isSuperUser || user == null || user.userID == null || model.user == null || user.userID.equals(model.user.userID)) {
            CommentManager.instance().deleteComment(model.cid, new AsyncHttpRequestCallBack.BooleanCallBack() {
                @Override
                public void requestCompleted(boolean isSucess) {
                    if (ctx != null) {
                        try {
                            if (isSucess) {
                                // Removes the captured object, not an index, so rows that moved
                                // while the request was running do not change which comment is
                                // removed.
                                remove(model);
                                notifyDataSetChanged();
                            } else {
                                ToastUtils.showToast("删除失败!");
                            }
                        } catch (Exception e) {

                        }

                    }
                }
            });

            if (cellDelegate != null) {
                cellDelegate.btndeleteClicked(model);
            }
        } else {
            ToastUtils.showToast("删除失败!");
        }

    }

    /**
     * Builds a one-item sheet with a red "删除" entry, only when no sheet is open. Taps while a
     * sheet exists do nothing. The view captured here is the one that opened the sheet, and its
     * tag picks the comment to delete.
     */
    private void deleteUserComment(final View view) {
        if (deletActionSheet == null) {
            ArrayList<HashMap<String, Object>> itemList = new ArrayList<HashMap<String, Object>>();
            HashMap<String, Object> deletItem = new HashMap<String, Object>();
            deletItem.put(ActionSheetView.STR_NAME, "删除");
            deletItem.put(ActionSheetView.STR_TEXT_COLOR, Color.RED);
            deletItem.put(ActionSheetView.STR_ITEM_TAG, 0);
            itemList.add(deletItem);

            deletActionSheet = new ActionSheetView(ctx, itemList, null);
            deletActionSheet.setListener(new ActionSheetView.ActionSheetLisntener() {
                @Override
                public void OnActionSheetSelected(int index) {

                    if (deletActionSheet != null) {
                        deletActionSheet.dismissDialog();
                        deletActionSheet = null;

                        // Delete runs only after the sheet has been dismissed and the field
                        // cleared.
                        btndeleteClicked(view);

                    }
                }

                @Override
                public void ClosePopView() {
                    if (deletActionSheet != null) {
                        deletActionSheet.dismissDialog();
                        deletActionSheet = null;
                    }
                }
            });
        }

    }


    /**
     * Removes the first item equal to model, then redraws so the remaining rows get new index
     * tags.
     */
    private void remove(CommentModel model) {
        if (items != null) {
            items.remove(model);
            notifyDataSetChanged();
        }
    }

    private static class PostItemHolder {
        private View itemView;
        public TextView lblUserName;
        public TextView lblLikeCount;
        public SimpleDraweeView imgUserPic;
        public ImageView btnLike;
        public ImageView btnReply;
        public TextView lblContent;
        public TextView lblReply;
        public ImageView btnDelete;
        public SimpleDraweeView imgBig;
        public TextView tvTime;
        public ImageView imgUserTag;
        public SimpleDraweeView imgEmoticon;
        public TextView tvLevel;
        public TextView tvFloor;

        public PostItemHolder(View itemView) {
            this.itemView = itemView;
            lblUserName = (TextView) itemView.findViewById(R.id.txt_username);
            lblLikeCount = (TextView) itemView.findViewById(R.id.txt_likecount);
            imgUserPic = (SimpleDraweeView) itemView.findViewById(R.id.img_user);
            btnLike = (ImageView) itemView.findViewById(R.id.btn_like);
            btnReply = (ImageView) itemView.findViewById(R.id.btn_reply);
            lblContent = (TextView) itemView.findViewById(R.id.tv_content);
            lblReply = (TextView) itemView.findViewById(R.id.txt_reply);
            btnDelete = (ImageView) itemView.findViewById(R.id.btn_delete);
            // This colour is always replaced in setHoldViewByInfo, which sets the name colour on
            // every bind.
            lblUserName.setTextColor(Color.rgb(57, 91, 143));

            imgBig = (SimpleDraweeView) itemView.findViewById(R.id.img_big);
            tvTime = (TextView) itemView.findViewById(R.id.txt_time);
            imgUserTag = (ImageView) itemView.findViewById(R.id.img_user_tag);
            imgEmoticon = (SimpleDraweeView) itemView.findViewById(R.id.img_emoticon);
            tvLevel = (TextView) itemView.findViewById(R.id.tx_user_level);
            tvFloor = (TextView) itemView.findViewById(R.id.tv_floor);

            itemView.setTag(this);
        }
    }

    /**
     * Builds the whole related-posts block once, when the row is created.
     */
    private static class RelatedPostItemHolder {
        public View itemView;
        public SimpleDraweeView imgGroupAvator;
        public TextView tvGroupName;
        public TextView tvTodayPostNum;
        public ViewGroup retivedPostContainer;
        public TextView tvFloor;

        public static final float WH_ASPECT_RATIO = 1.33f; //帖子图片的宽高比

        public RelatedPostItemHolder(View itemView, PostModel model) {
            this.itemView = itemView;
            Context context = itemView.getContext();
            imgGroupAvator = (SimpleDraweeView) itemView.findViewById(R.id.img_group_avator);
            // The group icon gets 4dp rounded corners.
            RoundingParams roundingParams = RoundingParams.fromCornersRadius(DisplayUtil.dip2px(context, 4));
            imgGroupAvator.getHierarchy().setRoundingParams(roundingParams);
            tvGroupName = (TextView) itemView.findViewById(R.id.tv_group_name);
            tvTodayPostNum = (TextView) itemView.findViewById(R.id.tv_today_post_num);
            retivedPostContainer = (ViewGroup) itemView.findViewById(R.id.ly_container);

            //展示头信息。

            if (model.groupModel != null) {
                ImageUtils.displayImageForFrosco(context, imgGroupAvator, model.groupModel.icon);
                tvGroupName.setText(model.groupModel.title);
                // Shows the group's today count after the text "今日".
                tvTodayPostNum.setText(String.format("今日 %d", model.groupModel.todayCommentsCount));
            }

            if (model.relateNewsList != null) {
                for (int i = 0; i < model.relateNewsList.size(); i++) {
                    PostFeed feed = model.relateNewsList.get(i);
                    View relatedCell = LayoutInflater.from(context).inflate(R.layout.view_simple_feed, retivedPostContainer, false);
                    SimpleDraweeView img = (SimpleDraweeView) relatedCell.findViewById(R.id.img);
                    TextView tvTitle = (TextView) relatedCell.findViewById(R.id.tv_content);
                    // Shows the feed's detail, or its title when the detail is empty.
                    String content = TextUtils.isEmpty(feed.detail) ? feed.title : feed.detail;
                    tvTitle.setText(content);
                    if (feed.pics != null && !feed.pics.isEmpty()) {

                        // Only the first picture of a feed is shown, at a 1.33 width-to-height
                        // ratio with 3dp corners. A feed with no pictures hides the image view.
                        img.setAspectRatio(WH_ASPECT_RATIO);

                        RoundingParams itemRoundingParams = RoundingParams.fromCornersRadius(DisplayUtil.dip2px(context, 3));
                        img.getHierarchy().setRoundingParams(itemRoundingParams);

                        String picUrl = feed.pics.get(0);
                        ImageUtils.displayImageForFroscoWithSpeicialSize(context, img, picUrl, img.getWidth(), img.getHeight());
                    } else {
                        img.setVisibility(View.GONE);
                    }

                    // The inflated cell gets its layout params from ly_container, so this cast
                    // needs that container to be a LinearLayout.
                    LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) relatedCell.getLayoutParams();
                    // Only cells after the first get an 8dp top margin. For example, three feeds
                    // get margins of 0, 8dp and 8dp.
                    if (i != 0) {
                        params.topMargin = DisplayUtil.dip2px(context, 8);
                    }
                    retivedPostContainer.addView(relatedCell, params);
                }
            }

            tvFloor = (TextView) itemView.findViewById(R.id.tv_floor);
            itemView.setTag(this);
        }
    }
}
