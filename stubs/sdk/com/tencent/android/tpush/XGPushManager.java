// Stand-in for the Tencent XG push SDK (com.tencent.android.tpush). No push service exists here: registering makes
// this install a token of its own, and nothing is ever pushed.
package com.tencent.android.tpush;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import java.util.UUID;

/**
 * registerPush registers the device as the service would: the first call makes a random token for this install and
 * keeps it (XGPushConfig.getToken), and each call answers onSuccess with it. The notification callback is kept so a
 * test can play the service and hand it an XGNotifaction.
 *
 * Notification clicks: the real service attaches the clicked result to the intent that opens the activity, and
 * onActivityStarted returns it. Here {@link #putClickedResult(Intent, XGPushClickedResult)} (a stand-in helper)
 * puts it into the intent under {@link #EXTRA_CLICKED_RESULT}, and onActivityStarted reads it back from the
 * activity's intent; without that extra it returns null.
 */
public class XGPushManager {

    public static final String EXTRA_CLICKED_RESULT = "com.tencent.android.tpush.XGPushClickedResult";

    private static XGPushNotifactionCallback notifactionCallback;

    public static void setNotifactionCallback(XGPushNotifactionCallback callback) {
        notifactionCallback = callback;
    }

    /** Stand-in helper: the callback the app set, for a test that plays the service. */
    public static XGPushNotifactionCallback getNotifactionCallback() {
        return notifactionCallback;
    }

    public static void registerPush(Context context, XGIOperateCallback callback) {
        if (XGPushConfig.getToken(context) == null) {
            context.getSharedPreferences("xg_push", Context.MODE_PRIVATE).edit()
                    .putString("token", UUID.randomUUID().toString()).commit();
        }
        if (callback != null) {
            callback.onSuccess(XGPushConfig.getToken(context), 0);
        }
    }

    public static XGPushClickedResult onActivityStarted(Activity activity) {
        Intent intent = activity.getIntent();
        if (intent == null) {
            return null;
        }
        return (XGPushClickedResult) intent.getSerializableExtra(EXTRA_CLICKED_RESULT);
    }

    public static void onActivityStoped(Activity activity) {
    }

    /** Stand-in helper: attaches a clicked result to the intent that opens an activity, as the service would. */
    public static Intent putClickedResult(Intent intent, XGPushClickedResult result) {
        return intent.putExtra(EXTRA_CLICKED_RESULT, result);
    }
}
