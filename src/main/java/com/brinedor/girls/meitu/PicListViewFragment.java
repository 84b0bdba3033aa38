/*
 * Shows a two-column staggered grid of pictures for one group and tag, read from the fragment
 * arguments, and pages through them with PicsManager. onViewCreated loads a first page of 50 items
 * with skip and mixid at zero. Each later near-bottom scroll calls loadMore with the skip and
 * mixid cursor from the previous response, and pull-to-refresh reloads the first page. The
 * swipe-refresh spinner also serves as an in-flight guard: the scroll listener loads only while it
 * is not refreshing. A broadcast receiver, registered in onCreate and removed in onDestroy, keeps
 * favourite marks and the picture browser's position in step with the grid.
 */
package com.brinedor.girls.meitu;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Rect;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.brinedor.girls.R;
import com.brinedor.girls.Utils.DisplayUtil;
import com.brinedor.girls.Utils.ToastUtils;
import com.brinedor.girls.group.BroadCastUtils;
import com.brinedor.girls.model.PicsManager;
import com.brinedor.girls.view.recycleranim.adapter.SlideInBottomAnimationAdapter;

import java.util.List;

/**
 * pic list fragment
 */
public class PicListViewFragment extends Fragment {
    /**
     * Distance from the end of the list at which scrolling counts as reaching the bottom, so the
     * next page is requested before the last cell is visible.
     */
    private static final int PRELOAD_SIZE = 6;
    private PicCellAdapter adapter;
    private RecyclerView recyclerView;
    private SwipeRefreshLayout swipeRefreshLayout;
    /**
     * skip and mixid together form the paging cursor; every non-null response overwrites them and
     * loadMore passes them back to PicsManager.
     */
    private int skip = 0;
    private long mixid = 0;
    private int groupID = 0;
    private int tagID = 0;
    /**
     * Set by pull-to-refresh through requestDataRefresh and cleared by
     * setRequestDataRefresh(false); it is read only through isRequestDataRefresh.
     */
    private boolean mIsRequestDataRefresh = false;
    /**
     * The first near-bottom scroll only clears this flag, so paging starts on the second one;
     * nothing sets it back to true.
     */
    boolean mIsFirstTimeTouchBottom = true;
    /**
     * Cleared when loadMore gets a null or empty page, which stops the scroll listener; a
     * completed first-page request sets it again.
     */
    boolean hasLoadMore = true;
    public static final String ARG_KEY_GROUP_ID = "group_id";
    public static final String ARG_KEY_TAG_ID = "tag_id";

    /**
     * The ids go into the arguments Bundle rather than fields, so onCreate can read them back when
     * the framework recreates the fragment.
     */
    public static Fragment getInstance(final int groupID,final int tagID) {

        PicListViewFragment fragment = new PicListViewFragment();
        Bundle bundle = new Bundle();
        bundle.putInt(ARG_KEY_GROUP_ID, groupID);
        bundle.putInt(ARG_KEY_TAG_ID, tagID);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        // Without arguments both ids stay 0 and the requests are made for group 0 and tag 0.
        if(args!=null){
            groupID = args.getInt(ARG_KEY_GROUP_ID);
            tagID = args.getInt(ARG_KEY_TAG_ID);
        }
        // Registered in onCreate and removed in onDestroy, so the receiver outlives view teardown
        // and has to check adapter before using it.
        registBroadcastReceiver();

    }

    @Override
    public void onResume() {
        super.onResume();

    }


