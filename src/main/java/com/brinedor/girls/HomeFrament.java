/*
 * Shows a two-column grid of essence posts under a full-width carousel header, with
 * pull-to-refresh and paging on scroll. A full load through requestPostList resets the skip and
 * mixid cursor and replaces the adapter's list. loadMore continues from the cursor that the last
 * successful response returned, and appends to that list. The scroll listener starts loadMore near
 * the end of the list, gated by hasLoadMore and isProgressing, and listGeneration lets a full
 * reload discard a page still in flight. The inner adapter keeps the header at position 0 and
 * shifts every post down by one.
 */
package com.brinedor.girls;

import android.graphics.Rect;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.brinedor.girls.Utils.DisplayUtil;
import com.brinedor.girls.Utils.FlurryUtils;
import com.brinedor.girls.Utils.ImageUtils;
import com.brinedor.girls.Utils.StringUtils;
import com.brinedor.girls.group.UserProfileActivity;
import com.brinedor.girls.model.UserManager;
import com.brinedor.girls.model.UserModel;
import com.brinedor.girls.post.PostDetailsActivity;
import com.brinedor.girls.post.PostFeed;
import com.brinedor.girls.post.PostManager;
import com.brinedor.girls.superuser.ReviewListActivity;
import com.brinedor.girls.topic.TopicHotActivity;
import com.brinedor.girls.user.UserRankActivity;
import com.brinedor.girls.view.CarouselView;
import com.brinedor.girls.view.pulllayout.layout.BaseHeaderView;
import com.brinedor.girls.view.pulllayout.layout.NormalHeaderView;

import java.util.ArrayList;
import java.util.List;

public class HomeFrament extends Fragment implements FragmentInterface, BaseHeaderView.OnRefreshListener {

    public static final String TAG = HomeFrament.class.getSimpleName();

    private RecyclerView recyclerView;
    private HomeAdapter adapter;

    private NormalHeaderView headerView;

    /**
     * Number of posts asked for per request, both on a full load and on each further page.
     */
    private static final int LIMIT_COUNT = 20;

    /**
     * Paging cursor sent with each request; a full load resets it to zero, and each successful
     * response replaces it with the values it returns.
     */
    private int skip = 0;
    private long mixid = 0;

    /**
     * Set true after any successful load and false after a failed one; while false, scrolling
     * never asks for another page.
     */
    boolean hasLoadMore = false;
    /**
     * The first scroll event that lands in the preload zone only clears this flag, so a page is
     * requested only on a later qualifying scroll event.
     */
    boolean mIsFirstTimeTouchBottom = true;

    /**
     * Set while a request is out, so the scroll listener does not start a second page request on
     * top of it.
     */
    private boolean isProgressing = false;

