// Stand-in for the Tencent XG push SDK (com.tencent.android.tpush). No push service exists here: it does no real
// work beyond letting the app's code compile and run.
package com.tencent.android.tpush;

/**
 * A notification the service is about to show; a test fills it and hands it to the callback set with
 * XGPushManager.setNotifactionCallback. doNotify would let the service show it: there is no service, so it shows nothing.
 */
public class XGNotifaction extends XGPushMessage {

    public void doNotify() {
    }
}
