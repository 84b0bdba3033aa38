/*
 * Holds one post as parsed from a server JSON object, on top of the fields Feed reads from the
 * same object. The JSON constructor reads each field with a default for a missing key and builds
 * nested models for city, location, comments, group and video; initWithDict picks that constructor
 * or the empty one depending on whether the object is null. The remaining methods derive display
 * decisions from the parsed flags, the two display modes and channelId.
 */
package com.brinedor.girls.post;

import com.brinedor.girls.Utils.JSONUtils;
import com.brinedor.girls.group.GroupConfig;
import com.brinedor.girls.group.GroupModel;
import com.brinedor.girls.model.CityModel;
import com.brinedor.girls.model.CommentModel;
import com.brinedor.girls.model.FeedVideo;
import com.brinedor.girls.model.LocationModel;
import com.brinedor.girls.news.Feed;
import com.brinedor.girls.news.NEWS_CONTENT_DISPLAY_MODE;
import com.brinedor.girls.news.NEWS_DISPLAY_MODE;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class PostFeed extends Feed {
    private static final long serialVersionUID = 2089161606984825033L;
    public CityModel cityModel;
    public LocationModel locationModel;
    public int    channelId;
    public String channelName;
    public boolean isSubscribe;

    public String title;
    public String url;
    public String detail;
    public String from;
    public NEWS_DISPLAY_MODE displayMode;
    public NEWS_CONTENT_DISPLAY_MODE contentDisplayMode;
    public int groupMemberType;
    public boolean isOwner;
    public boolean isEditable;
    public boolean hasVideo;
    public boolean hasMusic;
    public boolean isHot;
    public boolean isTop;
    public boolean isOrg;
    public boolean isNew;
    public boolean isSelected;
    public boolean isRecommend;
    public boolean isAdvise;
    public long    date;
    public long publishDate;
    public long lastPostDate;

    public List<String> pics;
    public String bigPic;

    public int typeID;
    public int score;
    public int scoreCount;
    public int totalScore;
    public int myScore;
    public List<CommentModel> comments;

    public GroupModel groupModel;
    public FeedVideo video;

    public static Feed initWithDict_2(JSONObject dict) {
        return initWithDict(dict);
    }

    /**
     * The empty constructor gives non-null city, location and comment list; the JSON constructor
     * does not call it, so there comments stays null unless the object holds at least one comment.
     */
    public PostFeed() {
        this.cityModel = new CityModel();
        this.locationModel = new LocationModel();
        this.comments = new ArrayList<CommentModel>();
    }

    public PostFeed(JSONObject dict) {
        super(dict);
        if (dict != null) {
            // Keys and field names differ: channelId comes from "groupid", detail from "digest",
            // date from "createdAt" and lastPostDate from "lastCmtAt".
            this.channelId = JSONUtils.getInt(dict, "groupid", 0);
            this.channelName = JSONUtils.getString(dict, "channelName", "");
            this.isSubscribe = JSONUtils.getBoolean(dict, "isSubscribe", false);
            this.title = JSONUtils.getString(dict, "title", "");
            this.url = JSONUtils.getString(dict, "url", "");
            this.detail = JSONUtils.getString(dict, "digest", "");
            this.from = JSONUtils.getString(dict, "from", "");

            // Modes arrive as integers and go through each enum's valueOf(int); a missing key maps
            // 0.
            int displayMode = JSONUtils.getInt(dict, "mode", 0);
            this.displayMode = NEWS_DISPLAY_MODE.valueOf(displayMode);
            int contentDisplayMode = JSONUtils.getInt(dict, "contentDisplayMode", 0);
            this.contentDisplayMode = NEWS_CONTENT_DISPLAY_MODE.valueOf(contentDisplayMode);
            this.groupMemberType = JSONUtils.getInt(dict, "groupMemberType", GroupConfig.GROUP_MEMBER_TYPE.GROUP_MEMBER_TYPE_NONE.ordinal());
            // Channel 39 overrides whatever mode the server sent.
            if (this.channelId == 39) {
                this.displayMode = NEWS_DISPLAY_MODE.NEWS_DISPLAY_MODE_WHOLE_TEXT_BACKGROUND_COLOR;
            }

            this.isOwner = JSONUtils.getBoolean(dict, "isOwner", false);
            this.isEditable = JSONUtils.getBoolean(dict, "isEditable", false);
            this.hasVideo = JSONUtils.getBoolean(dict, "isVideo", false);
            this.hasMusic = JSONUtils.getBoolean(dict, "isMusic", false);
            this.isHot = JSONUtils.getBoolean(dict, "isHot", false);
            this.isTop = JSONUtils.getBoolean(dict, "isTop", false);
            this.isOrg = JSONUtils.getBoolean(dict, "isOrg", false);
            this.isNew = JSONUtils.getBoolean(dict, "isNew", false);
            this.isSelected = JSONUtils.getBoolean(dict, "isSelected", false);
            this.isRecommend = JSONUtils.getBoolean(dict, "isRecommend", false);
            this.isAdvise = JSONUtils.getBoolean(dict, "isAdvise", false);
            this.date = JSONUtils.getLong(dict, "createdAt", 0);
            this.publishDate = JSONUtils.getLong(dict, "publishDate", 0);
            this.lastPostDate = JSONUtils.getLong(dict, "lastCmtAt", 0);

            this.pics = JSONUtils.getStringList(dict, "pics", null);
            // Unlike the string fields above, bigPic stays null when the key is missing;
            // HotPostAdapter hides the picture for a null or empty value.
            this.bigPic = JSONUtils.getString(dict, "bigImg", null);

            this.typeID = JSONUtils.getInt(dict, "typeid", 0);

            JSONObject socreDict = JSONUtils.getJSONObject(dict, "scoreInfo", null);
            // Scores come only from a non-empty scoreInfo object; otherwise all four stay 0.
            if (socreDict != null && socreDict.length() > 0) {
                this.score = JSONUtils.getInt(socreDict, "average", 0);
                this.scoreCount = JSONUtils.getInt(socreDict, "person", 0);
                this.totalScore = JSONUtils.getInt(socreDict, "total", 0);
                this.myScore = JSONUtils.getInt(socreDict, "myScore", 0);
            }

            // City id and name are top-level keys, so a post without them still gets a CityModel
            // with id 0 and an empty name.
            CityModel cityModel = new CityModel();
            cityModel.cityID = JSONUtils.getInt(dict, "cityId", 0);
            cityModel.cityName = JSONUtils.getString(dict, "city", "");
            this.cityModel = cityModel;

            this.locationModel = LocationModel.initWithDict(dict);

            // Comments sit under comments.data; the list is created only when that array is
            // non-empty, and empty entries and ones CommentModel returns null for are skipped.
            try {
                JSONObject commentArray = JSONUtils.getJSONObject(dict, "comments", null);
                if (commentArray != null && commentArray.length() > 0) {
                    JSONArray results = JSONUtils.getJSONArray(commentArray, "data", null);
                    if (results != null && results.length() > 0) {
                        this.comments = new ArrayList<CommentModel>();
                        for (int i = 0; i < results.length(); i++) {
                            JSONObject object = results.getJSONObject(i);
                            if (object != null && object.length() > 0) {
                                CommentModel postComment = CommentModel.initWithDict(object);
                                if (postComment != null) {
                                    this.comments.add(postComment);
                                }
                            }
                        }
                    }
                }
            } catch (Exception e) {
                // A parse error ends the comment loop but keeps comments read before it, and the
                // rest of the post is still parsed.
                e.printStackTrace();
            }

            // groupModel and video stay null unless groupinfo.data and videoInfo are present.
            JSONObject groupDict = JSONUtils.getJSONObject(dict, "groupinfo", null);
            if (groupDict != null) {
                JSONObject data = JSONUtils.getJSONObject(groupDict, "data", null);
                if (data != null) {
                    groupModel = GroupModel.initWithDict(data);
                }
            }

            JSONObject videoDict = JSONUtils.getJSONObject(dict, "videoInfo", null);
            if (videoDict != null) {
                video = FeedVideo.initWithDict(videoDict);
            }

        }
    }


    public boolean hasPic() {
        return this.pics != null && !this.pics.isEmpty();
    }

    /**
     * True only for a video post in big-picture mode whose content mode is play-in-feed and which
     * has a non-empty url; lacking any one gives false.
     */
    public boolean avaiablePlayInFeed() {
        return this.hasVideo &&
                this.displayMode == NEWS_DISPLAY_MODE.NEWS_DISPLAY_MODE_BIG_RECTANGLE_PIC &&
                this.contentDisplayMode == NEWS_CONTENT_DISPLAY_MODE.NEWS_CONTENT_DISPLAY_MODE_PLAY_IN_FEEDS &&
                this.url != null && this.url.length() > 0;
    }

    /**
     * Needs bigType "21" in every case, plus one of the listed channels or a post playable in the
     * feed; channel 46 with bigType "21" qualifies, channel 28 does not unless it can play in the
     * feed.
     */
    public boolean avaiableOptInFeed() {
        return (this.channelId == 30 || this.channelId == 45 || this.channelId == 39 || this.channelId == 208 || this.channelId == 46 || this.avaiablePlayInFeed()) && "21".equals(this.bigType);
    }

    /**
     * The channel set differs from avaiableOptInFeed: 28 is included here and 46 is not.
     */
    public boolean needMarkReadWhenDidEndDisplay() {
        return this.channelId == 45 || this.channelId == 39 || this.channelId == 30 || this.channelId == 208 || this.channelId == 28;
    }


    /**
     * A null object still yields a usable post with empty city, location and comments instead of
     * null.
     */
    public static PostFeed initWithDict(JSONObject dict) {
        return (dict == null) ? new PostFeed() : new PostFeed(dict);
    }

}
