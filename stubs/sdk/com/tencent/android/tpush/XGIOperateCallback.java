// Stand-in for the Tencent XG push SDK (com.tencent.android.tpush). No push service exists here: it does no real
// work beyond letting the app's code compile and run.
package com.tencent.android.tpush;

public interface XGIOperateCallback {
    void onSuccess(Object data, int flag);

    void onFail(Object data, int errCode, String msg);
}