    /**
     * Bumped by every full reload; a page response from an older list is dropped.
     */
    private int listGeneration = 0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_home, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        view.findViewById(R.id.btn_notice).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NoticeActivity.goActivity(getContext());
            }
        });
        // The review button is made visible and wired only when the signed-in user is a super
        // user.
        View btnReview = view.findViewById(R.id.btn_review);
        UserModel user = UserManager.getInstance().getCurAuthUser();
        if(user!=null && user.isSuperUser){
            btnReview.setVisibility(View.VISIBLE);
            btnReview.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ReviewListActivity.startActivity(getActivity());
                }
            });
        }

        recyclerView = (RecyclerView) view.findViewById(R.id.recyclerview);

        headerView = (NormalHeaderView) view.findViewById(R.id.header);
        headerView.setOnRefreshListener(this);

        recyclerView.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                int itemPosition = parent.getChildAdapterPosition(view);
                int di11 = DisplayUtil.dip2px(getContext(), 11);
                int di9 = DisplayUtil.dip2px(getContext(), 9);
                int di22 = DisplayUtil.dip2px(getContext(), 22);
                // Position 0 is the full-width header and gets no offsets. Because it fills a
                // whole row, odd positions fall in the left column and even ones in the right. A
                // left cell gets 11dp outside and half of 9dp (integer division) inside, a right
                // cell gets the mirror, and both get 22dp below.
                if(itemPosition > 0){
                    boolean isLeft = itemPosition % 2 == 1;
                    if (isLeft) {
                        outRect.set(di11, 0, di9 / 2, di22);
                    } else {
                        outRect.set(di9 / 2, 0, di11, di22);
                    }
                }
            }
        });

        adapter = new HomeAdapter();

        final GridLayoutManager layoutManager = new GridLayoutManager(getContext(), 2);
        // The header spans both columns; each post takes one column.
        layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                return position == 0 ? layoutManager.getSpanCount() : 1;
            }
        });

        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);

        recyclerView.addOnScrollListener(getScrollToBottomListener(layoutManager));
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The initial load is not a pull refresh, so the header's refresh animation is left alone
        // and the carousel is not asked to reload.
        requestPostList(false);
    }

    /**
     * Reloads the first page from scratch; with isPullRefresh true it also ends the header's
     * refresh animation and reloads the carousel.
     */
    private void requestPostList(final boolean isPullRefresh) {
        skip = 0;
        mixid = 0;
        isProgressing = true;
        // Makes any loadMore response still in flight stale, so it cannot append to the new list.
        listGeneration++;
        PostManager.instance().requestEssencePosts(skip, LIMIT_COUNT, mixid, new PostManager.GroupFeedItemsCallback() {
            @Override
            public void requestPostItemsCompleted(boolean isSucess, int responseSkip, long responseMixId, List<PostFeed> list) {
                // The response can arrive after the fragment has left its activity; in that case
                // nothing is touched.
                if(getActivity() == null || isDetached()){
                    return ;
                }
                if (isSucess) {
                    // The skip and mixid the server returns become the cursor for the next
                    // loadMore.
                    skip = responseSkip;
                    mixid = responseMixId;
                    adapter.setItems(list, isPullRefresh);
                    hasLoadMore = true;
                } else {
                    // After a failure, scrolling stops requesting pages until a later load
                    // succeeds.
                    hasLoadMore = false;
                }

                if (headerView != null && isPullRefresh) {
                    headerView.stopRefresh();
                }

                isProgressing = false;
            }
        });
    }

    private void loadMore() {
        isProgressing = true;
        // Captures the current generation; if a full reload runs before this response arrives, the
        // numbers differ and the page is dropped.
        final int generation = listGeneration;
        PostManager.instance().requestEssencePosts(skip, LIMIT_COUNT, mixid, new PostManager.GroupFeedItemsCallback() {
            @Override
            public void requestPostItemsCompleted(boolean isSucess, int responseSkip, long responseMixId, List<PostFeed> list) {
                if(getActivity() == null || isDetached() || generation != listGeneration){
                    return ;
                }
                isProgressing = false;

                if (isSucess) {
                    skip = responseSkip;
                    mixid = responseMixId;
                    // Appends after the existing posts; the list object passed to setItems is the
                    // one that grows.
                    adapter.addItems(list);
                    hasLoadMore = true;
                } else {
                    hasLoadMore = false;
                }


            }
        });
    }

    /**
     * How many trailing items form the zone that triggers the next page request.
     */
    private static final int PRELOAD_SIZE = 6;

    RecyclerView.OnScrollListener getScrollToBottomListener(final GridLayoutManager layoutManager) {
        return new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView rv, int dx, int dy) {
                if (adapter == null || !hasLoadMore)
                    return;

                // Example: with the header and 20 posts the count is 21, so the zone starts when
                // the first fully visible position is 15 or more. Lists of 6 items or fewer never
                // count as being at the bottom.
                boolean isBottom = adapter.getItemCount() > PRELOAD_SIZE &&
                        layoutManager.findFirstCompletelyVisibleItemPosition() >= adapter.getItemCount() - PRELOAD_SIZE;
                if (!isProgressing && isBottom) {
                    if (!mIsFirstTimeTouchBottom) {
                        // load the next page
                        loadMore();
                    } else {
                        mIsFirstTimeTouchBottom = false;
                    }
                }
            }
        };
    }

    @Override
    public void onRefresh(BaseHeaderView baseHeaderView) {
        // A pull refresh reloads from the start, just as the initial load does, but also ends the
        // refresh animation.
        requestPostList(true);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if(adapter != null){
            // Stops the header's carousel, if the header holder has been created.
            adapter.destoy();
        }
    }

    public boolean onBackPressed() {
        // Returns false and does nothing else.
        return false;
    }

    public void onResetPressed() {
        if (recyclerView != null) {
            // Jumps back to the header at the top without animation.
            recyclerView.scrollToPosition(0);
        }
    }

    public boolean isTag(String tag) {
        if (TAG.equals(tag)) {
            return true;
        }
        return false;
    }

    /**
     * Adapter with the carousel header at position 0 and one grid cell per post after it; a post's
     * index is its adapter position minus one.
     */
    private class HomeAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        private List<PostFeed> datas;
        /**
         * Kept so that destoy and setItems can reach the carousel once the header has been
         * created.
         */
        private HeadHolder headHolder;
        private static final int ITEM_TYPE_HEADER = 0;
        private static final int ITEM_TYPE_CELL = 1;
        /**
         * Screen width in pixels, read once and used to size the carousel height.
         */
        private int screenWidth;

        public HomeAdapter() {
            this(new ArrayList<PostFeed>());
        }

        public void destoy(){
            if(headHolder != null){
                headHolder.stop();
            }
        }

        public void addItems(List<PostFeed> datas) {
            int oldSize = getItemCount();
            // oldSize counts the header, so it is exactly the adapter position of the first new
            // post.
            this.datas.addAll(datas);
            notifyItemRangeInserted(oldSize, datas.size());
        }

        public void setItems(List<PostFeed> datas, boolean isRefreshHead) {
            // Takes the given list object itself rather than a copy.
            this.datas = datas;
            // Only a pull refresh reloads the carousel.
            if(headHolder != null && isRefreshHead){
                headHolder.carouselView.requestCarousel();
            }
            notifyDataSetChanged();
        }

        public HomeAdapter(List<PostFeed> datas) {
            this.datas = datas;
            screenWidth = getResources().getDisplayMetrics().widthPixels;
        }

        @Override
        public int getItemCount() {
            // One extra item for the header; a null list still shows the header alone.
            return datas == null ? 1 : datas.size() + 1;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            switch (getItemViewType(position)) {
                case ITEM_TYPE_CELL:
                    // Shifts past the header, so adapter position 1 reads post 0.
                    handleGridHolder((GridPostHolder) holder, position - 1);
                    break;
            }
        }

        private void handleGridHolder(GridPostHolder holder, int position) {
            final PostFeed feed = datas.get(position);
            // Cells are recycled, so an empty picture or a missing user clears the old image and
            // name instead of leaving the previous post's.
            if(!TextUtils.isEmpty(feed.bigPic)){
                ImageUtils.displayImageForFrosco(getActivity(), holder.imgBig, feed.bigPic);
            } else {
                holder.imgBig.setImageURI((Uri) null);
            }

            holder.tvTitle.setText(feed.title);
            holder.tvLikeCount.setText(StringUtils.numToString(feed.likeCount));

            if(feed.feedUser != null){
                ImageUtils.displayImageForFrosco(getActivity(), holder.imgAvatar, feed.feedUser.userHead);
                holder.tvUserName.setText(feed.feedUser.userName);
            } else {
                holder.imgAvatar.setImageURI((Uri) null);
                holder.tvUserName.setText("");
            }

            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    FlurryUtils.logEvent("shequ_hot_post", "title", feed.title);
                    PostDetailsActivity.startActivity(getContext(), feed, true, false);
                }
            });
            holder.imgAvatar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (feed.feedUser != null) {
                        UserProfileActivity.startActivity(getContext(), feed.feedUser.userID);
                    }
                }
            });

        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int position) {
            RecyclerView.ViewHolder holder;
            // The second argument carries the view type; passing it through getItemViewType maps
            // type 0 to the header and type 1 to a cell.
            switch (getItemViewType(position)) {
                case ITEM_TYPE_HEADER:
                    headHolder = new HeadHolder(LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.header_home, viewGroup, false));
                    holder = headHolder;
                    break;
                case ITEM_TYPE_CELL:
                    holder = new GridPostHolder(LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.listitem_grid_post, viewGroup, false));
                    break;
                default:
                    holder = new GridPostHolder(LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.listitem_grid_post, viewGroup, false));
                    break;
            }
            return holder;
        }

        /**
         * The first position is the header; every other position is a post cell.
         */
        @Override
        public int getItemViewType(int position) {
            if (position == 0) {
                return ITEM_TYPE_HEADER;
            } else {
                return ITEM_TYPE_CELL;
            }
        }

        private class GridPostHolder extends RecyclerView.ViewHolder {

            private TextView tvTitle;
            private TextView tvUserName;
            private SimpleDraweeView imgAvatar;
            private SimpleDraweeView imgBig;
            private TextView tvLikeCount;

            private static final float IMG_WH_RATIO = 1.176f;

            public GridPostHolder(View itemView) {
                super(itemView);
                tvTitle = (TextView) itemView.findViewById(R.id.tv_title);
                tvUserName = (TextView) itemView.findViewById(R.id.tv_user_name);
                imgAvatar = (SimpleDraweeView) itemView.findViewById(R.id.img_user_avator);
                imgBig = (SimpleDraweeView) itemView.findViewById(R.id.img_big);
                // Fixes the picture's width-to-height ratio, so its height follows the column
                // width.
                imgBig.setAspectRatio(IMG_WH_RATIO);
                tvLikeCount = (TextView) itemView.findViewById(R.id.tv_like_count);
            }
        }

        private class HeadHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

            private CarouselView carouselView;
            private static final float CAROUSEL_H_W = 0.485f;

            public HeadHolder(View itemView) {
                super(itemView);
                carouselView = (CarouselView) itemView.findViewById(R.id.carouse_view);
                carouselView.setEnabled(false);
                ViewGroup.LayoutParams params = carouselView.getLayoutParams();
                // The carousel height is 0.485 of the screen width; for example, 1080 px wide
                // gives (int) 523.8 = 523 px.
                params.height = (int) (CAROUSEL_H_W * screenWidth);
                carouselView.setLayoutParams(params);
                itemView.findViewById(R.id.btn_topic).setOnClickListener(this);
                itemView.findViewById(R.id.btn_rank).setOnClickListener(this);
            }

            public void stop() {
                if(carouselView != null){
                    carouselView.stop();
                }
            }

            @Override
            public void onClick(View v) {
                // Both shortcut buttons share this listener and are told apart by view id.
                switch (v.getId()){
                    case R.id.btn_topic:
                        TopicHotActivity.goActivity(getContext());
                        FlurryUtils.logEvent("shequ_topic_list");
                        break;
                    case R.id.btn_rank:
                        FlurryUtils.logEvent("shequ_user_rank");
                        UserRankActivity.goActivity(getContext());
                        break;
                }
            }
        }
    }
}
