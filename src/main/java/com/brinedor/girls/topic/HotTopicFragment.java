/*
 * Lists recommended topic groups fetched from GroupConfig. Each row shows a group's image, detail
 * text and thread count and opens GroupDetailListActivity on tap, and one extra trailing row opens
 * TopicListActivity. The first request starts when the activity is created and later ones come
 * from pull-to-refresh. isProgressing allows at most one request in flight, and pendingPullRefresh
 * lets a refresh that was turned away still have its header stopped by the running request.
 */
package com.brinedor.girls.topic;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.brinedor.girls.R;
import com.brinedor.girls.Utils.ImageUtils;
import com.brinedor.girls.Utils.ToastUtils;
import com.brinedor.girls.group.GroupConfig;
import com.brinedor.girls.group.GroupDetailListActivity;
import com.brinedor.girls.group.GroupModel;
import com.brinedor.girls.model.AsyncHttpRequestCallBack;
import com.brinedor.girls.view.pulllayout.layout.BaseHeaderView;
import com.brinedor.girls.view.pulllayout.layout.NormalHeaderView;

import java.util.List;
import java.util.Locale;

public class HotTopicFragment extends Fragment implements BaseHeaderView.OnRefreshListener {
    private MyAdapter adapter;
    private NormalHeaderView headerView;
    private View progressBar;
    /**
     * Set when a request starts and cleared at the end of its callback; while it is set,
     * requestRecommendTopic sends nothing.
     */
    private boolean isProgressing = false;
    /**
     * Set when a pull-to-refresh arrives while a request is pending, so that request's callback
     * stops the header.
     */
    private boolean pendingPullRefresh = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_hot_topic, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        RecyclerView recyclerView = (RecyclerView) view.findViewById(R.id.recyclerview);
        progressBar = view.findViewById(R.id.progressbar);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        headerView = (NormalHeaderView) view.findViewById(R.id.header);
        headerView.setOnRefreshListener(this);
        adapter = new MyAdapter();
        recyclerView.setAdapter(adapter);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        requestRecommendTopic(false);

    }

    private void requestRecommendTopic(final boolean isPullRefresh) {
        if (isProgressing) {
            // A refresh during a running request sends no new request; it only records that the
            // header must be stopped when the running one returns.
            if (isPullRefresh) pendingPullRefresh = true;
            return;
        } else {
            isProgressing = true;
        }
        GroupConfig.instance().requestRecommendTopic(new AsyncHttpRequestCallBack.RequestBooleanAndObjectCallback<List<GroupModel>>() {


            @Override
            public void requestCompleted(boolean isSucess, List<GroupModel> t) {
                // Returns before touching any view when the fragment is no longer attached to an
                // activity.
                if (getActivity() == null || isDetached()) return;
                if (isSucess) {
                    adapter.setData(t);
                } else {
                    ToastUtils.showToast("没有数据");
                }
                // The progress view is hidden after every response, success or failure, so it
                // shows only until the first load ends.
                progressBar.setVisibility(View.GONE);
                // Example: the initial load is running and the user pulls. That refresh sets
                // pendingPullRefresh, so although isPullRefresh is false here the header still
                // stops.
                if (headerView != null && (isPullRefresh || pendingPullRefresh)) {
                    headerView.stopRefresh();
                }
                pendingPullRefresh = false;
                isProgressing = false;
            }


        });

    }

    @Override
    public void onRefresh(BaseHeaderView baseHeaderView) {
        requestRecommendTopic(true);
    }

    /**
     * Every position binds to the same Holder layout; the trailing row reuses it by switching
     * which inner view is visible.
     */
    private class MyAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        private static final int ITEM_TYPE_ITEM = 0;
        private static final int ITEM_TYPE_FOOTER = 1;
        public List<GroupModel> datas;

        public void setData(List<GroupModel> datas) {
            this.datas = datas;
            notifyDataSetChanged();
        }

        @Override
        public int getItemCount() {
            // Adds one position after the data for the trailing row; with null data the count is 0
            // and not even that row shows. Example: 5 groups give 6 items, positions 0 to 4 bound
            // to groups and position 5 to the trailing row.
            return datas == null ? 0 : datas.size() + 1;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            handleGroupHolder((Holder) holder, position);
        }

        private void handleGroupHolder(Holder holder, int position) {
            // the last position shows the "more topics" entry instead of a group
            if (position == getItemCount() - 1) {
                holder.ly1.setVisibility(View.GONE);
                holder.ly2.setVisibility(View.VISIBLE);
            } else {
                holder.ly1.setVisibility(View.VISIBLE);
                holder.ly2.setVisibility(View.GONE);
                // Every position below the last maps directly to a data index, so position is
                // below datas.size() here.
                final GroupModel groupModel = datas.get(position);
                ImageUtils.displayImageForFrosco(getContext(), holder.img, groupModel.bigImg);
                holder.tvTitle.setText(groupModel.detail);
                holder.tvCount.setText(String.format(Locale.getDefault(), "%d 帖子", groupModel.threadsCount));
                // The listener is reattached on every bind because rows are recycled. groupModel
                // is captured per bind, so a reused row opens the group it currently shows.
                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        GroupDetailListActivity.startActivity(getContext(), groupModel.groupIDStr);
                    }
                });
            }
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new Holder(LayoutInflater.from(getContext()).inflate(R.layout.listitem_hot_toipc, parent, false));
        }


        public class Holder extends RecyclerView.ViewHolder {
            /**
             * Width-to-height ratio for the image view, so the height is the width divided by
             * 2.04; an image 408 pixels wide gets 200 pixels of height.
             */
            private static final float IMG_W_H = 2.04f;
            private TextView tvTitle;
            private TextView tvCount;
            private SimpleDraweeView img;
            private View ly1;
            private View ly2;

            public Holder(View itemView) {
                super(itemView);
                tvTitle = (TextView) itemView.findViewById(R.id.tv_title);
                tvCount = (TextView) itemView.findViewById(R.id.tv_count);
                img = (SimpleDraweeView) itemView.findViewById(R.id.img);

                img.setAspectRatio(IMG_W_H);
                ly1 = itemView.findViewById(R.id.ly_1);
                ly2 = itemView.findViewById(R.id.ly_2);
                // Set once per holder, since the trailing row always opens the same topic list.
                ly2.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        TopicListActivity.goActivity(getContext());

                    }
                });
            }
        }
    }
}
