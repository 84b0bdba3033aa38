package com.brinedor.girls.message;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.brinedor.girls.GirlsApplication;
import com.brinedor.girls.Utils.GirlsNetClient;
import com.brinedor.girls.Utils.JSONUtils;
import com.brinedor.girls.common.Constants;
import com.brinedor.girls.group.BroadCastUtils;
import com.brinedor.girls.model.AsyncHttpRequestCallBack;
import com.brinedor.girls.model.NoticeModel;
import com.brinedor.girls.model.UserManager;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;
import java.util.List;

import cz.msebera.android.httpclient.Header;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The user's inbox, its unread count, the announcements and the push-token upload. The unread
 * count is fetched when the manager is first used and again on every unread-messages push
 * (REMOTE_NOTIFICATION_UNREAD_MESSAGES); each new count is announced with BROAD_CAST_NEW_MSG.
 */
public class MessageManager {

    private static final String HOST = "http://api.service.example/";

    private static MessageManager instance;

    /**
     * Unread messages, as last reported by the server; cleared when the inbox is read.
     */
    public int totalMessageCount = 0;

    /**
     * Every message loaded since the inbox's first page; a request from skip 0 starts it anew.
     */
    public List<MessageModel> messages = new ArrayList<MessageModel>();

    public static synchronized MessageManager instance() {
        if (instance == null) {
            instance = new MessageManager();
            instance.requestUnreadCount();
        }
        return instance;
    }

    private MessageManager() {
        Context context = GirlsApplication.getInstance().getApplicationContext();
        context.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                requestUnreadCount();
            }
        }, new IntentFilter(Constants.REMOTE_NOTIFICATION_UNREAD_MESSAGES));
    }

    private void requestUnreadCount() {
        String requestURL = String.format("%s/messages/unreadCount", HOST);
        GirlsNetClient.getClient().post(requestURL, null, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                JSONObject data = JSONUtils.getJSONObject(response, "data", null);
                if (data != null) {
                    totalMessageCount = JSONUtils.getInt(data, "count", 0);
                    BroadCastUtils.sendNewMsgBroadCast(GirlsApplication.getInstance().getApplicationContext());
                }
            }
        });
    }

    /**
     * Pages through the inbox. The callback gets the whole list loaded so far (never null); on a
     * non-empty page success is true and the next skip is skip + limit, otherwise success is false
     * and skip and mixid come back unchanged.
     */
    public void requestMessages(final int skip, final int limit, final long mixid, final AsyncHttpRequestCallBack.requestPageItemsCallbackM callback) {
        String requestURL = String.format("%s/messages/lists", HOST);
        RequestParams params = new RequestParams();
        params.put("skip", skip);
        params.put("limit", limit);
        params.put("mixid", mixid);

        GirlsNetClient.getClient().post(requestURL, params, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                JSONArray data = JSONUtils.getJSONArray(response, "data", null);
                if (data == null) {
                    failed();
                    return;
                }
                if (skip == 0) {
                    messages.clear();
                }
                for (int i = 0; i < data.length(); i++) {
                    MessageModel model = MessageModel.initWithDict(JSONUtils.getJsonArrayItem(data, i));
                    if (model != null) {
                        messages.add(model);
                    }
                }
                long newMixId = JSONUtils.getLong(JSONUtils.getJSONObject(response, "meta", null), "mixid", mixid);
                if (callback != null) {
                    if (data.length() > 0) {
                        callback.requestCompleted(messages, true, skip + limit, newMixId);
                    } else {
                        callback.requestCompleted(messages, false, skip, mixid);
                    }
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                failed();
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                failed();
            }

            private void failed() {
                if (callback != null) {
                    callback.requestCompleted(messages, false, skip, mixid);
                }
            }
        });
    }

    /**
     * Marks everything read locally. tabType names the inbox tab and may be null; there is one
     * count for all tabs.
     */
    public void clearUnread(String tabType) {
        totalMessageCount = 0;
        for (MessageModel model : messages) {
            model.isRead = true;
        }
    }

    /**
     * Tells the server that every message is read; the answer is not awaited.
     */
    public void requestClearUnread() {
        String requestURL = String.format("%s/messages/clearUnread", HOST);
        GirlsNetClient.getClient().post(requestURL, null, new JsonHttpResponseHandler());
    }

    /**
     * Pages through the announcements. The callback gets the page and the next skip, or null and
     * the same skip when the request failed.
     */
    public void getNoticesList(final int skip, final int limit, final AsyncHttpRequestCallBack.RequestObjectCallbackWithArg<List<NoticeModel>, Integer> callback) {
        String requestURL = String.format("%s/notices/lists", HOST);
        RequestParams params = new RequestParams();
        params.put("skip", skip);
        params.put("limit", limit);

        GirlsNetClient.getClient().post(requestURL, params, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                JSONArray data = JSONUtils.getJSONArray(response, "data", null);
                if (data == null) {
                    failed();
                    return;
                }
                List<NoticeModel> notices = new ArrayList<NoticeModel>();
                for (int i = 0; i < data.length(); i++) {
                    NoticeModel model = NoticeModel.initWithDict(JSONUtils.getJsonArrayItem(data, i));
                    if (model != null) {
                        notices.add(model);
                    }
                }
                if (callback != null) {
                    callback.requestCompleted(notices, notices.isEmpty() ? skip : skip + limit);
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                failed();
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                failed();
            }

            private void failed() {
                if (callback != null) {
                    callback.requestCompleted(null, skip);
                }
            }
        });
    }

    /**
     * Tells the server the user closed this announcement, so it is not popped up again.
     */
    public void closeNotice(int noticeId) {
        String requestURL = String.format("%s/notices/close", HOST);
        RequestParams params = new RequestParams();
        params.put("id", noticeId);
        GirlsNetClient.getClient().post(requestURL, params, new JsonHttpResponseHandler());
    }

    /**
     * Uploads the device's push ids: the Xiaomi regId and/or the XG token. A null one is not sent. The device id
     * names the user when this goes out before the login answered.
     */
    public void sendPushRegId(String xmRegId, String xgToken) {
        String requestURL = String.format("%s/publics/pushToken", HOST);
        RequestParams params = new RequestParams();
        params.put("regid", xmRegId);
        params.put("token", xgToken);
        params.put("deviceid", UserManager.getNNewDeviceId());
        GirlsNetClient.getClient().post(requestURL, params, new JsonHttpResponseHandler());
    }
}
