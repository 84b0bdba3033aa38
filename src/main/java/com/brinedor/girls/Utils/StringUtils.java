package com.brinedor.girls.Utils;

import java.util.Locale;

public class StringUtils {

    /**
     * A count for display: the plain number below 10000, otherwise in units of 万 with one
     * decimal, e.g. 12345 gives "1.2万".
     */
    public static String numToString(int num) {
        if (num < 10000) {
            return String.valueOf(num);
        }
        return String.format(Locale.getDefault(), "%.1f万", num / 10000f);
    }
}
