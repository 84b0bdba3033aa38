package com.brinedor.girls.view.danmu;

import android.os.Handler;
import android.os.Message;

/**
 * Message 1 asks the DanMuView to show its next comment.
 */
class DanMuHandler implements Handler.Callback {

    private final DanMuView danMuView;

    DanMuHandler(DanMuView danMuView) {
        this.danMuView = danMuView;
    }

    @Override
    public boolean handleMessage(Message msg) {
        if (msg.what == 1) {
            danMuView.dispatchNext();
            return true;
        }
        return false;
    }
}
