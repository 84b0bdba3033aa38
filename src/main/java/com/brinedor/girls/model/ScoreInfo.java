package com.brinedor.girls.model;

import com.brinedor.girls.Utils.JSONUtils;

import java.io.Serializable;

import org.json.JSONObject;

/**
 * A thread's score: the same "scoreInfo" keys PostFeed reads. bigID is set by the owner.
 */
public class ScoreInfo implements Serializable {
    private static final long serialVersionUID = 3208453471264553104L;

    public String bigID;
    public int average;
    public int person;
    public int total;
    public int myScore;

    /**
     * Null for a null or empty dict.
     */
    public static ScoreInfo initWithDict(JSONObject dict) {
        if (dict == null || dict.length() == 0) {
            return null;
        }
        return new ScoreInfo(dict);
    }

    public ScoreInfo(JSONObject dict) {
        this.average = JSONUtils.getInt(dict, "average", 0);
        this.person = JSONUtils.getInt(dict, "person", 0);
        this.total = JSONUtils.getInt(dict, "total", 0);
        this.myScore = JSONUtils.getInt(dict, "myScore", 0);
    }
}
