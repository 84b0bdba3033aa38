package com.brinedor.notepad;

import android.content.Context;

/**
 * Boolean flags of the notepad and editor screens, kept in the "notepad_settings" preferences.
 */
public class SharedPreferencesUtil {
    private static final String PREFS_NAME = "notepad_settings";

    public static boolean getBoolean(Context context, String key, boolean defValue) {
        return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).getBoolean(key, defValue);
    }

    public static void saveBoolean(Context context, String key, boolean value) {
        context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).edit().putBoolean(key, value).commit();
    }
}
