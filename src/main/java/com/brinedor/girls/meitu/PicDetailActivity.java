/*
 * Shows a full-screen, swipeable pager of pictures handed over by another screen, with a
 * background fade and a bottom action bar slide on open and close. The intent carries the list,
 * the start index and a Rect, which is passed to the first attached page fragment as its animation
 * location. Later location updates and extra pictures arrive as local broadcasts. The selected
 * page sets currentModel, which the favourite, download and share buttons act on. Async replies
 * are written to the model captured when each request began. The adapter maps positions to live
 * fragments so the activity can tell the page on screen to run its close animation.
 */
package com.brinedor.girls.meitu;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.brinedor.girls.GirlsApplication;
import com.brinedor.girls.R;
import com.brinedor.girls.ShareActivity;
import com.brinedor.girls.Utils.DisplayUtil;
import com.brinedor.girls.Utils.TCommUtil;
import com.brinedor.girls.Utils.ToastUtils;
import com.brinedor.girls.common.FullscreenActivity;
import com.brinedor.girls.group.BroadCastUtils;
import com.brinedor.girls.model.AsyncHttpRequestCallBack;
import com.brinedor.girls.model.CommentManager;
import com.brinedor.girls.model.PicsManager;
import com.brinedor.girls.view.viewpageranim.ZoomOutPageTransformer;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * After onCreate gets past handleIntent, currentModel is datas at the pager's selected index.
 */
public class PicDetailActivity extends FullscreenActivity implements View.OnClickListener {
	public final static String INTENT_KEY_MODEL = "model";
	public final static String INTENT_KEY_LOCATION = "location";
	/**
	 * Duration in milliseconds, shared by the open and close AnimatorSets.
	 */
	public final static long ANIMATION_DURATION_TIME = 300l;
	private PicsManager.PicFeedModel currentModel;
	private View btnShare, btnDownload, btnFav, btnBack;
	private List<PicsManager.PicFeedModel> datas;
	private View lyBottomAction;
	/**
	 * Hidden offset of the action bar in pixels, 46dp converted in onCreate; opening animates the
	 * bar to 0 and closing animates it back to this value.
	 */
	private float transitionBottonAction;
	private TextView tvFavCount;
	private ImageView imgFav;
	private Rect rect;
	AnimatorSet openAnimator;
	AnimatorSet closeAnimator;
	private View viewBackground;
	/**
	 * Index into datas of the starting picture; it picks the first page and which fragment gets
	 * the entry flag.
	 */
	private int initialPosition = 0;
	/**
	 * Starts as the first attached fragment, then is replaced from the adapter map on each page
	 * change; it is null when that position has no live fragment.
	 */
	public AnimationInterface animationInterface;
	MyPagerAdapter pageAdapter;

