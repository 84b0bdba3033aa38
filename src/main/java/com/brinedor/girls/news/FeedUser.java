/*
 * Holds a user's name, head icon and description from the uname, icon and desc keys, each
 * defaulting to an empty string when missing.
 */
package com.brinedor.girls.news;

import com.brinedor.girls.Utils.JSONUtils;

import java.io.Serializable;

import org.json.JSONObject;

public class FeedUser implements Serializable {
    private static final long serialVersionUID = -5513992379399706669L;

    public String userName;
    public String userHead;
    public String desc;

    public static FeedUser initWithDict(JSONObject dict) {
        return dict == null ? null : new FeedUser(dict);
    }

    public FeedUser(JSONObject dict) {
        // Given a null object, the constructor leaves all three fields null rather than empty.
        if (dict != null) {
            userName = JSONUtils.getString(dict, "uname", "");
            userHead = JSONUtils.getString(dict, "icon", "");
            desc = JSONUtils.getString(dict, "desc", "");
        }
    }


}
