/*
 * Parses one feed entry from a JSON object. BaseModel reads the common fields, then this class
 * reads a weight and an optional user nested under userinfo.data. That user's follow flags come
 * from the top-level object, not from the nested user data. The static factories return null for a
 * null object.
 */
package com.brinedor.girls.news;

import com.brinedor.girls.Utils.JSONUtils;
import com.brinedor.girls.model.BaseModel;
import com.brinedor.girls.model.UserModel;

import org.json.JSONObject;

public class Feed extends BaseModel{
    private static final long serialVersionUID = 2663387523425013293L;
    public double weight;
    public boolean isReaded;
    public UserModel feedUser;

    public static BaseModel initWithDict(JSONObject dict) {
        return initWithDict_2(dict);
    }

    public Feed() {
    }

    public static Feed initWithDict_2(JSONObject dict) {
        return dict == null ? null : new Feed(dict);
    }

    public Feed(JSONObject dict) {
        super(dict);
        // If the object is null, weight stays at 0.0.
        if (dict != null) {
            weight = JSONUtils.getDouble(dict, "weight", 0.0);
        }

        // user info
        JSONObject userInfo = JSONUtils.getJSONObject(dict,"userinfo",null);
        // An empty userinfo object counts as absent and leaves feedUser null.
        if (userInfo != null && userInfo.length()>0) {
            JSONObject dataBody = JSONUtils.getJSONObject(userInfo,"data",null);
            if (dataBody != null) {
                feedUser = UserModel.initWithDict(dataBody);

            }

            // The flags are set only when UserModel.initWithDict returned a user. For example,
            // isStar true at the top level sets isFollowed.
            if (feedUser != null) {
                feedUser.isFollowed = JSONUtils.getBoolean(dict, "isStar", false);
                feedUser.isFollowedMe = JSONUtils.getBoolean(dict, "isFans", false);
                feedUser.isMe = JSONUtils.getBoolean(dict, "isMe", false);
            }

        } else {
            feedUser = null;
        }
    }

}
