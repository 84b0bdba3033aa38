package com.brinedor.girls.message;

import com.tencent.android.tpush.XGNotifaction;
import com.tencent.android.tpush.XGPushTextMessage;
import com.xiaomi.mipush.sdk.MiPushMessage;

/**
 * The parts of a push message that a notification shows: title, text, and the custom JSON
 * payload ("t" and its data).
 */
public class SimpleMessageModel {

    public String title;
    public String content;
    public String customContent;

    public SimpleMessageModel(XGNotifaction notifaction) {
        this.title = notifaction.getTitle();
        this.content = notifaction.getContent();
        this.customContent = notifaction.getCustomContent();
    }

    public SimpleMessageModel(XGPushTextMessage message) {
        this.title = message.getTitle();
        this.content = message.getContent();
        this.customContent = message.getCustomContent();
    }

    /**
     * A MiPush message carries its JSON payload as content and its shown text as description.
     */
    public SimpleMessageModel(MiPushMessage message) {
        this.title = message.getTitle();
        this.content = message.getDescription();
        this.customContent = message.getContent();
    }
}
