package com.brinedor.girls.message;

import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import com.brinedor.girls.GirlsApplication;
import com.brinedor.girls.Utils.JSONUtils;
import com.brinedor.girls.common.Constants;
import com.brinedor.girls.group.GroupDetailListActivity;
import com.brinedor.girls.meitu.PicListViewActivity;
import com.brinedor.girls.post.PostDetailsActivity;
import com.brinedor.girls.post.PostFeed;
import com.xiaomi.mipush.sdk.ErrorCode;
import com.xiaomi.mipush.sdk.MiPushClient;
import com.xiaomi.mipush.sdk.MiPushCommandMessage;
import com.xiaomi.mipush.sdk.MiPushMessage;
import com.xiaomi.mipush.sdk.PushMessageReceiver;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.List;

/**
 * Handles Xiaomi push callbacks. Pass-through messages carry the same custom JSON as XG messages
 * ("t": 1 a post, 100 unread messages) and are handed to the application's XMMessageHandler, which
 * acts on them on the main thread; a successful registration uploads the regId.
 */
public class XMMessageReceiver extends PushMessageReceiver {
    public static final String LogTag = "XMMessageReceiver";

    @Override
    public void onReceivePassThroughMessage(Context context, MiPushMessage message) {
        if (context == null || message == null) {
            return;
        }
        Log.d(LogTag, "收到消息:" + message.toString());
        post(context, XMMessageHandler.MSG_PASS_THROUGH, new SimpleMessageModel(message));
    }

    @Override
    public void onNotificationMessageArrived(Context context, MiPushMessage message) {
        if (message != null) {
            Log.d(LogTag, "通知被展示 , " + message.toString());
        }
    }

    /**
     * Opens what the XG path opens for the same "t" (XGPushHelper reads it): 1 the post, 2 the group, 3 the picture
     * group, 100 the inbox; anything else, or malformed JSON, does nothing. The screens' starters run from the
     * application context, so each start gets a new task, marked as a push launch so back goes to MainActivity.
     */
    @Override
    public void onNotificationMessageClicked(Context context, MiPushMessage message) {
        XGPushHelper.XGPushMessage m = new XGPushHelper.XGPushMessage(message.getContent());
        Context app = new ContextWrapper(context.getApplicationContext()) {
            @Override
            public void startActivity(Intent intent) {
                super.startActivity(intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK).putExtra("NEWSFEED_ISPUSH", true));
            }
        };
        if (m.type == 1) {
            PostDetailsActivity.startActivity(app, m.postFeed, true, false);
        } else if (m.type == 2) {
            GroupDetailListActivity.startActivity(app, m.groupID, true);
        } else if (m.type == 3) {
            PicListViewActivity.goActivity(app, null, m.baikeID, true);
        } else if (m.type == 100) {
            MessageListActivity.startActivity(app);
        }
    }

    @Override
    public void onCommandResult(Context context, MiPushCommandMessage message) {
        if (message != null) {
            Log.d(LogTag, message.toString());
        }
    }

    @Override
    public void onReceiveRegisterResult(Context context, MiPushCommandMessage message) {
        if (context == null || message == null) {
            return;
        }
        List<String> arguments = message.getCommandArguments();
        String regId = arguments != null && !arguments.isEmpty() ? arguments.get(0) : null;
        if (MiPushClient.COMMAND_REGISTER.equals(message.getCommand())
                && message.getResultCode() == ErrorCode.SUCCESS && !TextUtils.isEmpty(regId)) {
            Log.d(LogTag, "注册成功 regId:" + regId);
            post(context, XMMessageHandler.MSG_REGISTERED, regId);
        } else {
            Log.d(LogTag, "注册失败，错误码：" + message.getResultCode() + " " + message.getReason());
        }
    }

    /**
     * Uses the application's handler; without one (the push init has not run) a handler is made
     * for this message alone.
     */
    private static void post(Context context, int what, Object obj) {
        XMMessageHandler handler = GirlsApplication.getHandler();
        if (handler == null) {
            handler = new XMMessageHandler(context.getApplicationContext());
        }
        Message.obtain(handler, what, obj).sendToTarget();
    }

    /**
     * Runs the work of the Xiaomi callbacks on the main thread with the application context.
     */
    public static class XMMessageHandler extends Handler {
        static final int MSG_PASS_THROUGH = 1;
        static final int MSG_REGISTERED = 2;

        private Context context;

        public XMMessageHandler(Context context) {
            super(context.getMainLooper());
            this.context = context;
        }

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_PASS_THROUGH:
                    handlePassThrough((SimpleMessageModel) msg.obj);
                    break;
                case MSG_REGISTERED:
                    MessageManager.instance().sendPushRegId((String) msg.obj, null);
                    break;
            }
        }

        /**
         * Same as XGMessageReceiver.onTextMessage: "t" 1 posts a notification for the post in the
         * payload, 100 announces unread messages and, while the app is not in front, notifies.
         * Anything else, or malformed JSON, does nothing.
         */
        private void handlePassThrough(SimpleMessageModel model) {
            String customContent = model.customContent;
            if (customContent == null || customContent.length() == 0) {
                return;
            }
            try {
                JSONObject obj = new JSONObject(customContent);
                int t = JSONUtils.getInt(obj, "t", 0);
                if (t == 1) {
                    PostFeed postFeed = PostFeed.initWithDict(obj);
                    if (postFeed != null) {
                        MessageNotifyHelper.notifyThreadContent(context, model, postFeed);
                    }
                } else if (t == 100) {
                    context.sendBroadcast(new Intent(Constants.REMOTE_NOTIFICATION_UNREAD_MESSAGES));
                    if (!GirlsApplication.isActive) {
                        MessageNotifyHelper.notifyMessage(context, model);
                    }
                }
            } catch (JSONException e) {
            }
        }
    }
}
