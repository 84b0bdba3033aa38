// Stand-in for ShareSDK (cn.sharesdk). No share platform exists here: it does no real work beyond letting the
// app's code compile and run.
package cn.sharesdk.onekeyshare;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

import cn.sharesdk.framework.PlatformActionListener;

/**
 * The one-key share panel. show() shares nothing and fires no callback (in particular no onCancel, which the app
 * treats as a request to delete the post). The panel's own buttons (setCustomerLogo, the app's moderator actions)
 * are kept: the panel last shown is lastShown(), and clickCustomerLogo(label) is a tap on one of its buttons.
 */
public class OnekeyShare {

    private static OnekeyShare shown;
    private final Map<String, View.OnClickListener> customerLogos = new LinkedHashMap<>();

    public static OnekeyShare lastShown() {
        return shown;
    }

    public Set<String> getCustomerLabels() {
        return customerLogos.keySet();
    }

    public void clickCustomerLogo(String label) {
        customerLogos.get(label).onClick(null);
    }

    public void disableSSOWhenAuthorize() {
    }

    public void setTitle(String title) {
    }

    public void setTitleUrl(String titleUrl) {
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
    }

    public void setCustomerLogo(Bitmap enableLogo, Bitmap disableLogo, String label, View.OnClickListener ocListener) {
        customerLogos.put(label, ocListener);
    }

    public void show(Context context) {
        shown = this;
    }
}
