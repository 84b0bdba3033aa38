package com.brinedor.girls.message;

import com.brinedor.girls.Utils.JSONUtils;
import com.brinedor.girls.model.CommentModel;
import com.brinedor.girls.model.UserModel;
import com.brinedor.girls.post.PostFeed;

import org.json.JSONObject;

/**
 * One inbox message: who did it, its text, when (seconds), whether it was read, and what it is
 * about. The attachment is a CommentModel ("commentinfo") or a PostFeed ("postinfo"), or null.
 */
public class MessageModel {

    public UserModel user;
    public String body;
    public long date;
    public boolean isRead;
    public String action;
    public Object attachment;

    /**
     * Null for a null dict.
     */
    public static MessageModel initWithDict(JSONObject dict) {
        return dict == null ? null : new MessageModel(dict);
    }

    public MessageModel(JSONObject dict) {
        this.body = JSONUtils.getString(dict, "body", "");
        this.date = JSONUtils.getLong(dict, "createdAt", 0L);
        this.isRead = JSONUtils.getBoolean(dict, "isRead", false);
        this.action = JSONUtils.getString(dict, "action", "");

        JSONObject userDict = JSONUtils.getJSONObject(dict, "userinfo", null);
        this.user = UserModel.initWithDict(JSONUtils.getJSONObject(userDict, "data", null));

        // A comment wins over a post: a comment message opens its post through the comment's bigID.
        JSONObject commentDict = JSONUtils.getJSONObject(JSONUtils.getJSONObject(dict, "commentinfo", null), "data", null);
        JSONObject postDict = JSONUtils.getJSONObject(JSONUtils.getJSONObject(dict, "postinfo", null), "data", null);
        if (commentDict != null) {
            this.attachment = CommentModel.initWithDict(commentDict);
        } else if (postDict != null) {
            this.attachment = PostFeed.initWithDict(postDict);
        }
    }
}
