/*
 * Pairs each content display mode with an integer code from 0 to 3. getValue returns a constant's
 * code and valueOf(int) maps a code back.
 */
package com.brinedor.girls.news;

public enum NEWS_CONTENT_DISPLAY_MODE {
    NEWS_CONTENT_DISPLAY_MODE_NORMAL(0),        //普通显示模式
    NEWS_CONTENT_DISPLAY_MODE_ORG_HTML(1),      //显示html文本内容
    NEWS_CONTENT_DISPLAY_MODE_ORG_URL(2),       //显示原始的网页内容
    NEWS_CONTENT_DISPLAY_MODE_PLAY_IN_FEEDS(3);


    private int type;

    NEWS_CONTENT_DISPLAY_MODE(int type) {
        this.type = type;
    }

    public int getValue() {
        return type;
    }

    /**
     * This overloads the enum's built-in valueOf(String). Any code outside 0 to 3, such as 7 or
     * -1, falls to the default and yields NORMAL instead of throwing.
     */
    public static NEWS_CONTENT_DISPLAY_MODE valueOf(int value) {
        NEWS_CONTENT_DISPLAY_MODE result;
        switch (value) {
            case 0:
                result = NEWS_CONTENT_DISPLAY_MODE_NORMAL;
                break;
            case 1:
                result = NEWS_CONTENT_DISPLAY_MODE_ORG_HTML;
                break;
            case 2:
                result = NEWS_CONTENT_DISPLAY_MODE_ORG_URL;
                break;
            case 3:
                result = NEWS_CONTENT_DISPLAY_MODE_PLAY_IN_FEEDS;
                break;
            default:
                result = NEWS_CONTENT_DISPLAY_MODE_NORMAL;
                break;
        }
        return result;
    }
}
