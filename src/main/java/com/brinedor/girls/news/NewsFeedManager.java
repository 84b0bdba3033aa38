/*
 * Keeps one shared store of the news channels ("cates"), their groups and the city list, all
 * filled from the news API through callback-based POST requests. It also weights channels by
 * viewing time: each channel switch credits the channel just left, `cateOpenCount` turns those
 * weights into the sort order `requestCates` applies, and `saveData` writes the weights to the
 * "CateOrders" file that the constructor reads back. Paging parameters are cached per key and
 * expire two minutes after their recorded request time. Article ids the user has read are gathered
 * in a set and posted to the server in batches of twenty, and whatever is still pending is sent
 * when `saveData` runs.
 */
package com.brinedor.girls.news;

import android.text.TextUtils;
import android.util.Log;

import com.brinedor.girls.GirlsApplication;
import com.brinedor.girls.Utils.GirlsNetClient;
import com.brinedor.girls.Utils.JSONUtils;
import com.brinedor.girls.Utils.ReadFileUtils;
import com.brinedor.girls.Utils.TimeUtils;
import com.brinedor.girls.model.AsyncHttpRequestCallBack;
import com.brinedor.girls.model.CityModel;
import com.brinedor.girls.model.TopicModel;
import com.brinedor.girls.post.PostModel;
import com.brinedor.girls.theme.ThemeManager;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import cz.msebera.android.httpclient.Header;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;

import org.apache.commons.lang.StringUtils;
import org.json.JSONArray;
import org.json.JSONObject;

public class NewsFeedManager {


    /**
     * Sentinel meaning "no subtype": `getNewsKey` leaves the subtype suffix off when it sees this
     * value.
     */
    public static final int NEWS_SUBTYPE_INVALID_ID = -999;
    /**
     * Group ids are compared against `NewsCateGroupModel.groupID`; `beautyCacaAvaiable` looks up
     * `NEWS_GROUP_MEN`.
     */
    public static final int NEWS_GROUP_HOME = 1;
    public static final int NEWS_GROUP_NEWS = 2;
    public static final int NEWS_GROUP_FUN = 4;
    public static final int NEWS_GROUP_ART = 5;
    public static final int NEWS_GROUP_GIRLS = 6;
    public static final int NEWS_GROUP_MEN = 7;
    public static final int NEWS_GROUP_FICTION = 8;
    public static final int NEWS_GROUP_FORUM = 100;

    /**
     * The home and hot channel ids get fixed top weights in `cateOpenCount`, so they always sort
     * ahead of every other channel.
     */
    public static final int NEWS_HOT_CHANNEL_ID = 1;//热点
    public static final int NEWS_LOCAL_CHANNEL_ID = 100;//本地
    public static final int NEWS_HOME_CHANNEL_ID = -1;//首页
    public static final int NEWS_MY_FAV_CHANNEL_ID = 102;//我的收藏
    public static final int NEWS_SUBSCRIPTION_CHANNEL_ID = 103;//订阅
    public static final int NEWS_MY_VIEW_HISTORY_CHANNEL_ID = 104;//浏览历史

    public static final int NEWS_CONSTELLATION_CHANNEL_ID = 42;// 星座
    public static final int NEWS_QUOTE_CHANNEL_ID = 39;//语录 金句
    public static final int NEWS_GIRL_CHANNEL_ID = 28;//美女

    /**
     * Joke, quote, funny-picture, weibo and girl channels form the set whose reads
     * `addServerReaded` records even when `atOnce` is false.
     */
    public static final int NEWS_JOKE_CHANNEL_ID = 45;//段子
    public static final int NEWS_VIDEO_CHANNEL_ID = 46;//视频

    public static final int NEWS_GAME_CHANNEL_ID = 200;//游戏
    public static final int NEWS_MV_CHANNEL_ID = 201;
    public static final int NEWS_SHOP_CHANNEL_ID = 202;
    public static final int NEWS_LIFE_CHANNEL_ID = 203;
    public static final int NEWS_MEIZHUANG_CHANNEL_ID = 204;

    public static final int NEWS_CHUANGYI_CHANNEL_ID = 205;
    public static final int NEWS_MEIJIA_CHANNEL_ID = 206;
    public static final int NEWS_NOVEL_CHANNEL_ID = 207;
    public static final int NEWS_WEIBO_CHANNEL_ID = 208;

