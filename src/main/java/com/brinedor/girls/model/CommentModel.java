/*
 * Holds one comment as parsed from a server JSON object, including its picture, location, like
 * state, floor, author and the replied-to user. All parsing runs in the constructor. initWithDict
 * returns null for a null dict, while the public constructor accepts null and leaves every field
 * at its Java default.
 */
package com.brinedor.girls.model;

import android.graphics.RectF;

import com.brinedor.girls.Utils.JSONUtils;

import java.io.Serializable;

import org.json.JSONObject;

public class CommentModel implements Serializable {
    /**
     * Kept fixed so that serialized copies keep matching this class; it should change only when
     * the field layout changes incompatibly.
     */
    private static final long serialVersionUID = -7320961122414368165L;

    public String cid;
    public String content;
    public String bigID;
    public String pic;
    /**
     * A rectangle from the origin to the picture's width and height; it is null when the reply has
     * no picInfo.
     */
    public RectF picSize;
    public String sourceContent;
    public LocationModel location;
    public boolean isLiked;
    public int likeCount;
    public boolean isThreadStarter;
    public boolean isOwner;
    public int floor;
    public String emoticonUrl;
    public UserModel user;
    public UserModel sourceUser;
    public long postTime;

    public static CommentModel initWithDict(JSONObject dict) {
        if (dict == null) {
            return null;
        }

        return new CommentModel(dict);
    }

    public CommentModel(JSONObject dict) {
        if (dict != null) {
            this.cid = JSONUtils.getString(dict, "cid", "");
            this.content = JSONUtils.getString(dict, "body", "");
            this.bigID = JSONUtils.getString(dict, "bigid", "");
            // pic and picSize are set together, and only when picInfo is present; a picInfo
            // without sizes gives a 0 by 0 rectangle.
            JSONObject picInfoDict = JSONUtils.getJSONObject(dict, "picInfo", null);
            if (picInfoDict != null) {
                this.pic = JSONUtils.getString(picInfoDict, "url", null);
                // Read as a long and widened to float, so a width of 640 becomes 640.0f.
                float width = JSONUtils.getLong(picInfoDict, "width", 0);
                float height = JSONUtils.getLong(picInfoDict, "height", 0);
                this.picSize = new RectF(0, 0, width, height);
            }
            this.sourceContent = JSONUtils.getString(dict, "rebody", "");

            JSONObject locationInfoDict = JSONUtils.getJSONObject(dict, "location", null);
            if (locationInfoDict != null) {
                this.location = LocationModel.initWithDict(locationInfoDict);
            }

            this.isLiked = JSONUtils.getBoolean(dict, "isDigged", false);
            // The like count sits under counter, then data, then comment_diggs; if any level is
            // missing, the count stays 0.
            JSONObject counterDict = JSONUtils.getJSONObject(dict, "counter", null);
            if (counterDict != null) {
                JSONObject counterInfoDict = JSONUtils.getJSONObject(counterDict, "data", null);
                if (counterInfoDict != null) {
                    this.likeCount = JSONUtils.getInt(counterInfoDict, "comment_diggs", 0);
                }
            }

            this.isThreadStarter = JSONUtils.getBoolean(dict, "isHost", false);
            this.isOwner = JSONUtils.getBoolean(dict, "isOwner", false);

            this.floor = JSONUtils.getInt(dict, "floor", 0);

            // The text fields above default to an empty string, but emoticonUrl stays null when
            // absent.
            this.emoticonUrl = JSONUtils.getString(dict, "emojigif", null);

            // Both users are nested under a data object; if either level is missing, that user
            // stays null.
            JSONObject userInfoDict = JSONUtils.getJSONObject(dict, "userinfo", null);
            if (userInfoDict != null) {
                JSONObject userInfoDetailDict = JSONUtils.getJSONObject(userInfoDict, "data", null);
                if (userInfoDetailDict != null) {
                    this.user = UserModel.initWithDict(userInfoDetailDict);
                }
            }

            JSONObject sourceUserDict = JSONUtils.getJSONObject(dict, "reuserinfo", null);
            if (sourceUserDict != null) {
                JSONObject sourceUserInfoDict = JSONUtils.getJSONObject(sourceUserDict, "data", null);
                if (sourceUserInfoDict != null) {
                    this.sourceUser = UserModel.initWithDict(sourceUserInfoDict);
                }
            }

            this.postTime = JSONUtils.getLong(dict, "createdAt", 0);
        }
    }
}
