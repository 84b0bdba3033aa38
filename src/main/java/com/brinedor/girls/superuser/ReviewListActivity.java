/*
 * Shows posts fetched through PostManager.requestReviewFeed in a pull-to-refresh list, 20 per
 * page, with the adapter set to review mode. requestData reloads the first page with a zero cursor
 * and replaces the list contents. loadMore runs when scrolling stops at the footer; it requests
 * the next page with the skip and mixId returned by the last successful response and appends the
 * results. Each reload increments loadGeneration, so a page that arrives after a refresh is
 * dropped rather than appended to the new list. A receiver, registered in onCreate and
 * unregistered in onDestroy, forwards item IDs that other screens broadcast to matching adapter
 * methods.
 */
package com.brinedor.girls.superuser;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.widget.AbsListView;

import com.brinedor.girls.BaseGestureActivity;
import com.brinedor.girls.R;
import com.brinedor.girls.Utils.ToastUtils;
import com.brinedor.girls.news.NEWS_REQUEST_OPTION;
import com.brinedor.girls.post.GroupPostAdapter;
import com.brinedor.girls.post.PostFeed;
import com.brinedor.girls.post.PostManager;
import com.brinedor.girls.view.FooterView;
import com.brinedor.girls.view.RTPullListView;

import java.util.List;

