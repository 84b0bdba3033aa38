package com.brinedor.girls.view.danmu;

import android.os.Handler;
import android.os.Message;

/**
 * Message 1 asks the DanMuQeueuView to show its next batch of comments.
 */
class DanMuQueueHandler implements Handler.Callback {

    private final DanMuQeueuView danMuView;

    DanMuQueueHandler(DanMuQeueuView danMuView) {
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
