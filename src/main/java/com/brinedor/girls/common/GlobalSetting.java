/*
 * Supplies display colours: the two mode colours are asked of the ThemeManager on every call, and
 * the two static ones come from a resource or a fixed value. The single instance is created on the
 * first call to instance().
 */
package com.brinedor.girls.common;

import android.graphics.Color;

import com.brinedor.girls.GirlsApplication;
import com.brinedor.girls.R;
import com.brinedor.girls.theme.ThemeManager;

/**
 * Colours that depend on the current day/night mode; they are the ThemeManager's text colours.
 */
public class GlobalSetting {

    private static GlobalSetting instance;

    public static GlobalSetting instance() {
        if (instance == null) {
            instance = new GlobalSetting();
        }
        return instance;
    }

    private ThemeManager themeManager() {
        // Fetched anew on each call rather than cached, so colour reads follow whatever the
        // manager holds at that moment.
        return ThemeManager.intance(GirlsApplication.getInstance().getApplicationContext());
    }

    public int modeTextColor() {
        return themeManager().getTextColor();
    }

    public int modeTextReadedColor() {
        return themeManager().getTextReadedColor();
    }

    public static int defaultSkinColor() {
        // Resolved through the application's resources on every call.
        return GirlsApplication.getInstance().getResources().getColor(R.color.primary_color);
    }

    public static int defaultDarkGrayColor() {
        return Color.rgb(80, 80, 80);
    }
}
