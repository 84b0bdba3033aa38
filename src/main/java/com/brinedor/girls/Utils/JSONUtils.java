package com.brinedor.girls.Utils;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Lenient JSON getters. A null object, a missing key or a JSON null gives the default value;
 * values of another type are converted like org.json's optX does.
 */
public final class JSONUtils {

    private JSONUtils() {
    }

    public static String getString(JSONObject dict, String key, String defaultValue) {
        if (dict == null || dict.isNull(key)) {
            return defaultValue;
        }
        return dict.optString(key, defaultValue);
    }

    public static int getInt(JSONObject dict, String key, int defaultValue) {
        if (dict == null || dict.isNull(key)) {
            return defaultValue;
        }
        return dict.optInt(key, defaultValue);
    }

    /**
     * A null default stands for 0, since the result is assigned to an int.
     */
    public static int getInt(JSONObject dict, String key, Integer defaultValue) {
        return getInt(dict, key, defaultValue == null ? 0 : defaultValue.intValue());
    }

    public static long getLong(JSONObject dict, String key, long defaultValue) {
        if (dict == null || dict.isNull(key)) {
            return defaultValue;
        }
        return dict.optLong(key, defaultValue);
    }

    public static boolean getBoolean(JSONObject dict, String key, boolean defaultValue) {
        if (dict == null || dict.isNull(key)) {
            return defaultValue;
        }
        return dict.optBoolean(key, defaultValue);
    }

    public static double getDouble(JSONObject dict, String key, double defaultValue) {
        if (dict == null || dict.isNull(key)) {
            return defaultValue;
        }
        return dict.optDouble(key, defaultValue);
    }

    public static JSONObject getJSONObject(JSONObject dict, String key, JSONObject defaultValue) {
        JSONObject value = dict == null ? null : dict.optJSONObject(key);
        return value != null ? value : defaultValue;
    }

    public static JSONArray getJSONArray(JSONObject dict, String key, JSONArray defaultValue) {
        JSONArray value = dict == null ? null : dict.optJSONArray(key);
        return value != null ? value : defaultValue;
    }

    /**
     * The element at index as a JSONObject, or null when the array is null, the index is out of
     * range or the element is not an object.
     */
    public static JSONObject getJsonArrayItem(JSONArray array, int index) {
        return array == null ? null : array.optJSONObject(index);
    }

    /**
     * The array under key as strings; JSON nulls inside it are skipped.
     */
    public static List<String> getStringList(JSONObject dict, String key, List<String> defaultValue) {
        JSONArray array = getJSONArray(dict, key, null);
        if (array == null) {
            return defaultValue;
        }
        List<String> list = new ArrayList<>();
        for (int i = 0; i < array.length(); i++) {
            if (!array.isNull(i)) {
                list.add(array.optString(i));
            }
        }
        return list;
    }

    public static String[] getStringArray(JSONObject dict, String key, String[] defaultValue) {
        List<String> list = getStringList(dict, key, null);
        return list == null ? defaultValue : list.toArray(new String[list.size()]);
    }
}
