/*
 * Fills a list view with post rows, each showing an optional large picture, a title, comment and
 * view counts, a relative time and the author. getView inflates a row only when no recycled view
 * is offered, keeps the row's child views in a ViewHolder stored as its tag, and hands the holder
 * to bindView to fill from one PostFeed. The list is held by reference as given to the constructor
 * or setAll, and addAll appends to it.
 */
package com.brinedor.girls.post;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.brinedor.girls.R;
import com.brinedor.girls.Utils.DateUtil;
import com.brinedor.girls.Utils.ImageUtils;
import com.brinedor.girls.Utils.StringUtils;
import com.brinedor.girls.common.GlobalSetting;
import com.brinedor.girls.news.ReadCacheManager;

import java.util.ArrayList;
import java.util.List;

public class HotPostAdapter extends BaseAdapter {
    private Context context;
    private LayoutInflater layoutInflater;
    private boolean isForward                              = false;
    private List<PostFeed> data;
    /**
     * Width-to-height ratio for each row's large picture: a 356-pixel-wide view is 200 pixels
     * tall.
     */
    private static final float     PIC_ASPECT_RATIO = 1.78f;

    public HotPostAdapter(Context mcontext, List<PostFeed> depsList) {
        super();
        this.context = mcontext;
        layoutInflater = LayoutInflater.from(context);
        data = depsList;
    }

    public HotPostAdapter(Context mcontext) {
        this(mcontext, new ArrayList<PostFeed>());
    }

    @Override
    public int getCount() {
        // A null list, possible after setAll(null), shows as an empty list rather than failing.
        return data != null ? data.size() : 0;
    }

    @Override
    public PostFeed getItem(int position) {
        return data != null ? data.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        ViewHolder holder = null;
        // Inflating only when no view is offered lets the list recycle rows, and a recycled row
        // already carries its ViewHolder as its tag.
        if (convertView == null) {
            convertView = layoutInflater.inflate(R.layout.listitem_hot_post, parent,
                    false);
            holder = new ViewHolder(convertView);
        } else {
            holder = (ViewHolder)convertView.getTag();
        }
        final PostFeed model = getItem(position);
        if (null != model) {
            bindView(holder, model, position);
        }
        return convertView;
    }

    private void bindView(final ViewHolder holder, final PostFeed model, int position) {
        if (!TextUtils.isEmpty(model.bigPic)) {
            holder.img.setVisibility(View.VISIBLE);
            // A freshly inflated row has not been laid out yet, so the width and height passed
            // here are 0 on its first bind.
            ImageUtils.displayImageForFroscoWithSpeicialSize(context, holder.img, model.bigPic,
                    holder.img.getWidth(), holder.img.getHeight());
        } else {
            holder.img.setVisibility(View.GONE);
        }
        // The title colour is set in both branches because a recycled row may still show the
        // colour of its previous post.
        if (ReadCacheManager.instance().hasReaded(model.bigID)) {
            holder.tvTitle.setTextColor(GlobalSetting.instance().modeTextReadedColor());;
        }else{
            holder.tvTitle.setTextColor(GlobalSetting.instance().modeTextColor());
        }

        // Recommended posts get leading spaces while the tag view is shown: three when the title
        // opens with a full-width bracket such as 【 or （, five otherwise, so "Hello" becomes five
        // spaces plus "Hello".
        StringBuilder stringBuilder = new StringBuilder();
        if (model.isAdvise) {
            if (model.title != null
                    && (model.title.startsWith("【") || model.title.startsWith("（"))) {
                stringBuilder.append("   ");
            } else {
                stringBuilder.append("     ");
            }
            holder.tagAdvise.setVisibility(View.VISIBLE);
        } else {
            holder.tagAdvise.setVisibility(View.GONE);
        }

        holder.tvTitle.setText(stringBuilder.append(model.title));
        holder.tvCommentCount.setText(StringUtils.numToString(model.commentCount));
        holder.tvViewCount.setText(StringUtils.numToString(model.viewCount));
        long time = 0;
        // The latest comment time wins when the server sent one; with lastPostDate 0 and date
        // 1000, 1000 is shown. Both are seconds since 1970.
        if(model.lastPostDate  >  0){
            time = model.lastPostDate;
        }else{
            time = model.date;
        }
        holder.tvTime.setText(DateUtil.timeAgoFromNowBySince1970Seconds(time));
        if (null != model.feedUser) {
            ImageUtils.displayImageForFrosco(context, holder.imgUserAvator,
                    model.feedUser.userHead);
            holder.tvUserName.setText(model.feedUser.userName);
        } else {
            // Clearing the avatar and name keeps a recycled row from showing the previous post's
            // author.
            holder.imgUserAvator.setImageURI((Uri) null);
            holder.tvUserName.setText("");
        }
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The title turns to the read colour at once; later binds take the colour from
                // ReadCacheManager.
                holder.tvTitle.setTextColor(GlobalSetting.instance().modeTextReadedColor());
                PostDetailsActivity.startActivity(context, model, true, false);
            }
        });

    }

    public void setForward(boolean isForword) {
        this.isForward = isForword;
    }

    public void setAll(List<PostFeed> list) {
        data = list;
        notifyDataSetChanged();
    }

    public void addAll(List<PostFeed> list) {
        if (data == null) {
            data = new ArrayList<>();
        }
        // If every incoming post already equals one in the list, nothing is added and no refresh
        // happens, and an empty list always takes this path. If only some are present, the whole
        // list is appended, those included.
        if (data.containsAll(list)) {
            return;
        }
        data.addAll(list);
        notifyDataSetChanged();
    }

    public static class ViewHolder {
        public View itemView;
        public SimpleDraweeView img;
        public TextView tvTitle;
        public TextView tvTime;
        public TextView tvCommentCount;
        public TextView tvViewCount;
        public SimpleDraweeView imgUserAvator;
        public TextView tvUserName;
        public View tagAdvise;
        public ViewHolder(View itemView) {
            this.itemView = itemView;
            img = (SimpleDraweeView)itemView.findViewById(R.id.img);
            img.setAspectRatio(PIC_ASPECT_RATIO);
            imgUserAvator = (SimpleDraweeView)itemView.findViewById(R.id.img_user_avator);
            tvTitle = (TextView)itemView.findViewById(R.id.tv_title);
            tvUserName = (TextView)itemView.findViewById(R.id.tv_user_name);
            tvTime = (TextView)itemView.findViewById(R.id.tv_time);
            tvViewCount = (TextView)itemView.findViewById(R.id.tv_view_count);
            tvCommentCount = (TextView)itemView.findViewById(R.id.tv_comment_count);
            tagAdvise = itemView.findViewById(R.id.img_tag);
            itemView.setTag(this);
        }
    }
}