    public static final int NEWS_FUNNY_PIC_CHANNEL_ID = 30;//搞笑图片
    public static final int NEWS_MOVIE_CHANNEL_ID = 32;//电影
    public static final int NEWS_FUNNY_NEWS_CHANNEL_ID = 47;//爆笑囧途
    public static final int NEWS_TEST_CHANNEL_ID = 51;

    public static final String NEWSFEED_CATEID = "NEWSFEED_CATEID";
    public static final int DISPLAY_GROUNP_NEWS_FEED = 0;//分组显示
    public static final int DISPLAY_CHANNEL_NEWS_FEED = 1;

    /**
     * Created lazily by `instance()` and dropped by `destory()`; only one manager exists at a
     * time.
     */
    private static NewsFeedManager instance = null;

    private static final String TAG = "NewsFeedManager";

    /**
     * The channel on screen now and when it became current, in `System.currentTimeMillis()` time;
     * 0 in either field means unset, and `addCateOrderCountByCateID` starts timing afresh when it
     * sees that.
     */
    public int lastSelectedCateID = 0;
    public long lastSelectedCateOpenTime = 0;

    /**
     * Rebuilt by `requestCities`, but only when the server returns a non-empty list.
     */
    public ArrayList<CityModel> cities = new ArrayList<CityModel>();
    /**
     * Rebuilt by `requestCates` and then sorted so the highest-weighted channel comes first.
     */
    public ArrayList<NewsCateModel> cates = new ArrayList<NewsCateModel>();
    /**
     * Maps a group id to its group model; each model's `cates` list holds that group's channels in
     * server order.
     */
    public HashMap<Integer, NewsCateGroupModel> groupCates = new HashMap<Integer, NewsCateGroupModel>();
    /**
     * Maps a channel id to the weight it has built up from viewing time. The constructor
     * guarantees it is non-null, so other methods use it without a check.
     */
    public HashMap<Integer, Integer> cateOrders;
    public int currentCityID;

    /**
     * Searched by `getGroupModelByID` and `getGroupPositionByID`; `getNewsCateGroups` hands out
     * copies of it.
     */
    private ArrayList<NewsCateGroupModel> newsCateGroups = new ArrayList<>();
    /**
     * Holds at most one entry per `NewsLastRequestParams.key`; stale entries are removed only when
     * they are read.
     */
    private HashMap<String, NewsLastRequestParams> lastRequestParamsMap = new HashMap<String, NewsLastRequestParams>();

    /**
     * Insertion-ordered, so duplicate ids are stored once and ids are sent in the order they were
     * read.
     */
    private LinkedHashSet<String> serverReadedSet = new LinkedHashSet<String>();

    private ThemeManager themeManager;

    /**
     * 2 * 60 * 1000 = 120000 ms, the lifetime of a cached paging entry.
     */
    private static final long PARAM_INVAILD_TIME = 2 * 60 * 1000;

    /**
     * Needs `GirlsApplication` to be ready. The null check covers Gson returning null, for example
     * when the file holds the JSON literal `null`.
     */
    private NewsFeedManager() {
        themeManager = ThemeManager.intance(GirlsApplication.getInstance().getContext());

        initCateOrderFromFile();
        if (cateOrders == null) {
            cateOrders = new HashMap<Integer, Integer>();
        }
    }

    public static NewsFeedManager instance() {
        if (instance == null) {
            synchronized (NewsFeedManager.class) {
                if (instance == null) {
                    instance = new NewsFeedManager();
                }
            }
        }

        return instance;
    }

    /**
     * Only the reference is dropped: weights not yet passed to `saveData` are lost, and the next
     * `instance()` reads the file again.
     */
    public static void destory() {
        if (instance != null) {
            instance = null;
        }
    }

    // 顺序加权

    public void initCateOrderFromFile() {
        try {

            // A missing or empty file gives an empty map; parse and read errors also fall back to
            // an empty map.
            String gsonString = ReadFileUtils.getStringFromFile("CateOrders");

            Log.v(TAG, "NewsFeedManager  CateOrders gsonString:" + gsonString);

            if (!TextUtils.isEmpty(gsonString)) {
                Gson gson = new Gson();
                // The anonymous `TypeToken` subclass carries the generic key and value types, so
                // Gson turns the JSON object's string keys into `Integer`.
                cateOrders = gson.fromJson(gsonString, new TypeToken<HashMap<Integer, Integer>>() {

                }.getType());

            } else {
                cateOrders = new HashMap<Integer, Integer>();
            }
        } catch (Exception e) {
            Log.v(TAG, "NewsFeedManager  CateOrders gsonString error:" + e.getMessage());
            e.printStackTrace();
            cateOrders = new HashMap<Integer, Integer>();
        }
    }

