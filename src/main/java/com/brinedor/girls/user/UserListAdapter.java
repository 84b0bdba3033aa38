/*
 * Shows a list of users in a BaseAdapter, reusing each inflated row through a Holder kept as the
 * row's tag. getView inflates or recycles a row, then bindView fills in the avatar, name, level,
 * optional honorary title and follower count, and sets a tap that opens that user's profile. Where
 * the follow button is shown, handleFollowStatus styles it from model.isFollowed and, on tap, asks
 * UserManager to follow or unfollow. A successful callback changes the same UserModel held in the
 * list and calls notifyDataSetChanged, so the visible rows are bound again from the updated data.
 * The mode and uid given to the constructor decide the button's visibility both when a Holder is
 * built and when a row is bound.
 */
package com.brinedor.girls.user;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.brinedor.girls.R;
import com.brinedor.girls.Utils.ImageUtils;
import com.brinedor.girls.Utils.ToastUtils;
import com.brinedor.girls.group.UserProfileActivity;
import com.brinedor.girls.model.AsyncHttpRequestCallBack;
import com.brinedor.girls.model.UserManager;
import com.brinedor.girls.model.UserModel;
import com.brinedor.girls.view.drawable.DrawableUtils;

import java.util.List;
import java.util.Locale;

/**
 * List adapter for user rows. In followers mode, and for another user's list (non-null uid), each
 * row shows its follow button in place of the arrow.
 */
public class UserListAdapter extends BaseAdapter {
    /**
     * Only MODE_FOLLOWERS changes behaviour here; any other mode, including MODE_FOLLOW, leaves
     * the follow button depending on uid alone.
     */
    public static final int MODE_FOLLOW = 1;
    public static final int MODE_FOLLOWERS = 2;
    private int mode = MODE_FOLLOW;
    private Context context;
    private LayoutInflater inflater;
    private List<UserModel> data;
    /**
     * Any non-null value turns on the follow button, whatever the mode.
     */
    private String uid;

    public UserListAdapter(Context context, List<UserModel> data, int mode, String uid) {
        this.context = context;
        inflater = LayoutInflater.from(context);
        this.data = data;
        this.mode = mode;
        this.uid = uid;
    }

    /**
     * A null list is ignored and the previous rows stay; otherwise the list is kept by reference,
     * so the caller's list and the adapter's rows are one object.
     */
    public void setData(List<UserModel> data) {
        if (data != null) {
            this.data = data;
            notifyDataSetChanged();
        }
    }

    /**
     * Empties the held list in place, which also empties the list the caller passed in, because
     * the same object is kept.
     */
    public void clear() {
        data.clear();
        notifyDataSetChanged();
    }

    /**
     * Appends to the held list in place, so the caller's list grows too; null input changes
     * nothing.
     */
    public void addData(List<UserModel> data) {
        if (data != null) {
            this.data.addAll(data);
            notifyDataSetChanged();
        }
    }

    @Override
    public int getCount() {
        // A null list counts as zero rows, so an adapter built with null shows nothing until
        // setData is called.
        return data == null ? 0 : data.size();
    }

    @Override
    public UserModel getItem(int i) {
        return data.get(i);
    }

    @Override
    public long getItemId(int i) {
        // The position is used as the id, so ids shift when rows are inserted or removed.
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        Holder holder;
        // A recycled row already carries its Holder as its tag. A new row gets a Holder built
        // here, and that is when its arrow and button visibility are fixed.
        if (view == null) {
            view = inflater.inflate(R.layout.listitem_user, viewGroup, false);
            holder = new Holder(view);
        } else {
            holder = (Holder) view.getTag();
        }
        UserModel model = getItem(i);
        bindView(holder, model);

        return view;
    }

