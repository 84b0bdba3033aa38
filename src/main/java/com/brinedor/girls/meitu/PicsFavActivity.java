/*
 * Shows the signed-in user's favourite pictures in a two-column staggered grid, using the same
 * paging scheme as the group list but through PicsManager.requestFavPics with the user's id.
 * onCreate finishes at once when no user is signed in. Otherwise it builds the views, loads a
 * first page of 50 items, and registers a receiver for favourite and browser broadcasts. Later
 * near-bottom scrolls page on with the skip and mixid cursor, and the swipe-refresh spinner blocks
 * overlapping loads. Callbacks are ignored once isDistry() is true, and leaving plays a
 * slide-out-right transition.
 */
package com.brinedor.girls.meitu;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Rect;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.view.View;
import android.view.WindowManager;

import com.brinedor.girls.BaseGestureActivity;
import com.brinedor.girls.GirlsApplication;
import com.brinedor.girls.R;
import com.brinedor.girls.Utils.DisplayUtil;
import com.brinedor.girls.Utils.ToastUtils;
import com.brinedor.girls.group.BroadCastUtils;
import com.brinedor.girls.model.PicsManager;
import com.brinedor.girls.model.UserManager;
import com.brinedor.girls.model.UserModel;
import com.brinedor.girls.view.recycleranim.adapter.SlideInBottomAnimationAdapter;

import java.util.List;

/**
 * pic list fav activity
 */
public class PicsFavActivity extends BaseGestureActivity {
    /**
     * Items from the end at which a scroll counts as reaching the bottom; example: with 50 items,
     * the trigger is position 44 or later.
     */
    private static final int PRELOAD_SIZE = 6;
    private PicCellAdapter adapter;
    private RecyclerView recyclerView;
    private SwipeRefreshLayout swipeRefreshLayout;
    /**
     * Paging cursor: both values are taken from each non-null response and handed back by
     * loadMore.
     */
    private int skip = 0;
    private long mixid = 0;
    private boolean mIsRequestDataRefresh = false;
    /**
     * The first near-bottom scroll only clears this flag, and the second one starts loading.
     */
    boolean mIsFirstTimeTouchBottom = true;
    boolean hasLoadMore = true;

    /**
     * Signed-in user whose userID keys every favourites request; set once in onCreate.
     */
    private UserModel userModel;

    /**
     * The slide-in transition is applied only when the caller is an Activity, because
     * overridePendingTransition is an Activity method.
     */
    public static void goActivity(Context context) {
        Intent intent = new Intent(context, PicsFavActivity.class);
        context.startActivity(intent);
        if (context instanceof Activity) {
            ((Activity) context).overridePendingTransition(R.anim.slide_in_right, R.anim.hold);
        }
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Fresco is initialised through the application before setContentView inflates the layout.
        GirlsApplication.getInstance().frescoInit();
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setStatusBarOverlay(false);
        setContentView(R.layout.activity_pics_fav);

        userModel = UserManager.getInstance().getCurAuthUser();
        // Finishing before initView and registration means onDestroy still calls
        // unregisterReceiver on a receiver that was never registered; the try/catch there absorbs
        // that.
        if(userModel==null){
            finish();
            return;
        }

        initView();
        registBroadcastReceiver();
    }



