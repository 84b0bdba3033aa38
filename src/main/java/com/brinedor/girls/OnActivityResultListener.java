package com.brinedor.girls;

import android.content.Intent;

/**
 * Activity 的 onResult 回调， 透传给Fragment&Activity
 *
 */
public interface OnActivityResultListener {
    /**
     * Request activity on result
     * @param requestCode 请求码
     * @param resultCode 请求结果
     * @param data 回传数据
     */
    void onActivityResultInfo(int requestCode, int resultCode, Intent data);
}
