/*
 * Builds a serializable group record from one JSON object, reading top-level fields directly and
 * optional nested blocks such as counters, last post, owner, moderator and user lists, most of
 * which hold their payload under a "data" key. Each missing key falls back to the default passed
 * to JSONUtils, and a missing nested block leaves its fields at zero or null. The null-checking
 * initWithDict factories for the record and its two nested types return null for a null dict.
 * Groups sort by an index field that is not read from JSON.
 */
package com.brinedor.girls.group;

import com.brinedor.girls.Utils.JSONUtils;
import com.brinedor.girls.model.UserModel;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class GroupModel implements Comparable<GroupModel> ,Serializable{
    private static final long serialVersionUID = -7007894587249858105L;
    public int groupID;
    public String groupIDStr;
    public String icon;
    public String bigImg;
    public String title;
    public String detail;
    public String description;

    public int type;
    public boolean isAnonymous;
    public boolean isAutoMatchPic;

    public int addingMode;

    public boolean isVisiable;
    /**
     * Defaults to true and is not filled from JSON.
     */
    public boolean isChecked = true;

    public String groupCateName;
    public int groupCateID;

    /**
     * Sort key set outside the parser; with non-negative indexes set on others, the MAX_VALUE
     * default sorts unset groups last.
     */
    public int index = Integer.MAX_VALUE;

    public long createdTime; // 创建时间

    public int threadsCount;  //帖子数
    public int membersCount;  //成员数
    public int todayCommentsCount; //今日评论数

    public String lastPostTitle;
    public long lastPostTime;

    public UserModel userInfo; //楼主信息

    public GroupConfig.CheckInModel checkInfo;
    public List<UserModel> hotUsers;

    public List<GroupTopicModel> topics;
    public List<String> tags;
    public List<String> types;

    public ModeratorModel moderatorModel;

    public GroupModel(JSONObject dict) {

        // A null dict gives an object with every field at its declared default; initWithDict
        // returns null instead.
        if (dict == null) return;

        this.groupID = JSONUtils.getInt(dict, "groupid", 0);
        // Becomes "0" when "groupid" is absent, since getInt then returns 0.
        this.groupIDStr =  String.format("%d", groupID);
        this.icon = JSONUtils.getString(dict,"coverimg","");
        this.bigImg = JSONUtils.getString(dict,"url","");
        this.title =  JSONUtils.getString(dict,"title","");
        this.detail = JSONUtils.getString(dict,"desc","");
        this.description = JSONUtils.getString(dict,"description","");
        this.type =  JSONUtils.getInt(dict,"memberType",0);
        this.isAnonymous = JSONUtils.getBoolean(dict,"isAnonymous",false);
        this.isAutoMatchPic =  JSONUtils.getBoolean(dict,"isAutoMatchPic",false);
        this.addingMode = JSONUtils.getInt(dict, "addingMode", 0);
        this.groupCateName = JSONUtils.getString(dict,"groupName",null);
        // Note the capital I: "groupId" is a separate key from the lowercase "groupid" read above.
        this.groupCateID = JSONUtils.getInt(dict,"groupId",0);

        this.createdTime = JSONUtils.getLong(dict,"createdAt",0);

        // Counts live under counter.data; if either level is missing all three stay 0.
        JSONObject counter = JSONUtils.getJSONObject(dict,"counter",null);
        if (counter != null) {
            JSONObject data =  JSONUtils.getJSONObject(counter,"data",null);
            if (data != null)
            {
                threadsCount  = JSONUtils.getInt(data,"group_posts",0);
                membersCount =  JSONUtils.getInt(data,"group_members",0);
                todayCommentsCount = JSONUtils.getInt(data,"group_daycmts",0);
            }
        }

        JSONObject lastPost = JSONUtils.getJSONObject(dict,"lastpost",null);
        // An empty lastpost object is skipped, leaving the title null and the time 0.
        if (lastPost != null && lastPost.length() > 0) {
            JSONObject data =  JSONUtils.getJSONObject(lastPost,"data",null);
            if (data != null) {
               lastPostTitle = JSONUtils.getString(data,"title",null);
               lastPostTime = JSONUtils.getLong(data,"createdAt",0);
            }
        }

        JSONObject userDict = JSONUtils.getJSONObject(dict,"userinfo",null);
        if (userDict  != null) {
            JSONObject data = JSONUtils.getJSONObject(userDict,"data",null);
            if (data != null)
               this.userInfo = UserModel.initWithDict(data);
        }

        JSONObject checkInDict = JSONUtils.getJSONObject(dict,"checkInfo",null);
        if (checkInDict != null) {
            this.checkInfo = GroupConfig.CheckInModel.initWithDict(checkInDict);
        }

        JSONArray usersArrays = JSONUtils.getJSONArray(dict,"hotUserList",null);
        // hotUsers stays null, not empty, when the array is missing or empty, and users whose
        // initWithDict returns null are left out.
        if (usersArrays != null && usersArrays.length() > 0) {
            hotUsers = new ArrayList<UserModel>();
            for (int i = 0; i < usersArrays.length(); i++) {
                JSONObject itemDict = JSONUtils.getJsonArrayItem(usersArrays,i);
                UserModel userModel = UserModel.initWithDict(itemDict);
                if (userModel != null)
                    hotUsers.add(userModel);
            }
        }

        JSONArray topcArray = JSONUtils.getJSONArray(dict,"groupTopic",null);
        // Unlike hotUsers, an empty array gives an empty list here, and entries are added without
        // a null check, so a null item dict adds a null topic.
        if (topcArray != null) {
            topics = new ArrayList<GroupTopicModel>();
            for (int i = 0; i < topcArray.length(); i++) {
                JSONObject topicDict = JSONUtils.getJsonArrayItem(topcArray,i);
                GroupTopicModel tm = GroupTopicModel.initWithDict(topicDict);
                topics.add(tm);
            }
        }

        tags = JSONUtils.getStringList(dict,"tags",null);
        types = JSONUtils.getStringList(dict,"types",null);

        JSONObject lastmoderator = JSONUtils.getJSONObject(dict,"lastmoderator",null);
        if(lastmoderator != null)  {
            JSONObject lastmoderatorData = JSONUtils.getJSONObject(lastmoderator,"data",null);
            // Stays null when lastmoderator has no data object, because initWithDict returns null
            // for a null dict.
            moderatorModel = ModeratorModel.initWithDict(lastmoderatorData);
        }


    }

    public  static  GroupModel initWithDict(JSONObject dict) {

        if (dict == null) return null;

        return new GroupModel(dict);
    }

    @Override
    public int compareTo(GroupModel another) {
        // Ascending by index, e.g. index 2 against 5 gives -3, so the first sorts ahead.
        return this.index - another.index;
    }


    /**
     * Topic of a group; groupIDStr is not filled by the constructor, and missing id or groupid
     * become -1.
     */
    public static class GroupTopicModel implements Serializable{
        private static final long serialVersionUID = 3420033016475426521L;
        public String groupIDStr;
        public int groupID =  -1;
        public int topicID;
        public String title;
        public String pic;
        public String desc;
        public int threadCount;

        public GroupTopicModel(JSONObject dict) {
            this.topicID = JSONUtils.getInt(dict,"id",-1);
            this.groupID = JSONUtils.getInt(dict,"groupid",-1);
            this.title = JSONUtils.getString(dict,"topic",null);
            this.pic =  JSONUtils.getString(dict,"topic_url",null);
            this.desc = JSONUtils.getString(dict,"desc",null);

            JSONObject counter = JSONUtils.getJSONObject(dict,"counter",null);
            if (counter != null) {
                JSONObject counterData = JSONUtils.getJSONObject(counter,"data",null);
                if (counterData != null) {
                    // Stays 0 unless counter.data.topic_posts is present.
                    this.threadCount = JSONUtils.getInt(counterData,"topic_posts",0);
                }
            }
        }

        public  static GroupTopicModel initWithDict(JSONObject dict) {
            if (dict == null) return null;
            return new GroupTopicModel(dict);
        }

    }

    /**
     * Latest moderator entry of a group; isFold starts true and is not read from JSON.
     */
    public static class ModeratorModel  implements Serializable {
        private static final long serialVersionUID = 9087865419125935150L;

        public int id;
        public String title;
        public long  createdAt;
        public int groupid;
        public String bigImg;
        public String body;
        public UserModel user;

        public boolean isFold = true;




        /**
         * Reached through initWithDict, which filters a null dict before this runs.
         */
        public ModeratorModel(JSONObject dict) {
            this.id = JSONUtils.getInt(dict,"id",-1);
            this.title = JSONUtils.getString(dict,"title",null);
            this.createdAt = JSONUtils.getLong(dict,"createdAt",0);
            this.groupid = JSONUtils.getInt(dict,"groupid",0);
            this.bigImg = JSONUtils.getString(dict,"bigImg",null);
            this.body =JSONUtils.getString(dict,"body",null);

            JSONObject userInfo = JSONUtils.getJSONObject(dict,"userinfo",null);
            if (userInfo  != null) {
                JSONObject  userObject = JSONUtils.getJSONObject(userInfo,"data",null);
                // user stays null when userinfo is absent.
                this.user = UserModel.initWithDict(userObject);
            }
        }

        public  static ModeratorModel initWithDict(JSONObject dict) {
            if (dict == null) return null;
            return new ModeratorModel(dict);
        }
    }

}
