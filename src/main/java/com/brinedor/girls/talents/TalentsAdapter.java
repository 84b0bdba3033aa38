/*
 * Binds TalentGroupUsersModel rows to a RecyclerView. Each Holder looks up the title and
 * user-strip views once, and onBindViewHolder refills the strip with one inflated avatar-and-name
 * view per user. The adapter keeps the list it was given and has no method to replace it.
 */
package com.brinedor.girls.talents;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.brinedor.girls.R;
import com.brinedor.girls.Utils.ImageUtils;
import com.brinedor.girls.group.UserProfileActivity;
import com.brinedor.girls.model.TalentGroupUsersModel;
import com.brinedor.girls.model.UserModel;

import java.util.List;

/**
 * One row per talent group: its title and a horizontal strip of its users. Tapping a user opens
 * that user's profile. A null list shows nothing.
 */
public class TalentsAdapter extends RecyclerView.Adapter<TalentsAdapter.Holder> {

    private Context context;
    private List<TalentGroupUsersModel> items;

    public TalentsAdapter(Context context, List<TalentGroupUsersModel> items) {
        this.context = context;
        this.items = items;
    }

    @Override
    public int getItemCount() {
        return items == null ? 0 : items.size();
    }

    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new Holder(LayoutInflater.from(context).inflate(R.layout.listitem_talent_group, parent, false));
    }

    @Override
    public void onBindViewHolder(Holder holder, int position) {
        // getItemCount reports 0 for a null list, so bind only runs when items is non-null and the
        // position is inside it.
        TalentGroupUsersModel group = items.get(position);
        holder.tvTitle.setText(group.title != null ? group.title : "");

        // The strip is rebuilt on every bind, so a recycled row never shows another group's users.
        holder.lyUsers.removeAllViews();
        // A group without users still shows its title, above an empty strip.
        if (group.users == null) {
            return;
        }
        LayoutInflater inflater = LayoutInflater.from(context);
        for (final UserModel user : group.users) {
            // Null users are skipped, so the strip can hold fewer views than the list has entries.
            if (user == null) {
                continue;
            }
            // The view is inflated against the strip so it gets the strip's layout params, but it
            // is not attached until addView below.
            View userView = inflater.inflate(R.layout.listitem_talent_user, holder.lyUsers, false);
            SimpleDraweeView imgAvatar = (SimpleDraweeView) userView.findViewById(R.id.img_user_avator);
            TextView tvUserName = (TextView) userView.findViewById(R.id.tv_username);
            ImageUtils.displayImageForFrosco(context, imgAvatar, user.userHead);
            // A null or empty name shows the anonymous placeholder instead.
            tvUserName.setText(!TextUtils.isEmpty(user.userName) ? user.userName : "[匿名]");
            userView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // user is captured per iteration, so each view opens the profile of its own
                    // user.
                    UserProfileActivity.startActivity(context, user.userID);
                }
            });
            holder.lyUsers.addView(userView);
        }
    }

    public static class Holder extends RecyclerView.ViewHolder {
        TextView tvTitle;
        LinearLayout lyUsers;

        public Holder(View itemView) {
            super(itemView);
            tvTitle = (TextView) itemView.findViewById(R.id.tv_title);
            lyUsers = (LinearLayout) itemView.findViewById(R.id.ly_users);
        }
    }
}
