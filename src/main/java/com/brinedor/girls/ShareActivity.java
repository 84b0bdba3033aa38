/*
 * Shows a one-tap share panel for the serialized model passed in by goActivity, then closes itself
 * at once. onCreate reads the model into the model field, then showShare fills an OnekeyShare
 * panel with the model's share info. It adds a "report" button for every user and an extra delete
 * button for super users. The panel's callbacks and the custom buttons keep working after
 * finish(), and they read model.bigID from this instance.
 */
package com.brinedor.girls;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.onekeyshare.OnekeyShare;

import com.brinedor.girls.Utils.ToastUtils;
import com.brinedor.girls.model.AsyncHttpRequestCallBack;
import com.brinedor.girls.model.BaseModel;
import com.brinedor.girls.model.CommentManager;
import com.brinedor.girls.model.ShareInfo;
import com.brinedor.girls.model.ThreadManager;
import com.brinedor.girls.model.UserManager;

import java.io.File;
import java.io.FileOutputStream;
import java.util.HashMap;

public class ShareActivity extends Activity {
	
	public static final String INTENT_KEY_SHARE_INFO = "share_info";
	/**
	 * Set by handleIntent during onCreate. It is read later by the share callback and the custom
	 * buttons, which can fire after the activity has finished.
	 */
	private BaseModel model;
	
	/**
	 * The model travels as a Serializable extra under INTENT_KEY_SHARE_INFO, which is the same key
	 * handleIntent reads back.
	 */
	public static void goActivity(Context c, BaseModel shareInfo) {
		Intent intent = new Intent(c, ShareActivity.class);
		intent.putExtra(INTENT_KEY_SHARE_INFO, shareInfo);
		c.startActivity(intent);
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        // A bare View serves as the content, because the only visible UI is the share panel that
        // OnekeyShare shows.
        View contentView = new View(this);
        setContentView(contentView);
        // handleIntent must run first, because showShare dereferences model.
        handleIntent();
        showShare();
        
	}
	
	private void handleIntent() {
		model = (BaseModel)getIntent().getSerializableExtra(INTENT_KEY_SHARE_INFO);
		
	}
	
	private void showShare() {
		
		ShareInfo shareInfo = model.shareInfo;
		
		// With no share info, the activity closes without showing anything.
		if (shareInfo == null) {
			finish();
			return;
		}
		
		String shareTitle = null;
		String shareDescription = null;
		String shareImageUrl = null;
		String shareLinkUrl = null;

		shareTitle = shareInfo.shareTitle;
		shareDescription = shareInfo.shareDesc;
		shareLinkUrl = shareInfo.shareUrl;
        // Only the first picture is shared, and any further pictures are ignored.
        if (shareInfo.sharePics != null && shareInfo.sharePics.size() > 0) {
        	shareImageUrl = shareInfo.sharePics.get(0);
        }
        
        // An empty image URL is treated like a missing one, so the check further down falls back
        // to the cached launcher icon.
        if (shareImageUrl != null && shareImageUrl.length() == 0) {
			shareImageUrl = null;
		}
        
		if (shareTitle == null || shareTitle.length() == 0) {
			shareTitle = "美萌分享";
		}

		ShareSDK.initSDK(GirlsApplication.getInstance());
		OnekeyShare oks = new OnekeyShare();
		// 关闭sso授权
		oks.disableSSOWhenAuthorize();

		// title标题
		oks.setTitle(shareTitle);
		// titleUrl是标题的网络链接

		oks.setTitleUrl(shareLinkUrl);
		// text是分享文本
		oks.setText(shareDescription);
		// 本地图片：把应用图标存到缓存目录，没有分享图片时使用

		Resources r = getResources();
		// On every call the launcher icon is written over cacheDir/share.png. If the write fails
		// it is only logged, and the same path is still handed to the panel when no image URL
		// exists.
		Bitmap img = BitmapFactory.decodeResource(r, R.drawable.ic_launcher);
		Context app = getApplicationContext();
		File ff = app.getCacheDir();
		String saveRoot = ff.getAbsolutePath();
		saveRoot += "/share.png";
		File f = new File(saveRoot);

		try {
			FileOutputStream fos = new FileOutputStream(f);
			img.compress(Bitmap.CompressFormat.PNG, 70, fos);
			fos.flush();
			fos.close();
		} catch(Exception e) {
			e.printStackTrace();
		}

		// url链接
		oks.setUrl(shareLinkUrl);

		// Example: sharePics of [""] gives null, so the local icon file is shared. A non-empty
		// first URL is passed through as a remote image.
		if (TextUtils.isEmpty(shareImageUrl)) {
			oks.setImagePath(f.getAbsolutePath());
		} else {
			oks.setImageUrl(shareImageUrl);
		}

		oks.setSite(getResources().getString(R.string.app_name));
		oks.setSiteUrl("http://www.share-site.example/cn/");

		// 分享回调
		oks.setCallback(new PlatformActionListener () {
			
			@Override
			public void onError(Platform arg0, int arg1, Throwable arg2) {
				
			}
			
			@Override
			public void onComplete(Platform arg0, int arg1, HashMap<String, Object> arg2) {
				// 上报
				CommentManager.instance().reportShare(model.bigID, new AsyncHttpRequestCallBack.BooleanCallBack(){

					@Override
                    public void requestCompleted(boolean isSucess) {
						UserManager.LevelManager.instance().consumeAlert();
                    }});
			}

			@Override
			public void onCancel(Platform arg0, int arg1) {
				
			}
		});

		
		// Only super users get the extra button, and it deletes the thread through preventIt.
		if (UserManager.getInstance().getCurAuthUser().isSuperUser) {
			Bitmap enableLogo0 = BitmapFactory.decodeResource(getResources(), R.drawable.offline_icon);
			Bitmap disableLogo0 = BitmapFactory.decodeResource(getResources(), R.drawable.offline_icon);
			String label0 = "下线";
			View.OnClickListener listener0 = new View.OnClickListener() {

				public void onClick(View v) {
					preventIt();
				}
			};
			oks.setCustomerLogo(enableLogo0, disableLogo0, label0, listener0);
		}
		
		
		// The report button is added for every user. Its toast appears only when the report
		// request succeeds.
		Bitmap enableLogo = BitmapFactory.decodeResource(getResources(), R.drawable.report_icon);
		Bitmap disableLogo = BitmapFactory.decodeResource(getResources(), R.drawable.report_icon);
		String label = "举报此贴";
		View.OnClickListener listener = new View.OnClickListener() {

			public void onClick(View v) {
				CommentManager.instance().report(model.bigID, new AsyncHttpRequestCallBack.BooleanCallBack() {
					public void requestCompleted(boolean isSucess) {
						if (isSucess) {
							ToastUtils.showToast("谢谢你的举报");
						}
					}
				});
			}
		};
		oks.setCustomerLogo(enableLogo, disableLogo, label, listener);
		// The panel is shown on the application context, so it outlives this activity, which
		// finishes immediately afterwards.
		oks.show(GirlsApplication.getInstance());
		finish();
		
	}
	
	
	
	/**
	 * Deletes the thread with id model.bigID and shows a toast for both the success and the
	 * failure case.
	 */
	private void preventIt() {
		ThreadManager.getInstance().deleteThread(model.bigID, new AsyncHttpRequestCallBack.BooleanCallBack () {

			@Override
			public void requestCompleted(boolean isSucess) {
				if (isSucess) {
					ToastUtils.showToast("已删除");
				}
				else {
					ToastUtils.showToast("删除失败");
				}		
			}});
	}
	
	
}
