/*
 * Turns a list of PostFeed items into recycled list rows, each showing up to three thumbnails, a
 * tag icon, the post text, author details, counts and a relative time. getView inflates or reuses
 * a row, takes its ViewHolder from the row's tag, and hands the item to bindView, which sets every
 * child view on each call because recycled rows still show the previous item's state. Setter flags
 * (group tag, rank mode, user posts, review mode) change how rows are drawn. The flags needGroup
 * and isFromHomeTopic are passed on to PostDetailsActivity when a row is tapped. The list-editing
 * methods change the held list in place and then call notifyDataSetChanged so the list redraws.
 */
package com.brinedor.girls.post;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.brinedor.girls.R;
import com.brinedor.girls.Utils.DateUtil;
import com.brinedor.girls.Utils.DisplayUtil;
import com.brinedor.girls.Utils.ImageUtils;
import com.brinedor.girls.Utils.StringUtils;
import com.brinedor.girls.common.GlobalSetting;
import com.brinedor.girls.news.ReadCacheManager;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class GroupPostAdapter extends BaseAdapter {
    private Context context;
    private LayoutInflater layoutInflater;
    private List<PostFeed> data;
    /**
     * Default width-to-height ratio for the thumbnails; img1 is reset to it whenever the post has
     * no video, so a video ratio never carries over into a recycled row.
     */
    private static final float PIC_ASPECT_RATIO = 1f;
    private boolean needGroup;
    private boolean isReview;
    /**
     * When true, makes bindView draw the home_icon tag on posts whose isSelected is set;
     * setHomeItemByBigID toggles that flag.
     */
    private boolean isFromHomeTopic;    //是否话题界面的精华
    /**
     * When true, the row shows the group title and icon and uses tvTime; otherwise it uses tvTime1
     * and may show a rank number.
     */
    private boolean displayGroupTag = false;
    private boolean isRankMode = false;
    /**
     * When true, the row's time is always the post's own date instead of its last-reply date.
     */
    private boolean isUserPost = false;

    public void setDisplayGroupTag(boolean isDisplayTag) {
        this.displayGroupTag = isDisplayTag;
    }

    public void setRankMode(boolean isRandMode) {
        isRankMode = isRandMode;
    }

    public GroupPostAdapter(Context context) {
        this(context, new ArrayList<PostFeed>());

    }

    @Override
    public int getCount() {
        // A null list counts as empty, so the list draws no rows.
        return data != null ? data.size() : 0;
    }

    public void setUserPost(boolean isUserPost) {
        this.isUserPost = isUserPost;
    }

    /**
     * The list is kept by reference, not copied, so the delete, move and toggle methods below
     * change the caller's list too.
     */
    public GroupPostAdapter(Context context, List<PostFeed> data) {
        this.context = context;
        layoutInflater = LayoutInflater.from(context);
        this.data = data;
        needGroup = true;
        isReview = false;
        isFromHomeTopic = false;
    }

    @Override
    public PostFeed getItem(int position) {
        return data != null ? data.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        // The id is just the position, so it follows the row's place in the list, not the post.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        try {
            final ViewHolder holder;
            // A new row is inflated without attaching it to the parent, because the ListView
            // attaches it; the ViewHolder constructor stores itself as the row's tag, so a
            // recycled row gets its holder back from getTag.
            if (convertView == null) {
                convertView = layoutInflater.inflate(R.layout.listitem_group_post, parent, false);
                holder = new ViewHolder(convertView);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            PostFeed model = getItem(position);
            if (model != null) {
                bindView(holder, model, position);
            }
        } catch (Exception e) {

        }
        return convertView;
    }

    public void setNeedGruop(boolean isNeedGroup) {
        needGroup = isNeedGroup;
    }

    public void setReview(boolean isReview) {
        this.isReview = isReview;
    }

    public void setIsFromHomeTopic(boolean isFromHomeTopic) {
        this.isFromHomeTopic = isFromHomeTopic;
    }

    /**
     * Fills every child of the row from the model; every branch sets visibility both ways, because
     * a reused row would otherwise keep views shown or hidden by the item it held before.
     */
    private void bindView(final ViewHolder holder, final PostFeed model, int position) {

        //set images

        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) holder.lyInfo.getLayoutParams();

        // Images appear only when there is at least one picture; with more than three pictures
        // only the first three are drawn.
        if (model.pics != null && model.pics.size() != 0) {

            if (model.pics.size() == 1) {

                holder.lyImgs.setVisibility(View.VISIBLE);
                holder.img1.setVisibility(View.VISIBLE);
                holder.lyImag1.setVisibility(View.VISIBLE);
                // INVISIBLE keeps the empty slot's space in the layout while GONE removes it, so
                // one picture leaves the second slot as blank space and drops the third.
                holder.img2.setVisibility(View.INVISIBLE);
                holder.img3.setVisibility(View.GONE);
                // The size passed is the view's current width and height, which is 0 for a row
                // that has not yet been laid out.
                ImageUtils.displayImageForFroscoWithSpeicialSize(context, holder.img1, model.pics.get(0), holder.img1.getWidth(), holder.img1.getHeight());

                // Every branch, including the no-picture case, sets the same 8dp top margin on the
                // info block.
                layoutParams.topMargin = DisplayUtil.dip2px(context, 8);
            } else if (model.pics.size() == 2) {
                holder.lyImgs.setVisibility(View.VISIBLE);
                holder.img1.setVisibility(View.VISIBLE);
                holder.lyImag1.setVisibility(View.VISIBLE);
                holder.img2.setVisibility(View.VISIBLE);
                holder.img3.setVisibility(View.INVISIBLE);
                ImageUtils.displayImageForFroscoWithSpeicialSize(context, holder.img1, model.pics.get(0), holder.img1.getWidth(), holder.img1.getHeight());
                ImageUtils.displayImageForFroscoWithSpeicialSize(context, holder.img2, model.pics.get(1), holder.img2.getWidth(), holder.img2.getHeight());
                layoutParams.topMargin = DisplayUtil.dip2px(context, 8);
            } else if (model.pics.size() >= 3) {
                holder.lyImgs.setVisibility(View.VISIBLE);
                holder.img1.setVisibility(View.VISIBLE);
                holder.lyImag1.setVisibility(View.VISIBLE);
                holder.img2.setVisibility(View.VISIBLE);
                holder.img3.setVisibility(View.VISIBLE);
                ImageUtils.displayImageForFroscoWithSpeicialSize(context, holder.img1, model.pics.get(0), holder.img1.getWidth(), holder.img1.getHeight());
                ImageUtils.displayImageForFroscoWithSpeicialSize(context, holder.img2, model.pics.get(1), holder.img2.getWidth(), holder.img2.getHeight());
                ImageUtils.displayImageForFroscoWithSpeicialSize(context, holder.img3, model.pics.get(2), holder.img3.getWidth(), holder.img3.getHeight());
                layoutParams.topMargin = DisplayUtil.dip2px(context, 8);
            }

        } else {
            holder.lyImgs.setVisibility(View.GONE);
            layoutParams.topMargin = DisplayUtil.dip2px(context, 8);
        }

        holder.lyInfo.setLayoutParams(layoutParams);

        //set video icon
        if (model.hasVideo && model.video != null) {
            // The first thumbnail takes the video's own shape, e.g. a 1280 by 720 video gives
            // 1280/720 ≈ 1.78, so img1 is drawn wider than it is tall.
            float videoPicRatio = (float) model.video.width / model.video.height;
            holder.img1.setAspectRatio(videoPicRatio);
            holder.imgVideo.setVisibility(View.VISIBLE);

        } else {
            holder.img1.setAspectRatio(PIC_ASPECT_RATIO);
            holder.imgVideo.setVisibility(View.GONE);
        }

        StringBuilder detailBuilder = new StringBuilder();


        // A blank or missing detail is replaced by the title, and this writes to the model itself,
        // so later binds and the detail screen see the title there.
        if (model.detail == null || TextUtils.isEmpty(model.detail.trim())) {
            model.detail = model.title;
        }

        // A tag icon is shown for any of these flags, for vote posts (typeID 5), and for selected
        // posts in review mode; leading spaces are then put before the text, apparently to leave
        // room for the icon.
        if (model.isRecommend || model.isHot || model.isTop || model.isOrg || model.isAdvise ||
                model.isNew || model.typeID == 5 || (isReview && model.isSelected)) {
            // Text that starts with a full-width bracket gets 4 spaces instead of 6.
            if (model.detail != null && (model.detail.startsWith("【") || model.detail.startsWith("（"))) {
                detailBuilder.append("    ");
            } else {
                detailBuilder.append("      ");
            }
            RelativeLayout.LayoutParams imgTagParams = (RelativeLayout.LayoutParams) holder.imgTag.getLayoutParams();
            // Vote posts get a tag twice as wide as it is tall and 4 more spaces, e.g. 6 + 4 = 10
            // spaces, or 8 when the text starts with a bracket.
            if (model.typeID == 5) {
                detailBuilder.append("    ");
                imgTagParams.width = imgTagParams.height * 2;
                holder.imgTag.setLayoutParams(imgTagParams);
            } else {
                imgTagParams.width = imgTagParams.height;
                holder.imgTag.setLayoutParams(imgTagParams);
            }
            // Only one icon is shown, picked in this order: review-selected, vote, advise, top,
            // org, hot, recommend, new; a post that is both top and hot shows the top tag.
            if (model.isSelected && isReview) {
                holder.imgTag.setImageResource(R.drawable.home_icon);
            } else if (model.typeID == 5) {
                holder.imgTag.setImageResource(R.drawable.tag_vote);
            } else if (model.isAdvise) {
                holder.imgTag.setImageResource(R.drawable.tag_advise);
            } else if (model.isTop) {
                holder.imgTag.setImageResource(R.drawable.tag_top);
            } else if (model.isOrg) {
                holder.imgTag.setImageResource(R.drawable.tag_org);
            } else if (model.isHot) {
                holder.imgTag.setImageResource(R.drawable.tag_hot);
            } else if (model.isRecommend) {
                holder.imgTag.setImageResource(R.drawable.tag_recommend);
            } else if (model.isNew) {
                holder.imgTag.setImageResource(R.drawable.tag_new);
            }
            holder.imgTag.setVisibility(View.VISIBLE);
        } else {
            holder.imgTag.setVisibility(View.GONE);
        }

        // Posts whose bigID is in the read cache are drawn in the read text color; the click
        // handler below adds to that cache.
        if (ReadCacheManager.instance().hasReaded(model.bigID)) {
            holder.tvContent.setTextColor(GlobalSetting.instance().modeTextReadedColor());
        } else {
            holder.tvContent.setTextColor(GlobalSetting.instance().modeTextColor());
        }
        // The spaces built above come before the detail text, so the tag icon and the text line up
        // in the same line.
        holder.tvContent.setText(detailBuilder.append(model.detail));

        if (model.feedUser != null) {
            holder.tvUserName.setText(model.feedUser.userName);
            if (TextUtils.isEmpty(model.feedUser.honoraryTitle)) {
                holder.tvDarenTag.setVisibility(View.GONE);
            } else {
                holder.tvDarenTag.setText(model.feedUser.honoraryTitle);
                holder.tvDarenTag.setVisibility(View.VISIBLE);
            }

            ImageUtils.displayImageForFrosco(context, holder.imgUserAvator, model.feedUser.userHead);
        } else {
            holder.tvUserName.setText("");
            holder.tvDarenTag.setVisibility(View.GONE);
            holder.imgUserAvator.setImageURI((Uri) null);
        }

        holder.tvCommentCount.setText(StringUtils.numToString(model.commentCount));
        holder.tvLikeCount.setText(StringUtils.numToString(model.likeCount));

        // Posts pinned to the top hide the whole author and info block.
        if (model.isTop) {
            holder.lyInfo.setVisibility(View.GONE);
        } else {
            holder.lyInfo.setVisibility(View.VISIBLE);
        }
        if (displayGroupTag && model.groupModel != null) {
            holder.tagGroup.setText(model.groupModel.title);
            holder.tagGroup.setVisibility(View.VISIBLE);
            holder.imgGroupIcon.setVisibility(View.VISIBLE);
        } else {
            holder.tagGroup.setVisibility(View.INVISIBLE);
            holder.imgGroupIcon.setVisibility(View.INVISIBLE);
        }
        // The listener is set again on every bind so it refers to this position's model, not to a
        // post the row held earlier.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The text turns to the read color at once and the bigID is saved before the
                // detail screen opens, so the row already looks read when the user comes back.
                holder.tvContent.setTextColor(GlobalSetting.instance().modeTextReadedColor());
                ReadCacheManager.instance().addReaded(model.bigID);
                PostDetailsActivity.startActivity(context, model, needGroup, isFromHomeTopic);
            }
        });

        // The level badge shows only from level 3 up, e.g. level 4 shows as "LV4"; lower levels
        // and a missing level model hide it.
        if (model.feedUser != null && model.feedUser.levelModel != null && model.feedUser.levelModel.level >= 3) {
            holder.tvLevel.setText(String.format(Locale.getDefault(), "LV%d", model.feedUser.levelModel.level));
            holder.tvLevel.setVisibility(View.VISIBLE);
        } else {
            holder.tvLevel.setVisibility(View.GONE);
        }
        long sortTime = 0L;
        // In other lists the last-reply date is used when it is positive, so recent replies show a
        // recent time; a zero or negative value falls back to the post date.
        if (isUserPost) {
            sortTime = model.date;
        } else {
            if (model.lastPostDate > 0) {
                sortTime = model.lastPostDate;
            } else {
                sortTime = model.date;
            }
        }
        String dateStringFromNow = DateUtil.timeAgoFromNowBySince1970Seconds(sortTime);

        // Group-tag mode and the other mode use two different time views; rank numbers appear only
        // outside group-tag mode.
        if (displayGroupTag) {
            holder.tvTime.setVisibility(View.VISIBLE);
            holder.tvTime1.setVisibility(View.GONE);
            holder.tvRank.setVisibility(View.GONE);
            holder.tvTime.setText(dateStringFromNow);
        } else {
            holder.tvTime.setVisibility(View.INVISIBLE);
            holder.tvTime1.setVisibility(View.VISIBLE);
            holder.tvTime1.setText(dateStringFromNow);
            if (isRankMode) {
                holder.tvRank.setVisibility(View.VISIBLE);
                // Ranks start at 1, so position 0 shows "1".
                holder.tvRank.setText(String.valueOf(position + 1));
            } else {
                holder.tvRank.setVisibility(View.GONE);
            }
        }
        // The divider under the last row is hidden; since it depends on getCount, a row that was
        // last but is no longer last shows its divider only when it is bound again.
        if (position == getCount() - 1) {
            holder.line.setVisibility(View.INVISIBLE);
        } else {
            holder.line.setVisibility(View.VISIBLE);
        }
    }

    /**
     * The given list is used directly, not copied, and may be null; getCount then reports no rows.
     */
    public void setAll(List<PostFeed> list) {
        this.data = list;
        notifyDataSetChanged();
    }

    /**
     * Removes the first post whose bigID matches; the loop must stop right after the remove,
     * because continuing a for-each over an ArrayList after changing it throws
     * ConcurrentModificationException.
     */
    public void deleteItemByBigID(String bigID) {
        if (data != null && bigID != null) {
            for (PostFeed postFeed : data) {
                if (bigID.equals(postFeed.bigID)) {
                    data.remove(postFeed);
                    this.notifyDataSetChanged();
                    break;
                }
            }
        }
    }

    /**
     * Toggles the pinned state and moves the post: pinning puts it at index 0, unpinning puts it
     * at the end of the list; the break after the move keeps the loop from running over the
     * changed list.
     */
    public void setTopItemByBigID(String bigID) {
        if (data != null && bigID != null) {
            for (PostFeed postFeed : data) {
                if (bigID.equals(postFeed.bigID)) {
                    data.remove(postFeed);
                    if (postFeed.isTop) {
                        postFeed.isTop = false;
                        data.add(postFeed);
                    } else {
                        postFeed.isTop = true;
                        data.add(0, postFeed);
                    }

                    this.notifyDataSetChanged();
                    break;
                }
            }
        }
    }

    /**
     * Only the first matching post is toggled; in review mode this shows or hides its home_icon
     * tag on the next draw.
     */
    public void setHomeItemByBigID(String bigID) {
        if (data != null && bigID != null) {
            for (PostFeed postFeed : data) {
                if (bigID.equals(postFeed.bigID)) {
                    postFeed.isSelected = !postFeed.isSelected;
                    this.notifyDataSetChanged();
                    break;
                }
            }
        }
    }

    public void setRecommendItemByBigID(String bigID) {
        if (data != null && bigID != null) {
            for (PostFeed postFeed : data) {
                if (bigID.equals(postFeed.bigID)) {
                    postFeed.isRecommend = !postFeed.isRecommend;
                    this.notifyDataSetChanged();
                    break;
                }
            }
        }
    }

    /**
     * Appends to the current list, making an empty one first if none is set, so a list passed to
     * setAll earlier grows too.
     */
    public void addAll(List<PostFeed> list) {
        if (data == null) {
            data = new ArrayList<>();
        }
        data.addAll(list);
        notifyDataSetChanged();
    }

    /**
     * Empties the held list in place; with no list set, nothing happens and no redraw is asked
     * for.
     */
    public void clear() {
        if (data != null) {
            data.clear();
            notifyDataSetChanged();
        }
    }

    /**
     * Holds the row's child views, looked up once when the row is inflated so that binding a
     * recycled row does not search the layout again.
     */
    public static class ViewHolder {
        public View lyImag1;
        public SimpleDraweeView img1;
        public View imgVideo;
        public SimpleDraweeView img2;
        public SimpleDraweeView img3;
        public ImageView imgTag;
        public SimpleDraweeView imgUserAvator;
        public View lyImgs;
        public TextView tvContent;
        public TextView tvUserName;
        public TextView tvLevel;
        public TextView tvDarenTag;
        public TextView tvTime;
        public TextView tvTime1;
        public TextView tvRank;
        public TextView tvViewCount;
        public TextView tvCommentCount;
        public TextView tvLikeCount;
        public TextView tagGroup;
        public ImageView imgGroupIcon;
        public View lyInfo;
        public View line;
        public View itemView;

        /**
         * Stores itself as the view's tag at the end, which getView relies on to get the holder
         * back for reused rows.
         */
        public ViewHolder(View view) {
            itemView = view;

            Context context = view.getContext();

            lyImag1 = view.findViewById(R.id.ly_img1);
            img1 = (SimpleDraweeView) view.findViewById(R.id.img_desc1);
            img1.setAspectRatio(PIC_ASPECT_RATIO);
            imgVideo = view.findViewById(R.id.img_video);
            img2 = (SimpleDraweeView) view.findViewById(R.id.img_desc2);
            img2.setAspectRatio(PIC_ASPECT_RATIO);
            img3 = (SimpleDraweeView) view.findViewById(R.id.img_desc3);
            img3.setAspectRatio(PIC_ASPECT_RATIO);
            imgTag = (ImageView) view.findViewById(R.id.img_tag);
            imgUserAvator = (SimpleDraweeView) view.findViewById(R.id.img_user_avator);
            lyImgs = view.findViewById(R.id.ly_imgs);
            tvContent = (TextView) view.findViewById(R.id.tv_content);
            tvUserName = (TextView) view.findViewById(R.id.tv_user_name);
            tvTime = (TextView) view.findViewById(R.id.tv_time);
            tvTime1 = (TextView) view.findViewById(R.id.tv_time1);
            tvViewCount = (TextView) view.findViewById(R.id.tv_view_count);
            tvCommentCount = (TextView) view.findViewById(R.id.tv_comment_count);
            tvLikeCount = (TextView) view.findViewById(R.id.tv_like_count);
            tagGroup = (TextView) view.findViewById(R.id.tag_from_group);
            imgGroupIcon = (ImageView) view.findViewById(R.id.img_group_icon);
            lyInfo = view.findViewById(R.id.ly_user_info);
            tvLevel = (TextView) view.findViewById(R.id.tv_level);
            tvDarenTag = (TextView) view.findViewById(R.id.tv_daren_tag);

            // The level badge gets a white box with a 1dp border in the primary color and 1dp
            // corners, built in code instead of a drawable resource.
            GradientDrawable gradientDrawable = new GradientDrawable();
            gradientDrawable.setShape(GradientDrawable.RECTANGLE);
            gradientDrawable.setCornerRadius(DisplayUtil.dip2px(context, 1f));
            gradientDrawable.setStroke(DisplayUtil.dip2px(context, 1f), context.getResources().getColor(R.color.primary_color));
            gradientDrawable.setColor(Color.WHITE);
            tvLevel.setBackgroundDrawable(gradientDrawable);

            // The honor-title tag gets the same white box with a light blue border, so it stands
            // apart from the level badge.
            GradientDrawable gradientDrawableTag = new GradientDrawable();
            gradientDrawableTag.setShape(GradientDrawable.RECTANGLE);
            gradientDrawableTag.setCornerRadius(DisplayUtil.dip2px(context, 1f));
            gradientDrawableTag.setStroke(DisplayUtil.dip2px(context, 1f), context.getResources().getColor(R.color.new_light_blue));
            gradientDrawableTag.setColor(Color.WHITE);
            tvDarenTag.setBackgroundDrawable(gradientDrawableTag);
            tvRank = (TextView) view.findViewById(R.id.tv_rank);
            line = view.findViewById(R.id.line);
            view.setTag(this);
        }
    }

}
