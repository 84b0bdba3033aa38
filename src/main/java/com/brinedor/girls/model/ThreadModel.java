/*
 * Builds a forum thread from a server JSON dict: after the parent constructor runs, it reads
 * group, text, author, location, flags, timestamps, an optional typed attachment, a read flag from
 * the read cache and score info. The attachment type decides which model ends up in threadObject,
 * so readers must check its runtime type. The three isNeed* methods parse groupId back to an int
 * and compare it with the group constants to decide, per group, whether distance, view count or
 * score apply. initWithDict never returns null; a null dict yields an empty instance.
 */
package com.brinedor.girls.model;

import android.text.TextUtils;

import com.brinedor.girls.Utils.JSONUtils;
import com.brinedor.girls.news.ReadCacheManager;

import org.json.JSONObject;

public class ThreadModel extends BaseModel
{
    private static final String TAG = "ThreadModel";
	private static final long serialVersionUID = -3952625064392068353L;


	public static final int SECRET_GROUP_ID = 1;//秘密
	public static final int NICE_GROUP_ID = 2;//晒图
    public static final int LOVE_GROUP_ID = 7;//率爱
    public static final int NEAR_GROUP_ID = 99;//附近


	public UserModel	   user;
	public LocationModel   location;
	public String		   title;
	public String		   groupId;
	public String		   content;
	public String		   body;
	public boolean		   isAnonymous;
	public boolean		   isOwner;
	public long 		   createTime;
	public long 		   lastPostTime;
	public Object          threadObject;

    public boolean  		isReaded;

    public int              type;//0是原创，1是转载
    public boolean          isNeedDisplayDistance;
    public ScoreInfo scoreInfo;

	/**
	 * Delegates to initWithDict_2, so a null dict gives an empty ThreadModel rather than null; the
	 * declared return type is BaseModel, so callers may need a cast.
	 */
	public static BaseModel initWithDict(JSONObject jo) {
		return ThreadModel.initWithDict_2(jo);
	}

	public ThreadModel() {}

	public ThreadModel(JSONObject dict) {
		super(dict);


		if (dict != null) {
			int groudid = JSONUtils.getInt(dict, "gid", 0);
			// The gid int is turned back into a string, e.g. 7 becomes "7"; a missing gid with the
			// 0 default gives "0", which matches none of the group constants.
			groupId 	= String.format("%d",groudid);
			title 		= JSONUtils.getString(dict, "title", "");
			content 	= JSONUtils.getString(dict, "desc", "");
			body        = JSONUtils.getString(dict, "body","");
            // The author sits nested under userinfo.data; user stays null unless both levels are
            // present as objects.
            JSONObject userinfo = JSONUtils.getJSONObject(dict, "userinfo", null);
            if (userinfo != null) {
                JSONObject userdata = JSONUtils.getJSONObject(userinfo, "data", null);
                if (userdata != null) {
                    user = UserModel.initWithDict(userdata);
                }
            }
			JSONObject ld = JSONUtils.getJSONObject(dict, "location", null);
			if (ld != null) {
				location = LocationModel.initWithDict(ld);
			}
			isAnonymous = JSONUtils.getBoolean(dict, "isAnonymous", false);
            isOwner 	= JSONUtils.getBoolean(dict, "isOwner", false);
			createTime = JSONUtils.getLong(dict, "createdAt", 0);
			lastPostTime = JSONUtils.getLong(dict, "lastcmtAt", 0);

            //附件
            JSONObject attachmentData =JSONUtils.getJSONObject(dict, "attachment",null);
            // An empty attachment object is skipped just like an absent one.
            if (attachmentData!=null && attachmentData.length()>0) {
                String type = JSONUtils.getString(attachmentData, "type", "");
                JSONObject attachmentInfo = JSONUtils.getJSONObject(attachmentData, "info",null);

                if (attachmentInfo!=null) {
                    // The type match ignores case, so "Photo" and "PHOTO" both pick PhotoModel;
                    // news, shop, life and unknown types leave threadObject null.
                    if (type.equalsIgnoreCase("photo")) {
                        //照片
                        threadObject = PhotoModel.initWithDict(attachmentInfo);
                    }else if (type.equalsIgnoreCase("tag")) {
                        //标签
                        threadObject = TagsModel.initWithDict(attachmentInfo);
                    }else if (type.equalsIgnoreCase("video")) {
                        //视频
                        threadObject = VideoModel.initWithDict(attachmentInfo);
                    }else if (type.equalsIgnoreCase("news")) {
                        //美文
                    }else if (type.equalsIgnoreCase("shop")) {
                        //商品
                    }else if (type.equalsIgnoreCase("life")) {
                        //生活
                    }else{
                        //其他的暂且不知
                    }

                }
            }

            // bigID is inherited and filled by super(dict), which Java runs before this body, so
            // the read-cache lookup sees the parsed id.
            isReaded    = ReadCacheManager.instance().hasReaded(this.bigID);

            JSONObject scoreInfoDict = JSONUtils.getJSONObject(dict, "scoreInfo",null);
            // scoreInfoDict may be null here, so the result is null-checked before use; the
            // thread's bigID is copied onto it so the score record carries its thread's id.
            scoreInfo = ScoreInfo.initWithDict(scoreInfoDict);
            if(scoreInfo != null) {
                scoreInfo.bigID = bigID;
            }

		}
	}

    /**
     * The isEmpty check short-circuits before Integer.valueOf, so a null or empty groupId returns
     * false instead of being parsed; only "99" gives true.
     */
    public boolean isNeedDisplayDistance() {
        return TextUtils.isEmpty(groupId) ==false && Integer.valueOf(groupId) == NEAR_GROUP_ID;
  }

    /**
     * True for every non-empty group except "7", e.g. "2" gives true and "7" gives false; a null
     * groupId gives false.
     */
    public boolean isNeedDisplayViewCount() {
        return !TextUtils.isEmpty(groupId) && Integer.valueOf(groupId) != LOVE_GROUP_ID;
    }

    /**
     * True only for group "2".
     */
    public boolean isNeedDisplayScore(){
        return TextUtils.isEmpty(groupId) ==false && Integer.valueOf(groupId) == NICE_GROUP_ID;
    }


    public static ThreadModel initWithDict_2(JSONObject dict) {
        return dict==null  ? new ThreadModel() : new ThreadModel(dict);
    }

}
