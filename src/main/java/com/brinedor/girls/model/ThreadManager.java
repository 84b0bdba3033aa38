/*
 * Singleton that sends POST requests to a remote posts API through GirlsNetClient and turns the
 * JSON replies into ThreadModel objects. Group feed pages are cached in threads, keyed by group
 * id, and threadKeys keeps each group's bigIDs so a post is stored once. Profile pages go into
 * userThreads, keyed by author id, and topic pages are handed straight to the listener. Most calls
 * report back through a listener with a success flag, the next skip offset and a mixid read from
 * the reply's meta block. Posting a thread prepares its images on a worker thread, a Handler
 * message then starts the upload, and scaled copies are deleted when the reply arrives.
 */
package com.brinedor.girls.model;

import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import com.brinedor.girls.Utils.GirlsNetClient;
import com.brinedor.girls.Utils.JSONUtils;
import com.brinedor.girls.Utils.TBitmapUtility;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import cz.msebera.android.httpclient.Header;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Thread Manager
 */

public class ThreadManager {
    private static final String TAG = "ThreadManager";
    public static final String API_DOMIAN = "api.service.example";
    public static final String LogTag = "TPushReceiver";
    /**
     * Created lazily by getInstance and shared by every caller, so the three caches below hold the
     * same data for all screens.
     */
    private static ThreadManager instance = null;
    public static final String TAG_MEIMENG = "meimeng";
    /**
     * Lists are kept in display order: requestThreads appends each page, and addThread and
     * addTagsThread put a new post at the front.
     */
    public HashMap<String, ArrayList<ThreadModel>> threads = new HashMap<String, ArrayList<ThreadModel>>(); // groupID threads
    /**
     * Filled only by requestThreadsByUID, which appends to these lists.
     */
    public HashMap<String, ArrayList<ThreadModel>> userThreads = new HashMap<String, ArrayList<ThreadModel>>(); // Uid to threads
    /**
     * Per group, a seen-set of bigIDs whose values are always "1". It is checked before anything
     * is added to the matching list in threads.
     */
    public HashMap<String, HashMap<String, String>> threadKeys = new HashMap<String, HashMap<String, String>>();

    /**
     * The second null check inside the lock means two threads that both pass the first check still
     * create only one instance.
     */
    public static ThreadManager getInstance(){
        if(instance == null){
            synchronized (ThreadManager.class) {
                if (instance == null) {
                    instance = new ThreadManager();
                }
            }
        }
        return instance;
    }

    private ThreadManager() {
    }

