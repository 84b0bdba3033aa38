/*
 * Static helpers that read a key from an org.json object and fall back to 0, null or false instead
 * of throwing.
 */
package com.brinedor.json;

import org.json.JSONObject;

/**
 * Lenient readers: a missing key gives 0, null or false.
 */
public class JsonUtil {

    public static int getJSONInteger(JSONObject object, String key) {
        // optInt also coerces numbers and numeric text, so "7" gives 7 and 2.9 gives 2.
        return object.optInt(key, 0);
    }

    public static String getJSONValue(JSONObject object, String key) {
        // isNull is true both for a missing key and for an explicit JSON null; without it
        // optString would return the text "null" for the latter.
        if (object.isNull(key)) {
            return null;
        }
        return object.optString(key, null);
    }

    public static JSONObject getJSONObject(JSONObject object, String key) {
        return object.optJSONObject(key);
    }

    public static boolean getJSONBoolean(JSONObject object, String key) {
        // Also accepts the strings "true" and "false" in any letter case.
        return object.optBoolean(key, false);
    }
}
