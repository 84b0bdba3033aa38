/*
 * Topic feed entry parsed from JSON on top of Feed: title, picture, adding mode and the post count
 * nested at counter.data.topic_posts. Both factories return null for a null dict.
 */
package com.brinedor.girls.model;

import com.brinedor.girls.Utils.JSONUtils;
import com.brinedor.girls.news.Feed;

import org.json.JSONObject;

public class TopicModel extends Feed
{
    public String title;
    public String pic;
    public int threadCount;
    public int addingMode;

    private static final long serialVersionUID = 3285806741040803555L;

    public static Feed initWithDict_2(JSONObject dict) {
        return initWithDict_3(dict);
    }

    public TopicModel(JSONObject dict) {
        super(dict);

        // A non-null but empty dict is treated like null, leaving title and pic null and the
        // counts at 0.
        if (dict != null && dict.length()>0) {
            title=JSONUtils.getString(dict, "title", null);
            pic   =JSONUtils.getString(dict, "pic", null);
            addingMode = JSONUtils.getInt(dict, "addingMode", 0);
            JSONObject countObj = JSONUtils.getJSONObject(dict, "counter", null);
            // Without a counter object or its data key, threadCount stays 0.
            if(countObj != null && countObj.has("data"))
            {
                threadCount=JSONUtils.getInt(JSONUtils.getJSONObject(countObj,"data",null), "topic_posts", 0);
            }
       }
    }

    public static TopicModel initWithDict_3(JSONObject dict) {
        return dict==null ? null : new TopicModel(dict);
    }
}
