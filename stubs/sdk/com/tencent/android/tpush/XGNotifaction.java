// Stand-in for the Tencent XG push SDK (com.tencent.android.tpush). No push service exists here: it does no real
// work beyond letting the app's code compile and run.
package com.tencent.android.tpush;

/**
 * Plain holder of a notification the service is about to show; a test fills it with the setters and hands it to
 * the callback set with XGPushManager.setNotifactionCallback. doNotify would let the service show it: there is no
 * service, so it shows nothing.
 */
public class XGNotifaction {
    private String title;
    private String content;
    private String customContent;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getCustomContent() {
        return customContent;
    }

    public void setCustomContent(String customContent) {
        this.customContent = customContent;
    }

    public void doNotify() {
    }

    @Override
    public String toString() {
        return "XGNotifaction [title=" + title + ", content=" + content + ", customContent=" + customContent + "]";
    }
}
