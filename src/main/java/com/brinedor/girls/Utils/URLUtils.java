package com.brinedor.girls.Utils;

import java.net.URLDecoder;

public class URLUtils {

    /**
     * The UTF-8 URL-decoded string, or the input itself when it can't be decoded.
     */
    public static String urlDecode(String s) {
        try {
            return URLDecoder.decode(s, "UTF-8");
        } catch (Exception e) {
            return s;
        }
    }
}
