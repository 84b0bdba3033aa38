/*
 * Dark colour set for the app. init fills the colour and selector fields inherited from AppTheme
 * with dark greys and light text, reading the pressed colour and list selector from resources
 * through the inherited context.
 */
package com.brinedor.girls.theme;

import android.content.Context;
import android.graphics.Color;

import com.brinedor.girls.R;

public class AppDarkTheme extends AppTheme{

    public AppDarkTheme(Context context) {
        super(context);

    }

    @Override
    protected void init() {

        colorAccent = Color.rgb(106, 127, 146);
        backgroundColor = Color.rgb(50,50,50);
        // In this theme the light background variant is the same grey as the main background.
        backgroundColorLight = Color.rgb(50,50,50);
        backgroundPressedColor = context.getResources().getColor(R.color.transparent_5);
        imagePlaceHolderColor = Color.rgb(60,60,60);
        commentsBackground = Color.rgb(60,60,60);
        titleColor = Color.rgb(190,190,190);
        textColor = Color.rgb(190,190,190);
        textReadedColor = Color.rgb(130,130,130);
        newscellCommentTextColor = Color.rgb(180,180,180);
        forumTabBackgroundColor = Color.rgb(25, 25, 25);
        forumTabTextColor = Color.rgb(190,190,190);

        toolbarBackgroundColor = Color.BLACK;

        toolbarTitleBackgroundColor = Color.rgb(60,60,60);

        lineColor = Color.rgb(70,70,70);

        listviewSelectSelector = R.drawable.listview_press_selector_night;


        popupWindowBackgroundColor = Color.rgb(60,60,60);

    }

    @Override
    public int type() {
        // ThemeManager saves this value and switches on it; 1 selects the dark theme.
        return 1;
    }
}