public class ReviewListActivity extends BaseGestureActivity {
	/**
	 * Page size for the first request and for each following page.
	 */
	public static final int NEWS_NUM_LIMIT = 20;
	private RTPullListView listView;
	private GroupPostAdapter adapter;
	private FooterView footView;
	/**
	 * Reset to true by requestData and set to false when a page request fails; the scroll listener
	 * reads it.
	 */
	private boolean hasMore;
	/**
	 * skip and mixId form the paging cursor: copied from each successful response and sent with
	 * the next loadMore.
	 */
	private int skip;
	private long mixId;
	/**
	 * Counts reloads; loadMore captures it so that responses from before a refresh can be told
	 * apart.
	 */
	private int loadGeneration;
	private View header;
	public static void startActivity(Context context){
		Intent intent = new Intent(context, ReviewListActivity.class);
		context.startActivity(intent);
		if(context instanceof Activity){
			Activity activity = (Activity) context;
			activity.overridePendingTransition(R.anim.slide_in_right, R.anim.hold);
		}
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_review_list);
		initView();
		requestData(true);
		registBroadcastReceiver();
	}
	
	@Override
	protected void onStart() {
		super.onStart();
	}
	@Override
	protected void onDestroy() {
		unRegistBroadcastReceiver();
		super.onDestroy();
	}

	private void registBroadcastReceiver() {
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("BROAD_CAST_MANAGE_OFFLINE");
		intentFilter.addAction("BROAD_CAST_SET_HOME_POST");
		intentFilter.addAction("BROAD_CAST_SET_RECOMMEND_POST");
		registerReceiver(broadReceiver, intentFilter);
		//当在别的界面处理有修改的时候，在此要收到广播。以响应界面更新
		
	}
	private void unRegistBroadcastReceiver() {
		try {
			// Exceptions from unregistering, e.g. a receiver that is not registered, are ignored
			// so that onDestroy always completes.
			unregisterReceiver(broadReceiver);
		} catch (Exception e) {
		}
	}
	BroadcastReceiver broadReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Each action carries the item ID under INTENT_KEY_BIG_ID, which is passed to the
			// adapter method matching that action.
			if(intent!=null){
				String flag = intent.getAction();
				if("BROAD_CAST_MANAGE_OFFLINE".equals(flag)){
					String bigID = intent.getStringExtra("INTENT_KEY_BIG_ID");
					adapter.deleteItemByBigID(bigID);
					
				}else if("BROAD_CAST_SET_HOME_POST".equals(flag)){
					String bigID = intent.getStringExtra("INTENT_KEY_BIG_ID");
					adapter.setHomeItemByBigID(bigID);
					
				}else if("BROAD_CAST_SET_RECOMMEND_POST".equals(flag)){
					String bigID = intent.getStringExtra("INTENT_KEY_BIG_ID");
					adapter.setRecommendItemByBigID(bigID);
				}
			}
		}
	};

	public void initView() {
		listView = (RTPullListView)findViewById(R.id.listview);
		footView = new FooterView(this);
		// Added before the adapter is set; loadMore shows it while a page is loading.
		listView.addFooterView(footView);
		header = findViewById(R.id.ly_toolbar);
		listView.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// status 2: a load is already in progress
				if (footView.getStatus() == 2) return;

				// getCount includes header and footer rows, so with one footer this position is
				// the footer's own, and loading starts once the footer comes into view.
				if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE && listView.getLastVisiblePosition() == listView.getCount()-listView.getFooterViewsCount()) {
					// Skips paging while the list is empty and hasMore is still set, i.e. before
					// the first page has filled it.
					if (hasMore && adapter != null && adapter.getCount() == 0) return;
					loadMore(NEWS_REQUEST_OPTION.NEWS_REQUEST_OPTION_ALL);
				}
			}
			
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
								 int visibleItemCount, int totalItemCount) {
			}
		});
		listView.setonRefreshListener(new RTPullListView.OnRefreshListener() {
			@Override
			public void onRefresh() {
				requestData(true);
			}
		});
		adapter = new GroupPostAdapter(this);
		adapter.setNeedGruop(true);
		adapter.setDisplayGroupTag(true);
		adapter.setReview(true);
		listView.setAdapter(adapter);
		findViewById(R.id.btn_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
	}

	private void requestData(final boolean isPullRefresh) {
		hasMore = true;
		// Any loadMore still in flight now sees a different generation and drops its response.
		loadGeneration++;
		PostManager postManager = PostManager.instance();
		postManager.requestReviewFeed(0, NEWS_NUM_LIMIT, 0, new PostManager.GroupFeedItemsCallback() {
			@Override
			public void requestPostItemsCompleted(boolean isSucess, int responseSkip, long responseMixId, List<PostFeed> response) {
				// On failure the existing rows and cursor are kept; the progress bar is hidden
				// either way.
				if(isSucess){
					skip = responseSkip;
					mixId = responseMixId;
					if(!response.isEmpty()){
						adapter.setAll(response);
					}else{
						// An empty first page clears any old rows instead of leaving them shown.
						adapter.clear();
						ToastUtils.showToast("已经没有更多内容了");
					}
				}
				// onCreate also passes true, so the list's refresh state is completed after the
				// first load too.
				if (isPullRefresh)
					ReviewListActivity.this.listView.onRefreshComplete();
				ReviewListActivity.this.findViewById(R.id.progressbar).setVisibility(View.GONE);

			}


		});
	}

	private void loadMore(NEWS_REQUEST_OPTION option) {
		// Status 2 makes the scroll listener ignore further triggers until the callback sets the
		// status back to 1.
		footView.setStatus(2);
		footView.setVisibility(View.VISIBLE);
		PostManager postManager = PostManager.instance();
		final int generation = loadGeneration;
		postManager.requestReviewFeed(skip, NEWS_NUM_LIMIT, mixId, new PostManager.GroupFeedItemsCallback() {
			@Override
			public void requestPostItemsCompleted(boolean isSucess, int responseSkip, long responseMixId, List<PostFeed> response) {
				// A refresh happened after this request was sent; only the footer is reset, and
				// the stale page is dropped.
				if (generation != loadGeneration) {
					footView.setStatus(1);
					footView.setVisibility(View.INVISIBLE);
					return;
				}

				if(isSucess){
					skip = responseSkip;
					mixId = responseMixId;
					adapter.addAll(response);
				}else{
					// A failed page request sets hasMore to false and shows the end-of-content
					// toast.
					hasMore = false;
					ToastUtils.showToast("已经没有更多内容了");
				}
				footView.setStatus(1);
				footView.setVisibility(View.INVISIBLE);

			}
		});
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		overridePendingTransition(R.anim.hold, R.anim.slide_out_right);
	}
}
