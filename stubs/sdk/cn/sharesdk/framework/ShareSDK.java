// Stand-in for ShareSDK (cn.sharesdk). No share platform exists here: it does no real work beyond letting the
// app's code compile and run.
package cn.sharesdk.framework;

import android.content.Context;

public class ShareSDK {

    public static void initSDK(Context context) {
    }
}
