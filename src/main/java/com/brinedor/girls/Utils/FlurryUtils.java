package com.brinedor.girls.Utils;

import com.flurry.android.FlurryAgent;

import java.util.HashMap;
import java.util.Map;

/**
 * Analytics events through Flurry.
 */
public class FlurryUtils {

    /**
     * Logs a timed event; endTime(eventId) ends it.
     */
    public static void logEvent(String eventId) {
        FlurryAgent.logEvent(eventId, true);
    }

    /**
     * Logs an event with one parameter; the value is sent as its string form.
     */
    public static void logEvent(String eventId, String key, Object value) {
        Map<String, String> params = new HashMap<>();
        params.put(key, String.valueOf(value));
        FlurryAgent.logEvent(eventId, params);
    }

    public static void endTime(String eventId) {
        FlurryAgent.endTimedEvent(eventId);
    }
}
