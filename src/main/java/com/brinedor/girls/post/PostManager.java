/*
 * Fetches posts, topics, user post lists, channel groups, post details and votes from the server
 * and hands the parsed results to caller-supplied callbacks. Each request method builds form
 * parameters, posts them through the shared GirlsNetClient, and returns at once; the
 * JsonHttpResponseHandler later turns the response's "data" array into PostFeed items. Paged feeds
 * report a next offset of skip plus limit and a cursor read from "meta.mixid". Items found in
 * ReadCacheManager are flagged as read. One process-wide instance, reached through instance(),
 * also holds the channel group list that requestGroups refills and a post-list map that
 * getPostList reads.
 */
package com.brinedor.girls.post;

import com.brinedor.girls.Utils.GirlsNetClient;
import com.brinedor.girls.Utils.JSONUtils;
import com.brinedor.girls.group.GroupModel;
import com.brinedor.girls.model.AsyncHttpRequestCallBack;
import com.brinedor.girls.news.NEWS_REQUEST_OPTION;
import com.brinedor.girls.news.NewsCateGroupModel;
import com.brinedor.girls.news.NewsCateModel;
import com.brinedor.girls.news.NewsFeedManager;
import com.brinedor.girls.news.ReadCacheManager;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import cz.msebera.android.httpclient.Header;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 大类分组有：
 本地，我的收藏，我的订阅，我的阅读历史
 各个子分组
 */
public class PostManager
{
    /**
     * Cached post lists keyed by the string getPostKey builds. getPostList reads from it and
     * returns null for any key that has no entry.
     */
    private HashMap<String, List<PostFeed>> newsFeeds;
    /**
     * Channel groups from the last successful requestGroups call. That method clears this list and
     * then fills it in server order; it is public and mutable, so callers see the change in place.
     */
    public List<NewsCateGroupModel> newsCateGroups;
    /**
     * requestGroups empties this list along with newsCateGroups, but does not refill it.
     */
    public List<NewsCateModel> cates;

    public int currentCityID;


    public static final int NEWS_SUBTYPE_INVALID_ID = -999;

    public static final int NEWS_TEST_CHANNEL_ID = 51;
    public static final int NEWS_CONSTELLATION_CHANNEL_ID = 42;   //模块：星座
    /**
     * This has the same value, 100, as NEWS_LOCAL_CHANNEL_ID, so an id compared against either
     * constant matches both.
     */
    public static final int NEWS_GROUP_GROUPFEED = 100;
    public static final int NEWS_LOCAL_CHANNEL_ID = 100;
    public static final int NEWS_GAME_CHANNEL_ID = 200;  // 游戏
    public static final int NEWS_MV_CHANNEL_ID = 201;   //视频
    public static final int NEWS_SHOP_CHANNEL_ID = 202;  //网购
    public static final int NEWS_LIFE_CHANNEL_ID = 203;  //生活
    public static final int NEWS_MEIZHUANG_CHANNEL_ID = 204;  //美妆
    public static final int NEWS_CHUANGYI_CHANNEL_ID = 205;   //创意
    public static final int NEWS_MEIJIA_CHANNEL_ID = 206;  //美甲
    public static final int NEWS_NOVEL_CHANNEL_ID = 207;   //小说

    public static final int NEWS_WEIBO_CHANNEL_ID = 208;  //微博


    public static final int NEWS_SUBSCRIPTION_CHANNEL_ID = 103; //我的订阅
    public static final int NEWS_MY_VIEW_HISTORY_CHANNEL_ID = 104; //我的阅读历史



    /**
     * requestPostList and requestTopicList mark every parsed item as favourited when the requested
     * category equals this id.
     */
    public static final int NEWS_MY_FAV_CHANNEL_ID   = 102;


    /**
     * Private so that instance() is the only way to get a manager. Both lists start empty and the
     * map starts with no entries.
     */
    private PostManager() {
        this.newsFeeds = new HashMap<>();

        this.newsCateGroups = new ArrayList<>();
        this.cates = new ArrayList<>();
    }
    /**
     * Double-checked locking: the unsynchronized first check skips the lock once the manager
     * exists, and the second check inside the lock stops two threads that both saw null from
     * building two managers.
     */
    public static PostManager instance() {
        if (instance == null) {
            synchronized (PostManager.class) {
                if (instance == null) {
                    instance = new PostManager();
                }
            }
        }
        return instance;
    }
    /**
     * Volatile so that a thread reading it outside the lock sees a fully constructed manager and
     * never a partly initialised one.
     */
    private static volatile PostManager instance;

