/*
 * Holds the app's single current theme, loaded from shared preferences on first creation. Its
 * getters read colours straight from the current theme object. switchTheme flips between light and
 * dark by the theme's type() value, saves the new type under SETTING_THEME_KEY and then notifies
 * registered java.util.Observer instances, so observers calling the getters in update see the new
 * colours. Each switch builds a new theme object with the context kept from the first intance
 * call.
 */
package com.brinedor.girls.theme;

import android.content.Context;
import android.content.SharedPreferences;
import android.support.annotation.ColorInt;

import com.brinedor.girls.common.SharedPreferencesUitl;

import java.util.Observable;

public class ThemeManager extends Observable {
    private static ThemeManager instance;
    private Context context;
    private AppTheme currentTheme;

    private static final String SETTING_THEME_KEY = "SETTING_THEME_KEY";

    private ThemeManager(Context context) {
        this.context = context;
        currentTheme = getAppTheme();
    }

    /**
     * Lazily creates the instance under a class lock. Only the context from the first call is
     * kept; later arguments are ignored.
     */
    public static ThemeManager intance(Context context) {
        if (instance == null) {
            synchronized (ThemeManager.class) {
                if (instance == null) {
                    instance = new ThemeManager(context);
                }
            }
        }
        return instance;
    }

    public AppTheme getCurrentTheme() {
        return currentTheme;
    }

    @ColorInt
    public int getPrimaryColor() {
        return currentTheme.primaryColor;
    }

    @ColorInt
    public int getColorAccent() {
        return currentTheme.colorAccent;
    }

    @ColorInt
    public int getPrimaryColorDark() {
        return currentTheme.primaryColorDark;
    }

    @ColorInt
    public int getPrimaryColorLight() {
        return currentTheme.primaryColorLight;
    }

    @ColorInt
    public int getBackgroundColor() {
        return currentTheme.backgroundColor;
    }

    @ColorInt
    public int  getBackgroundPressedColor() {
        return currentTheme.backgroundPressedColor;
    }

    @ColorInt
    public int getTextColor() {
        return currentTheme.textColor;
    }

    @ColorInt
    public int getTextReadedColor() {
        return currentTheme.textReadedColor;
    }

    @ColorInt
    public int getSelectChannelButtonBackground() {
        return currentTheme.selectChannelButtonBackground;
    }

    public int getColorAccentBackup() {
        return currentTheme.colorAccentBackup;
    }
    public int getTitleColor(){
        return currentTheme.titleColor;
    }
    public int getCommentsBackground(){
        return currentTheme.commentsBackground;
    }
    public int getHeightlightTextColor(){
        return currentTheme.heightlightTextColor;
    }
    public int getListviewSelectSelector(){
        return currentTheme.listviewSelectSelector;
    }

    public void switchTheme() {
        // Reached only if no theme is loaded. This branch loads the saved theme without saving it
        // or notifying observers.
        if (currentTheme == null) {
            currentTheme = getAppTheme();
        } else {
            // 0 = light, 1 = dark
            switch (currentTheme.type()) {
                case 0:
                    currentTheme = new AppDarkTheme(this.context);
                    break;
                case 1:
                    currentTheme = new AppLightTheme(this.context);
                    break;
            }
            // setChanged must come before notifyObservers or Observable sends nothing. Saving
            // first means observers already find the new type in preferences.
            setChanged();
            saveAppTheme();
            notifyObservers();
        }
    }

    private void saveAppTheme() {
        if (currentTheme != null) {
            SharedPreferences sharedPreferences = SharedPreferencesUitl.getSysSharedPreferences();
            SharedPreferences.Editor editor = sharedPreferences.edit();
            editor.putInt(SETTING_THEME_KEY, currentTheme.type());
            // apply updates the in-memory preferences at once and writes to disk in the
            // background.
            editor.apply();
        }
    }

    private AppTheme getAppTheme() {
        // 0 is passed as the default, so with nothing saved the switch below builds the light
        // theme.
        int themeValue = SharedPreferencesUitl.getUserDefaultInteger(SETTING_THEME_KEY, 0);
        AppTheme theme;
        switch (themeValue) {
            case 0:
                theme = new AppLightTheme(this.context);
                break;
            case 1:
                theme = new AppDarkTheme(this.context);
                break;
            default:
                theme = new AppLightTheme(this.context);
                break;
        }
        return theme;
    }
}
