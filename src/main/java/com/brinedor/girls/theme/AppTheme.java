package com.brinedor.girls.theme;

import android.content.Context;
import android.graphics.Color;

import com.brinedor.girls.R;

/**
 * Colour set of one day/night mode. Subclasses fill the fields in init(), which the constructor
 * calls after storing the context; type() is the number ThemeManager saves (0 light, 1 dark).
 */
public abstract class AppTheme {

    protected Context context;

    public int primaryColor;
    public int primaryColorDark;
    public int primaryColorLight;
    public int colorAccent;
    public int colorAccentBackup;
    public int selectChannelButtonBackground;
    public int heightlightTextColor;

    public int backgroundColor;
    public int backgroundColorLight;
    public int backgroundPressedColor;
    public int imagePlaceHolderColor;
    public int commentsBackground;

    public int titleColor;
    public int textColor;
    public int textReadedColor;
    public int newscellCommentTextColor;

    public int forumTabBackgroundColor;
    public int forumTabTextColor;
    public int toolbarBackgroundColor;
    public int toolbarTitleBackgroundColor;
    public int lineColor;
    public int popupWindowBackgroundColor;

    /**
     * Drawable resource id of the list row selector.
     */
    public int listviewSelectSelector;

    public AppTheme(Context context) {
        this.context = context;

        // Shared by both modes; init() may override any of them.
        primaryColor = context.getResources().getColor(R.color.primary_color);
        primaryColorLight = context.getResources().getColor(R.color.primary_color_light);
        primaryColorDark = Color.rgb(230, 80, 140);
        colorAccentBackup = Color.rgb(106, 127, 146);
        selectChannelButtonBackground = primaryColor;
        heightlightTextColor = primaryColor;

        init();
    }

    protected abstract void init();

    public abstract int type();

    public boolean isNight() {
        return type() == 1;
    }
}
