/*
 * Holds a user profile parsed from a JSON dict: identity strings, gender, counters, level, the
 * first medal's title and the ids of functions the user may use. Missing keys fall back to empty
 * strings, zeros or null. initWithDict never returns null and gives an empty user for a null dict.
 * availableFunction and userSexStr only read this parsed state.
 */
package com.brinedor.girls.model;

import android.graphics.Bitmap;

import com.brinedor.girls.Utils.JSONUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class UserModel implements Serializable
{
    private static final long serialVersionUID = 8373226799080235608L;
    public String userName;
    public String userID;
    public String userHead;
    public String desc;
    public String birthday;
    public String zodiac;
    public String identity;
    public String userRoles;
    public int    pushStats;

    public boolean isFollowed;
    public boolean isFollowedMe;
    public boolean isMe;

    public USER_SEX	userSex;
    public String   userSexStr;
    public long     createDate;
    public int 	postCount;
    public int 	followCount;
    public int 	favCount;
    public int     followersCount;
    public boolean  isSuperUser;
    public LevelModel levelModel;

    /**
     * transient keeps the bitmap out of Java serialization, so it is null after an instance is
     * deserialized.
     */
    public transient Bitmap userHeadBitmap;

    public List<Integer> availableFuntions;//有权限的功能列表

    public String    honoraryTitle;

    public UserModel()
    {}

    public UserModel(JSONObject dict)
    {
        if (dict!=null) {

            userID 			= JSONUtils.getString(dict, "uid", "");
            userName 		= JSONUtils.getString(dict, "uname", "");
            userHead 		= JSONUtils.getString(dict, "icon", "");
            desc 			= JSONUtils.getString(dict, "desc", "");
            birthday 		= JSONUtils.getString(dict, "birthday", "");
            zodiac 			= JSONUtils.getString(dict, "zodiac", "");
            identity 		= JSONUtils.getString(dict, "identity", "");//身份认证
            userRoles       = JSONUtils.getString(dict, "role", "");

            // Defaults to 1 rather than 0 when the key is absent.
            pushStats       = JSONUtils.getInt(dict, "pushStats", 1);

            // Gender arrives as a numeric string. A non-numeric value such as "m" keeps the
            // fallback 1 and so becomes USER_MALE; a number outside 1 to 3, e.g. "0", makes
            // USER_SEX.valueOf return null. With no gender key, userSex stays null.
            String sex_str 		= JSONUtils.getString(dict, "gender", "");
            if (sex_str != null && sex_str.length()>0)
            {
                int gender =1;
                try {
                    gender = Integer.valueOf(sex_str);

                }catch (Exception e)
                {

                }
                userSex = USER_SEX.valueOf(gender);
            }

            createDate		= JSONUtils.getLong(dict, "createdAt", 0);
            isSuperUser   	= JSONUtils.getBoolean(dict, "isSuperUser", false);


            JSONObject ld = JSONUtils.getJSONObject(dict, "levels",null);
            if(ld != null)
            {
                levelModel =LevelModel.initWithDict(ld);
            }

            // Server counter names map as user_star to followCount, user_fans to followersCount,
            // user_posts to postCount and user_favs to favCount; all stay 0 without a counter
            // object.
            JSONObject countObj = JSONUtils.getJSONObject(dict, "counter", null);
            if (countObj != null) {
                followCount = JSONUtils.getInt(countObj, "user_star", 0);
                followersCount = JSONUtils.getInt(countObj, "user_fans", 0);
                postCount 	= JSONUtils.getInt(countObj, "user_posts", 0);
                favCount 	= JSONUtils.getInt(countObj, "user_favs", 0);
            }


            // Only the first medal is read; its title becomes honoraryTitle, and later medals are
            // ignored.
            JSONArray funtionsArray = JSONUtils.getJSONArray(dict, "medals",null);
            if (funtionsArray != null && funtionsArray.length() > 0) {

                JSONObject titleObject = JSONUtils.getJsonArrayItem(funtionsArray, 0);
                if (titleObject != null) {
                    honoraryTitle = JSONUtils.getString(titleObject, "title", null);
                }

            }


            // availableFuntions stays null when functionSet is missing or empty; optInt turns a
            // non-numeric entry into 0.
            JSONArray availableFuntionsArray = JSONUtils.getJSONArray(dict, "functionSet",null);
            if (availableFuntionsArray != null && availableFuntionsArray.length() > 0) {

                availableFuntions = new ArrayList<Integer>() ;

                for (int i = 0; i < availableFuntionsArray.length(); i++) {
                    availableFuntions.add(availableFuntionsArray.optInt(i)) ;
                }

            }


        }

    }

    /**
     * contains boxes functionID to Integer and compares by equals, e.g. functionSet [3, 5] gives
     * true for 5 and false for 4; a null or empty list gives false.
     */
    public boolean availableFunction(int functionID){

        if(availableFuntions != null && availableFuntions.size() > 0) {
            return availableFuntions.contains(functionID);
        }
        return false;
    }



    /**
     * Maps the enum to a Chinese label: male, female, or the secret label for anything else,
     * including a null userSex.
     */
    public String userSexStr()
    {
        if (userSex == USER_SEX.USER_MALE) {
            return "男";

        }else if(userSex == USER_SEX.USER_FEMALE)
        {
            return "女";

        }else {
            return "保密";
        }

    }

    public static UserModel initWithDict(JSONObject dict)
    {
        return dict==null ? new UserModel() : new UserModel(dict);
    }

}
