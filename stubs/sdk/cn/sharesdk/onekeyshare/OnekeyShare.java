// Stand-in for ShareSDK (cn.sharesdk). No share platform exists here: it does no real work beyond letting the
// app's code compile and run.
package cn.sharesdk.onekeyshare;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;

import cn.sharesdk.framework.PlatformActionListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;

/**
 * The one-key share panel. There is no panel: show() shares nothing and fires no callback by itself. The panel
 * shown last is kept in {@link #lastShown} with its title, link and custom buttons, so a caller can act as the
 * user would on it: press a custom button, finish a share (the app's callback then gets onComplete) or close the
 * panel without sharing (onCancel).
 */
public class OnekeyShare {

    public static OnekeyShare lastShown;

    private String title;
    private String titleUrl;
    private PlatformActionListener callback;
    private final LinkedHashMap<String, View.OnClickListener> customerLogos = new LinkedHashMap<>();

    public void disableSSOWhenAuthorize() {
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setTitleUrl(String titleUrl) {
        this.titleUrl = titleUrl;
    }

    public void setText(String text) {
    }

    public void setUrl(String url) {
    }

    public void setImagePath(String imagePath) {
    }

    public void setImageUrl(String imageUrl) {
    }

    public void setSite(String site) {
    }

    public void setSiteUrl(String siteUrl) {
    }

    public void setCallback(PlatformActionListener callback) {
        this.callback = callback;
    }

    public void setCustomerLogo(Bitmap enableLogo, Bitmap disableLogo, String label, View.OnClickListener ocListener) {
        customerLogos.put(label, ocListener);
    }

    public void show(Context context) {
        lastShown = this;
    }

    public String getTitle() {
        return title;
    }

    public String getTitleUrl() {
        return titleUrl;
    }

    /** Labels of the custom buttons, in the order they were added. */
    public List<String> getCustomerLabels() {
        return new ArrayList<>(customerLogos.keySet());
    }

    /** The user presses the custom button with this label. */
    public void clickCustomerLogo(String label) {
        customerLogos.get(label).onClick(null);
    }

    /** The user finished sharing on some platform. */
    public void completeShare() {
        if (callback != null) {
            callback.onComplete(null, 0, new HashMap<String, Object>());
        }
    }

    /** The user closed the panel without sharing. */
    public void cancelShare() {
        if (callback != null) {
            callback.onCancel(null, 0);
        }
    }
}
