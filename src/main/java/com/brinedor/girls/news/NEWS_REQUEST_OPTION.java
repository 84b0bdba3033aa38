/*
 * Lists the kinds of news list that can be requested, each with an integer code from 0 to 4.
 * getValue returns the code and valueOf(int) maps it back.
 */
package com.brinedor.girls.news;

public enum NEWS_REQUEST_OPTION {
    NEWS_REQUEST_OPTION_ALL(0),            //所有的新闻列表
        NEWS_REQUEST_OPTION_TOP(1),            //Top新闻
        NEWS_REQUEST_OPTION_RECOMMEND(2),        //推荐的新闻
        NEWS_REQUEST_OPTION_HOT(3), //热门新闻
        NEWS_REQUEST_OPTION_WEEK_RANK(4); //本周排行


    private int type;

    NEWS_REQUEST_OPTION(int type) {
        this.type = type;
    }

    public int getValue() {
        return type;
    }

    /**
     * Unknown codes, such as 9 or -1, map to NEWS_REQUEST_OPTION_ALL rather than throwing. A new
     * constant needs its own case here or it will decode as ALL.
     */
    public static NEWS_REQUEST_OPTION valueOf(int value) {

        NEWS_REQUEST_OPTION result;
        switch (value) {
            case 0:
                result = NEWS_REQUEST_OPTION_ALL;
                break;
            case 1:
                result = NEWS_REQUEST_OPTION_TOP;
                break;
            case 2:
                result = NEWS_REQUEST_OPTION_RECOMMEND;
                break;
            case 3:
                result = NEWS_REQUEST_OPTION_HOT;
                break;
            case 4:
                result = NEWS_REQUEST_OPTION_WEEK_RANK;
                break;
            default:
                result = NEWS_REQUEST_OPTION_ALL;
                break;
        }
        return result;
    }
}
