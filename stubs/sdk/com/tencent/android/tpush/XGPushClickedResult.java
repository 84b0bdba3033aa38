// Stand-in for the Tencent XG push SDK (com.tencent.android.tpush). No push service exists here: it does no real
// work beyond letting the app's code compile and run.
package com.tencent.android.tpush;

/** A message as the service would deliver it; see XGPushMessage. */
public class XGPushClickedResult extends XGPushMessage {
}
