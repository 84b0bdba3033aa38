// Stand-in for the Tencent XG push SDK (com.tencent.android.tpush). No push service exists here: the token is one
// XGPushManager.registerPush made for this install.
package com.tencent.android.tpush;

import android.content.Context;

public class XGPushConfig {

    /** The token registerPush made for this install, kept in the app's preferences; null before it registered. */
    public static String getToken(Context context) {
        return context.getSharedPreferences("xg_push", Context.MODE_PRIVATE).getString("token", null);
    }
}
