// Stand-in for the Umeng analytics SDK (com.umeng.analytics). It does no real work beyond letting the app's code
// compile and run: nothing is recorded or sent.
package com.umeng.analytics;

import android.content.Context;

public class MobclickAgent {

    public static void onResume(Context context) {
    }

    public static void onPause(Context context) {
    }
}
