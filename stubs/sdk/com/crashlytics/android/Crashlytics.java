// Stand-in for the Crashlytics 1.x SDK (com.crashlytics.android). It does no real work beyond letting the app's
// code compile and run: no crash is reported.
package com.crashlytics.android;

import android.content.Context;

public class Crashlytics {

    public static void start(Context context) {
    }
}
