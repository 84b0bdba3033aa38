/*
 * Holds share data read from the JSON keys "title", "desc", "url" and "pics". initWithDict never
 * returns null: a null object gives an instance with every field null. Otherwise, missing strings
 * become "" and a missing "pics" becomes null.
 */
package com.brinedor.girls.model;

import com.brinedor.girls.Utils.JSONUtils;

import java.io.Serializable;
import java.util.List;

import org.json.JSONObject;

public class ShareInfo implements Serializable
{

    private static final long serialVersionUID = 757146917129002186L;

    public static ShareInfo initWithDict(JSONObject dict)
    {
        if (dict == null)
            return new ShareInfo();
        return new ShareInfo(dict);
    }

    public String shareTitle;
    public String shareDesc;
    public String shareUrl;
    public List<String> sharePics;

    public ShareInfo()
    {
    }

    public ShareInfo(JSONObject dict)
    {
        if (dict != null)
        {
            this.shareTitle = JSONUtils.getString(dict, "title", "");
            this.shareDesc = JSONUtils.getString(dict, "desc", "");
            this.shareUrl = JSONUtils.getString(dict, "url", "");
            // Unlike the strings, the picture list defaults to null, so callers must check it
            // before iterating.
            this.sharePics = JSONUtils.getStringList(dict, "pics", null);
        }
    }

}
