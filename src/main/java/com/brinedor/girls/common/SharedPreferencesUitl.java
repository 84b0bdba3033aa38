/*
 * Wraps one private SharedPreferences file with typed getters and setters, plus three named
 * entries: the nickname-prompt flag, the time of the last declined update and the last post group
 * id.
 */
package com.brinedor.girls.common;

import android.content.Context;
import android.content.SharedPreferences;

import com.brinedor.girls.GirlsApplication;

/**
 * App-wide settings in one preferences file. Every getter and setter reads and writes the same
 * file that getSysSharedPreferences() returns.
 */
public class SharedPreferencesUitl {

    private static final String PREFS_NAME = "girls_user_default";

    private static final String KEY_USER_SENTED_MESSAGE = "user_sented_message";
    private static final String KEY_LASTEST_CHECK_UPDATE = "lastest_check_update";
    private static final String KEY_LAST_POST_GROUP_ID = "last_post_group_id";

    public static SharedPreferences getSysSharedPreferences() {
        // Android hands back the same SharedPreferences object for a given name within a process,
        // so fetching it on every call is cheap and all methods see the same data.
        return GirlsApplication.getInstance().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    public static int getUserDefaultInteger(String key, int defValue) {
        // A key stored under another type makes this throw ClassCastException instead of returning
        // defValue.
        return getSysSharedPreferences().getInt(key, defValue);
    }

    public static String getUserDefaultString(String key, String defValue) {
        return getSysSharedPreferences().getString(key, defValue);
    }

    public static void setUserDefaultString(String key, String value) {
        // apply() updates memory at once and writes to disk in the background, so a read right
        // after this sees the new value.
        getSysSharedPreferences().edit().putString(key, value).apply();
    }

    public static boolean getUserDefaultBool(String key, boolean defValue) {
        return getSysSharedPreferences().getBoolean(key, defValue);
    }

    public static void setUserDefaultBool(String key, boolean value) {
        getSysSharedPreferences().edit().putBoolean(key, value).apply();
    }

    /**
     * True once the nickname prompt has been answered or cancelled.
     */
    public static boolean isUserSentedMessage() {
        // The default of false means a fresh install, or one whose data was cleared, counts as not
        // yet answered.
        return getUserDefaultBool(KEY_USER_SENTED_MESSAGE, false);
    }

    public static void recordUserSentedMessage() {
        setUserDefaultBool(KEY_USER_SENTED_MESSAGE, true);
    }

    /**
     * Stores the time (ms) the user last declined an update.
     */
    public static void recordLastestCheckUpdate() {
        getSysSharedPreferences().edit().putLong(KEY_LASTEST_CHECK_UPDATE, System.currentTimeMillis()).apply();
    }

    public static long getLastestCheckUpdate() {
        // Returns 0 when nothing is stored, so elapsed time measured against it is as large as the
        // current clock.
        return getSysSharedPreferences().getLong(KEY_LASTEST_CHECK_UPDATE, 0);
    }

    public static void saveLastPostGroupID(String groupID) {
        // A null groupID removes the key, since putString treats null as a remove.
        setUserDefaultString(KEY_LAST_POST_GROUP_ID, groupID);
    }
}