    /**
     * Calling `addCateOrderCountByCateID` with the current channel credits the time spent on it
     * without switching channels. The file is written only when at least one weight exists, and
     * pending read ids are flushed at the end.
     */
    public void saveData() {

        addCateOrderCountByCateID(lastSelectedCateID);


        if (cateOrders != null && cateOrders.size() > 0) {

            try {
                Gson gson = new Gson();
                String gsonString = gson.toJson(cateOrders);

                Log.v(TAG, "NewsFeedManager saveData CateOrderFromFile gsonString:" + gsonString);

                // Write errors are swallowed; the weights stay in memory and are written on the
                // next successful save.
                ReadFileUtils.saveStringData(gsonString, "CateOrders");
            } catch (Exception e) {

            }

        }
        // With the open time back at 0, the next `addCateOrderCountByCateID` call stamps a new
        // start time and credits 0 seconds. Time between this save and the next switch is
        // therefore not counted.
        lastSelectedCateOpenTime = 0;
        syncReadedToServer();
    }

    /**
     * Replaces any entry stored under the same key. The caller must set `lastRequestTime`, because
     * expiry is measured from it.
     */
    public void saveLastRequestParams(NewsLastRequestParams params) {
        if (params != null) {
            lastRequestParamsMap.put(params.key, params);
        }
    }

    /**
     * Expiry is checked lazily. Example: an entry stamped at t and read at t+121000 is removed and
     * null is returned, while one read at t+120000 is still returned.
     */
    public NewsLastRequestParams getLastRequestParams(String key) {
        NewsLastRequestParams param = lastRequestParamsMap.get(key);

        if (param != null) {
            if (TimeUtils.getCurrentTimeInLong() - param.lastRequestTime > PARAM_INVAILD_TIME) {
                lastRequestParamsMap.remove(key);
                param = null;
            }
        }

        return param;
    }


    /**
     * Called when the user switches to `cateID`, it credits the channel being left with
     * ceil(seconds/20) points if that channel was shown for more than 10 seconds. Example: 45 s
     * gives ceil(2.25) = 3 points, 11 s gives 1, and 10 s gives none. On the first call both
     * fields are unset, so the elapsed time is 0 and nothing is credited. A channel id of 0 counts
     * as "none selected".
     */
    public void addCateOrderCountByCateID(int cateID) {
        if (lastSelectedCateOpenTime == 0) {
            lastSelectedCateOpenTime = System.currentTimeMillis();
        }

        if (lastSelectedCateID == 0) {
            lastSelectedCateID = cateID;
        }
        // Integer division truncates to whole seconds, so 10.9 s counts as 10 s and earns nothing.
        long showTime = (System.currentTimeMillis() - lastSelectedCateOpenTime) / 1000;

        if (showTime > 10) {
            int order = 0;
            if (cateOrders.containsKey(lastSelectedCateID)) {
                order = cateOrders.get(lastSelectedCateID);
            }

            // Dividing by `20f` keeps the fraction so that `ceil` rounds up: 21 s gives 1.05,
            // which becomes 2.
            order += (int) Math.ceil(showTime / 20f);

            cateOrders.put(lastSelectedCateID, order);
        }

        // The channel passed in becomes current and its timer starts now.
        lastSelectedCateID = cateID;
        lastSelectedCateOpenTime = System.currentTimeMillis();
    }

    /**
     * A channel with no recorded time returns 0 and sorts after every weighted channel.
     */
    public int cateOpenCount(int cateID) {

        int order = 0;
        if (cateOrders.containsKey(cateID)) {
            order = cateOrders.get(cateID);
        }

        // home and hot channels always sort first
        if (cateID == NEWS_HOME_CHANNEL_ID)
            order = Integer.MAX_VALUE;
        else if (cateID == NEWS_HOT_CHANNEL_ID)
            order = Integer.MAX_VALUE - 1;
        return order;
    }