    /**
     * The group feed loader. skip and limit page through the posts, and mixId is the cursor
     * returned by the previous page. The listener receives the next skip and the new mixid, and
     * the parsed posts are stored in threads under groupId.
     */
    public void requestThreads(final String groupId, final int skip, final int limit, String sort, final long mixId, final ThreadManagerRequestThreadsLisener callback) {
        String requestURL = String.format("%s/v1/posts", "http://api.service.example/");
        RequestParams params = new RequestParams();
        params.put("gid", groupId);
        params.put("skip", skip);
        params.put("limit", limit);
        params.put("mixid", mixId);
        params.put("sort", sort);
        addLocationForParams(params);
        GirlsNetClient.getClient().post(requestURL, params, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject map) {
                // A reply that is not 200, or has no body, ends here without calling the listener.
                if (statusCode == 200 && map != null) {
                    try{
                        // getJSONArray throws if "data" is missing or is not an array. The catch
                        // below then reports failure.
                        JSONArray result = map.getJSONArray("data");
                        if (result != null && result.length() > 0) {
                            // A first page (skip 0) replaces the group's list and seen-set with
                            // empty ones, so a refresh drops old posts, while later pages append.
                            // Because this sits inside the non-empty check, an empty first page
                            // leaves the old cache in place.
                            if (skip == 0) {
                                ArrayList<ThreadModel> list = new ArrayList<ThreadModel>();
                                HashMap<String, String> keys = new HashMap<String, String>();
                                threadKeys.put(groupId, keys);
                                threads.put(groupId, list);
                            }

                            for (int i = 0; i < result.length(); ++i) {
                                JSONObject itemDict = result.getJSONObject(i);
                                // Items that cannot be parsed come back null and are dropped. The
                                // rest go through the bigID check, so a post repeated across pages
                                // is stored once.
                                ThreadModel model = ThreadModel.initWithDict_2(itemDict);
                                if(model != null)
                                    addThreadModelToThreads(model, groupId, false);
                            }

                            // This local mixId hides the parameter. It stays 0 when the reply has
                            // no meta block or no mixid.
                            long mixId = 0;
                            JSONObject meta = JSONUtils.getJSONObject(map, "meta", null);
                            if(meta != null){
                                mixId = JSONUtils.getLong(meta, "mixid", 0L);
                            }

                            if (callback != null) {
                                // The next offset is skip + limit, whatever the page held. For
                                // example, skip 20 and limit 20 gives 40 even if only 5 items came
                                // back or some were duplicates.
                                callback.requestThreadsCompleted(true, skip + limit, mixId);
                            }
                        }else{
                            // An empty data array is reported as a failure with offset 0 and mixid
                            // 0. The caller gets the same signal as for a network error.
                            if (callback != null) {
                                callback.requestThreadsCompleted(false, 0, 0);
                            }
                        }
                    }catch (Exception e){
                        if (callback != null) {
                            callback.requestThreadsCompleted(false, 0, 0);
                        }
                    }

                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                // A network or HTTP error logs the status code and reports failure with zeroed
                // paging values.
                Log.v(TAG, "ThreadManager onFailure : statusCode: " + statusCode);
                if (callback != null) {
                    callback.requestThreadsCompleted(false, 0, 0);
                }
            }
        });
    }

    /**
     * Stores model in the group's list unless its bigID is already in that group's seen-set.
     * isAddFirst puts it at index 0, which is used for posts the user just created. Otherwise it
     * goes at the end. A null model or empty groupId is ignored, and both maps create their
     * per-group entries when first needed. For example, adding bigID "a" twice to group "g" leaves
     * one entry.
     */
    private void addThreadModelToThreads(ThreadModel model, String groupId, boolean isAddFirst){
        if (model != null && !TextUtils.isEmpty(groupId)) {
            HashMap<String, String> keys = threadKeys.get(groupId);
            if(keys == null){
                keys = new HashMap<String, String>();
                threadKeys.put(groupId, keys);
            }
            if (!keys.containsKey(model.bigID)) {
                // skip threads already added, keyed by bigID
                keys.put(model.bigID, "1");

                ArrayList<ThreadModel> array = threads.get(groupId);
                if(array == null){
                    array = new ArrayList<ThreadModel>();
                    threads.put(groupId, array);
                }

                if (isAddFirst)
                    array.add(0, model);
                else
                    array.add(model);
            }
        }
    }

    /**
     * Loads a user's posts. Unlike the group feed, a first page does not reset anything and there
     * is no bigID check, so each returned model is appended. Models are filed under the author id
     * found in each post, not under the uid argument.
     */
    public void requestThreadsByUID(String uid, final int skip, final int limit, String sort, long mixId, final ThreadManagerRequestThreadsLisener callback) {
        String requestURL = String.format("%s/v1/profiles/posts", "http://api.service.example/");
        RequestParams params = new RequestParams();
        params.put("uid", uid);
        params.put("skip", skip);
        params.put("limit", limit);
        params.put("mixid", mixId);
        params.put("sort", sort);
        GirlsNetClient.getClient().post(requestURL, params, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject map) {
                if (statusCode == 200 && map != null) {
                    try{
                        JSONArray result = map.getJSONArray("data");
                        if (result != null && result.length() > 0) {
                            for (int i = 0; i < result.length(); ++i) {
                                JSONObject itemDict = result.getJSONObject(i);
                                ThreadModel model = ThreadModel.initWithDict_2(itemDict);
                                // Posts without a user or with an empty userID cannot be filed and
                                // are skipped.
                                if (model != null && model.user != null && !TextUtils.isEmpty(model.user.userID)) {
                                    ArrayList<ThreadModel> array = userThreads.get(model.user.userID);
                                    if (array == null) {
                                        array = new ArrayList<ThreadModel>();
                                        userThreads.put(model.user.userID, array);
                                    }
                                    array.add(model);
                                }
                            }

                            // The mixid cursor defaults to 0 when meta or its mixid is absent, as
                            // in requestThreads.
                            long mixId = 0;
                            JSONObject meta = JSONUtils.getJSONObject(map, "meta", null);
                            if(meta != null){
                                mixId = JSONUtils.getLong(meta, "mixid", 0L);
                            }

                            if (callback != null) {
                                // The next offset is again skip + limit, e.g. skip 0 and limit 10
                                // gives 10.
                                callback.requestThreadsCompleted(true, skip + limit, mixId);
                            }
                        }else{
                            if (callback != null) {
                                callback.requestThreadsCompleted(false, 0, 0);
                            }
                        }
                    }catch (Exception e){
                        if (callback != null) {
                            callback.requestThreadsCompleted(false, 0, 0);
                        }
                    }

                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                Log.v(TAG, "ThreadManager onFailure : statusCode: " + statusCode);
                if (callback != null) {
                    callback.requestThreadsCompleted(false, 0, 0);
                }
            }
        });

    }


    /**
     * Loads a topic's posts without touching any cache. The parsed list goes straight to the
     * listener, along with the next offset and mixid.
     */
    public void requestThreadsByTopicID(String topicID, final int skip, final int limit, String sort, long mixId, final ThreadManagerRequestThreadsLisener1 callback) {
        String requestURL = String.format("%s/v1/posts/topicPosts", "http://api.service.example/");
        RequestParams params = new RequestParams();
        params.put("tid", topicID);
        params.put("skip", skip);
        params.put("limit", limit);
        params.put("mixid", mixId);
        params.put("sort", sort);
        GirlsNetClient.getClient().post(requestURL, params, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject map) {
                if (statusCode == 200 && map != null) {
                    try{
                        // The null default means a missing "data" key leads to the failure branch.
                        // An empty array still counts as success and delivers an empty list,
                        // unlike the group and profile loaders.
                        JSONArray data =  JSONUtils.getJSONArray(map, "data", null);

                        if (data != null) {

                            int dataCount = data.length();
                            List<ThreadModel> array = new ArrayList<ThreadModel>();
                            for (int i = 0;i <dataCount;++i) {
                                // Null models are left out, so the list may be shorter than data.
                                ThreadModel	model = ThreadModel.initWithDict_2( JSONUtils.getJsonArrayItem(data, i));
                                if (model != null)
                                    array.add(model);
                            }

                            // The mixid is read from the reply's meta block and defaults to 0, as
                            // in the other list loaders.
                            long mixId = 0;
                            JSONObject meta = JSONUtils.getJSONObject(map, "meta", null);
                            if(meta != null){
                                mixId = JSONUtils.getLong(meta, "mixid", 0L);
                            }

                            if (callback != null) {
                                callback.requestThreadsCompleted(true, skip + limit, mixId, array);
                            }
                        }else{
                            callback.requestThreadsCompleted(false, 0, 0,null);
                        }

                    }catch (Exception e){
                        if (callback != null) {
                            callback.requestThreadsCompleted(false, 0, 0, null);
                        }
                    }

                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                Log.v(TAG, "ThreadManager onFailure : statusCode: " + statusCode);
                if (callback != null) {
                    callback.requestThreadsCompleted(false, 0, 0, null);
                }
            }
        });

    }


    /**
     * Callback for requestThreads and requestThreadsByUID. skip carries the next offset to
     * request. On failure both numbers are 0.
     */
    public interface ThreadManagerRequestThreadsLisener {
        public void requestThreadsCompleted(boolean success, int skip, long mixId);
    }

    /**
     * Callback for requestThreadsByTopicID. It adds the parsed posts, or null on failure.
     */
    public interface ThreadManagerRequestThreadsLisener1 {
        public void requestThreadsCompleted(boolean success, int skip, long mixId, List<ThreadModel> threads);
    }

    /**
     * Fetches one post by bigID and hands the parsed model to the listener without caching it. An
     * empty bigID sends nothing and calls nothing back.
     */
    public void requestThreadDetail(String bigID, final ThreadManagerRequestDetailLisener callback) {
        if (!TextUtils.isEmpty(bigID)) {
            String requestURL = String.format("%s/v1/posts/show", "http://api.service.example/");
            RequestParams params = new RequestParams();
            params.put("bigid", bigID);
            GirlsNetClient.getClient().post(requestURL, params, new JsonHttpResponseHandler() {
                @Override
                public void onSuccess(int statusCode, Header[] headers, JSONObject map) {
                    if (statusCode == 200 && map != null) {
                        ThreadModel model = null;
                        try{
                            // getJSONObject throws when "data" is missing or is not an object. The
                            // catch then reports null.
                            JSONObject result = map.getJSONObject("data");
                            if (result != null && result.length() > 0) {
                                model = ThreadModel.initWithDict_2(result);
                                if (callback != null) {
                                    callback.requestThreadDetailCompleted(model);
                                }
                            } else {
                                if (callback != null) {
                                    callback.requestThreadDetailCompleted(null);
                                }
                            }
                        }catch (Exception e){
                            if (callback != null) {
                                callback.requestThreadDetailCompleted(null);
                            }
                        }
                    }
                }

                // Network or HTTP errors also deliver null, so callers test the model for null
                // rather than a flag.
                @Override
                public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                    Log.v(TAG, "ThreadManager onFailure : statusCode: " + statusCode);
                    if (callback != null) {
                        callback.requestThreadDetailCompleted(null);
                    }
                }
            });
        }
    }

    public interface ThreadManagerRequestDetailLisener {
        public void requestThreadDetailCompleted(ThreadModel thread);
    }

    private void addLocationForParams(RequestParams params) {
    }

    /**
     * Fetches a token and videoKey for a video upload. The HTTP status is not checked. The
     * listener receives null when the reply has no data object or the request fails. Either field
     * may be null on its own when it is missing from data.
     */
    public void requestUploadToken(final AsyncHttpRequestCallBack.RequestObjectCallback<VideoUploadToken> callback){
        String requestURL = String.format("%s/uploadVideo/getUploadToken", "http://api.service.example/");
        GirlsNetClient.getClient().post(requestURL, new JsonHttpResponseHandler() {

            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject map) {
                JSONObject dict = JSONUtils.getJSONObject(map, "data", null);
                VideoUploadToken videoInfo = null;

                if (dict != null) {
                    videoInfo = new VideoUploadToken();
                    videoInfo.token = JSONUtils.getString(dict, "token", null);
                    videoInfo.videoKey = JSONUtils.getString(dict, "videoKey", null);
                }

                if (callback != null) {
                    callback.requestCompleted(videoInfo);
                }
            }


            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                if (callback != null) {
                    callback.requestCompleted(null);
                }
            }
        });
    }

    /**
     * Creates a post. Text fields go into params at once. Images are scaled and attached on a new
     * thread, because image work is slow. The worker then posts message 1000 to a Handler, which
     * sends the request. Scaled temporary files are deleted when the reply comes back, and a
     * created post goes to the front of its group's cache.
     */
    public void addThread(final AddThreadModel model, final AsyncHttpRequestCallBack.RequestBooleanAndObjectCallback<String> callback) {
        if (model != null) {
            final String requestURL = String.format("%s/posts/add", "http://api.service.example/");
            final RequestParams params = new RequestParams();
            params.put("body", model.content);
            params.put("groupid", model.gid);
            params.put("title", model.title);
            params.put("tags", model.tag);
            params.put("options",model.options);
            params.put("typeid", model.threadType);
            // Boxed to Boolean so the flag goes through RequestParams' object overload as a text
            // value.
            params.put("isNotepad", Boolean.valueOf(model.isNotepad));

            if(!TextUtils.isEmpty(model.videoInfo))
                params.put("videoInfo", String.format(Locale.getDefault(), "videoJson:%s",model.videoInfo));

            if(!TextUtils.isEmpty(model.videoKey))
                params.put("videoKey", model.videoKey);


            addLocationForParams(params);
            // One slot per image path. attachPicFile fills slot i for image i and leaves a slot
            // null when that image is unusable. The same array is later used to find temporary
            // files to delete.
            final File[] files = new File[model.images.size()];

            // Posts once the pictures have been attached on the worker thread
            final Handler handler = new Handler(new Handler.Callback() {
                @Override
                public boolean handleMessage(Message msg) {

                    switch (msg.what) {
                        // The code sent by the worker thread once the images are attached. No
                        // other message is handled.
                        case 1000:
                            GirlsNetClient.getClient().post(requestURL, params, new JsonHttpResponseHandler() {
                                @Override
                                public void onSuccess(int statusCode, Header[] headers, JSONObject map) {

                                    if (statusCode == 200 && map != null) {
                                        // Runs before the inner model below is declared, so it
                                        // still receives the outer AddThreadModel and its original
                                        // image paths.
                                        delTempFiles(model, files);
                                        boolean isSuccess = false;
                                        JSONObject result = JSONUtils.getJSONObject(map, "data", null);
                                        if (result != null && result.length() > 0) {
                                            // This ThreadModel hides the outer AddThreadModel. It
                                            // is stored at the front of its own group's list,
                                            // using the groupId from the reply.
                                            ThreadModel model = ThreadModel.initWithDict_2(result);
                                            isSuccess = true;
                                            addThreadModelToThreads(model, model.groupId, true);
                                        }

                                        // A levelAlert block in meta is handed to
                                        // UserManager.LevelManager, separately from the listener
                                        // result.
                                        JSONObject meta = JSONUtils.getJSONObject(map, "meta", null);
                                        if (meta != null) {
                                            JSONObject levelAlert = JSONUtils.getJSONObject(meta, "levelAlert", null);
                                            if (levelAlert != null) {
                                                LevelAlertModel levelAlertModel = LevelAlertModel.initWithDict(levelAlert);
                                                UserManager.LevelManager.instance().providerModel(levelAlertModel);
                                            }
                                        }

                                        // The server's message is passed on even when isSuccess is
                                        // false, so the caller can show why the post was not
                                        // created.
                                        String msg = JSONUtils.getString(map, "message", null);

                                        if (callback != null) {
                                            callback.requestCompleted(isSuccess, msg);
                                        }
                                    }
                                }

                                @Override
                                public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                                    Log.v(TAG, "ThreadManager onFailure : statusCode: " + statusCode);
                                    // The temporary files are also removed when the request fails,
                                    // so scaled copies are not left behind.
                                    delTempFiles(model, files);
                                    if (callback != null) {
                                        callback.requestCompleted(false, null);
                                    }
                                }
                            });
                            break;

                    }
                    return true;
                }
            });

            // The image work runs off the calling thread. The message is sent only after
            // attachPicFile returns, so params already holds the pictures when the Handler sends
            // the request.
            new Thread() {
                @Override
                public void run() {
                    attachPicFile(model, params, files);
                    handler.sendEmptyMessage(1000);
                }

            }.start();

        }
    }

    /**
     * Fills files with upload-ready images and attaches them under "pics[]". With no images it
     * returns at once, which skips the two settings at the end.
     */
    private void attachPicFile(AddThreadModel model, RequestParams params, File[] files) {
        if(model.images == null || model.images.isEmpty()){
            return;
        }
        for (int i = 0; i < model.images.size(); i++) {
            // Paths that do not exist leave their slot null.
            File file = new File(model.images.get(i));
            if (file.exists()) {
                // A non-empty scaled copy is preferred. If scaling gives an empty or missing file,
                // the original is used when it is non-empty. Otherwise the slot stays null.
                File newFile = TBitmapUtility.scal(model.images.get(i));
                if (newFile.exists() && newFile.length() > 0) {
                    files[i] = newFile;
                } else if(file.exists() && file.length() > 0) {
                    files[i] = file;
                }
            }
        }

        if(files.length > 0){
            // Compacts the non-null slots, keeping their order. For example, images [a, missing,
            // c] give files [a', null, c'] and tempFiles [a', c'] of length 2.
            int vaildCount = 0;
            for (int i = 0; i < files.length; i++) {
                if(files[i] != null){
                    vaildCount ++;
                }
            }
            int count = 0;
            File[] tempFiles = new File[vaildCount];
            for (int i = 0; i < files.length; i++) {
                if(files[i] != null){
                    tempFiles[count] = files[i];
                    count ++;
                }
            }
            try {
                // A FileNotFoundException is swallowed, so the post is then sent without pictures.
                params.put("pics[]", tempFiles);
            } catch (FileNotFoundException e) {

            }
        }
        // A repeatable entity lets the HTTP client resend the multipart body on a retry. Turning
        // off the JSON streamer keeps the parameters multipart form-encoded, which file parts
        // need.
        params.setHttpEntityIsRepeatable(true);
        params.setUseJsonStreamer(false);
    }

    /**
     * Visits each non-null file in the upload array and passes it to delTempFile with the original
     * paths. Only scaled copies are removed, and the user's own images stay. Any exception is
     * swallowed, so cleanup never affects the callback.
     */
    private void delTempFiles(AddThreadModel model, File[] files) {
        try {
            // 上传完毕后删除临时文件
            if (files != null && files.length > 0) {
                for (File file : files) {
                    if (file != null && file.exists()) {
                        for (int i = 0; i < model.images.size(); i++) {
                            delTempFile(model.images, file);
                        }
                    }
                }
            }
        } catch (Exception e) {

        }
    }

    // Deletes the file unless it is one of the original image paths
    private void delTempFile(List<String> paths, File file) {
        // Matching compares getAbsolutePath() with each stored string exactly, so paths in the
        // list must be absolute to be recognised as originals. Null arguments or a missing file do
        // nothing.
        if (file != null && file.exists() && paths != null) {
            for (String string : paths) {
                if (file.getAbsolutePath().equals(string)) {
                    return;
                }
            }
            file.delete();
        }
    }

    /**
     * Reposts an existing post, given by bigID, into group gid. Only the HTTP status decides the
     * result, and the reply body is ignored.
     */
    public void addThreadByBigID(final AddThreadBigIDModel model, final AsyncHttpRequestCallBack.BooleanCallBack callback) {
        if (model != null) {
            String requestURL = String.format("%s/v1/posts/addRepost", "http://api.service.example/");
            RequestParams params = new RequestParams();
            params.put("gid", model.gid);
            params.put("bigid", model.bigID);

            addLocationForParams(params);
            GirlsNetClient.getClient().post(requestURL, params, new JsonHttpResponseHandler() {
                @Override
                public void onSuccess(int statusCode, Header[] headers, JSONObject map) {
                    // Only status 200 counts as success. Any other status that reaches onSuccess
                    // gives false.
                    if (statusCode == 200) {
                        if (callback != null) {
                            callback.requestCompleted(true);
                        }
                    } else{
                        if (callback != null) {
                            callback.requestCompleted(false);
                        }
                    }
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                    Log.v(TAG, "ThreadManager onFailure : statusCode: " + statusCode);
                    if (callback != null) {
                        callback.requestCompleted(false);
                    }
                }
            });
        }
    }

    /**
     * Creates a post with positioned tags and an optional photo sent from memory. A created post
     * goes to the front of its group's cache, as in addThread.
     */
    public void addTagsThread(final AddTagsThreadModel model, final AsyncHttpRequestCallBack.BooleanCallBack callback){
        if(model != null){
            String requestURL = String.format("%s/v1/posts/addTags", "http://api.service.example/");
            RequestParams params = new RequestParams();
            params.put("gid", model.gid);
            params.put("body", model.content);
            addLocationForParams(params);

            // Each tag becomes its own JSON object string. A tag whose values cannot be stored as
            // JSON is logged and left out.
            ArrayList<String> tagArray = new ArrayList<String>();
            if (model.tags != null && model.tags.size() > 0) {
                for (int i = 0; i < model.tags.size(); i++) {
                    Tag tag = model.tags.get(i);
                    JSONObject tagJsonObject = new JSONObject();
                    try {
                        // A null or empty title is sent as an empty string, so the title key is
                        // always there.
                        tagJsonObject.put("title", TextUtils.isEmpty(tag.title) ? "" : tag.title);
                        tagJsonObject.put("cate", tag.type);
                        tagJsonObject.put("x", tag.x);
                        tagJsonObject.put("y", tag.y);
                        tagArray.add(tagJsonObject.toString());
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                }
            }

            if(tagArray.size() > 0){
                // ArrayList.toString wraps the elements in brackets with ", " between them.
                // Because each element is JSON object text, the result is a JSON array, e.g.
                // [{"title":"a","cate":1,"x":0.5,"y":0.2}, {...}]. Nothing is sent when there are
                // no tags.
                params.put("tags", tagArray.toString());
            }

            if (model.photo != null && model.photo.length > 0) {
                // The photo bytes are sent as a stream part named "pic". A null or empty array
                // sends no photo.
                params.put("pic", new ByteArrayInputStream(model.photo), "pic");
            }

            GirlsNetClient.getClient().post(requestURL, params, new JsonHttpResponseHandler() {
                @Override
                public void onSuccess(int statusCode, Header[] headers, JSONObject map) {
                    if (statusCode == 200 && map != null) {
                        boolean isSuccess = false;
                        try{
                            // A missing or non-object "data" throws, and the catch reports false.
                            JSONObject result = map.getJSONObject("data");
                            if (result != null && result.length() > 0) {
                                // A non-empty data object counts as success, and the post is
                                // inserted first in its group's list.
                                ThreadModel model = ThreadModel.initWithDict_2(result);
                                isSuccess = true;
                                addThreadModelToThreads(model, model.groupId, true);
                            }

                            if(callback != null){
                                callback.requestCompleted(isSuccess);
                            }
                        }catch (Exception e){
                            if(callback != null){
                                callback.requestCompleted(false);
                            }
                        }
                    }
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                    Log.v(TAG, "ThreadManager onFailure : statusCode: " + statusCode);
                    if (callback != null) {
                        callback.requestCompleted(false);
                    }
                }
            });
        }
    }

    /**
     * Deletes a post by bigID. Success depends only on HTTP 200. The local caches are left as they
     * are, and an empty bigID sends nothing.
     */
    public void deleteThread(String bigID, final AsyncHttpRequestCallBack.BooleanCallBack callback) {
        if (!TextUtils.isEmpty(bigID)) {
            String requestURL = String.format("%s/posts/del", "http://api.service.example/");
            RequestParams params = new RequestParams();
            params.put("bigid", bigID);
            GirlsNetClient.getClient().post(requestURL, params, new JsonHttpResponseHandler() {
                @Override
                public void onSuccess(int statusCode, Header[] headers, JSONObject map) {
                    if (statusCode == 200) {
                        if (callback != null) {
                            callback.requestCompleted(true);
                        }
                    } else{
                        if (callback != null) {
                            callback.requestCompleted(false);
                        }
                    }
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                    if (callback != null) {
                        callback.requestCompleted(false);
                    }
                }
            });
        }
    }


    /**
     * Sends a prevent request for a post. The result comes from the "code" field in the reply
     * body, not the HTTP status.
     */
    public void preventIt(String bigID, final AsyncHttpRequestCallBack.BooleanCallBack callback){
        if(!TextUtils.isEmpty(bigID)){
            String requestURL = String.format("%s/publics/prevent", "http://api.service.example/");
            RequestParams params = new RequestParams();
            params.put("bigid", bigID);

            GirlsNetClient.getClient().post(requestURL, params, new JsonHttpResponseHandler() {
                @Override
                public void onSuccess(int code, Header[] headers, JSONObject map) {
                    // The status parameter is overwritten with the body's code. A missing code
                    // gives 404, which reports false.
                    code = JSONUtils.getInt(map, "code", 404);
                    if (code == 200 ) {
                        if (callback != null) {
                            callback.requestCompleted(true);
                        }
                    } else{
                        if (callback != null) {
                            callback.requestCompleted(false);
                        }
                    }
                }

                @Override
                public void onFailure(int code, Header[] headers, Throwable throwable, JSONObject errorResponse) {

                    if (callback != null) {
                        callback.requestCompleted(false);
                    }
                }
            });
        }
    }



    /**
     * Takes a post offline by bigID. As in preventIt, the body's "code" field decides the result,
     * and a missing field counts as failure.
     */
    public void offlineThread(String bigID, final AsyncHttpRequestCallBack.BooleanCallBack callback){

        if(!TextUtils.isEmpty(bigID)){
            String requestURL = String.format("%s/publics/articleOffLine", "http://api.service.example/");
            RequestParams params = new RequestParams();
            params.put("bigid", bigID);

            GirlsNetClient.getClient().post(requestURL, params, new JsonHttpResponseHandler() {
                @Override
                public void onSuccess(int code, Header[] headers, JSONObject map) {
                    // The HTTP status is replaced by the body's code, which defaults to 404 when
                    // absent.
                    code = JSONUtils.getInt(map, "code", 404);
                    if (code == 200) {
                        if (callback != null) {
                            callback.requestCompleted(true);
                        }
                    } else {
                        if (callback != null) {
                            callback.requestCompleted(false);
                        }
                    }
                }

                @Override
                public void onFailure(int code, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                    if (callback != null) {
                        callback.requestCompleted(false);
                    }
                }
            });
        }
    }

    /**
     * Asks the server for pictures that match a text keyword. An empty keyword sends nothing and
     * calls nothing back.
     */
    public void requestAutoMatchPhoto(String keyword,final ThreadManagerRequestAutoMatchPhotoLisener callback){
        if(!TextUtils.isEmpty(keyword)){
            String requestURL = String.format("%s/v1/publics/matchImg", "http://api.service.example/");
            RequestParams params = new RequestParams();
            params.put("body", keyword);

            GirlsNetClient.getClient().post(requestURL, params, new JsonHttpResponseHandler() {
                @Override
                public void onSuccess(int code, Header[] headers, JSONObject map) {
                    if (code == 200 && map != null) {
                        try {
                            // A missing or non-object "data" throws, and the catch delivers null.
                            JSONObject result = map.getJSONObject("data");
                            if (result != null && result.length() > 0) {
                                // Reads the "pics" string list, with null as the default when the
                                // key is absent.
                                List<String> array = JSONUtils.getStringList(result, "pics",null);
                                Log.v(TAG, "ThreadManager array:" + array.toString());
                                if(callback != null){
                                    callback.requestAutoMatchPhotosCompleted(array);
                                }
                            }else{
                                if(callback != null){
                                    callback.requestAutoMatchPhotosCompleted(null);
                                }
                            }
                        }catch (Exception e){
                            if(callback != null){
                                callback.requestAutoMatchPhotosCompleted(null);
                            }
                        }
                    }
                }

                @Override
                public void onFailure(int code, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                    if (callback != null) {
                        callback.requestAutoMatchPhotosCompleted(null);
                    }
                }
            });
        }
    }

    /**
     * Receives the matched picture list. It gets null when the request fails, data is empty, or
     * parsing throws.
     */
    public interface ThreadManagerRequestAutoMatchPhotoLisener{
        public void requestAutoMatchPhotosCompleted(List<String> pics);
    }

}
