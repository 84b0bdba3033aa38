/*
 * Holds one news category read from JSON: its channel ID and name, a group ID, a groupOrder value
 * and a selected flag.
 */
package com.brinedor.girls.news;

import com.brinedor.girls.Utils.JSONUtils;

import java.io.Serializable;

import org.json.JSONObject;

public class NewsCateModel implements Serializable {
    private static final long serialVersionUID = -8161678138134829159L;

    public int cateID;         //新闻类别id
    public String cateName;    //新闻类别名称
    public int groupID;
    public int groupOrder;

    public boolean isSelected;

    public static NewsCateModel initWithDict(JSONObject dict) {
        return dict == null ? null : new NewsCateModel(dict);
    }

    public NewsCateModel(JSONObject dict) {
        // Missing keys default to 0, an empty string or false. A null object leaves cateName null
        // and the other fields at their zero values.
        if (dict != null) {
            cateID = JSONUtils.getInt(dict,"channelId",0);
            cateName= JSONUtils.getString(dict,"channelName","");
            groupID = JSONUtils.getInt(dict,"groupId",0);
            groupOrder = JSONUtils.getInt(dict,"groupOrder",0);
            isSelected = JSONUtils.getBoolean(dict,"isSelected",false);
        }
    }

}
