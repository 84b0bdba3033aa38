/*
 * Holds a news category group that is read from JSON and written back to JSON under the channelId
 * and title keys. The cates list is neither parsed nor written here and starts as null.
 */
package com.brinedor.girls.news;

import com.brinedor.girls.Utils.JSONUtils;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class NewsCateGroupModel implements Serializable {

    private static final long serialVersionUID = 635846106596059727L;

    public String groupName;              //组名
    public int groupID;                   //组id
    public ArrayList<NewsCateModel> cates;               //组包含的新闻类别

    public JSONObject toJson()
    {
        JSONObject obj =  new JSONObject();
        // Each put has its own try, so an exception on one key still lets the other key be
        // written. An exception on channelId is dropped without output.
        try {
            obj.put("channelId", groupID);
        } catch (JSONException e) {
        }
        try {
            obj.put("title", groupName);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return obj;
    }

    public NewsCateGroupModel(){

    }

    public static NewsCateGroupModel initWithDict(JSONObject dict){
        // Unlike the other factories, a null object gives an empty group (ID 0, name null) instead
        // of null.
        return dict == null ? new NewsCateGroupModel() : new NewsCateGroupModel(dict);
    }

    public NewsCateGroupModel(JSONObject dict){
        if (dict != null){
            groupID = JSONUtils.getInt(dict,"channelId",0);
            groupName = JSONUtils.getString(dict,"title","");
        }
    }
}
