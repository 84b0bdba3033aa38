/*
 * Parses a notice from JSON: its id, text fields, category code, creation time and closed flag,
 * plus the posting user. initWithDict returns null for null input. The user comes from the "data"
 * object nested inside "userinfo" and is built by UserModel.initWithDict. When "userinfo" is
 * missing, user stays null.
 */
package com.brinedor.girls.model;

import com.brinedor.girls.Utils.JSONUtils;

import java.io.Serializable;

import org.json.JSONObject;

public class NoticeModel implements Serializable
{

    private static final long serialVersionUID = 6030656538924754622L;

    public String             userName;
    public String             userID;
    public int                id;
    public String             content;
    public String             title;
    public String             bigid;
    public String             desc;
    public long               createdAt;
    public long               expireAt;
    public UserModel          user;
    /**
     * Starts as true, and nothing in this class changes it.
     */
    public boolean            isFold           = true;
    public boolean            isClosed;

    public static NoticeModel initWithDict(JSONObject dict)
    {
        if (dict == null)
        {
            return null;
        } else
        {
            return new NoticeModel(dict);
        }
    }

    public NoticeModel(JSONObject dict)
    {

        // A missing id becomes -1, not 0.
        this.id = JSONUtils.getInt(dict, "id", -1);
        this.content = JSONUtils.getString(dict, "content", null);
        this.title = JSONUtils.getString(dict, "title", null);
        this.desc = JSONUtils.getString(dict, "desc", null);
        // bigid defaults to "", while content, title and desc default to null.
        this.bigid = JSONUtils.getString(dict, "bigid", "");
        // "createdAt" is read as a long here, unlike the double used in LifeModel.
        this.createdAt = JSONUtils.getLong(dict, "createdAt", 0);
        this.isClosed = JSONUtils.getBoolean(dict, "isClosed", false);
        JSONObject userDict = JSONUtils.getJSONObject(dict, "userinfo", null);
        if (userDict != null)
        {
            JSONObject dataDict = JSONUtils.getJSONObject(userDict, "data", null);
            this.user = UserModel.initWithDict(dataDict);
        }
    }

}