    /**
     * Linear scan that returns the first group with a matching id, or null.
     */
    public NewsCateGroupModel getGroupModelByID(int groupID) {

        for (NewsCateGroupModel newsCateGroup : newsCateGroups) {
            if (newsCateGroup.groupID == groupID) {
                return newsCateGroup;
            }
        }

        return null;
    }

    public List<NewsCateGroupModel> getNewsCateGroups() {
        return getNewsCateGroups(false);
    }

    /**
     * Returns a new list holding the same model objects. Reordering the result leaves the internal
     * list alone, but editing a model changes the shared one.
     */
    public List<NewsCateGroupModel> getNewsCateGroups(boolean forceUseNet) {
        List<NewsCateGroupModel> groupModels;

        groupModels = cloneList(newsCateGroups);
        return groupModels;
    }

    /**
     * Shallow copy; a null list gives an empty list rather than null.
     */
    public <T> List<T> cloneList(final List<T> list) {
        List<T> cloneList = new ArrayList<>();
        if (list != null) {
            for (T t : list) {
                cloneList.add(t);
            }
        }
        return cloneList;
    }

    /**
     * Returns the index of the first matching group, or -1; `indexOf` looks the element up again
     * by `equals`.
     */
    public int getGroupPositionByID(int groupID) {

        for (NewsCateGroupModel newsCateGroup : newsCateGroups) {
            if (newsCateGroup.groupID == groupID) {
                return newsCateGroups.indexOf(newsCateGroup);
            }
        }

        return -1;
    }

