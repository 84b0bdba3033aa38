package com.brinedor.girls.message;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.brinedor.girls.R;
import com.brinedor.girls.Utils.DateUtil;
import com.brinedor.girls.Utils.ImageUtils;
import com.brinedor.girls.model.CommentModel;
import com.brinedor.girls.post.PostFeed;

import java.util.Locale;

/**
 * Frame that inflates view_message_cell. Rows are filled through the static Holder helpers, not
 * through instance state.
 */
public class MessageCell extends FrameLayout {
    public final static String TAG = "ThreadCell";
    public final static int TAGS_CONTAINER_TAG = 111;
    public final static int RESEND_CONTAINER_TAG = 112;
    public final static int PLAY_BUTTON_TAG = 222;

    public final static float VIDEO_RATIO = 0.6f;

    private Context context;

    public MessageCell(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
        initView();
    }

    public MessageCell(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        initView();
    }

    public MessageCell(Context context) {
        super(context);
        this.context = context;
        initView();
    }

    private void initView() {
        LayoutInflater li = (LayoutInflater) this.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // attachToRoot is true, so the layout's views become children of this cell.
        li.inflate(R.layout.view_message_cell, this, true);
    }


    /**
     * Fills a holder from a message. A null model or holder does nothing. A message without a user
     * leaves every view as it was last bound, because all fields are set inside the user branch.
     */
    public static void setHoldViewByInfo(MessageCell.Holder holder, MessageModel model, Context context) {
        if (model == null || holder == null) {
            return;
        }
        if (model.user != null) {

            String picUrl = model.user.userHead;
            ImageUtils.displayImageForFrosco(context, holder.imgUserPic, picUrl);
            // actionName is always empty, so the label is the name followed by a single space.
            String actionName = "";

            // The placeholder is written back into the model, so later reads of userName also see
            // it.
            model.user.userName = TextUtils.isEmpty(model.user.userName) ? "[匿名]" : model.user.userName;
            holder.lblUserName.setText(String.format("%s %s", model.user.userName, actionName));
            holder.lblContent.setText(!TextUtils.isEmpty(model.body) ? model.body : "");

            String time = DateUtil.timeAgoFromNowBySince1970Seconds(model.date);
            holder.tvTime.setText(String.format(Locale.getDefault(), "%s", time));

            // INVISIBLE keeps the dot's space, so the row does not shift between read and unread.
            holder.unreadView.setVisibility(model.isRead?View.INVISIBLE:View.VISIBLE);

            if (model.attachment != null) {

                holder.lyAttachment.setVisibility(View.VISIBLE);
                // Comment attachments show text only. Post attachments show the first picture if
                // there is one, plus the title. Any other attachment type shows the container but
                // leaves the label and image as previously bound.
                if (model.attachment instanceof CommentModel) {
                    CommentModel commentModel = (CommentModel) model.attachment;
                    holder.lblAttachment.setText(!TextUtils.isEmpty(commentModel.sourceContent) ? commentModel.sourceContent : "");
                    holder.lblAttachment.setVisibility(View.VISIBLE);
                    holder.imgAttachemnt.setVisibility(View.GONE);
                } else if (model.attachment instanceof PostFeed) {
                    PostFeed feed = (PostFeed) model.attachment;

                    if (feed.pics != null && !feed.pics.isEmpty()) {
                        holder.imgAttachemnt.setVisibility(View.VISIBLE);
                        picUrl = feed.pics.get(0);
                        ImageUtils.displayImageForFrosco(context, holder.imgAttachemnt, picUrl);
                    } else {
                        holder.imgAttachemnt.setVisibility(View.GONE);
                    }

                    holder.lblAttachment.setText(feed.title);

                }

            } else {
                holder.lyAttachment.setVisibility(View.GONE);
            }


        }

    }

    /**
     * Builds a new Holder on every call. Keep one per view to avoid repeating the lookups.
     */
    public static Holder getHolderByView(View convertView) {
        MessageCell.Holder holder = new MessageCell.Holder();

        holder.lblUserName = (TextView) convertView.findViewById(R.id.txt_username);
        holder.imgUserPic = (SimpleDraweeView) convertView.findViewById(R.id.img_user);
        holder.lblContent = (TextView) convertView.findViewById(R.id.txt_content);
        holder.tvTime = (TextView) convertView.findViewById(R.id.tv_time);
        holder.lyAttachment = convertView.findViewById(R.id.ly_attchment);
        holder.imgAttachemnt = (SimpleDraweeView) convertView.findViewById(R.id.img_attchment);
        holder.lblAttachment =  (TextView) convertView.findViewById(R.id.txt_attchment);
        holder.unreadView = convertView.findViewById(R.id.view_unread);

        return holder;
    }

    static public class Holder {
        public SimpleDraweeView imgUserPic;
        public TextView lblUserName;
        public TextView lblContent;
        public TextView tvTime;
        public View lyAttachment;
        public SimpleDraweeView imgAttachemnt;
        public TextView lblAttachment;
        public View unreadView;
    }
}
