/*
 * Receives callbacks from the Tencent XG push SDK. Registration, tag and unregistration results
 * are turned into log lines, and a successful registration passes the device token to
 * MessageManager. Incoming text messages carry a JSON custom payload whose "t" field picks the
 * action. A value of 1 builds a PostFeed and posts a thread notification. A value of 100
 * broadcasts an unread-messages intent, and also posts a message notification when the app is not
 * active.
 */
package com.brinedor.girls.message;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.brinedor.girls.GirlsApplication;
import com.brinedor.girls.Utils.JSONUtils;
import com.brinedor.girls.post.PostFeed;
import com.tencent.android.tpush.XGPushBaseReceiver;
import com.tencent.android.tpush.XGPushClickedResult;
import com.tencent.android.tpush.XGPushRegisterResult;
import com.tencent.android.tpush.XGPushShowedResult;
import com.tencent.android.tpush.XGPushTextMessage;

import org.json.JSONException;
import org.json.JSONObject;

public class XGMessageReceiver extends XGPushBaseReceiver {
	public static final String LogTag = "XGMessageReceiver";


	private void show(Context context, String text) {
	}

	// 通知展示
	@Override
	public void onNotifactionShowedResult(Context context,
			XGPushShowedResult notifiShowedRlt) {
		if (context == null || notifiShowedRlt == null) {
			return;
		}
		show(context, "您有1条新消息, " + "通知被展示 ， "
				+ notifiShowedRlt.toString());
	}

	// 反注册
	@Override
	public void onUnregisterResult(Context context, int errorCode) {
		if (context == null) {
			return;
		}
		String text = "";
		// An errorCode of 0 is treated as success here and in the other result callbacks.
		if (errorCode == 0) {
			text = "反注册成功";
		} else {
			text = "反注册失败" + errorCode;
		}

		Log.d(LogTag, text);
		show(context, text);

	}

	// 设置标签
	@Override
	public void onSetTagResult(Context context, int errorCode, String tagName) {
		if (context == null) {
			return;
		}
		String text = "";
		if (errorCode == 0) {
			text = "\"" + tagName + "\"设置成功";
		} else {
			text = "\"" + tagName + "\"设置失败,错误码：" + errorCode;
		}

		Log.d(LogTag, text);
		show(context, text);

	}

	// 删除标签
	@Override
	public void onDeleteTagResult(Context context, int errorCode, String tagName) {
		if (context == null) {
			return;
		}
		String text = "";
		if (errorCode == 0) {
			text = "\"" + tagName + "\"删除成功";
		} else {
			text = "\"" + tagName + "\"删除失败,错误码：" + errorCode;
		}
		Log.d(LogTag, text);
	}

	// 通知被打开
	@Override
	public void onNotifactionClickedResult(Context context,
			XGPushClickedResult message) {
	}

	// 注册结果
	@Override
	public void onRegisterResult(Context context, int errorCode,
			XGPushRegisterResult message) {
		if (context == null || message == null) {
			return;
		}
		String deviceToken = "";
		String text = "";
		// The token is forwarded only when errorCode is 0, with null as the first argument; a
		// failed registration is only logged.
		if (errorCode == 0) {
			text = message + "注册成功";
			deviceToken = message.getToken();
			MessageManager.instance().sendPushRegId(null, deviceToken);

		} else {
			text = message + "注册失败，错误码：" + errorCode;
		}

		Log.d(LogTag, text);

	}

	@Override
	public void onTextMessage(Context context, XGPushTextMessage message) {
		String text = "收到消息:" + message.toString();

		String customContent = message.getCustomContent();
		// An absent or empty custom payload skips parsing entirely, but the message is still
		// logged below.
		if (customContent != null && customContent.length() != 0) {
			try {
				JSONObject obj = new JSONObject(customContent);
				if (obj != null) {
					// A missing "t" reads as 0, which matches neither branch, so nothing is
					// posted. For example, {"t":100} takes the unread-messages branch.
					int t = JSONUtils.getInt(obj, "t", 0);
					if (t == 1) {
						PostFeed postFeed = PostFeed.initWithDict(obj);
						// If PostFeed.initWithDict returns null, no thread notification is posted.
						if (postFeed != null) {
							MessageNotifyHelper.notifyThreadContent(context, new SimpleMessageModel(message), postFeed);
						}
					} else if (t == 100) {
						// The broadcast goes out for every type-100 payload whatever the app
						// state, while the notification below is posted only when
						// GirlsApplication.isActive is false.
						Intent intent = new Intent("REMOTE_NOTIFICATION_UNREAD_MESSAGES");
						context.sendBroadcast(intent);
						if(!GirlsApplication.isActive) {
							MessageNotifyHelper.notifyMessage(context, new SimpleMessageModel(message));
						}
					}
				}
			} catch (JSONException e) {
			}
		}

		Log.d(LogTag, text);
		show(context, text);
	}
}
