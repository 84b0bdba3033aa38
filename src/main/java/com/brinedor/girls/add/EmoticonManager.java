/*
 * Lazily created singleton holding the emoticon list fetched from the server. requestEmoticons
 * answers from the cached list when it holds entries; otherwise it posts a request, parses the
 * response's "data" array into EmoticonModel objects and caches them before calling back. A
 * missing array or a failed request yields null and leaves the cache empty, so the next call
 * fetches again.
 */
package com.brinedor.girls.add;

import com.brinedor.girls.Utils.GirlsNetClient;
import com.brinedor.girls.Utils.JSONUtils;
import com.brinedor.girls.model.AsyncHttpRequestCallBack;
import com.brinedor.girls.model.EmoticonModel;
import com.loopj.android.http.JsonHttpResponseHandler;

import cz.msebera.android.httpclient.Header;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class EmoticonManager {

    /**
     * Created on the first getInstance call and cleared by destory, after which the next call
     * builds a new instance with an empty list.
     */
    private static EmoticonManager instance = null;

    private List<EmoticonModel> emoticons = new ArrayList<EmoticonModel>();

    public static EmoticonManager getInstance() {
        if (instance == null) {
            instance = new EmoticonManager();
        }
        return instance;
    }

    private EmoticonManager() {
    }

    public static void destory() {
        instance = null;
    }

    public void requestEmoticons(final AsyncHttpRequestCallBack.RequestObjectCallback<List<EmoticonModel>> callback) {
        // Both a null and an empty list trigger a fetch; a filled list is handed back at once,
        // synchronously, by the else branch.
        if (emoticons == null || emoticons.isEmpty()) {
            String requestURL = String.format("%s/publics/emoji", "http://api.example/");
            GirlsNetClient.getClient().post(requestURL, new JsonHttpResponseHandler() {
                @Override
                public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                    // A response without a "data" array falls through to the null callback below.
                    JSONArray jsonArray1 = JSONUtils.getJSONArray(response, "data",(JSONArray)null);
                    if (jsonArray1!=null) {
                        List<EmoticonModel> loaded = new ArrayList<EmoticonModel>();
                        for (int i=0; i<jsonArray1.length(); i++) {
                            JSONObject jsonItem = JSONUtils.getJsonArrayItem(jsonArray1, i);
                            EmoticonModel emoticon = EmoticonModel.initWithDict(jsonItem);
                            // Items that initWithDict turns into null are skipped, so the list can
                            // be shorter than the array.
                            if (emoticon!=null) {
                                loaded.add(emoticon);
                            }
                        }
                        // A new list replaces the old one, so a list already handed out (its
                        // pages are subList views of it) never changes.
                        emoticons = loaded;
                        if (callback!=null) {
                            callback.requestCompleted(emoticons);
                        }
                        return;
                    }
                    if (callback!=null) {
                        callback.requestCompleted(null);
                    }
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                    // On failure the cache stays empty, so the next request retries.
                    if (callback!=null) {
                        callback.requestCompleted(null);
                    }
                }
            });
        }else if (callback!=null) {
            callback.requestCompleted(emoticons);
        }

    }
}
