/*
 * A tag with a title, a type and an x/y position read from JSON. initWithDict returns null for
 * null input. Missing keys give a null title and 0 for the type and both coordinates, and a null
 * object passed straight to the constructor leaves all of these at their defaults.
 */
package com.brinedor.girls.model;

import com.brinedor.girls.Utils.JSONUtils;

import java.io.Serializable;

import org.json.JSONObject;

public class Tag implements Serializable
{
    private static final long serialVersionUID = -407766742821597994L;

    public static Tag initWithDict(JSONObject dict) {
        if (dict==null) return null;
        return new Tag(dict);
    }
    

    public String title;
    public int type;
    public String skin;
    public double x;
    public double y;

    public Tag()
    {

    }
    
    public Tag(JSONObject dict)
    {
        if (dict!=null)
        {
            this.title = JSONUtils.getString(dict, "title", null);
            this.type = JSONUtils.getInt(dict, "type", 0);
            this.x = JSONUtils.getDouble(dict, "x", 0);
            this.y = JSONUtils.getDouble(dict, "y", 0);
        }
    }

}
