/*
 * Parses a full post from a JSON object, adding to the PostFeed fields the body text, an image
 * list, a danmu flag and optional nested objects. Related posts come from latestPosts.data, the
 * group from groupinfo.data and the topic from topicInfo. Each nested value stays null when its
 * key or inner data is missing.
 */
package com.brinedor.girls.post;

import com.brinedor.girls.Utils.JSONUtils;
import com.brinedor.girls.group.GroupModel;
import com.brinedor.girls.model.VoteInfoModel;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class PostModel extends PostFeed {

    private static final long serialVersionUID = 3935998211507453694L;
    public String body;
    public List<String> imgList;
    public boolean danMuAvailable;
    public List<PostFeed> relateNewsList;
    public GroupModel groupModel;
    public GroupModel.GroupTopicModel topicModel;

    public VoteInfoModel voteInfoModel;

    /**
     * Declared to return PostFeed but builds a PostModel through initWithDict_3, and returns null
     * for a null dict.
     */
    public static PostFeed initWithDict(JSONObject dict) {
        return initWithDict_3(dict);
    }

    public PostModel(JSONObject dict) {
        super(dict);
        if (dict != null) {

            body = JSONUtils.getString(dict, "body", "");
            imgList = JSONUtils.getStringList(dict, "imgList", null);


            // Defaults to true when the key is absent.
            danMuAvailable = JSONUtils.getBoolean(dict,"danMuAvailable",true);

            JSONObject latestPosts = JSONUtils.getJSONObject(dict, "latestPosts", null);
            if (latestPosts != null) {
                JSONArray dataJsonArr = JSONUtils.getJSONArray(latestPosts, "data", null);
                // A missing or empty data array leaves relateNewsList null rather than an empty
                // list, so readers must check for null.
                if (dataJsonArr != null && dataJsonArr.length() > 0) {
                    relateNewsList = new ArrayList<>();
                    for (int i = 0; i < dataJsonArr.length(); i++) {
                        // Each related item is parsed through PostFeed's own factory as a plain
                        // feed entry, not a full PostModel.
                        PostFeed model = PostFeed.initWithDict(JSONUtils.getJsonArrayItem(dataJsonArr, i));
                        relateNewsList.add(model);
                    }
                }
            }


            JSONObject groupinfo = JSONUtils.getJSONObject(dict,"groupinfo",null);
            if (groupinfo != null) {


                JSONObject groupDataObject = JSONUtils.getJSONObject(groupinfo,"data",null);
                if (groupDataObject != null) {
                    groupModel = GroupModel.initWithDict(groupDataObject);
                }
            }

            JSONObject topicInfoObject = JSONUtils.getJSONObject(dict, "topicInfo", null);
            if (topicInfoObject != null) {
                topicModel = GroupModel.GroupTopicModel.initWithDict(topicInfoObject);
            }
        }
    }


    public static PostModel initWithDict_3(JSONObject dict) {
        return dict == null ? null : new PostModel(dict);
    }
}
