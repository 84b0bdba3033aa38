package com.brinedor.girls.Utils;

import android.text.TextUtils;

import com.brinedor.girls.common.SharedPreferencesUitl;
import com.loopj.android.http.AsyncHttpClient;

/**
 * The one HTTP client of the app. Each time it is handed out it takes the current proxy settings
 * (the standard http.proxyHost / http.proxyPort properties) and the saved login token, which goes
 * with every request as the header "auth".
 */
public class GirlsNetClient {

    private static final String AUTH_KEY = "auth";

    private static AsyncHttpClient client;

    public static synchronized AsyncHttpClient getClient() {
        if (client == null) {
            client = new AsyncHttpClient();
        }
        String proxyHost = System.getProperty("http.proxyHost");
        String proxyPort = System.getProperty("http.proxyPort");
        if (!TextUtils.isEmpty(proxyHost) && !TextUtils.isEmpty(proxyPort)) {
            client.setProxy(proxyHost, Integer.parseInt(proxyPort));
        }
        String auth = SharedPreferencesUitl.getUserDefaultString(AUTH_KEY, "");
        if (TextUtils.isEmpty(auth)) {
            client.removeHeader(AUTH_KEY);
        } else {
            client.addHeader(AUTH_KEY, auth);
        }
        return client;
    }
}
