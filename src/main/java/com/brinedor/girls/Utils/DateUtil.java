package com.brinedor.girls.Utils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class DateUtil {

    /**
     * How long ago a Unix time in seconds was: 刚刚, N分钟前, N小时前, N天前 within 30 days,
     * then the date as yyyy-MM-dd.
     */
    public static String timeAgoFromNowBySince1970Seconds(long seconds) {
        long diff = System.currentTimeMillis() / 1000 - seconds;
        if (diff < 60) {
            return "刚刚";
        } else if (diff < 60 * 60) {
            return diff / 60 + "分钟前";
        } else if (diff < 24 * 60 * 60) {
            return diff / (60 * 60) + "小时前";
        } else if (diff < 30 * 24 * 60 * 60) {
            return diff / (24 * 60 * 60) + "天前";
        }
        return new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).format(new Date(seconds * 1000));
    }
}
