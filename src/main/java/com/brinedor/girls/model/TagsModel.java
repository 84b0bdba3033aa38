/*
 * Builds a picture URL and a list of tags from a JSON object, on top of the fields the parent
 * constructor reads from the same object.
 */
package com.brinedor.girls.model;

import com.brinedor.girls.Utils.JSONUtils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class TagsModel extends AttachmentModel {

    private static final long serialVersionUID = 3460188424058517574L;
    public ArrayList<Tag> tags;
    public String photoURL;

    public TagsModel() {}

    public TagsModel(JSONObject dict) {
        super(dict);
        if (dict == null) return;
        this.photoURL = JSONUtils.getString(dict, "pic", "");
        JSONArray list = JSONUtils.getJSONArray(dict, "list", null);
        // A missing or empty "list" leaves tags null rather than an empty list, so callers must
        // check for null.
        if (list == null || list.length() <= 0) return;

        ArrayList<Tag> tagArrayList = new ArrayList<Tag>();
        for (int i = 0; i < list.length(); i++) {
            JSONObject tagDict = JSONUtils.getJsonArrayItem(list, i);
            // Null array entries and entries that Tag.initWithDict rejects are skipped, so tags
            // can be shorter than the JSON list.
            if (tagDict == null) continue;
            Tag tag = Tag.initWithDict(tagDict);
            if ( tag != null )
                tagArrayList.add(tag);
        }
        this.tags = tagArrayList;
    }

    public static TagsModel initWithDict(JSONObject dict) {
        if (dict == null) return null;
        return new TagsModel(dict);
    }
}
