/*
 * Wraps System.currentTimeMillis(), wall-clock milliseconds since the epoch.
 */
package com.brinedor.girls.Utils;

public class TimeUtils {

    /**
     * Now, in milliseconds.
     */
    public static long getCurrentTimeInLong() {
        return System.currentTimeMillis();
    }
}
