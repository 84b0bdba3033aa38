/*
 * Builds a Feed subtype from a JSON object and returns null when the object is null; all the
 * parsing is done by the Feed constructor.
 */
package com.brinedor.girls.news;

import org.json.JSONObject;

public class ChannelFeed extends Feed{
    private static final long serialVersionUID = -5837254915334297806L;

    public static Feed initWithDict_2(JSONObject dict){
        return initWithDict_3(dict);
    }
    public ChannelFeed(JSONObject dict) {
        super(dict);
    }

    public static ChannelFeed initWithDict_3(JSONObject dict){
        return dict == null ? null : new ChannelFeed(dict);
    }
}
