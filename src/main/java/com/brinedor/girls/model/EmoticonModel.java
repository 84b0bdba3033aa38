/*
 * Holds one emoticon's id, name, static image URL and animated image URL, read from a JSON object.
 */
package com.brinedor.girls.model;

import com.brinedor.girls.Utils.JSONUtils;

import java.io.Serializable;

import org.json.JSONObject;

public class EmoticonModel implements Serializable {
    private static final long serialVersionUID = -5093134500002095663L;

    public int eID;
    public String eName;
    public String eUrl; //静态Url
    public String eGifUrl; //gif Url

    public static EmoticonModel initWithDict(JSONObject dict) {
        if (dict == null) {
            return null;
        }

        return new EmoticonModel(dict);
    }

    /**
     * Does no null check of its own, so initWithDict is the entry point that turns a null dict
     * into null.
     */
    public EmoticonModel(JSONObject dict) {
        this.eID = JSONUtils.getInt(dict, "eid", 0);
        this.eName = JSONUtils.getString(dict, "ename", null);
        this.eUrl = JSONUtils.getString(dict, "static", null);
        this.eGifUrl = JSONUtils.getString(dict, "gif", null);
    }

    /**
     * Leaves all fields unset, for building an emoticon by hand.
     */
    public EmoticonModel() {
    }
}