	/**
	 * Turns off the system transition so only this screen's own animation shows; this is done only
	 * for an Activity, since overridePendingTransition belongs to Activity.
	 */
	public static void goActivity(Context activity, PicsManager.PicFeedListModel model, Rect rect) {
		Intent i = new Intent(activity, PicDetailActivity.class);
		i.putExtra(INTENT_KEY_MODEL, model);
		i.putExtra(INTENT_KEY_LOCATION, rect);
		activity.startActivity(i);
		if (activity instanceof Activity) {
			((Activity) activity).overridePendingTransition(0, 0);
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setStatusBarOverlay(false);
		GirlsApplication.getInstance().frescoInit();
		setContentView(R.layout.activity_pic_detail);
		handleIntent();
		// handleIntent may call finish() for a missing or empty list, but finish() does not end
		// onCreate; returning here skips view setup, which would dereference a null currentModel.
		if (isFinishing()) {
			return;
		}
		transitionBottonAction = DisplayUtil.dip2px(this, 46);
		initView();
		// Fetches the starting picture's detail so shareInfo is usually ready before Share is
		// tapped; false means no share screen opens on arrival.
		requestPicDetail(false);
		registBroadcastReceiver();
	}

	private void initView() {
		ViewPager pager = (ViewPager) findViewById(R.id.viewpage);
		pageAdapter = new MyPagerAdapter(getSupportFragmentManager());
		pager.setAdapter(pageAdapter);
		pager.setPageMargin(DisplayUtil.dip2px(this, 5));
		// The start page is set before the change listener is added, so onPageSelected does not
		// fire for it; handleIntent already chose the starting model.
		pager.setCurrentItem(initialPosition, false);
		pager.setPageTransformer(true, new ZoomOutPageTransformer());
		pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

			}

			@Override
			public void onPageSelected(final int position) {
				// A swipe switches the model, refreshes the favourite UI and takes the new page's
				// fragment from the adapter map; detail is fetched only while shareInfo is still
				// missing.
				currentModel = datas.get(position);
				handleActionInfo();
				animationInterface = pageAdapter.getCurrentInterface(position);
				if (currentModel.shareInfo == null) {
					requestPicDetail(false);
				}
				// Announces the picture now on screen by its bigID.
				BroadCastUtils.sendPicBrowserBroadCast(PicDetailActivity.this, currentModel.bigID);
			}

			@Override
			public void onPageScrollStateChanged(int state) {

			}
		});
		lyBottomAction = findViewById(R.id.ly_bottom_action);
		// The bar starts pushed down by the offset so openActivity can slide it up to 0.
		lyBottomAction.setTranslationY(transitionBottonAction);
		btnBack = findViewById(R.id.btn_back);
		btnBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				closeActivity();
			}
		});
		viewBackground = findViewById(R.id.view_background);
		tvFavCount = (TextView) findViewById(R.id.tv_fav_count);

		btnFav = findViewById(R.id.ly_fav);
		btnDownload = findViewById(R.id.ly_download);
		btnShare = findViewById(R.id.ly_share);

		imgFav = (ImageView) findViewById(R.id.btn_fav);
		btnFav.setOnClickListener(this);
		btnDownload.setOnClickListener(this);
		btnShare.setOnClickListener(this);
		// Fills the icon and count for the starting picture, which onPageSelected never reports.
		handleActionInfo();
		openActivity();
	}

	/**
	 * 注册广播. Registered in-app only, since the list sends the pictures as objects.
	 */
	private void registBroadcastReceiver() {
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("BROAD_CAST_PIC_UPDATE_LOCATION");
		intentFilter.addAction("BROAD_CAST_PIC_BROWERSE");
		intentFilter.addAction("BROAD_CAST_PIC_ADD_DATA");
		LocalBroadcastManager.getInstance(this).registerReceiver(broadReceiver, intentFilter);
	}

	private void unRegistBroadcastReceiver() {
		// A receiver that was never registered, when the screen closed at once, is ignored.
		try {
			LocalBroadcastManager.getInstance(this).unregisterReceiver(broadReceiver);
		} catch (Exception e) {

		}
	}

	@Override
	public void onAttachFragment(Fragment fragment) {
		super.onAttachFragment(fragment);
		// Only a fragment that attaches while no interface is set gets the entry Rect, which may
		// be null if the intent had none; later attaches leave it alone.
		if (animationInterface == null) {
			animationInterface = (AnimationInterface) fragment;
			animationInterface.onUpdateAnimLocation(rect);
		}
	}

	private void handleActionInfo() {
		// For example, a favCount of 12 shows as "12收藏"; the icon follows isFaved.
		imgFav.setImageResource(currentModel.isFaved ? R.drawable.meitu_image_icon_click_collection : R.drawable.meitu_image_icon_nor_collection);
		tvFavCount.setText(String.format(Locale.getDefault(), "%d收藏", currentModel.favCount));
	}

	BroadcastReceiver broadReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context arg0, Intent arg1) {

			if (arg1 != null) {
				String action = arg1.getAction();
				if ("BROAD_CAST_PIC_UPDATE_LOCATION".equals(action)) {
					if (animationInterface != null) {
						// The new Rect travels under the INTENT_KEY_RESULT extra and goes to the
						// current page's fragment.
						Rect rect = arg1.getParcelableExtra("INTENT_KEY_RESULT");
						animationInterface.onUpdateAnimLocation(rect);
					}
				} else if ("BROAD_CAST_PIC_ADD_DATA".equals(action)) {
					// New pictures are appended to the same list the adapter reads, so existing
					// positions keep their index and getCount grows after notifyDataSetChanged.
					PicsManager.PicFeedListModel model = (PicsManager.PicFeedListModel) arg1.getSerializableExtra("INTENT_KEY_RESULT");
					if (model != null && model.datas != null && pageAdapter != null) {
						datas.addAll(model.datas);
						pageAdapter.notifyDataSetChanged();
					}
				}
			}
		}
	};

	private void handleIntent() {
		Intent intent = getIntent();
		if (intent != null) {
			// The list model's position must be a valid index into its datas, since it is read
			// directly as the start page.
			PicsManager.PicFeedListModel listModel = (PicsManager.PicFeedListModel) intent.getSerializableExtra(INTENT_KEY_MODEL);
			datas = listModel == null ? null : listModel.datas;
			if (datas == null || datas.isEmpty()) {
				finish();
				return;
			}
			initialPosition = listModel.position;
			currentModel = datas.get(initialPosition);
			rect = intent.getParcelableExtra(INTENT_KEY_LOCATION);
		}
		// With no intent at all, currentModel stays null and the screen closes here too.
		if (currentModel == null) {
			finish();
		}
	}

	private void openActivity() {
		// The animators get only an end value, so alpha is reset to 0 first to make the fade run
		// from 0 to 1.
		viewBackground.setAlpha(0f);
		ObjectAnimator animatorAp1 = ObjectAnimator.ofFloat(viewBackground, "alpha", 1f);
		ObjectAnimator animatorB = ObjectAnimator.ofFloat(lyBottomAction, "translationY", 0f);
		openAnimator = new AnimatorSet();
		openAnimator.playTogether(animatorAp1, animatorB);
		openAnimator.setDuration(ANIMATION_DURATION_TIME);
		openAnimator.addListener(new AnimatorListenerAdapter() {
			@Override
			public void onAnimationEnd(Animator animation) {
				// The back button appears only once opening is done, and not after the screen is
				// destroyed.
				if (!isDistry()) {
					btnBack.setVisibility(View.VISIBLE);
					animation.removeListener(this);
				}
			}
		});
		openAnimator.start();
	}

	public void closeActivity() {
		// The running check stops repeated back presses from starting a second close or notifying
		// the fragment twice.
		btnBack.setVisibility(View.GONE);
		if (closeAnimator == null || !closeAnimator.isRunning()) {
			if (animationInterface != null) {
				// Asks the page on screen to run its own close animation alongside the background
				// fade.
				animationInterface.onAnimationClose();
			}
			ObjectAnimator animatorAph = ObjectAnimator.ofFloat(viewBackground, "Alpha", 0f);
			ObjectAnimator animatorB = ObjectAnimator.ofFloat(lyBottomAction, "translationY", transitionBottonAction);
			closeAnimator = new AnimatorSet();
			closeAnimator.playTogether(animatorAph, animatorB);
			closeAnimator.setDuration(ANIMATION_DURATION_TIME);
			closeAnimator.addListener(new AnimatorListenerAdapter() {
				@Override
				public void onAnimationEnd(Animator animation) {
					if (!isDistry()) {
						animation.removeListener(this);
						// Finishes only after the fade, with no system transition, so the
						// fragment's animation is the last thing seen.
						finish();
						overridePendingTransition(0, 0);
					}
				}
			});
			closeAnimator.start();
		}
	}

	@Override
	public void onBackPressed() {
		closeActivity();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.ly_fav:
				fav();
				break;
			case R.id.ly_download:
				downloadImage();
				break;
			case R.id.ly_share:
				// Without shareInfo, the detail is fetched with isShare true and the share screen
				// opens when the reply arrives; otherwise it opens now.
				if (currentModel.shareInfo == null) {
					requestPicDetail(true);
				} else {
					ShareActivity.goActivity(this, currentModel);
				}
				break;
		}
	}

	private void requestPicDetail(final boolean isShare) {
		if (currentModel != null) {
			final PicsManager.PicFeedModel model = currentModel;
			final String localBigID = currentModel.bigID;
			PicsManager.getInstance().requestPicDetail(currentModel.bigID, new AsyncHttpRequestCallBack.RequestObjectCallback<PicsManager.PicDetailModel>() {
				@Override
				public void requestCompleted(PicsManager.PicDetailModel t) {
					if (!isDistry()) {
						// The reply is applied only when its bigID matches the id captured at
						// request time, and to the picture it was asked for, even after a swipe.
						if (t != null && localBigID != null && localBigID.equals(t.bigID)) {
							model.shareInfo = t.shareInfo;
							if (isShare) {
								ShareActivity.goActivity(PicDetailActivity.this, model);
							}
						}
					}
				}
			});
		}
	}

	private void fav() {
		// The reply may come after a swipe, so it goes to the picture the fav was made on.
		final PicsManager.PicFeedModel model = currentModel;
		// Asks for the opposite state: a faved picture sends an unfav request.
		final boolean favOrUnfav = currentModel.isFaved ? false : true;
		// Disabled until the reply, so a second tap cannot send another request meanwhile.
		btnFav.setEnabled(false);
		CommentManager.instance().fav(favOrUnfav, currentModel.bigID, new AsyncHttpRequestCallBack.BooleanCallBack() {
			@Override
			public void requestCompleted(boolean isSucess) {
				if (!isDistry()) {
					// The count and state change only on success. The label, icon and broadcast
					// are refreshed either way; the label and icon show the picture on screen.
					if (isSucess) {
						// For example, a favCount of 5 becomes 6 when a fav succeeds, or 4 when an
						// unfav succeeds.
						model.isFaved = favOrUnfav;
						ToastUtils.showToast(model.isFaved ? "已收藏" : "已取消收藏");
						if (model.isFaved) {
							model.favCount++;
						} else {
							model.favCount--;
						}
					}
					tvFavCount.setText(String.format(Locale.getDefault(), "%d收藏", currentModel.favCount));
					BroadCastUtils.sendFavPostBroadCast(getApplication(), model.bigID, model.isFaved);
					if (currentModel.isFaved) {
						imgFav.setImageResource(R.drawable.meitu_image_icon_click_collection);
					} else {
						imgFav.setImageResource(R.drawable.meitu_image_icon_nor_collection);
					}
					btnFav.setEnabled(true);
				}
			}
		});
	}

	/**
	 * 图片下载
	 */
	private void downloadImage() {
		// Nothing happens when the picture has no detail image URL.
		if (!TextUtils.isEmpty(currentModel.detailImgUrl)) {
			// The save may end after a swipe, so the download counts for the picture it began on.
			final PicsManager.PicFeedModel model = currentModel;
			try {
				// Re-enabled on load failure, after the save outcome, or when starting the save
				// thread throws.
				btnDownload.setEnabled(false);
				// 加载图片的监听器
				ImageLoader.getInstance().loadImage(currentModel.detailImgUrl, new ImageLoadingListener() {
					@Override
					public void onLoadingStarted(String imageUri, View view) {
					}

					@Override
					public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
						btnDownload.setEnabled(true);
						Toast.makeText(PicDetailActivity.this, "图片下载失败请重试", Toast.LENGTH_SHORT).show();
					}

					@Override
					public void onLoadingComplete(final String imageUri, View view, final Bitmap loadedImage) {
						if (loadedImage != null) {
							try {
								// The bitmap is written on a worker thread, and the result goes
								// back to the UI thread through btnDownload.post.
								new Thread(new Runnable() {
									@Override
									public void run() {

										final File saveFile = TCommUtil.savePhoto(loadedImage);
										//更新相册
										if (saveFile != null) {
											TCommUtil.scanPhotos(saveFile.getAbsolutePath(), PicDetailActivity.this);
										}
										btnDownload.post(new Runnable() {
											@Override
											public void run() {
												if (saveFile != null) {
													// The download is reported with the picture's group
													// and id only after a successful save.
													PicsManager.getInstance().downloadImg(model.groupID, model.bigID);
													Toast.makeText(GirlsApplication.getInstance(),"保存成功", Toast.LENGTH_SHORT).show();
													btnDownload.setEnabled(true);
												} else {
													btnDownload.setEnabled(true);
													Toast.makeText(PicDetailActivity.this, "图片下载失败请重试", Toast.LENGTH_SHORT).show();
												}
											}
										});
									}
								}).start();
							} catch (Exception e){
								btnDownload.setEnabled(true);
								Toast.makeText(PicDetailActivity.this, "图片下载失败请重试", Toast.LENGTH_SHORT).show();
							}

						}
					}

					@Override
					public void onLoadingCancelled(String imageUri, View view) {
					}
				});
			}catch (Exception e){
			}
		}
	}

	@Override
	protected void onDestroy() {
		// Stops any open or close animation that is still running before the receiver is removed.
		if (openAnimator != null) {
			openAnimator.cancel();
		}
		if (closeAnimator != null) {
			closeAnimator.cancel();
		}
		unRegistBroadcastReceiver();
		super.onDestroy();
	}

	/**
	 * Serves one PicDetailFragment per entry of datas, read live, so appended pictures appear
	 * after a notify.
	 */
	public class MyPagerAdapter extends FragmentStatePagerAdapter {
		public MyPagerAdapter(FragmentManager fm) {
			super(fm);
		}
		/**
		 * Holds only live pages: filled in instantiateItem and cleared in destroyItem, so looking
		 * up an off-screen position gives null.
		 */
		private Map<Integer, AnimationInterface> interfaceMap = new HashMap<Integer, AnimationInterface>();

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			Object object = super.instantiateItem(container, position);
			// Restored fragments come through here too; only those implementing AnimationInterface
			// are stored.
			if(object instanceof AnimationInterface){
				interfaceMap.put(position,(AnimationInterface)object);
			}
			return object;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			super.destroyItem(container, position, object);
			interfaceMap.remove(position);
		}
		public AnimationInterface getCurrentInterface(int position){
			return interfaceMap.get(position);
		}
		/**
		 * Makes sure only the first fragment built for initialPosition gets the entry flag;
		 * rebuilding that page later passes false.
		 */
		private boolean isTheFirst = true;

		@Override
		public Fragment getItem(int location) {
			PicsManager.PicFeedModel model = datas.get(location);
			Fragment fragment = PicDetailFragment.getInstance(model, isTheFirst && initialPosition == location);
			if (isTheFirst && initialPosition == location) {
				isTheFirst = false;
			}
			return fragment;
		}

		@Override
		public int getCount() {
			// Zero pages when datas is null.
			return datas == null ? 0 : datas.size();
		}
	}

	/**
	 * Implemented by page fragments to receive the entry Rect and run their close animation.
	 */
	public interface AnimationInterface {
		public void onUpdateAnimLocation(Rect rect);

		public void onAnimationClose();
	}
}
