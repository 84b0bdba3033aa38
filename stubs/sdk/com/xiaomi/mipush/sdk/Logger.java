// Stand-in for the Xiaomi MiPush SDK (com.xiaomi.mipush.sdk). No push service exists here: it does no real work
// beyond letting the app's code compile and run.
package com.xiaomi.mipush.sdk;

import android.content.Context;

import com.xiaomi.channel.commonutils.logger.LoggerInterface;

public class Logger {

    /** The SDK would log through this; the stand-in has nothing to log. */
    public static void setLogger(Context context, LoggerInterface logger) {
    }
}
