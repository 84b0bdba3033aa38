/*
 * Common serializable base for content items parsed from server JSON. It reads an ID, derives a
 * two-character type prefix, and loads optional share info, like, unlike and favorite flags, and
 * counters nested under counter.data. Missing keys fall back to empty strings, false or 0. A null
 * object gives an empty instance through either the factory or the constructor.
 */
package com.brinedor.girls.model;

import com.brinedor.girls.Utils.JSONUtils;

import java.io.Serializable;

import org.json.JSONObject;

public class BaseModel implements Serializable{
	

	private static final long serialVersionUID = -6671424338137522326L;
	
	public String bigID = "";
	public String bigType = "";              //bigID前两位表示的类型
	public boolean isLiked;
    public boolean isUnliked;
	public boolean isFaved;
	public int likeCount;                 //赞
    public int unlikeCount;
	public int commentCount;              //评论
	public int favCount;
	public int viewCount;
	
	public ShareInfo shareInfo;
	
	
	
	public static BaseModel initWithDict(JSONObject object){
		// Never returns null; a null object yields a default instance with empty strings and zero
		// counts.
		return object == null ? new BaseModel() : new BaseModel(object);
	}
	
	public BaseModel(JSONObject object){
		if (object != null) {
            this.bigID = JSONUtils.getString(object, "bigid", "");
            // For example, bigid "ab123" gives bigType "ab", while an ID shorter than two
            // characters leaves bigType as "".
            if(bigID!=null && bigID.length()>=2){
                this.bigType = bigID.substring(0, 2);
            }

            JSONObject shareInfoObject = JSONUtils.getJSONObject(object, "shareInfo", null);
            // An empty shareInfo object is treated like an absent one, so shareInfo stays null.
            if(shareInfoObject!=null && shareInfoObject.length()>0){
                this.shareInfo = ShareInfo.initWithDict(shareInfoObject);
            }

            this.isLiked = JSONUtils.getBoolean(object, "isLiked", false);
            // The JSON key is spelled "isUnLiked", with a capital L, unlike the field name.
            this.isUnliked = JSONUtils.getBoolean(object, "isUnLiked", false);

            this.isFaved = JSONUtils.getBoolean(object, "isFaved", false);

            JSONObject counterObject = JSONUtils.getJSONObject(object, "counter", null);
            // Counters are read only from counter.data. For example,
            // {"counter":{"data":{"content_likes":5}}} sets likeCount to 5 and leaves the other
            // counts at 0. A counter without data changes nothing.
            if(counterObject!=null && counterObject.length()>0){
                JSONObject data = JSONUtils.getJSONObject(counterObject, "data", null);
                if(data!=null){
                    this.likeCount = JSONUtils.getInt(data, "content_likes", 0);
                    this.unlikeCount = JSONUtils.getInt(data, "content_unlikes", 0);
                    this.commentCount = JSONUtils.getInt(data, "content_comments", 0);
                    this.favCount = JSONUtils.getInt(data, "content_favs", 0);
                    this.viewCount = JSONUtils.getInt(data, "content_views", 0);

                }
            }
        }
	}
	
	public BaseModel(){
		
	}
}
