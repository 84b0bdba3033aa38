/*
 * Parses a vote from JSON: each options entry becomes a VoteOptionModel, alongside the total vote
 * count and the caller's chosen option. Both factories return null for a null dict.
 */
package com.brinedor.girls.model;

import com.brinedor.girls.Utils.JSONUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class VoteInfoModel implements Serializable
{
    private static final long serialVersionUID = 1089911078093536487L;

    public List<VoteOptionModel> options;
	public int                   totalVoteCount;
    public int                   myOption;

	/**
	 * The constructor itself has no null check on dict; initWithDict is the guarded path.
	 */
	public VoteInfoModel(JSONObject dict) {
        JSONArray optionsArray = JSONUtils.getJSONArray(dict, "options", null);
        // options stays null when the key is missing, but becomes an empty list when the array is
        // present and empty.
        if(optionsArray != null) {
            options = new ArrayList<VoteOptionModel>();
            for (int i = 0; i < optionsArray.length(); i++) {
                JSONObject optionObect = JSONUtils.getJsonArrayItem(optionsArray, i);
                VoteOptionModel optionMode = VoteOptionModel.initWithDict(optionObect);
                // If an item comes back null, VoteOptionModel.initWithDict returns null and that
                // null is still added, so list positions stay aligned with the JSON array.
                options.add(optionMode);
            }
        }
        totalVoteCount = JSONUtils.getInt(dict,"totalVoteNum",0);
        myOption = JSONUtils.getInt(dict,"myOption", 0);
	}
    public static VoteInfoModel initWithDict(JSONObject dict) {
        return dict == null ? null : new VoteInfoModel(dict);
    }

    /**
     * One choice in a vote: "index" gives its position, "num" its vote count, and "title" its
     * label.
     */
    public static class VoteOptionModel implements Serializable
    {
        private static final long serialVersionUID = -7825204421982153009L;

        public int       index;
        public int       count;
        public String    title;

        public VoteOptionModel(JSONObject dict) {

            index = JSONUtils.getInt(dict, "index", 0);
            count = JSONUtils.getInt(dict, "num", 0);
            title = JSONUtils.getString(dict, "title", "");

        }
        public static VoteOptionModel initWithDict(JSONObject dict) {
            return dict == null ? null : new VoteOptionModel(dict);
        }

    }

}
