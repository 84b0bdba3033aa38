/*
 * Stores one flag, whether a five-star rating was given, in the private "config"
 * SharedPreferences. The handle is opened once at class load from the application instance, which
 * must already exist.
 */
package com.calmedex.activity;

import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;

import com.brinedor.girls.GirlsApplication;

public class SysConfig {

	public static final String CONFIG_PREFS_NAME = "config";
	public static SharedPreferences preferences = GirlsApplication.getInstance().getSharedPreferences(CONFIG_PREFS_NAME, GirlsApplication.MODE_PRIVATE);
	public static final String WE_CHAT_APP_ID = "YOUR_WECHAT_APP_ID";  //微信分享id

	public static final String CONFIG_PREFS_FIVESTARRATE = "five_star_rate";
	public static void  resetfivestarrate(){
		Editor editor = preferences.edit();
		editor.putBoolean(CONFIG_PREFS_FIVESTARRATE, false);
		editor.apply();
	}

	public static void givefivestarrate(){
		Editor editor = preferences.edit();
		editor.putBoolean(CONFIG_PREFS_FIVESTARRATE, true);
		editor.apply();
	}

	/**
	 * Reads false until givefivestarrate has stored true; both setters write through apply().
	 */
	public static boolean isfivestarrated() {
		return preferences.getBoolean(CONFIG_PREFS_FIVESTARRATE, false);
	}
}