    private void registBroadcastReceiver() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("BROAD_CAST_FAV_POST");
        intentFilter.addAction("BROAD_CAST_PIC_BROWERSE");
        // The receiver is registered on the host activity, so unregistering must go through the
        // same activity.
        getActivity().registerReceiver(broadReceiver, intentFilter);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_pic_list, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        recyclerView = (RecyclerView)view.findViewById(R.id.recyclerview);
        // Two spans: the scroll listener reads index 1 of the per-span positions, which is the
        // second column.
        StaggeredGridLayoutManager layoutManager = new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                // Each cell gets an 8dp gap to its right and bottom, converted to pixels for the
                // current density.
                outRect.set(0, 0, DisplayUtil.dip2px(getContext(), 8), DisplayUtil.dip2px(getContext(), 8));
            }
        });
        // The fragment keeps the inner adapter for setData, addData and lookups, while the
        // RecyclerView receives the animating wrapper.
        adapter = new PicCellAdapter(getContext(),recyclerView);
        SlideInBottomAnimationAdapter adapterAnim = new SlideInBottomAnimationAdapter(adapter);
        recyclerView.setAdapter(adapterAnim);
        recyclerView.addOnScrollListener(getScrollToBottomListener(layoutManager));
        // If this callback arrives before swipeRefreshLayout is looked up below, its
        // setRequestDataRefresh(false) does nothing.
        requestGroupPics(false);

        swipeRefreshLayout = (SwipeRefreshLayout)view.findViewById(R.id.swipe_refresh_layout);

        trySetupSwipeRefresh();
        // The spinner is shown 358 ms later; the check skips it if the fragment has left its
        // activity in the meantime.
        swipeRefreshLayout.postDelayed(new Runnable() {
            @Override
            public void run() {
                if(getActivity()!=null&&!isDetached()){setRequestDataRefresh(true);}
            }
        }, 358);

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        unRegistBroadcastReceiver();
    }

    /**
     * Any exception is swallowed, including the IllegalArgumentException that unregisterReceiver
     * throws for a receiver that is not registered.
     */
    private void unRegistBroadcastReceiver(){
        try{
            getActivity().unregisterReceiver(broadReceiver);
        }catch (Exception ex){

        }
    }

    BroadcastReceiver broadReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, final Intent intent) {

            if (intent == null)return;
            String action = intent.getAction();

            if ("BROAD_CAST_FAV_POST".equals(action)) {
                if(adapter!=null){
                    String bigID = intent.getStringExtra("INTENT_KEY_BIG_ID");
                    // A missing result extra defaults to false, so the item is marked as not
                    // favourited.
                    boolean bAdd = intent.getBooleanExtra("INTENT_KEY_RESULT", false);
                    adapter.favItemByBigID(bigID,bAdd);
                }
            } else if ("BROAD_CAST_PIC_BROWERSE".equals(action)) {
                if(adapter!=null){
                    String bigID = intent.getStringExtra("INTENT_KEY_BIG_ID");

                    // A negative position means the picture is not in this list, and then nothing
                    // is scrolled or sent.
                    final int position = adapter.getPositionByBigID(bigID);
                    if(position>=0){
                        recyclerView.scrollToPosition(position);
                        // scrollToPosition takes effect on the next layout pass, so the 320 ms
                        // wait lets the cell be laid out before its image rectangle is measured
                        // and sent back to the browser.
                        recyclerView.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                Rect rect = adapter.getImageLocationByPosition(position);
                                BroadCastUtils.sendPicBrowserUpdateLocaiton(getContext(),rect);
                            }
                        },320);
                    }
                }
            }
        }
    };


    void trySetupSwipeRefresh() {
        if (swipeRefreshLayout != null) {
            swipeRefreshLayout.setColorSchemeResources(R.color.primary_color,
                    R.color.primary_color_light, R.color.deep_blue);

            swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {

                @Override
                public void onRefresh() {
                    // Pull-to-refresh sets the flag and then reloads the first page, which
                    // replaces the adapter's data through setData.
                    PicListViewFragment.this.requestDataRefresh();
                    requestGroupPics(true);
                }
            });
        }
    }

    public void requestDataRefresh() {
       mIsRequestDataRefresh = true;
    }

    /**
     * Does nothing before onViewCreated has set swipeRefreshLayout. true shows the spinner at
     * once; false clears the flag and hides the spinner 1000 ms later.
     */
    public void setRequestDataRefresh(boolean requestDataRefresh) {
        if (swipeRefreshLayout != null) {
            if (!requestDataRefresh) {
                mIsRequestDataRefresh = false;
                swipeRefreshLayout.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // 防止刷新消失太快
                        if (swipeRefreshLayout != null) {
                            swipeRefreshLayout.setRefreshing(false);
                        }
                    }
                }, 1000);

            } else {
                swipeRefreshLayout.setRefreshing(true);
            }
        }
    }

    /**
     * Must be called after onViewCreated has assigned swipeRefreshLayout.
     */
    public void setProgressViewOffset(boolean scale,int start,int end){
        swipeRefreshLayout.setProgressViewOffset(scale,start,end);
    }

    public boolean isRequestDataRefresh() {
        return mIsRequestDataRefresh;
    }


    private void requestGroupPics(final boolean isPullRefresh){
        // First page: offset 0, 50 items, mixid 0, so the cursor returned here restarts paging.
        PicsManager.getInstance().requestGroupPics(groupID,tagID, 0, 50, 0, new PicsManager.RequestGroupPicsItemsCallback() {
            @Override
            public void requestCompleted(List<PicsManager.PicFeedModel> list, int skip, long mixId) {
                // The response may arrive after the fragment has left its activity; returning
                // early keeps the adapter and context untouched.
                if(getActivity()==null||isDetached()){
                    return;
                }
                // Only null counts as a failure and shows a toast. A non-null empty list still
                // replaces the data and leaves hasLoadMore true.
                if (list != null) {
                    adapter.setData(list);
                    PicListViewFragment.this.skip = skip;
                    PicListViewFragment.this.mixid = mixId;

                    hasLoadMore = true;
                }else{
                    ToastUtils.showToast("数据不存在，请重试");
                }



              setRequestDataRefresh(false);

            }
        });

    }

    private void loadMore(){
        PicsManager.getInstance().requestGroupPics(groupID, tagID, skip, 50, mixid, new PicsManager.RequestGroupPicsItemsCallback() {
            @Override
            public void requestCompleted(List<PicsManager.PicFeedModel> list, int skip, long mixId) {
                if(getActivity()==null||isDetached()){
                    return;
                }

                // A null or empty page ends paging until a first-page request succeeds again.
                if (list != null&&!list.isEmpty()) {
                    adapter.addData(list);
                    PicListViewFragment.this.skip = skip;
                    PicListViewFragment.this.mixid = mixId;
                    hasLoadMore = true;

                    // The added items are also broadcast so an open picture browser can extend its
                    // own list.
                    BroadCastUtils.sendPicBrowserAddData(getContext(),new PicsManager.PicFeedListModel(list,0));

                }else {
                    hasLoadMore = false;
                }

                // Runs on success and failure alike. Because the listener checks isRefreshing,
                // another page can load only after the delayed hide.
                setRequestDataRefresh(false);
            }
        });

    }

    RecyclerView.OnScrollListener getScrollToBottomListener(final StaggeredGridLayoutManager layoutManager) {
        return new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView rv, int dx, int dy) {

                if(adapter==null){
                    return;
                }

                if(!hasLoadMore){
                    return;
                }


                boolean isBottom = false;
                // With 6 or fewer items the bottom is never detected, so such a list never pages.
                if (adapter.getItemCount() > PRELOAD_SIZE) {

                        int[] ints= new int[2];
                        ints = layoutManager.findLastCompletelyVisibleItemPositions(ints);
                        // Example: with 50 items, isBottom is true once the second column's last
                        // fully visible position is 44 or more.
                        isBottom = ints[1] >= adapter.getItemCount() - PRELOAD_SIZE;
                }


                if (!PicListViewFragment.this.swipeRefreshLayout.isRefreshing() && isBottom) {

                    if(mIsFirstTimeTouchBottom){
                        mIsFirstTimeTouchBottom = false;
                    }else {
                        // Showing the spinner before loadMore makes later scroll events fail the
                        // isRefreshing check, so only one request is in flight.
                        PicListViewFragment.this.swipeRefreshLayout.setRefreshing(true);
                        loadMore();
                    }

                }
            }
        };
    }
}
