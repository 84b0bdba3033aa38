/*
 * Holds a level-up notice parsed from JSON: newly earned score and level, the current and next
 * level with their scores, and a message. initWithDict returns null for a null object. Otherwise
 * each number is read with 0 passed as the default and the message with "".
 */
package com.brinedor.girls.model;

import com.brinedor.girls.Utils.JSONUtils;

import java.io.Serializable;

import org.json.JSONObject;

public class LevelAlertModel implements Serializable
{
    private static final long serialVersionUID = 6211730551181590626L;

    public int     newScore;
    public int     newLevel;
    public int     currentLevel;
    public int     currentLevelScore;
    public int     nextLevel;
    public int     nextLevelScore;
    public String message;

    public static LevelAlertModel initWithDict(JSONObject dict)
    {
        if (dict == null)
            return null;
        return new LevelAlertModel(dict);
    }

    public LevelAlertModel(JSONObject dict)
    {
        // JSON keys differ from the field names: the new score comes from "getNewMission", and the
        // level scores come from keys ending in "Mission".
        newScore = JSONUtils.getInt(dict, "getNewMission", 0);
        newLevel = JSONUtils.getInt(dict, "getNewLevel", 0);
        currentLevel = JSONUtils.getInt(dict, "currentLevelNumber", 0);
        currentLevelScore = JSONUtils.getInt(dict, "currentLevelMission", 0);

        nextLevel = JSONUtils.getInt(dict, "nextLevelNumber", 0);
        nextLevelScore = JSONUtils.getInt(dict, "nextLevelMission", 0);

        message = JSONUtils.getString(dict, "message", "");
    }
}