    private void registBroadcastReceiver() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("BROAD_CAST_FAV_POST");
        intentFilter.addAction("BROAD_CAST_PIC_BROWERSE");
        registerReceiver(broadReceiver, intentFilter);
    }

    private void initView(){

        // The back button goes through onBackPressed so it gets the same exit animation as the
        // system back key.
        findViewById(R.id.btn_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        recyclerView = (RecyclerView)findViewById(R.id.recyclerview);
        StaggeredGridLayoutManager layoutManager = new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);
        // Each cell gets an 8dp right and bottom gap, converted with the application context.
        recyclerView.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                outRect.set(0, 0, DisplayUtil.dip2px(getApplicationContext(), 8), DisplayUtil.dip2px(getApplicationContext(), 8));
            }
        });
        // The inner adapter is kept for data changes and lookups, and the RecyclerView gets the
        // slide-in wrapper.
        adapter = new PicCellAdapter(this,recyclerView);
        SlideInBottomAnimationAdapter adapterAnim = new SlideInBottomAnimationAdapter(adapter);
        recyclerView.setAdapter(adapterAnim);
        recyclerView.addOnScrollListener(getScrollToBottomListener(layoutManager));
        // The first page is requested before swipeRefreshLayout is found, so an early callback
        // cannot hide a spinner that does not exist yet.
        requestGroupPics(false);

        swipeRefreshLayout = (SwipeRefreshLayout)findViewById(R.id.swipe_refresh_layout);

        trySetupSwipeRefresh();
        // Shows the spinner 358 ms later unless isDistry() reports true by then.
        swipeRefreshLayout.postDelayed(new Runnable() {
            @Override
            public void run() {
                if(!isDistry()){setRequestDataRefresh(true);}
            }
        }, 358);

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        unRegistBroadcastReceiver();
    }

    private void unRegistBroadcastReceiver(){
        try{
            unregisterReceiver(broadReceiver);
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
                    boolean bAdd = intent.getBooleanExtra("INTENT_KEY_RESULT", false);
                    // The item whose favourite state changed elsewhere is updated in place; a
                    // missing result extra counts as removed.
                    adapter.favItemByBigID(bigID,bAdd);
                }

            } else if ("BROAD_CAST_PIC_BROWERSE".equals(action)) {
                if(adapter!=null){
                    String bigID = intent.getStringExtra("INTENT_KEY_BIG_ID");
                    // A negative position means the browsed picture is not in the favourites list,
                    // so nothing is sent.
                    final int position = adapter.getPositionByBigID(bigID);
                    if(position>=0){
                        recyclerView.scrollToPosition(position);
                        // After 320 ms the scroll has been laid out, so the cell's image rectangle
                        // can be measured and sent to the browser.
                        recyclerView.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                Rect rect = adapter.getImageLocationByPosition(position);
                                BroadCastUtils.sendPicBrowserUpdateLocaiton(PicsFavActivity.this,rect);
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
                    // Sets the refresh flag, then reloads from offset 0, replacing the current
                    // list.
                    PicsFavActivity.this.requestDataRefresh();
                    requestGroupPics(true);
                }
            });
        }
    }

    public void requestDataRefresh() {
        mIsRequestDataRefresh = true;
    }

    /**
     * true shows the spinner now; false clears the flag and delays hiding by 1000 ms. Neither does
     * anything before swipeRefreshLayout is set.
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
     * Requires initView to have assigned swipeRefreshLayout.
     */
    public void setProgressViewOffset(boolean scale,int start,int end){
        swipeRefreshLayout.setProgressViewOffset(scale,start,end);
    }

    public boolean isRequestDataRefresh() {
        return mIsRequestDataRefresh;
    }


    private void requestGroupPics(final boolean isPullRefresh){
        // Offset 0, 50 items and mixid 0 restart the cursor for this user.
        PicsManager.getInstance().requestFavPics(userModel.userID, 0, 50, 0, new PicsManager.RequestGroupPicsItemsCallback() {
            @Override
            public void requestCompleted(List<PicsManager.PicFeedModel> list, int skip, long mixId) {
                if(isDistry()){
                    return;
                }
                // A null list shows a toast and keeps the old data; an empty list clears the grid
                // but leaves paging enabled.
                if (list != null) {
                    adapter.setData(list);
                    PicsFavActivity.this.skip = skip;
                    PicsFavActivity.this.mixid = mixId;

                    hasLoadMore = true;
                }else{
                    ToastUtils.showToast("数据不存在，请重试");
                }

                setRequestDataRefresh(false);
            }
        });
    }

    private void loadMore(){
        PicsManager.getInstance().requestFavPics(userModel.userID, skip, 50, mixid, new PicsManager.RequestGroupPicsItemsCallback() {
            @Override
            public void requestCompleted(List<PicsManager.PicFeedModel> list, int skip, long mixId) {

                if(isDistry()){
                    return;
                }

                // A null or empty page sets hasLoadMore false, so the scroll listener stops asking
                // until a first-page load succeeds.
                if (list != null&&!list.isEmpty()) {
                    adapter.addData(list);
                    PicsFavActivity.this.skip = skip;
                    PicsFavActivity.this.mixid = mixId;
                    hasLoadMore = true;

                    // New favourites are broadcast so an open picture browser can append them.
                    BroadCastUtils.sendPicBrowserAddData(PicsFavActivity.this,new PicsManager.PicFeedListModel(list,0));

                }else {
                    hasLoadMore = false;
                }

                // Hiding the spinner here, after its 1000 ms delay, is what lets the scroll
                // listener request the next page.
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
                // Lists of 6 items or fewer never count as at the bottom.
                if (adapter.getItemCount() > PRELOAD_SIZE) {

                    int[] ints= new int[2];
                    ints = layoutManager.findLastCompletelyVisibleItemPositions(ints);
                    // Only the second span's last fully visible position is compared against the
                    // threshold.
                    isBottom = ints[1] >= adapter.getItemCount() - PRELOAD_SIZE;
                }


                if (!PicsFavActivity.this.swipeRefreshLayout.isRefreshing() && isBottom) {

                    if(mIsFirstTimeTouchBottom){
                        mIsFirstTimeTouchBottom = false;
                    }else {
                        // Showing the spinner first makes later scroll events fail the
                        // isRefreshing check while this page loads.
                        PicsFavActivity.this.swipeRefreshLayout.setRefreshing(true);
                        loadMore();
                    }

                }
            }
        };
    }

    @Override
    public void onBackPressed() {
        // Any exception from the default back handling falls back to finish(), and the slide-out
        // transition runs in both cases.
        try {
            super.onBackPressed();
        } catch (Exception e) {
            this.finish();
        }
        overridePendingTransition(R.anim.hold, R.anim.slide_out_right);
    }

}
