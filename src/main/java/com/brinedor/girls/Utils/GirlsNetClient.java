package com.brinedor.girls.Utils;

import android.content.Context;
import android.text.TextUtils;

import com.brinedor.girls.common.SharedPreferencesUitl;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpRequest;
import com.loopj.android.http.ResponseHandlerInterface;

import cz.msebera.android.httpclient.client.methods.HttpUriRequest;
import cz.msebera.android.httpclient.conn.params.ConnRoutePNames;
import cz.msebera.android.httpclient.impl.client.DefaultHttpClient;
import cz.msebera.android.httpclient.protocol.BasicHttpContext;
import cz.msebera.android.httpclient.protocol.HttpContext;

/**
 * The one HTTP client of the app. Each time it is handed out it takes the current proxy settings
 * (the standard http.proxyHost / http.proxyPort properties) and the saved login token, which goes
 * with every request as the header "auth". Each request runs in its own HTTP context on top of the
 * client's shared one: in the shared one, requests running at once read each other's connection
 * after it was released, and fail with "Connection has been shut down".
 */
public class GirlsNetClient {

    private static final String AUTH_KEY = "auth";

    private static AsyncHttpClient client;

    public static synchronized AsyncHttpClient getClient() {
        if (client == null) {
            client = new Client();
        }
        String proxyHost = System.getProperty("http.proxyHost");
        String proxyPort = System.getProperty("http.proxyPort");
        if (!TextUtils.isEmpty(proxyHost) && !TextUtils.isEmpty(proxyPort)) {
            client.setProxy(proxyHost, Integer.parseInt(proxyPort));
        } else {
            client.getHttpClient().getParams().removeParameter(ConnRoutePNames.DEFAULT_PROXY);
        }
        String auth = SharedPreferencesUitl.getUserDefaultString(AUTH_KEY, "");
        if (TextUtils.isEmpty(auth)) {
            client.removeHeader(AUTH_KEY);
        } else {
            client.addHeader(AUTH_KEY, auth);
        }
        return client;
    }

    /** Runs each request in its own context on top of the shared one. */
    public static class Client extends AsyncHttpClient {
        @Override
        protected AsyncHttpRequest newAsyncHttpRequest(DefaultHttpClient httpClient, HttpContext httpContext,
                HttpUriRequest uriRequest, String contentType, ResponseHandlerInterface handler, Context context) {
            return super.newAsyncHttpRequest(httpClient, new BasicHttpContext(httpContext), uriRequest,
                    contentType, handler, context);
        }
    }
}