    /**
     * True only when the men group exists and its girl channel is marked selected.
     */
    public boolean beautyCacaAvaiable() {
        NewsCateGroupModel newsCateGroupModel = getGroupModelByID(NEWS_GROUP_MEN);

        if (newsCateGroupModel != null && newsCateGroupModel.cates != null && newsCateGroupModel.cates.size() > 0) {

            for (NewsCateModel cateModel : newsCateGroupModel.cates) {
                if (cateModel.cateID == NEWS_GIRL_CHANNEL_ID && cateModel.isSelected) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * True when the group has at least two selected channels; counting stops as soon as the second
     * one is found.
     */
    public boolean avaiableCatesInGroup(int groupID) {
        NewsCateGroupModel newsCateGroupModel = getGroupModelByID(groupID);

        if (newsCateGroupModel != null && newsCateGroupModel.cates != null && newsCateGroupModel.cates.size() > 0) {
            int count = 0;
            for (NewsCateModel cateModel : newsCateGroupModel.cates) {
                if (cateModel.isSelected) {
                    count++;
                    if (count >= 2) {
                        return true;
                    }
                }
            }
        }
        return false;
    }


    /**
     * Compares names without regard to case and returns the first match, or null.
     */
    public CityModel getCityModelByName(String city) {
        for (CityModel city1 : cities) {
            if (city1.cityName.equalsIgnoreCase(city)) {
                return city1;
            }
        }

        return null;
    }

    /**
     * Linear scan of the sorted channel list; returns null if no channel has the id.
     */
    public NewsCateModel getNewsCateByID(int cateID) {

        if (cates.size() > 0) {
            for (NewsCateModel cate : cates) {
                if (cate.cateID == cateID) {
                    return cate;
                }
            }
        }

        return null;
    }

    /**
     * The callbacks below are called from the HTTP response handlers, not on the caller's stack.
     */
    public interface NewsFeedManagerCateItemsCallback {
        void requestCateItemsCompleted(boolean success, int cateID, int subTypeID, long maxid);
    }

    public interface NewsFeedManagerItemDetailCallback {
        void requestItemDetailCompleted(PostModel item);
    }

    public interface NewsFeedManagerCallback<T> {
        void requestFeedCompleted(T data);
    }

    public interface NewsFeedManagerSearchHotWordsCallback {
        void requestCompleted(boolean success, List<String> hostWords);
    }


    /**
     * Posts with no parameters. On a 200 reply with a non-empty `data` array, it rebuilds `cates`
     * and `groupCates`, then sorts `cates` by weight. The callback runs on 200 replies and on
     * `onFailure`. Success is true only if a non-empty array arrived and parsing finished without
     * an exception.
     */
    public void requestCates(final AsyncHttpRequestCallBack.BooleanCallBack callback) {
        String requestURL = String.format("%s/v1/news/channels", "http://news-api.example/");

        GirlsNetClient.getClient().post(requestURL, null, new JsonHttpResponseHandler() {

            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                if (statusCode == 200 && response != null) {
                    boolean success = false;


                    try {
                        // `getJSONArray` throws if `data` is missing or is not an array; the outer
                        // catch turns that into `success = false`.
                        JSONArray result = response.getJSONArray("data");
                        if (result != null && result.length() > 0) {
                            success = true;

                            // Both collections are cleared only after a non-empty array has
                            // arrived, so an empty reply keeps the previous channels. An exception
                            // part-way through can leave them partly rebuilt.
                            cates.clear();
                            groupCates.clear();

                            for (int i = 0; i < result.length(); i++) {

                                Log.d(TAG, result.toString());

                                JSONObject cateDict = result.getJSONObject(i);
                                NewsCateModel cateModel = NewsCateModel.initWithDict(cateDict);
                                if (cateModel != null) {

                                    cates.add(cateModel);
                                }

                                NewsCateGroupModel groupModel;

                                // A group's own fields come from the dict of the first channel
                                // seen with that group id; later channels in the group are only
                                // appended to its list.
                                if (!groupCates.containsKey(cateModel.groupID)) {
                                    groupModel = NewsCateGroupModel.initWithDict(cateDict);
                                    groupCates.put(cateModel.groupID, groupModel);
                                } else {
                                    groupModel = groupCates.get(cateModel.groupID);
                                }
                                if (groupModel.cates == null) {
                                    groupModel.cates = new ArrayList<NewsCateModel>();
                                }
                                groupModel.cates.add(cateModel);
                            }

                            try {
                                // Only `cates` is sorted, highest weight first; each group's list
                                // keeps server order. `Collections.sort` is stable, so channels
                                // with equal weight keep server order. Example: home (MAX) comes
                                // first, hot (MAX-1) second, then a weight of 5 before a weight of
                                // 3.
                                Collections.sort(cates, new Comparator<Object>() {

                                    @Override
                                    public int compare(Object lhs, Object rhs) {
                                        int result = 0;
                                        if (lhs instanceof NewsCateModel && rhs instanceof NewsCateModel) {
                                            NewsCateModel cate1 = (NewsCateModel) lhs;
                                            NewsCateModel cate2 = (NewsCateModel) rhs;

                                            int cate1Show = cateOpenCount(cate1.cateID);
                                            int cate2Show = cateOpenCount(cate2.cateID);

                                            if (cate1Show != cate2Show) {
                                                // The weights are compared rather than subtracted,
                                                // because they include `Integer.MAX_VALUE` and
                                                // subtraction could overflow and flip the order.
                                                result = cate1Show > cate2Show ? -1 : 1;
                                            }

                                        }

                                        return result;
                                    }
                                });

                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                        }

                    } catch (Exception e) {
                        success = false;
                        e.printStackTrace();
                    }

                    if (callback != null) {
                        callback.requestCompleted(success);
                    }
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                Log.v(TAG, "NewsFeedManager onFailure : statusCode: " + statusCode);
                if (callback != null) {
                    callback.requestCompleted(false);
                }
            }
        });
    }

    /**
     * Same flow as `requestCates`: on a 200 reply with a non-empty `data` array, `cities` is
     * replaced with the models that were built. An empty array leaves the old list, and any parse
     * exception reports false.
     */
    public void requestCities(final AsyncHttpRequestCallBack.BooleanCallBack callback) {
        String requestURL = String.format("%s/v1/news/cities", "http://news-api.example/");

        GirlsNetClient.getClient().post(requestURL, null, new JsonHttpResponseHandler() {

            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                if (statusCode == 200 && response != null) {
                    boolean success = false;

                    Log.v(TAG, "NewsFeedManager requestCities onSuccess : response: " + response.toString());

                    try {
                        JSONArray result = response.getJSONArray("data");

                        if (result != null && result.length() > 0) {
                            success = true;
                            cities.clear();

                            for (int i = 0; i < result.length(); i++) {
                                JSONObject cateDict = result.getJSONObject(i);
                                CityModel cityModel = CityModel.createWithDict(cateDict);
                                if (cityModel != null) {
                                    cities.add(cityModel);
                                }
                            }
                        }
                    } catch (Exception e) {
                        success = false;
                    }

                    if (callback != null) {
                        callback.requestCompleted(success);
                    }
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                Log.v(TAG, "NewsFeedManager onFailure : statusCode: " + statusCode);
                if (callback != null) {
                    callback.requestCompleted(false);
                }
            }
        });
    }

    /**
     * Expects `data.list` to be an array of strings. Each path calls the callback exactly once:
     * true with the list, or false with null. A non-string element throws `ClassCastException`,
     * which is reported as false. The callback must be non-null.
     */
    public void requestHotSearchKeywords(final NewsFeedManagerSearchHotWordsCallback callback) {
        String requestURL = String.format("%s/v1/searchs/hotLists", "http://news-api.example/");

        GirlsNetClient.getClient().post(requestURL, null, new JsonHttpResponseHandler() {

            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                try {
                    if (statusCode == 200 && response != null) {
                        JSONObject result = response.getJSONObject("data");

                        if (result != null && result.length() > 0) {
                            JSONArray jsonArray = result.getJSONArray("list");
                            if (jsonArray != null && jsonArray.length() > 0) {
                                List<String> hotSearchList = new ArrayList<String>();

                                for (int i = 0; i < jsonArray.length(); i++) {
                                    Object obj = jsonArray.get(i);
                                    hotSearchList.add((String) obj);
                                }
                                callback.requestCompleted(true, hotSearchList);
                                return;
                            }

                        }
                    }
                } catch (Exception e) {
                    callback.requestCompleted(false, null);
                    return;
                }
                callback.requestCompleted(false, null);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                callback.requestCompleted(false, null);
            }
        });
    }


    /**
     * Builds the cache key, formatted with the default locale. Example: cate 45 with subtype -999
     * gives "45", and cate 45 with subtype 2 gives "45_2".
     */
    public String getNewsKey(int cateID, int subtypeID) {

        if (subtypeID == NEWS_SUBTYPE_INVALID_ID)
            return String.format(Locale.getDefault(), "%d", cateID);
        else
            return String.format(Locale.getDefault(), "%d_%d", cateID, subtypeID);
    }

    /**
     * Sends the article id with `sceneMode` 1 when the current theme's type is 1, otherwise 0. The
     * callback gets the parsed post, or null on failure or a parse exception. On a 200 reply
     * without a `data` object, `getJSONObject` throws and the result is null.
     */
    public void requestNewsBody(String bigid, final NewsFeedManagerItemDetailCallback callback) {
        String requestURL = String.format("%s/v1/articles/show", "http://news-api.example/");

        RequestParams requestParams = new RequestParams();
        requestParams.put("bigid", bigid);

        int toNightMode = themeManager.getCurrentTheme().type() == 1 ? 1 : 0;
        requestParams.put("sceneMode", toNightMode);


        GirlsNetClient.getClient().post(requestURL, requestParams, new JsonHttpResponseHandler() {

            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                if (statusCode == 200 && response != null) {

                    try {
                        JSONObject itemDict = response.getJSONObject("data");

                        if (itemDict != null) {
                            PostModel feedModel = PostModel.initWithDict_3(itemDict);

                            if (callback != null) {
                                callback.requestItemDetailCompleted(feedModel);
                            }
                        }

                    } catch (Exception e) {
                        if (callback != null) {
                            callback.requestItemDetailCompleted(null);
                        }
                    }

                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {

                if (callback != null) {
                    callback.requestItemDetailCompleted(null);
                }
            }
        });
    }

    /**
     * Uses the same endpoint without `sceneMode`. The status code is not checked: a missing or
     * non-object `data` falls back to null through `JSONUtils`, and the callback then gets null.
     */
    public void requestTopicBody(String bigid, final NewsFeedManagerCallback<TopicModel> callback) {
        String requestURL = String.format("%s/v1/articles/show", "http://news-api.example/");

        RequestParams requestParams = new RequestParams();
        requestParams.put("bigid", bigid);

        GirlsNetClient.getClient().post(requestURL, requestParams, new JsonHttpResponseHandler() {

            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                JSONObject data = null;
                if (response != null) {
                    data = JSONUtils.getJSONObject(response, "data", null);

                }


                if (data != null) {

                    TopicModel topicModel = TopicModel.initWithDict_3(data);

                    if (callback != null) {
                        callback.requestFeedCompleted(topicModel);
                    }

                } else {
                    if (callback != null) {
                        callback.requestFeedCompleted(null);
                    }
                }
            }


            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                // The superclass handler runs first; the callback then always gets null on
                // failure.
                super.onFailure(statusCode, headers, throwable, errorResponse);

                if (callback != null) {
                    callback.requestFeedCompleted(null);
                }
            }
        });
    }

    /**
     * Success means the reply body's `code` field equals 200. A missing code defaults to 0 and
     * reports false. On the success path the callback is called without a null check, so it must
     * be non-null.
     */
    public void requestStarNews(String bigid, final int star, final AsyncHttpRequestCallBack.BooleanCallBack callback) {
        String requestURL = String.format("%s/v1/news/setNewsHot", "http://news-api.example/");

        RequestParams requestParams = new RequestParams();
        requestParams.put("bigid", bigid);
        requestParams.put("hot", star);

        GirlsNetClient.getClient().post(requestURL, requestParams, new JsonHttpResponseHandler() {

            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                if (statusCode == 200 && response != null) {

                    int result = JSONUtils.getInt(response, "code", 0);

                    callback.requestCompleted(result == 200);
                } else {

                    callback.requestCompleted(false);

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


    // 和服务器同步


    public void syncNewsCatesToServer(final AsyncHttpRequestCallBack.BooleanCallBack callBack) {
        // With no channels loaded, nothing is sent and the callback is never called.
        if (cates == null || cates.size() == 0)
            return;

        String requestURL = String.format("%s/v1/news/manageGroupChannels", "http://news-api.example/");

        RequestParams params = new RequestParams();

        StringBuilder stringBuilder = new StringBuilder();
        // Joins the selected channel ids with a trailing comma; selected channels 1, 28 and 45
        // give "1,28,45,". The ids follow the sorted order of `cates`.
        for (int i = 0; i < cates.size(); ++i) {
            if (cates.get(i).isSelected) {
                stringBuilder.append(String.format("%d,", cates.get(i).cateID));
            }
        }

        params.put("channelids", stringBuilder.toString());

        try {
            // Exceptions thrown while issuing the request are swallowed; `callBack` must be
            // non-null on both response paths.
            GirlsNetClient.getClient().post(requestURL, params, new JsonHttpResponseHandler() {

                @Override
                public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                    if (statusCode == 200 && response != null) {
                        callBack.requestCompleted(true);
                    } else {
                        callBack.requestCompleted(false);
                    }
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                    callBack.requestCompleted(false);
                }
            });
        } catch (Exception e) {

        }

    }

    /**
     * Records a read only when `atOnce` is true or the channel is in the five-channel set; a null
     * or empty id is ignored. A repeated id does not grow the set, so a batch is sent once 20
     * distinct ids are pending.
     */
    public void addServerReaded(boolean atOnce, int cateID, String bigID) {

        boolean isInGroup = cateID == NEWS_JOKE_CHANNEL_ID
                || cateID == NEWS_QUOTE_CHANNEL_ID
                || cateID == NEWS_FUNNY_PIC_CHANNEL_ID
                || cateID == NEWS_WEIBO_CHANNEL_ID
                || cateID == NEWS_GIRL_CHANNEL_ID;

        if (atOnce || isInGroup) {

            if (bigID == null || bigID.length() <= 0) {
                return;
            }


            serverReadedSet.add(bigID);

            // flush to the server in batches of 20
            if (serverReadedSet.size() >= 20) {
                syncReadedToServer();

            }
        }
    }

    /**
     * Sends every pending id as one comma-joined list.
     */
    private void syncReadedToServer() {

        if (serverReadedSet.size() == 0)
            return;

        String requestURL = String.format("%s/v1/news/setUserLastViews", "http://news-api.example/");

        // The set keeps insertion order, so ids a, b, c are sent as "a,b,c".
        String ids = StringUtils.join(serverReadedSet.toArray(), ",");

        RequestParams params = new RequestParams();
        params.put("bigids", ids);

        // The set is cleared before the request is issued, and the response is not examined, so
        // ids are never re-sent whatever the outcome.
        serverReadedSet.clear();

        GirlsNetClient.getClient().post(requestURL, params, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                super.onSuccess(statusCode, headers, response);


            }
        });

    }

    /**
     * Plain holder for one cached paging state. `key` is the map key. `lastRequestTime` must use
     * the same clock and millisecond units as `TimeUtils.getCurrentTimeInLong()` for the
     * two-minute expiry to hold.
     */
    public static class NewsLastRequestParams {
        public int lastRequestRow;
        public String key;
        public long mixid;
        public int dataCount;
        public int skip;
        public long lastRequestTime;
    }


}
