/*
 * Keeps one cache object per folder in a static map keyed by the folder's absolute path. The
 * Context entry point resolves the "ACache" folder under the app cache directory, and the first
 * request for a path creates that folder and registers the new instance.
 */
package com.brinedor.global;

import android.content.Context;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

/**
 * Disk cache rooted at the app's cache folder "ACache"; one instance per folder.
 */
public class ACache {

    private static final Map<String, ACache> instances = new HashMap<>();

    private final File cacheDir;

    public static ACache get(Context ctx) {
        return get(new File(ctx.getCacheDir(), "ACache"));
    }

    /**
     * Synchronized so that two threads asking for the same path cannot both miss the map and each
     * build their own instance.
     */
    private static synchronized ACache get(File cacheDir) {
        // Keyed by absolute path, so two File objects naming the same folder share one instance.
        ACache cache = instances.get(cacheDir.getAbsolutePath());
        if (cache == null) {
            cache = new ACache(cacheDir);
            instances.put(cacheDir.getAbsolutePath(), cache);
        }
        return cache;
    }

    private ACache(File cacheDir) {
        if (!cacheDir.exists()) {
            // Parent folders are created as well when they are missing.
            cacheDir.mkdirs();
        }
        this.cacheDir = cacheDir;
    }
}