    /**
     * On success, skip is the next offset to ask for and mixId is the server's paging cursor. On
     * failure, cateId is still echoed back, while skip and mixId are 0 and items is null.
     */
    public interface PostListRequestCallback {
        void requestPostListCompleted(boolean success, int cateId, int skip, long mixId, List<PostFeed> items);
    }

    /**
     * Fetches one page of essence posts. This method overrides both onFailure overloads, so a
     * failed request reports failure whether or not the error body parses as a JSON object.
     */
    public void requestEssencePosts(int skip, int limit, long mixid, GroupFeedItemsCallback callback) {
        final int fskip  = skip;
        final int flimit = limit;

        String requestURL = String.format("%s/posts/essencePosts", "http://api.example/");
        RequestParams params = new RequestParams();
        params.put("skip", skip);
        params.put("limit", limit);
        params.put("mixid", mixid);


        GirlsNetClient.getClient().post(requestURL, params, new JsonHttpResponseHandler()
        {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response)
            {
                // The null default means a missing or non-array "data" yields null rather than an
                // exception, so no try block is needed here.
                JSONArray result = JSONUtils.getJSONArray(response, "data", null);
                // The list is created only when "data" has at least one entry. A missing or empty
                // array therefore reaches the callback as null, not as an empty list.
                List<PostFeed> newsList = null;
                if (result != null && result.length() > 0) {
                    newsList = new ArrayList<>();

                    for (int i=0; i<result.length();i++) {
                        JSONObject dict = JSONUtils.getJsonArrayItem(result, i);
                        PostFeed newsModel = PostFeed.initWithDict(dict);

                        // Entries that PostFeed.initWithDict cannot turn into a model come back
                        // null and are dropped, so the list can be shorter than the array.
                        if (newsModel != null) {

                            newsList.add(newsModel);
                        }

                    }
                }

                // The next offset is computed whether or not any item was parsed. For example,
                // skip 20 and limit 10 give 30 even when the page is empty.
                int newskip = fskip + flimit;
                long newsmixId = 0;
                JSONObject metaDict = JSONUtils.getJSONObject(response, "meta", null);
                if (metaDict != null) {
                    // When "meta" or its "mixid" is absent, the cursor stays 0.
                    newsmixId = JSONUtils.getLong(metaDict, "mixid", 0);
                }

                if (callback != null) {
                    // Success means at least one item was parsed; an empty page reports false but
                    // still passes the advanced skip and the cursor.
                    callback.requestPostItemsCompleted(newsList != null && !newsList.isEmpty(), newskip, newsmixId, newsList);
                }

            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable)
            {


                if (callback != null)
                {
                    // Failure resets skip and mixId to 0. Callers cannot tell a network failure
                    // from a server error through this callback.
                    callback.requestPostItemsCompleted(false, 0, 0, null);
                }

            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse)
            {
                if (callback != null) {
                    callback.requestPostItemsCompleted(false, 0, 0, null);
                }
            }
        });

    }




    /**
     * Fetches one page of posts for a category. subTypeID is accepted but is not sent with the
     * request. requestOpt must be non-null, because its value is read before the request is
     * posted.
     */
    public void requestPostList(final int cateID, int cityID,  int subTypeID, int skip, int limit, long mixId, NEWS_REQUEST_OPTION requestOpt, final PostListRequestCallback callback) {
        String requestURL = String.format("%s/posts/lists", "http://api.example/");
        final int fCateId = cateID;
        final int fSkip = skip;
        final int fLimit = limit;
        RequestParams params = new RequestParams();
        params.put("groupid", cateID);
        // cityID is sent as given; currentCityID on this manager is not consulted.
        params.put("cityId", cityID);
        params.put("skip", skip);
        params.put("limit", limit);
        params.put("mixid", mixId);
        params.put("filterType", requestOpt.getValue());


        GirlsNetClient.getClient().post(requestURL, params, new JsonHttpResponseHandler()
        {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response)
            {
                // Only HTTP 200 with a parsed JSON body is treated as a result. Any other success
                // status goes straight to the failure callback.
                if (statusCode == 200 && response != null) {
                    try {
                        // Unlike JSONUtils.getJSONArray, this call throws JSONException when
                        // "data" is missing or is not an array. The catch below absorbs it, and
                        // control falls through to the failure callback.
                        JSONArray data = response.getJSONArray("data");
                        // An empty array counts as failure. A caller paging past the last post
                        // therefore gets success false with skip 0.
                        if (data != null && data.length() > 0) {
                            List<PostFeed> totalList = new ArrayList<>();

                            for (int i=0; i<data.length(); i++) {
                                JSONObject dict = data.getJSONObject(i);
                                PostFeed item = PostFeed.initWithDict(dict);

                                if (item != null) {
                                    // The favourites category returns posts the user has already
                                    // favourited, so isFaved is set locally rather than read from
                                    // each dict.
                                    if (fCateId == NEWS_MY_FAV_CHANNEL_ID) {
                                        item.isFaved = true;
                                    }

                                    // Read state comes from the local ReadCacheManager keyed by
                                    // bigID, not from the server response.
                                    if (ReadCacheManager.instance().hasReaded(item.bigID)) {
                                        item.isReaded = true;
                                    }
                                    totalList.add(item);
                                }
                            }

                            JSONObject metaObject = JSONUtils.getJSONObject(response, "meta", null);

                            long mixId = 0;
                            if (metaObject != null) {
                                mixId = JSONUtils.getLong(metaObject, "mixid", 0);
                            }


                            if (callback != null) {
                                // Example: skip 0 and limit 20 report 20 as the next skip, along
                                // with the cursor read from "meta".
                                callback.requestPostListCompleted(true, fCateId, fSkip + fLimit, mixId, totalList);
                            }
                            // Returning here keeps a successful page from also reaching the
                            // failure callback below. That callback is reached both when the array
                            // is empty and when parsing throws.
                            return;
                        }
                    } catch (Exception e) {


                    }
                }


                if (callback != null) {
                    callback.requestPostListCompleted(false, fCateId, 0, 0, null);
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse)
            {
                if (callback != null) {
                    callback.requestPostListCompleted(false, fCateId, 0, 0, null);
                }

            }
        });
    }



    /**
     * Mirrors requestPostList, including the favourites and read-state flags and the
     * empty-array-is-failure rule, but posts to the topic list endpoint. subTypeID is likewise not
     * sent.
     */
    public void requestTopicList(final int cateID, int cityID,  int subTypeID, int skip, int limit, long mixId, NEWS_REQUEST_OPTION requestOpt, final PostListRequestCallback callback) {
        String requestURL = String.format("%s/posts/topicLists", "http://api.example/");
        final int fCateId = cateID;
        final int fSkip = skip;
        final int fLimit = limit;
        RequestParams params = new RequestParams();
        params.put("groupid", cateID);
        params.put("cityId", cityID);
        params.put("skip", skip);
        params.put("limit", limit);
        params.put("mixid", mixId);
        params.put("filterType", requestOpt.getValue());


        GirlsNetClient.getClient().post(requestURL, params, new JsonHttpResponseHandler()
        {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response)
            {
                if (statusCode == 200 && response != null) {
                    try {
                        // A missing "data" throws here and ends in the failure callback below.
                        JSONArray data = response.getJSONArray("data");
                        if (data != null && data.length() > 0) {
                            List<PostFeed> totalList = new ArrayList<>();

                            for (int i=0; i<data.length(); i++) {
                                JSONObject dict = data.getJSONObject(i);
                                PostFeed item = PostFeed.initWithDict(dict);

                                if (item != null) {
                                    if (fCateId == NEWS_MY_FAV_CHANNEL_ID) {
                                        item.isFaved = true;
                                    }

                                    if (ReadCacheManager.instance().hasReaded(item.bigID)) {
                                        item.isReaded = true;
                                    }
                                    totalList.add(item);
                                }
                            }

                            JSONObject metaObject = JSONUtils.getJSONObject(response, "meta", null);

                            long mixId = 0;
                            if (metaObject != null) {
                                mixId = JSONUtils.getLong(metaObject, "mixid", 0);
                            }


                            if (callback != null) {
                                // The next skip is skip plus limit, and the cursor comes from
                                // "meta.mixid" or is 0 when absent.
                                callback.requestPostListCompleted(true, fCateId, fSkip + fLimit, mixId, totalList);
                            }
                            return;
                        }
                    } catch (Exception e) {


                    }
                }

                if (callback != null) {
                    callback.requestPostListCompleted(false, fCateId, 0, 0, null);
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse)
            {
                if (callback != null) {
                    callback.requestPostListCompleted(false, fCateId, 0, 0, null);
                }
            }
        });
    }


    /**
     * Fetches one topic's details by name. The callback gets a model, or null when "data" is
     * absent or the request fails; callers cannot tell these two cases apart.
     */
    public void requestTopicBody(String topicName, final AsyncHttpRequestCallBack.RequestObjectCallback<GroupModel.GroupTopicModel> callback) {
        String requestURL = String.format("%s/topics/info", "http://api.example/");
        RequestParams params = new RequestParams();
        params.put("topic", topicName);

        GirlsNetClient.getClient().post(requestURL, params, new JsonHttpResponseHandler()
        {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response)
            {


                // The HTTP status is not checked here. Any body delivered to onSuccess that has a
                // "data" object is parsed.
                JSONObject data = JSONUtils.getJSONObject(response,"data",null);
                GroupModel.GroupTopicModel topicModel =null;

                if (data != null) {
                    topicModel = GroupModel.GroupTopicModel.initWithDict(data);
                }

                if (callback != null) {
                    callback.requestCompleted(topicModel);
                }


            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse)
            {
                if (callback != null) {
                    callback.requestCompleted(null);
                }
            }
        });
    }


    /**
     * Fetches one page of posts under a topic name. Unlike requestPostList, requestOpt arrives as
     * a raw int and is sent unchanged as "filterType".
     */
    public void requestTopicFeed(final String topicName, final int skip, final int limit, final long mixId, final int requestOpt, final GroupFeedItemsCallback callback) {
        String requestURL = String.format("%s/topics/posts", "http://api.example/");
        RequestParams params = new RequestParams();
        params.put("topic", topicName);
        params.put("skip", skip);
        params.put("limit", limit);
        params.put("mixid", mixId);
        params.put("filterType", requestOpt);

        GirlsNetClient.getClient().post(requestURL, params, new JsonHttpResponseHandler()
        {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response)
            {
                if (response != null) {
                    JSONArray dataObject = JSONUtils.getJSONArray(response, "data",null);
                    // A present but empty array still takes this branch, so the callback gets
                    // success false, skip 0, the cursor and an empty list. A missing "data" gives
                    // null items instead.
                    if (dataObject != null) {
                        List<PostFeed> newsFeedList  = new ArrayList<>();

                        // Every entry is added without a null check on the parsed model. The list
                        // length therefore matches the array length.
                        for (int i=0; i<dataObject.length(); i++) {
                            JSONObject itemDic = JSONUtils.getJsonArrayItem(dataObject, i);
                            PostFeed feed =  PostFeed.initWithDict(itemDic);

                            if ( ReadCacheManager.instance().hasReaded(feed.bigID)) {
                                feed.isReaded = true;
                            }
                            newsFeedList.add(feed);
                        }

                        JSONObject metaDict = JSONUtils.getJSONObject(response,"meta", null);
                        long mixId = 0;

                        if (metaDict != null) {
                            mixId = JSONUtils.getLong(metaDict, "mixid", 0);
                        }

                        int newSkip = 0;
                        // The offset advances only when items arrived. For example, skip 40 and
                        // limit 20 give 60 for a full page, but 0 for an empty one, which sends
                        // the caller back to the start.
                        if (newsFeedList.size() > 0) {
                            newSkip = skip + limit;
                        }

                        if (callback != null) {
                            // The list here is never null, so success reduces to whether the page
                            // had items.
                            callback.requestPostItemsCompleted((newsFeedList != null && !newsFeedList.isEmpty()), newSkip, mixId, newsFeedList);
                            return;
                        }

                    }


                }

                if (callback != null) {
                    callback.requestPostItemsCompleted(false, 0, 0, null);
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse)
            {
                if (callback != null) {
                    callback.requestPostItemsCompleted(false, 0, 0, null);
                }
            }
        });
    }



    /**
     * Fetches the newest posts. It parses and pages the same way as requestTopicFeed, but sends no
     * topic and no filter.
     */
    public void requestGroupFeed(final int skip, final int limit, final long mixId,final GroupFeedItemsCallback callback) {
        String requestURL = String.format("%s/posts/newestPosts", "http://api.example/");
        RequestParams params = new RequestParams();

        params.put("skip", skip);
        params.put("limit", limit);
        params.put("mixid", mixId);

        GirlsNetClient.getClient().post(requestURL, params, new JsonHttpResponseHandler()
        {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response)
            {
                if (response != null) {
                    JSONArray dataObject = JSONUtils.getJSONArray(response, "data",null);
                    if (dataObject != null) {
                        List<PostFeed> newsFeedList  = new ArrayList<>();

                        for (int i=0; i<dataObject.length(); i++) {
                            // getJsonArrayItem reads the entry at index i; each parsed feed is
                            // then checked against the read cache.
                            JSONObject itemDic = JSONUtils.getJsonArrayItem(dataObject, i);
                            PostFeed feed =  PostFeed.initWithDict(itemDic);

                            if ( ReadCacheManager.instance().hasReaded(feed.bigID)) {
                                feed.isReaded = true;
                            }
                            newsFeedList.add(feed);
                        }

                        JSONObject metaDict = JSONUtils.getJSONObject(response,"meta", null);
                        long mixId = 0;

                        if (metaDict != null) {
                            mixId = JSONUtils.getLong(metaDict, "mixid", 0);
                        }

                        int newSkip = 0;
                        // Example: skip 0 and limit 15 with items give 15; with no items the
                        // caller gets 0.
                        if (newsFeedList.size() > 0) {
                            newSkip = skip + limit;
                        }

                        if (callback != null) {
                            callback.requestPostItemsCompleted((newsFeedList != null && !newsFeedList.isEmpty()), newSkip, mixId, newsFeedList);
                            return;
                        }

                    }


                }

                if (callback != null) {
                    callback.requestPostItemsCompleted(false, 0, 0, null);
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse)
            {
                if (callback != null) {
                    callback.requestPostItemsCompleted(false, 0, 0, null);
                }
            }
        });
    }



    /**
     * Fetches the normal-user post list. Parsing, read flags and the next-skip rule match
     * requestGroupFeed, so an empty page reports success false with skip 0.
     */
    public void requestReviewFeed(final int skip, final int limit, long mixId, final GroupFeedItemsCallback callback) {
        String requestURL = String.format("%s/posts/normalUserLists", "http://api.example/");
        RequestParams params = new RequestParams();

        params.put("skip", skip);
        params.put("limit", limit);
        params.put("mixid", mixId);

        GirlsNetClient.getClient().post(requestURL, params, new JsonHttpResponseHandler()
        {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response)
            {
                if (response != null) {
                    JSONArray dataObject = JSONUtils.getJSONArray(response, "data",null);
                    if (dataObject != null) {
                        List<PostFeed> newsFeedList  = new ArrayList<>();

                        for (int i=0; i<dataObject.length(); i++) {
                            JSONObject itemDic = JSONUtils.getJsonArrayItem(dataObject, i);
                            PostFeed feed =  PostFeed.initWithDict(itemDic);

                            if ( ReadCacheManager.instance().hasReaded(feed.bigID)) {
                                feed.isReaded = true;
                            }
                            newsFeedList.add(feed);
                        }

                        JSONObject metaDict = JSONUtils.getJSONObject(response,"meta", null);
                        long mixId = 0;

                        if (metaDict != null) {
                            mixId = JSONUtils.getLong(metaDict, "mixid", 0);
                        }

                        int newSkip = 0;
                        // The offset advances by limit only when at least one feed was parsed.
                        if (newsFeedList.size() > 0) {
                            newSkip = skip + limit;
                        }

                        if (callback != null) {
                            callback.requestPostItemsCompleted((newsFeedList != null && !newsFeedList.isEmpty()), newSkip, mixId, newsFeedList);
                            return;
                        }

                    }


                }

                if (callback != null) {
                    callback.requestPostItemsCompleted(false, 0, 0, null);
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse)
            {
                if (callback != null) {
                    callback.requestPostItemsCompleted(false, 0, 0, null);
                }
            }
        });
    }




    /**
     * Unlike the feed callbacks, this one carries no cursor. Paging relies on skip alone, which is
     * skip plus limit on success and 0 on failure.
     */
    public interface UserPostListRequestCallback {
        void requestPostListCompleted(boolean success, int skip, List<PostFeed> items);
    }

    /**
     * Each constant carries the integer that getValue returns and that valueOf(int) maps back to
     * the constant.
     */
    public enum USER_POST_TYPE {
        USER_POST_TYPE_SEND(1),
        USER_POST_TYPE_FAV(2),
        USER_POST_TYPE_VIEW(3),
        USER_NEWS_TYPE_COMMENT(4)
        ;

        private int type;
        private USER_POST_TYPE(int type) {
            this.type = type;
        }

        public int getValue() {
            return this.type;
        }


        /**
         * This overloads the enum's built-in valueOf(String). Any int other than 1 to 4, such as 0
         * or 5, maps to USER_POST_TYPE_SEND instead of failing.
         */
        public static USER_POST_TYPE valueOf(int type) {

            USER_POST_TYPE returnVal = USER_POST_TYPE_SEND;

            switch (type) {

                case 1:
                {
                    returnVal = USER_POST_TYPE_SEND;
                }
                break;


                case 2:
                {
                    returnVal = USER_POST_TYPE_FAV;
                }
                break;


                case 3:
                {
                    returnVal = USER_POST_TYPE_VIEW;
                }
                break;


                case 4:
                {
                    returnVal = USER_NEWS_TYPE_COMMENT;
                }
                break;

                default:
                {
                    returnVal = USER_POST_TYPE_SEND;
                }
                break;
            }

            return returnVal;
        }


    }

    /**
     * Fetches one page of a user's posts, chosen by postType. The path starts as the sent-posts
     * path, so USER_POST_TYPE_VIEW, which no branch below handles, keeps that path.
     */
    public void requestUserPostList(String userID, USER_POST_TYPE postType, int skip, int limit, final UserPostListRequestCallback callback) {
        String formString = "%s/profiles/posts";

        if (postType == USER_POST_TYPE.USER_POST_TYPE_FAV) {
            formString = "%s/profiles/favs";
        }
        else if(postType == USER_POST_TYPE.USER_POST_TYPE_SEND) {
            formString = "%s/profiles/posts";
        }
        else if(postType == USER_POST_TYPE.USER_NEWS_TYPE_COMMENT) {

            formString = "%s/profiles/commentPosts";
        }



        // The chosen path template has a single %s, which is filled with the base address.
        String requestURL = String.format(formString, "http://api.example/");
        final int fSkip = skip;
        final int fLimit = limit;
        RequestParams params = new RequestParams();
        params.put("uid", userID);
        params.put("skip", skip);
        // No mixid is sent for this request, unlike the feed requests above.
        params.put("limit", limit);


        GirlsNetClient.getClient().post(requestURL, params, new JsonHttpResponseHandler()
        {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response)
            {
                if (statusCode == 200 && response != null)
                {
                    try
                    {
                        // A missing "data" throws here; the catch below sends the call to the
                        // failure callback.
                        JSONArray data = response.getJSONArray("data");
                        // An empty array skips the success branch and is reported as failure with
                        // skip 0.
                        if (data != null && data.length() > 0)
                        {
                            List<PostFeed> feeds = new ArrayList<>();

                            for (int i=0; i<data.length(); i++) {
                                // No null check is made on the model before its bigID is read for
                                // the read-cache lookup.
                                PostFeed feed =  PostFeed.initWithDict(JSONUtils.getJsonArrayItem(data,i));

                                if ( ReadCacheManager.instance().hasReaded(feed.bigID)) {
                                    feed.isReaded = true;
                                }

                                feeds.add(feed);
                            }


                            if (callback != null)
                            {
                                // Example: skip 10 and limit 10 report 20 as the next offset.
                                callback.requestPostListCompleted(true, fSkip + fLimit, feeds);
                            }
                            return;
                        }
                    }
                    catch (Exception e)
                    {


                    }
                }


                if (callback != null)
                {
                    callback.requestPostListCompleted(false, 0, null);
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse)
            {
                if (callback != null)
                {
                    callback.requestPostListCompleted(false, 0, null);
                }
            }
        });
    }


    /**
     * Fetches the channel groups and stores them in newsCateGroups. The callback reports only
     * whether a non-empty list arrived, so callers must read newsCateGroups afterwards.
     */
    public void requestGroups(final AsyncHttpRequestCallBack.BooleanCallBack callback) {
        String requestURL = String.format("%s/articles/channels", "http://api.example/");
        // No parameters are sent with this request.
        GirlsNetClient.getClient().post(requestURL, null, new JsonHttpResponseHandler()
        {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response)
            {
                boolean success = false;
                if (statusCode == 200 && response != null)
                {
                    try
                    {
                        JSONArray data = response.getJSONArray("data");
                        if (data != null && data.length() > 0)
                        {
                            // Success is set before the loop, and both lists are cleared only once
                            // a non-empty array is known. An empty or missing array therefore
                            // leaves the old groups in place.
                            success = true;

                            newsCateGroups.clear();
                            cates.clear();

                            for (int i=0; i<data.length();i++)
                            {
                                JSONObject cateDict = data.getJSONObject(i);
                                NewsCateGroupModel newsCateGroupModel = NewsCateGroupModel.initWithDict(cateDict);
                                newsCateGroups.add(newsCateGroupModel);
                            }
                        }
                    }
                    catch (JSONException e)
                    {
                        // If an entry fails to parse partway through, success becomes false, but
                        // the groups added before that entry stay in newsCateGroups.
                        success = false;
                    }
                }

                if (callback != null)
                {
                    callback.requestCompleted(success);
                }

            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable)
            {
                // The superclass handling runs first; then the caller is told the request failed.
                super.onFailure(statusCode, headers, responseString, throwable);

                if (callback != null) {
                    callback.requestCompleted(false);
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse)
            {
                super.onFailure(statusCode, headers, throwable, errorResponse);

                if (callback != null) {
                    callback.requestCompleted(false);
                }
            }
        });
    }



    /**
     * Casts a vote for option index on the post identified by bigID.
     */
    public void requestVote(String bigID, int index, final AsyncHttpRequestCallBack.BooleanCallBack callback) {
        String requestURL = String.format("%s/publics/vote", "http://api.example/");

        RequestParams params = new RequestParams();
        params.put("bigid", bigID);
        params.put("index", index);

        GirlsNetClient.getClient().post(requestURL, params, new JsonHttpResponseHandler()
        {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response)
            {
                // Success is read from the body's "code" field, not from the HTTP status. A
                // missing field defaults to 404, so only an explicit 200 counts as success.
                int code = JSONUtils.getInt(response, "code", 404);
                if (callback != null) {
                    callback.requestCompleted(code== 200);
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse)
            {
                if (callback != null) {
                    callback.requestCompleted(false);
                }
            }
        });
    }


    /**
     * Used by the essence, topic, newest and review feeds. On success, skip is the next offset and
     * mixId the cursor; failures give 0, 0 and null items.
     */
    public interface GroupFeedItemsCallback {
        void requestPostItemsCompleted(boolean success, int skip, long mixId, List<PostFeed> items);
    }

    /**
     * Same shape as GroupFeedItemsCallback, with the requested group id echoed so that one
     * callback can serve several channels.
     */
    public interface GroupPostItemsCallback {
        void requestPostItemsCompleted(boolean success, int groupId, int skip, long mixId, List<PostFeed> items);
    }

    /**
     * Fetches one page of articles for a channel. The group id is sent as "channelId", and the
     * request option is sent as "option" rather than "filterType".
     */
    public void requestGroupPostList(final int groupID,final int cityId, int skip, int limit, long mixId, final NEWS_REQUEST_OPTION requestOpt, final GroupPostItemsCallback callback) {
        String requestURL = String.format("%s/articles/lists", "http://api.example/");
        final int fGroupId = groupID;
        final int fSkip = skip;
        final int fLimit = limit;
        RequestParams params = new RequestParams();
        params.put("channelId", groupID);
        params.put("cityId", cityId);
        params.put("skip", skip);
        params.put("limit", limit);
        params.put("mixid", mixId);
        params.put("option", requestOpt.getValue());

        GirlsNetClient.getClient().post(requestURL, params, new JsonHttpResponseHandler()
        {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response)
            {
                // Any HTTP 200 with a body reports success, even when "data" is missing or empty.
                // In that case the items are an empty list and the cursor is 0.
                if (statusCode == 200 && response != null) {
                    JSONArray resultObject = JSONUtils.getJSONArray(response, "data", null);
                    // The list and the cursor are created before the data check, so the callback
                    // always gets a non-null list on success.
                    List<PostFeed> newsFeedList  = new ArrayList<>();
                    long mixId = 0;

                    if (resultObject != null) {

                        for (int i=0; i<resultObject.length(); i++) {
                            JSONObject itemDict = JSONUtils.getJsonArrayItem(resultObject,i);
                            PostFeed feed =  PostFeed.initWithDict(itemDict);
                            // Models that PostFeed.initWithDict returns as null are skipped here,
                            // unlike in the topic and newest feeds.
                            if (feed != null) {
                                if (ReadCacheManager.instance().hasReaded(feed.bigID)) {
                                    feed.isReaded = true;
                                }
                                newsFeedList.add(feed);
                            }

                        }

                        JSONObject metaDict = JSONUtils.getJSONObject(response, "meta", null);

                        if (metaDict != null) {
                            mixId = JSONUtils.getLong(metaDict, "mixid", 0);
                        }
                    }
                    if (callback != null) {
                        // Example: skip 20 and limit 20 report 40, even for an empty page, so the
                        // caller's offset keeps growing.
                        callback.requestPostItemsCompleted(true, fGroupId, fSkip + fLimit, mixId, newsFeedList);
                        return;
                    }
                }

                if (callback != null) {
                    callback.requestPostItemsCompleted(false, fGroupId, 0, 0, null);
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse)
            {
                if (callback != null) {
                    callback.requestPostItemsCompleted(false, fGroupId, 0, 0, null);
                }
            }
        });

    }


    /**
     * Fetches one post's full detail by bigID and passes a PostModel, or null, to the item-detail
     * callback shared with NewsFeedManager.
     */
    public void requestPostBody(String bigID, boolean isVisitSource, final NewsFeedManager.NewsFeedManagerItemDetailCallback callback) {

        String requestURL = String.format("%s/posts/info", "http://api.example/");
        RequestParams params = new RequestParams();
        params.put("bigid", bigID);
        // The flag is sent as 1 when isVisitSource is true and 0 otherwise. sceneMode is always 0.
        params.put("needGroup", isVisitSource == true ? 1 :0 );
        params.put("sceneMode", 0 );


        GirlsNetClient.getClient().post(requestURL, params, new JsonHttpResponseHandler()
        {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response)
            {

                // Only a 200 with a "data" object produces a model. Every other outcome, including
                // a missing "data", reports null.
                if (statusCode == 200 ) {
                    JSONObject data = JSONUtils.getJSONObject(response, "data", null);
                    if (data != null) {
                        // The dict is parsed with PostModel.initWithDict_3.
                        PostModel postModel = PostModel.initWithDict_3(data);

                        if (callback != null) {
                            callback.requestItemDetailCompleted(postModel);
                            return;
                        }
                    }
                }

                if (callback != null) {
                    callback.requestItemDetailCompleted(null);
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse)
            {

                if (callback != null) {
                    callback.requestItemDetailCompleted(null);
                }
            }
        });
    }


    /**
     * Drops the shared manager so that the next instance() call builds a new one, with empty group
     * lists and an empty post map. Callers that kept the old reference still hold its data.
     */
    public static void destory() {
        if (instance != null) {
            instance = null;
        }
    }


    /**
     * The key is cateID alone, so subTypeID has no effect; for example, ("7", 3) and ("7", 0) both
     * give "7".
     */
    public String getPostKey(String cateID, int subTypeID) {
        return String.format(Locale.getDefault(),"%s",cateID);
    }


    /**
     * Returns the cached list for the category key, or null when none is stored. The list is not
     * copied, so changes to it alter the cache.
     */
    public List<PostFeed> getPostList(String cateID, int subTypeID) {
        String key = getPostKey(cateID, subTypeID);
        return newsFeeds.get(key);
    }

}
