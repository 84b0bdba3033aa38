/*
 * Shows one ranked list of users in a RecyclerView under a pull-to-refresh header. The rank type
 * arrives as an int argument through getInstance, is read back in onCreate, and is passed
 * unchanged to UserManager.getRankUserList. Loading starts once in onActivityCreated and again on
 * each pull. The isProgressing flag lets only one request run at a time, and the callback replaces
 * the adapter's list, stops the header and hides the progress bar.
 */
package com.brinedor.girls.user;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.brinedor.girls.R;
import com.brinedor.girls.Utils.ImageUtils;
import com.brinedor.girls.group.UserProfileActivity;
import com.brinedor.girls.model.AsyncHttpRequestCallBack;
import com.brinedor.girls.model.UserManager;
import com.brinedor.girls.model.UserModel;
import com.brinedor.girls.view.pulllayout.layout.BaseHeaderView;
import com.brinedor.girls.view.pulllayout.layout.NormalHeaderView;

import java.util.List;
import java.util.Locale;

public class UserRankFragment extends Fragment implements BaseHeaderView.OnRefreshListener {

    /**
     * Bundle key under which getInstance stores the rank type and onCreate reads it back.
     */
    public static final String INTENT_KEY_MODEL = "model";

    private RecyclerView recyclerView;
    private MyAdapter adapter;
    /**
     * Rank type sent to the server; it stays 0 when no arguments are set.
     */
    private int model;
    private NormalHeaderView headerView;
    private boolean isProgressing = false;
    private View progressBar;

    /**
     * The value goes into the arguments rather than a constructor, so it survives when the
     * framework re-creates the fragment.
     */
    public static UserRankFragment getInstance(int model) {
        UserRankFragment fragment = new UserRankFragment();
        Bundle bundle = new Bundle();
        bundle.putInt(INTENT_KEY_MODEL, model);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        if (bundle != null) {
            model = bundle.getInt(INTENT_KEY_MODEL);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_user_rank, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        recyclerView = (RecyclerView) view.findViewById(R.id.recyclerview);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        headerView = (NormalHeaderView) view.findViewById(R.id.header);
        headerView.setOnRefreshListener(this);
        adapter = new MyAdapter();
        recyclerView.setAdapter(adapter);
        progressBar = view.findViewById(R.id.progressbar);
    }

    @Override
    public void onRefresh(BaseHeaderView baseHeaderView) {
        // A pull reloads the list and must stop the header once done.
        getRankUserList(true);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Runs after onViewCreated, so adapter, headerView and progressBar are already set when
        // the callback uses them.
        getRankUserList(false);
    }

    private void getRankUserList(final boolean isPull) {
        // A pull that arrives while a request is running only closes the header; the running
        // request still updates the list when it returns.
        if (isProgressing) {
            if (headerView != null && isPull) {
                headerView.stopRefresh();
            }
            return;
        }
        // Cleared only inside the callback, so a request that never calls back blocks every later
        // load.
        isProgressing = true;
        UserManager.getInstance().getRankUserList(model, new AsyncHttpRequestCallBack.RequestObjectCallback<List<UserModel>>() {
            @Override
            public void requestCompleted(List<UserModel> userModels) {
                isProgressing = false;
                // The flag is cleared before this check, so a result that arrives after the
                // fragment lost its activity is dropped but a later load can still start.
                if (getActivity() == null || isDetached()) {
                    return;
                }
                // A null or empty result keeps the rows already shown instead of clearing them.
                if (userModels != null && !userModels.isEmpty()) {
                    adapter.setData(userModels);
                }
                if (isPull && headerView != null) {
                    if (isPull) {
                        headerView.stopRefresh();
                    }
                }
                // Hidden after the first request completes, whether or not it returned rows.
                progressBar.setVisibility(View.GONE);
            }
        });
    }

    /**
     * Holds rows by reference, and each setData binds every row again.
     */
    public class MyAdapter extends RecyclerView.Adapter<MyAdapter.Holder> {

        private List<UserModel> datas;

        public void setData(List<UserModel> datas) {
            this.datas = datas;
            notifyDataSetChanged();
        }

        @Override
        public int getItemCount() {
            return datas == null ? 0 : datas.size();
        }

        @Override
        public void onBindViewHolder(Holder holder, int i) {
            // Text and listener are set on every bind because holders are reused across positions.
            final UserModel userModel = datas.get(i);
            holder.tvUserName.setText(userModel.userName);
            if (!TextUtils.isEmpty(userModel.desc)) {
                holder.tvDesc.setText(userModel.desc);
            } else {
                // Cleared explicitly so a reused row does not keep the previous user's
                // description.
                holder.tvDesc.setText("");
            }
            // A count of 37 renders as 37, a space, then the label.
            holder.tvCount.setText(String.format(Locale.getDefault(), "%d 粉丝", userModel.followersCount));
            ImageUtils.displayImageForFrosco(getContext(), holder.imgAvatar, userModel.userHead);

            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The listener captures this position's model, and each bind replaces it, so a
                    // reused row opens the correct profile.
                    UserProfileActivity.startActivity(getContext(), userModel.userID);
                }
            });
        }

        @Override
        public Holder onCreateViewHolder(ViewGroup viewGroup, int i) {
            return new Holder(LayoutInflater.from(getContext()).inflate(R.layout.listitem_user_rank, viewGroup, false));
        }

        public class Holder extends RecyclerView.ViewHolder {
            private TextView tvUserName;
            private TextView tvDesc;
            private SimpleDraweeView imgAvatar;
            private TextView tvCount;

            public Holder(View itemView) {
                super(itemView);
                tvUserName = (TextView) itemView.findViewById(R.id.tv_username);
                tvDesc = (TextView) itemView.findViewById(R.id.tv_desc);
                imgAvatar = (SimpleDraweeView) itemView.findViewById(R.id.img_user_avator);
                tvCount = (TextView) itemView.findViewById(R.id.tv_count);
            }
        }
    }
}
