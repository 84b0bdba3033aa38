// Stand-in for the Xiaomi MiPush SDK (com.xiaomi.mipush.sdk). No push service exists here: it does no real work
// beyond letting the app's code compile and run.
package com.xiaomi.mipush.sdk;

public class ErrorCode {
    public static final int SUCCESS = 0;
}
