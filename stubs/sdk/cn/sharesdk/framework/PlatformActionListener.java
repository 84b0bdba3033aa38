// Stand-in for ShareSDK (cn.sharesdk). No share platform exists here: it does no real work beyond letting the
// app's code compile and run.
package cn.sharesdk.framework;

import java.util.HashMap;

public interface PlatformActionListener {
    void onComplete(Platform platform, int action, HashMap<String, Object> res);

    void onError(Platform platform, int action, Throwable t);

    void onCancel(Platform platform, int action);
}
