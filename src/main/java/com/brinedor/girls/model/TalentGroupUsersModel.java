/*
 * Holds a group's title, id and member users read from a JSON object, where createWithDict returns
 * null for null input instead of constructing.
 */
package com.brinedor.girls.model;

import com.brinedor.girls.Utils.JSONUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class TalentGroupUsersModel implements Serializable {
	private static final long serialVersionUID = -6036443675896751025L;
	public String title;
    public int gid;
    public List<UserModel> users;

    public TalentGroupUsersModel(JSONObject dict){
        this.title = JSONUtils.getString(dict, "title", null);
        this.gid = JSONUtils.getInt(dict, "groupid", null);
        JSONArray list = JSONUtils.getJSONArray(dict, "userLists", null);
        // Without a "userLists" array, users stays null.
        if (list == null) return;

        this.users = new ArrayList<UserModel>();
        for (int i = 0; i < list.length(); i++) {
            JSONObject udict = JSONUtils.getJsonArrayItem(list, i);
            UserModel model = UserModel.initWithDict(udict);
            // Each result is added unfiltered, so users keeps the array's length and holds a null
            // wherever UserModel.initWithDict returns null.
            users.add(model);
        }
    }

    public static TalentGroupUsersModel createWithDict(JSONObject dict){
        if ( dict == null){
            return null;
        }else{
            return new TalentGroupUsersModel(dict);
        }
    }
}
