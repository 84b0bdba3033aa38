/*
 * Loads the native "read" library on class load; getApiKey forwards lookups to its native
 * function.
 */
package com.brinedor.girls;

public class ReadRequestCore {
    static {
        System.loadLibrary("read");
    }

    public static String getApiKey(String key) {
        String k = getApiValueByKey(key);
        return k;
    }

    public static native String getApiValueByKey(String key);
}
