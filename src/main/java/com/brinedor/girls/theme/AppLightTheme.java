/*
 * Light colour set for the app. init fills the colour and selector fields inherited from AppTheme
 * with white and near-white backgrounds and dark grey text, taking some colours from resources
 * through the inherited context.
 */
package com.brinedor.girls.theme;

import android.content.Context;
import android.graphics.Color;

import com.brinedor.girls.R;

public class AppLightTheme extends AppTheme{

    public AppLightTheme(Context context) {
        super(context);
    }

    @Override
    protected void init() {

        colorAccent = Color.rgb(106, 127, 146);
        backgroundColor = Color.WHITE;
        // Unlike the dark theme, the light background variant comes from a resource colour rather
        // than matching backgroundColor.
        backgroundColorLight = context.getResources().getColor(R.color.setting_page_bg_color);
        backgroundPressedColor = context.getResources().getColor(R.color.transparent_black_5);
        imagePlaceHolderColor = Color.rgb(246,246,246);
        commentsBackground = Color.rgb(246,246,246);

        listviewSelectSelector = R.drawable.listview_press_selector;

        titleColor = Color.rgb(80,80,80);
        textColor = Color.rgb(80,80,80);
        newscellCommentTextColor = Color.rgb(157,157,157);
        textReadedColor = Color.rgb(170,170,170);

        /**
         * 论坛选项卡的背景色与文字
         */
        forumTabBackgroundColor = Color.rgb(247,248,247);
        forumTabTextColor = Color.GRAY;



        toolbarBackgroundColor = Color.WHITE;

        toolbarTitleBackgroundColor = Color.rgb(246,246,246);

        lineColor = Color.rgb(241,241,241);


        popupWindowBackgroundColor = Color.rgb(246, 246, 246);
    }

    @Override
    public int type() {
        // ThemeManager also builds this theme when the saved value is 0 or any value other than 1.
        return 0;
    }
}
