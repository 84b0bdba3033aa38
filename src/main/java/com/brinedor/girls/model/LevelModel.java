/*
 * Holds a user level parsed from JSON: the level number, its title, the current score and the
 * score needed for the next level. initWithDict returns null for null input. The numbers are read
 * with a default of 0.
 */
package com.brinedor.girls.model;

import com.brinedor.girls.Utils.JSONUtils;

import java.io.Serializable;

import org.json.JSONObject;

public class LevelModel implements Serializable
{

    private static final long serialVersionUID = -991141146657290233L;

    public int                level;
    public int                score;
    public int                nextNeedScore;
    public String             levelName;

    public static LevelModel initWithDict(JSONObject dict)
    {
        if (dict == null)
            return null;
        return new LevelModel(dict);
    }

    public LevelModel(JSONObject dict)
    {
        // number
        this.level = JSONUtils.getInt(dict, "number", 0);
        // The title defaults to null, not "", so callers must check it before use.
        this.levelName = JSONUtils.getString(dict, "title", null);
        // currentMission
        this.score = JSONUtils.getInt(dict, "currentMission", 0);
        // nextMission
        this.nextNeedScore = JSONUtils.getInt(dict, "nextMission", 0);
    }

}
