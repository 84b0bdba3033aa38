package com.brinedor.notepad.utils;

import android.content.Context;
import android.graphics.Typeface;

import java.util.HashMap;
import java.util.Map;

/**
 * Loads each asset font once; Typeface.createFromAsset is slow and every call makes a new object.
 */
public class TypefaceCache {
    private static TypefaceCache instance;

    private final Context context;
    private final Map<String, Typeface> typefaces = new HashMap<>();

    private TypefaceCache(Context context) {
        this.context = context.getApplicationContext();
    }

    public static synchronized TypefaceCache getInstance(Context context) {
        if (instance == null) {
            instance = new TypefaceCache(context);
        }
        return instance;
    }

    /**
     * assetPath is relative to the assets folder, e.g. "fonts/SentyMARUKOapp.ttf".
     */
    public synchronized Typeface get(String assetPath) {
        Typeface typeface = typefaces.get(assetPath);
        if (typeface == null) {
            typeface = Typeface.createFromAsset(context.getAssets(), assetPath);
            typefaces.put(assetPath, typeface);
        }
        return typeface;
    }
}