    private void bindView(Holder holder, final UserModel model) {
        // A null entry skips all binding for this row.
        if (model != null) {
            ImageUtils.displayImageForFrosco(context, holder.imgUser, model.userHead);
            holder.tvUserName.setText(TextUtils.isEmpty(model.userName) ? "[匿名]" : model.userName);
            // levelModel must be non-null; a level of 3 renders as LV3, with the digits formatted
            // for the default locale.
            holder.tvLevel.setText(String.format(Locale.getDefault(),"LV%d", model.levelModel.level));

            // Visibility is set in both branches because a recycled row may still show the title
            // of the user it was last bound to.
            if (TextUtils.isEmpty(model.honoraryTitle)) {
                holder.tvHonorary.setVisibility(View.GONE);
            } else {
                holder.tvHonorary.setVisibility(View.VISIBLE);
                holder.tvHonorary.setText(model.honoraryTitle);
            }
            // A count of 12 renders as the label, two spaces, then 12.
            holder.tvFollowers.setText(String.format(Locale.getDefault(),"粉丝  %d", model.followersCount));

            // The follow button is bound wherever the Holder shows it.
            if (mode == MODE_FOLLOWERS || uid != null) {
                handleFollowStatus(holder, model);
            }


            // The listener is replaced on every bind, so a recycled row opens the profile of the
            // user it now shows.
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    UserProfileActivity.startActivity(context, model.userID);
                }
            });
        }
    }

    /**
     * Styles the button from isFollowed, then installs a listener that captures this holder and
     * model. The button is disabled while a request runs so repeat taps cannot send a second one,
     * and it is enabled again on both failure and success.
     */
    private void handleFollowStatus(final Holder holder, final UserModel model) {
        if (model.isFollowed) {
            DrawableUtils.setBackgroundDrawable(holder.btnFollowers, context.getResources().getDrawable(R.drawable.user_followers_btn_selected));
            holder.btnFollowers.setTextColor(0xFFFFFFFF);
            holder.btnFollowers.setText("已关注");
        } else {
            DrawableUtils.setBackgroundDrawable(holder.btnFollowers, context.getResources().getDrawable(R.drawable.user_followers_btn_normal));
            holder.btnFollowers.setTextColor(context.getResources().getColor(R.color.primary_color));
            holder.btnFollowers.setText("关注");
        }
        holder.btnFollowers.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                holder.btnFollowers.setEnabled(false);
                // The branch is chosen from isFollowed at tap time, not bind time, so it reflects
                // any earlier successful toggle.
                if (model.isFollowed) {
                    //取消关注
                    UserManager.getInstance().requestunFollowUser(model.userID, new AsyncHttpRequestCallBack.BooleanCallBack() {
                        @Override
                        public void requestCompleted(boolean isSucess) {
                            if (!isSucess) {
                                holder.btnFollowers.setEnabled(true);
                                return;
                            }
                            ToastUtils.showToast("已取消关注");
                            model.isFollowed = false;
                            // Clamped so a count of 0 stays 0 instead of becoming -1; a count of 5
                            // becomes 4.
                            model.followersCount = Math.max(0, model.followersCount -1);
                            holder.btnFollowers.setEnabled(true);
                            // Because the model itself was changed, binding again restyles the
                            // button and updates the follower count text.
                            notifyDataSetChanged();
                        }
                    });
                } else {
                    //关注
                    UserManager.getInstance().requestFollowUser(model.userID, new AsyncHttpRequestCallBack.BooleanCallBack() {
                        @Override
                        public void requestCompleted(boolean isSucess) {
                            if (!isSucess) {
                                holder.btnFollowers.setEnabled(true);
                                return;
                            }
                            ToastUtils.showToast("已关注");
                            model.isFollowed = true;
                            // No upper clamp is applied, so a count of 4 becomes 5.
                            model.followersCount ++;
                            holder.btnFollowers.setEnabled(true);
                            notifyDataSetChanged();
                        }
                    });
                }
            }
        });
    }

    /**
     * Views of one row, looked up once per inflated row. As an inner class it reads the adapter's
     * mode and uid, so a row's arrow or button choice is fixed when the row is first inflated.
     */
    public class Holder {
        public SimpleDraweeView imgUser;
        public TextView tvUserName;
        public TextView tvLevel;
        public TextView tvHonorary;
        public TextView tvFollowers;
        public View imgArrow;
        public TextView btnFollowers;
        public View itemView;


        public Holder(View view) {
            imgUser = (SimpleDraweeView) view.findViewById(R.id.img_user);
            tvUserName = (TextView) view.findViewById(R.id.tv_user_name);
            tvLevel = (TextView) view.findViewById(R.id.tv_level);
            tvHonorary = (TextView) view.findViewById(R.id.tv_honorary);
            tvFollowers = (TextView) view.findViewById(R.id.tv_followers);
            btnFollowers = (TextView) view.findViewById(R.id.btn_followers);
            imgArrow = view.findViewById(R.id.img_arrow);
            if (mode == MODE_FOLLOWERS || uid != null) {
                imgArrow.setVisibility(View.GONE);
                btnFollowers.setVisibility(View.VISIBLE);
            }else {
                imgArrow.setVisibility(View.VISIBLE);
                btnFollowers.setVisibility(View.GONE);
            }
            itemView = view;
            // Stored as the tag so getView can get this Holder back from a recycled view.
            itemView.setTag(this);
        }
    }
}
