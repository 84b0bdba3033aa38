/*
 * Extends UserModel with two strings read from the JSON keys "auth" and "deviceid", each
 * defaulting to an empty string when absent.
 */
package com.brinedor.girls.model;

import com.brinedor.girls.Utils.JSONUtils;

import org.json.JSONObject;

public class AuthUserModel extends UserModel {
    private static final long serialVersionUID = 5846963555947644802L;
	
	public String auth;

    public String deviceAdID;

    /**
     * Returns the AuthUserModel typed as UserModel, or null when userObject is null.
     */
    public static UserModel initWithDict(JSONObject userObject){
        return initWithDict_2(userObject);
    }
	
	public static AuthUserModel initWithDict_2(JSONObject userObject){
        return userObject==null?null:new AuthUserModel(userObject);
    }

    public AuthUserModel(JSONObject object){
        // The UserModel constructor runs first with the same object, even when that object is
        // null.
        super(object);
        if(object!=null){
            this.auth = JSONUtils.getString(object, "auth", "");
            this.deviceAdID = JSONUtils.getString(object, "deviceid", "");
        }
    }

    public AuthUserModel() {

    }
	
}
