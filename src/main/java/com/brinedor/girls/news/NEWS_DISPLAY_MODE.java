/*
 * Pairs each list display mode with an integer code; the codes jump from 2 to 10. getValue returns
 * a constant's code and valueOf(int) maps a code back.
 */
package com.brinedor.girls.news;

public enum NEWS_DISPLAY_MODE {
    NEWS_DISPLAY_MODE_NOMAL(0),                     //正常的通用显示模式
    NEWS_DISPLAY_MODE_BIG_SQUARE_PIC(1),                    //大图
    NEWS_DISPLAY_MODE_BIG_RECTANGLE_PIC(2), //特殊大图(左右更窄)
    NEWS_DISPLAY_MODE_WHOLE_TEXT(10),              //纯文字
    NEWS_DISPLAY_MODE_LEFT_SQUARE_PIC(11),     //小图在左侧
    NEWS_DISPLAY_MODE_WHOLE_TEXT_BACKGROUND_COLOR(12);     //纯文字加背景色


    private int type;

    NEWS_DISPLAY_MODE(int type) {
        this.type = type;
    }

    public int getValue() {
        return type;
    }

    /**
     * Codes 3 to 9 and any other unlisted value, such as 5, reach the default and yield
     * NEWS_DISPLAY_MODE_NOMAL. A new constant needs a matching case here, or its code will also
     * map to NOMAL.
     */
    public static NEWS_DISPLAY_MODE valueOf(int value) {
        NEWS_DISPLAY_MODE result;
        switch (value) {
            case 0:
                result = NEWS_DISPLAY_MODE_NOMAL;
                break;
            case 1:
                result = NEWS_DISPLAY_MODE_BIG_SQUARE_PIC;
                break;
            case 2:
                result = NEWS_DISPLAY_MODE_BIG_RECTANGLE_PIC;
                break;
            case 10:
                result = NEWS_DISPLAY_MODE_WHOLE_TEXT;
                break;
            case 11:
                result = NEWS_DISPLAY_MODE_LEFT_SQUARE_PIC;
                break;
            case 12:
                result = NEWS_DISPLAY_MODE_WHOLE_TEXT_BACKGROUND_COLOR;
                break;
            default:
                result = NEWS_DISPLAY_MODE_NOMAL;
                break;
        }
        return result;
    }
}
