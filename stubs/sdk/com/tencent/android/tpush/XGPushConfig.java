// Stand-in for the Tencent XG push SDK (com.tencent.android.tpush). No push service exists here: it does no real
// work beyond letting the app's code compile and run.
package com.tencent.android.tpush;

import android.content.Context;

public class XGPushConfig {

    /** No service registered this device, so there is no token. */
    public static String getToken(Context context) {
        return null;
    }
}
