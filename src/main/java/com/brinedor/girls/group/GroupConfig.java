/*
 * Keeps one shared store of group data and sends the group-related HTTP POST calls, handing each
 * parsed result to a caller-supplied callback. The store holds two lists. `groups` is filled by
 * requestGroups: joined groups go in slot 0 and the other groups in slot 1. `myPlainGroups` is
 * filled by requestUserGroups. A local order of group IDs, saved in shared preferences as JSON,
 * sets each joined group's index, and the joined list is then sorted by that index. The join,
 * exit, topic, tag, moderator, info and check-in requests only parse the response and pass it on,
 * and they never change the stored lists.
 */
package com.brinedor.girls.group;

import android.text.TextUtils;

import com.brinedor.girls.Utils.GirlsNetClient;
import com.brinedor.girls.Utils.JSONUtils;
import com.brinedor.girls.common.SharedPreferencesUitl;
import com.brinedor.girls.model.AsyncHttpRequestCallBack;
import com.brinedor.girls.model.LevelAlertModel;
import com.brinedor.girls.model.UserManager;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import cz.msebera.android.httpclient.Header;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class GroupConfig {

    private static final String TAG = "GroupConfig";

    public static final int GROUP_MM = 124;
    public static final int GROUP_MY_SEND_GROUPID = 101; // 我发布的
    public static final int GROUP_MY_FAV_GROUPID = 102; // 我收藏的
    public static final int GROUP_MEIZHUANG_GROUPID = 3;// 美妆
    public static final int GROUP_CHUANGYI_GROUPID = 4;    // 创意
    public static final int GROUP_MEIJIA_GROUPID = 5;// 美甲

    /**
     * Created on the first call to instance() and kept for the life of the process.
     */
    private static GroupConfig instance = null;

    /**
     * The lists are created empty before restoreOrder runs, so the saved order is loaded before
     * any request can call mapIndex.
     */
    private GroupConfig() {
        groups = new ArrayList<List<GroupModel>>();
        myPlainGroups = new ArrayList<GroupModel>();
        localOrderGroups = new ArrayList<Integer>();
        restoreOrder();
    }

    /**
     * The first null check skips the lock once the instance exists. The second check, inside the
     * lock, stops a thread that was waiting on the lock from building another instance.
     */
    public static GroupConfig instance() {
        if (instance == null) {
            synchronized (GroupConfig.class) {
                if (instance == null) {
                    instance = new GroupConfig();
                }
            }
        }
        return instance;
    }

    /**
     * Empty until requestGroups succeeds. After that, index 0 holds the groups whose memberType is
     * above zero and index 1 holds all the others.
     */
    private List<List<GroupModel>> groups = null;

    /**
     * This is the same empty test that requestUserGroups uses to decide whether it must go to the
     * network.
     */
    public boolean isVisiableGroupEmply() {
        return myPlainGroups == null || myPlainGroups.isEmpty();
    }

    /**
     * Returns the field itself, so any change a caller makes alters the shared state that the
     * lookups and reOrderGroups read.
     */
    public List<List<GroupModel>> getGroups() {
        return groups;
    }

    /**
     * Filled only by requestUserGroups, which appends to it. Once it holds any group,
     * requestUserGroups answers from it for every userID without a request.
     */
    private List<GroupModel> myPlainGroups = null;

    public List<GroupModel> getVisiableGroup() {
        return myPlainGroups;
    }


    /**
     * Group IDs with the most recently added one first. An ID's position in this list becomes the
     * index of the matching joined group.
     */
    public List<Integer> localOrderGroups;

    /**
     * Moves the ID to the front, persists the list and re-sorts the joined groups. For example,
     * [5, 3, 9] with 3 added becomes [3, 5, 9], and a new ID 7 gives [7, 5, 3, 9].
     */
    public void addLocalOrderGroup(Integer groupID) {
        // groupID is an Integer, so this calls remove(Object) and takes out the value, not the
        // element at that position. Removing it first keeps each ID in the list only once.
        if (localOrderGroups.contains(groupID)) {
            localOrderGroups.remove(groupID);
        }
        localOrderGroups.add(0, groupID);
        // The order is saved before the re-sort, so the stored preference is already current even
        // when reOrderGroups returns early because no groups are loaded.
        saveOrder();
        reOrderGroups();
    }

    /**
     * Stores the list as a JSON array string such as [3,5,9] under "group_order", which
     * restoreOrder reads back.
     */
    private void saveOrder() {
        Gson gson = new Gson();
        String orderStr = gson.toJson(localOrderGroups);
        SharedPreferencesUitl.setUserDefaultString("group_order", orderStr);
    }

    /**
     * When the preference is missing or empty, or parses to null, the order list stays empty and
     * mapIndex leaves every index unchanged.
     */
    private void restoreOrder() {
        String orderStr = SharedPreferencesUitl.getUserDefaultString("group_order", "");
        if (!TextUtils.isEmpty(orderStr)) {
            Gson gson = new Gson();
            // The anonymous TypeToken subclass keeps the List<Integer> element type at runtime, so
            // Gson can rebuild a typed list.
            List<Integer> list = gson.fromJson(orderStr, new TypeToken<List<Integer>>() {
            }.getType());
            if (list != null) {
                localOrderGroups.clear();
                localOrderGroups.addAll(list);
            }
        }
    }

    /**
     * Works only on the joined list at index 0. It returns without doing anything when that list
     * is absent or empty.
     */
    public void reOrderGroups() {

        if (groups == null || groups.isEmpty() || groups.get(0) == null || groups.get(0).isEmpty()) {
            return;
        }

        List<GroupModel> datas = groups.get(0);
        for (GroupModel model : datas) {
            // Each model first gets its position from the saved order. Models whose ID is not in
            // that order keep whatever index they already had.
            mapIndex(model);
        }
        // Sorts the shared list in place, using GroupModel's natural ordering (its compareTo).
        // Callers holding that list see the new order.
        Collections.sort(datas);


    }

    /**
     * Sets the model's index to its groupID's position in the saved order. With the order [7, 2],
     * a model whose groupID is 2 gets index 1, and a model whose groupID is 4 is not touched.
     */
    private void mapIndex(GroupModel model) {
        if (model == null) {
            return;
        }

        // An empty order skips the search entirely. indexOf then returns the first position, which
        // is the only position because addLocalOrderGroup keeps IDs unique.
        if (!localOrderGroups.isEmpty() && localOrderGroups.contains(model.groupID)) {
            int index = localOrderGroups.indexOf(model.groupID);
            model.index = index;
        }
    }

    public void clearGroup() {
    }

    /**
     * Searches only the joined list at index 0 and compares by the string form groupIDStr. Returns
     * null when nothing is loaded, when groupID is null or when no model matches.
     */
    public GroupModel getGroupModelInJoinedByID(String groupID) {
        if (groups == null || groups.isEmpty() || groupID == null) {
            return null;
        }

        List<GroupModel> list = groups.get(0);

        for (GroupModel model : list) {
            if (groupID.equals(model.groupIDStr)) {
                return model;
            }
        }
        return null;
    }

    /**
     * Checks the joined list before the others and returns the first match. Returns null under the
     * same conditions as getGroupModelInJoinedByID.
     */
    public GroupModel getGroupModelByID(String groupID) {

        if (groups == null || groups.isEmpty() || groupID == null) {
            return null;
        }
        for (List<GroupModel> list : groups) {
            for (GroupModel model : list) {
                if (groupID.equals(model.groupIDStr)) {
                    return model;
                }
            }
        }
        return null;

    }

    /**
     * On success the callback always gets a non-null list, which is empty when "data" is missing.
     * On failure it gets null, so a caller can tell an empty result from a failed request.
     */
    public void requestHomeTopics(final AsyncHttpRequestCallBack.RequestObjectCallback<List<GroupModel.GroupTopicModel>> callback) {

        String requestURL = String.format("%s/groups/selectedTopic", "http://api.example/");

        GirlsNetClient.getClient().post(requestURL, null, new JsonHttpResponseHandler() {

            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {

                JSONArray data = JSONUtils.getJSONArray(response, "data", null);
                List<GroupModel.GroupTopicModel> array = new ArrayList<GroupModel.GroupTopicModel>();

                if (data != null) {

                    for (int i = 0; i < data.length(); i++) {

                        JSONObject topicDict = JSONUtils.getJsonArrayItem(data, i);
                        GroupModel.GroupTopicModel model = GroupModel.GroupTopicModel.initWithDict(topicDict);
                        array.add(model);

                    }
                }
                if (callback != null) {
                    callback.requestCompleted(array);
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
     * When isUserCache is true and groups are already loaded, reports true at once without a
     * request. Otherwise it fetches the groups and rebuilds the shared two-list structure.
     */
    public void requestGroups(final AsyncHttpRequestCallBack.BooleanCallBack callback, boolean isUserCache) {

        if (isUserCache && groups != null && !groups.isEmpty()) {
            if (callback != null) {
                callback.requestCompleted(true);
            }
            return;
        }

        String requestURL = String.format("%s/groups/recommendLists", "http://api.example/");

        GirlsNetClient.getClient().post(requestURL, null, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                // A status other than 200, a null body, or a missing or empty "data" array leaves
                // the previously loaded groups untouched and reports false.
                if (statusCode == 200 && response != null) {
                    try {
                        JSONArray jsonArr = JSONUtils.getJSONArray(response, "data", null);
                        if (jsonArr != null && jsonArr.length() > 0) {
                            // The old lists are cleared only after the response is known to hold
                            // at least one group.
                            groups.clear();
                            List<GroupModel> listMembers = new ArrayList<GroupModel>();
                            List<GroupModel> listOthers = new ArrayList<GroupModel>();
                            // The lists are added in this order so that the joined list is at
                            // index 0, which the lookups and reOrderGroups depend on.
                            groups.add(listMembers);
                            groups.add(listOthers);
                            for (int i = 0; i < jsonArr.length(); i++) {
                                JSONObject dict = JSONUtils.getJsonArrayItem(jsonArr, i);
                                int type = JSONUtils.getInt(dict, "memberType", 0);
                                GroupModel model = GroupModel.initWithDict(dict);
                                // A memberType above zero marks a group the user belongs to, and
                                // 0, the default when the field is missing, marks any other group.
                                if (type > 0) {
                                    listMembers.add(model);
                                    // Each joined model gets its saved index and the list is
                                    // sorted after every insert, so the joined list is already
                                    // ordered when the loop ends.
                                    mapIndex(model);
                                    reOrderGroups();
                                } else {
                                    listOthers.add(model);
                                }
                            }
                            // The early return stops the false report below from following the
                            // true one.
                            if (callback != null) {
                                callback.requestCompleted(true);
                                return;
                            }
                        }
                    } catch (Exception e) {

                    }
                }
                if (callback != null) {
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

    /**
     * The boolean is true only when at least one topic was parsed. The list is null when "data" is
     * missing or empty. The result is not stored.
     */
    public void requestRecommendTopic(final AsyncHttpRequestCallBack.RequestBooleanAndObjectCallback<List<GroupModel>> callback) {

        final String requestURL = String.format("%s/groups/recommendTopic", "http://api.example/");

        GirlsNetClient.getClient().post(requestURL, null, new JsonHttpResponseHandler() {

            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                List<GroupModel> list = null;

                // No status or null-body check is done here. The "data" array is read straight
                // from the response, and a null array gives a false result.
                JSONArray jsonArr = JSONUtils.getJSONArray(response, "data", null);
                if (jsonArr != null && jsonArr.length() > 0) {
                    list = new ArrayList<GroupModel>();
                    for (int i = 0; i < jsonArr.length(); i++) {
                        JSONObject dict = JSONUtils.getJsonArrayItem(jsonArr, i);
                        GroupModel model = GroupModel.initWithDict(dict);
                        list.add(model);
                    }
                }

                if (callback != null) {
                    callback.requestCompleted(list != null && !list.isEmpty(), list);
                }

            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                if (callback != null) {
                    callback.requestCompleted(false, null);
                }
            }
        });
    }

    /**
     * Fetches one page of topics using skip and limit. The callback gets the page, the skip value
     * for the next page and the "mixid" from the response meta.
     */
    public void requestTopics(int skip, long mixid, final int limit, final AsyncHttpRequestCallBack.RequestObjectCallbackBooleanWithArg<List<GroupModel>, Integer, Long> callback) {

        String requestURL = String.format("%s/groups/topics", "http://api.example/");

        RequestParams params = new RequestParams();
        params.put("skip", skip);
        params.put("limit", limit);

        // skip is not final, so it is copied into a final local that the anonymous handler can
        // read.
        final int theSkip = skip;

        GirlsNetClient.getClient().post(requestURL, params, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                List<GroupModel> list = null;
                long responseMixid = 0;
                // With a status other than 200, a null body or an exception during parsing, the
                // callback gets false, a null list and mixid 0, but the next skip is still
                // advanced.
                if (statusCode == 200 && response != null) {
                    try {
                        JSONArray jsonArr = JSONUtils.getJSONArray(response, "data", null);
                        if (jsonArr != null && jsonArr.length() > 0) {
                            list = new ArrayList<GroupModel>();
                            for (int i = 0; i < jsonArr.length(); i++) {
                                JSONObject dict = JSONUtils.getJsonArrayItem(jsonArr, i);
                                GroupModel model = GroupModel.initWithDict(dict);
                                list.add(model);
                            }
                        }

                        JSONObject meta = JSONUtils.getJSONObject(response, "meta", null);
                        if (meta != null) {
                            // Stays 0 when "meta" or its "mixid" field is absent.
                            responseMixid = JSONUtils.getLong(meta, "mixid", 0L);
                        }

                    } catch (Exception e) {

                    }
                }

                if (callback != null) {

                    // The next skip is always theSkip + limit, whether or not the page was full.
                    // For example, skip 20 and limit 10 give 30.
                    callback.requestCompleted(list != null && !list.isEmpty(), list, theSkip + limit, responseMixid);
                }

            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                if (callback != null) {
                    // A failed request returns 0 as the next skip, so a caller using that value
                    // starts again from the first page.
                    callback.requestCompleted(false, null, 0, 0L);
                }
            }
        });
    }

    /**
     * Same as the three-argument form, with needDefault set to 0.
     */
    public void requestUserGroups(String userID, final AsyncHttpRequestCallBack.RequestObjectCallback<List<GroupModel>> callback) {
        requestUserGroups(userID, 0, callback);
    }

    public void requestUserGroups(String userID, final int needDefault, final AsyncHttpRequestCallBack.RequestObjectCallback<List<GroupModel>> callback) {

        // Any non-empty cached list is returned as it is, whatever userID is passed.
        if (myPlainGroups != null && !myPlainGroups.isEmpty()) {
            if (callback != null) {
                callback.requestCompleted(myPlainGroups);
            }
            return;
        }

        String requestURL = String.format("%s/profiles/groups", "http://api.example/");
        RequestParams params = new RequestParams();
        params.put("uid", userID);
        params.put("skip", 0);
        // Asks for up to 300 groups in one request, starting at 0. No further pages are requested.
        params.put("limit", 300);
        params.put("needDefault", needDefault);

        GirlsNetClient.getClient().post(requestURL, params, new JsonHttpResponseHandler() {

            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                if (response != null) {

                    JSONArray jsonArr = JSONUtils.getJSONArray(response, "data", null);
                    if (jsonArr != null && jsonArr.length() > 0) {
                        for (int i = 0; i < jsonArr.length(); i++) {
                            JSONObject item = JSONUtils.getJsonArrayItem(jsonArr, i);
                            GroupModel model = GroupModel.initWithDict(item);
                            // Results are appended to the shared list, and the callback receives
                            // that same list instance, not a copy.
                            myPlainGroups.add(model);
                        }
                        if (callback != null) {
                            callback.requestCompleted(myPlainGroups);
                        }
                        return;
                    }
                }
                // A null body or a missing or empty "data" array gives null and leaves the cache
                // empty, so the next call asks the server again.
                if (callback != null) {
                    callback.requestCompleted(null);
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
     * Success is judged only by an HTTP status of 200. The body is not read, and neither stored
     * list is updated.
     */
    public void requestJoinGroup(int groupID, final AsyncHttpRequestCallBack.BooleanCallBack callback) {
        String requestURL = String.format("%s/groupMembers/add", "http://api.example/");

        RequestParams params = new RequestParams();
        params.put("groupid", groupID);

        GirlsNetClient.getClient().post(requestURL, params, new JsonHttpResponseHandler() {

            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                super.onSuccess(statusCode, headers, response);

                if (callback != null) {
                    callback.requestCompleted(statusCode == 200);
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

    /**
     * Behaves like requestJoinGroup but calls the delete endpoint. The stored lists are not
     * changed here either.
     */
    public void requestExitGroup(int groupID, final AsyncHttpRequestCallBack.BooleanCallBack callback) {
        String requestURL = String.format("%s/groupMembers/del", "http://api.example/");

        RequestParams params = new RequestParams();
        params.put("groupid", groupID);

        GirlsNetClient.getClient().post(requestURL, params, new JsonHttpResponseHandler() {

            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {

                super.onSuccess(statusCode, headers, response);

                if (callback != null) {
                    callback.requestCompleted(statusCode == 200);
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


    /**
     * Check-in result parsed from the "checkInfo" object of a requestCheckInGroup response.
     */
    public static class CheckInModel implements Serializable {


        private static final long serialVersionUID = -3259082093044275526L;

        public int days; // 连续签到天数

        public int currentScore; // 当前签到积分

        public boolean isCheckIned;

        /**
         * Each field defaults to 0 or false when its key is missing.
         */
        private CheckInModel(JSONObject dict) {

            days = JSONUtils.getInt(dict, "constantDays", 0);
            // currentScore is filled from the "nextConstantMission" key.
            currentScore = JSONUtils.getInt(dict, "nextConstantMission", 0);
            isCheckIned = JSONUtils.getBoolean(dict, "isChecked", false);
        }

        /**
         * The constructor is private, so this is the only way to build a model. A null dict gives
         * null instead of a model with default values.
         */
        public static CheckInModel initWithDict(JSONObject dict) {
            if (dict == null) {
                return null;
            }
            return new CheckInModel(dict);
        }
    }

    /**
     * The callback gets null when "data" is missing or empty. Otherwise it gets the moderators
     * that parsed to a non-null model, which can be an empty list.
     */
    public void requestModeratorList(String uid, int groupid, final AsyncHttpRequestCallBack.RequestObjectCallback<List<GroupModel.ModeratorModel>> callback) {

        String urlPath = String.format("%s/posts/moderator", "http://api.example/");

        RequestParams params = new RequestParams();
        params.put("groupid", groupid);
        params.put("uid", uid);

        GirlsNetClient.getClient().post(urlPath, params, new JsonHttpResponseHandler() {

            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                JSONArray array = JSONUtils.getJSONArray(response, "data", null);
                // The length is read once here and reused both for the empty check and as the loop
                // bound.
                int count = array == null ? 0 : array.length();
                List<GroupModel.ModeratorModel> list = null;
                if (array != null && count > 0) {
                    list = new ArrayList<GroupModel.ModeratorModel>();
                    for (int i = 0; i < count; i++) {
                        JSONObject ob = JSONUtils.getJsonArrayItem(array, i);
                        GroupModel.ModeratorModel moder = GroupModel.ModeratorModel.initWithDict(ob);
                        if (moder != null) {
                            list.add(moder);
                        }
                    }
                }

                if (callback != null) {
                    callback.requestCompleted(list);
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
     * Returns the parsed group when the status is 200 and the response holds a "data" object.
     * Otherwise it returns null.
     */
    public void requestGroupInfo(int groupID, final AsyncHttpRequestCallBack.RequestObjectCallback<GroupModel> callback) {
        String requestURL = String.format("%s/groups/info", "http://api.example/");

        RequestParams params = new RequestParams();
        params.put("groupid", groupID);

        GirlsNetClient.getClient().post(requestURL, params, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                super.onSuccess(statusCode, headers, response);

                if (statusCode == 200 && response != null) {
                    JSONObject data = JSONUtils.getJSONObject(response, "data", null);

                    if (data != null) {
                        GroupModel model = GroupModel.initWithDict(data);
                        if (callback != null) {
                            callback.requestCompleted(model);
                            return;
                        }
                    }
                }
                if (callback != null) {
                    callback.requestCompleted(null);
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


    public void requestCheckInGroup(int groupID, final AsyncHttpRequestCallBack.RequestObjectCallback<CheckInModel> callback) {


        String requestURL = String.format("%s/checkins/add", "http://api.example/");

        RequestParams params = new RequestParams();
        params.put("groupid", groupID);

        GirlsNetClient.getClient().post(requestURL, params, new JsonHttpResponseHandler() {

            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {

                // The result code is read from the JSON body, not from the HTTP status. A body
                // without "code" falls back to 404 and is treated as a failure.
                int code = JSONUtils.getInt(response, "code", 404);

                if (code == 200) {

                    JSONObject dict = JSONUtils.getJSONObject(response, "checkInfo", null);
                    if (dict != null) {

                        CheckInModel model = CheckInModel.initWithDict(dict);
                        // "levelAlert" is optional. When present, it is passed to the level
                        // manager before the callback runs, and this happens even when no callback
                        // is given.
                        JSONObject levelAlertDict = JSONUtils.getJSONObject(response, "levelAlert", null);
                        if (levelAlertDict != null) {
                            LevelAlertModel levelAlertModel = LevelAlertModel.initWithDict(levelAlertDict);

                            UserManager.LevelManager.instance().providerModel(levelAlertModel);
                        }
                        if (callback != null) {
                            callback.requestCompleted(model);
                            return;
                        }

                    }
                }
                if (callback != null) {
                    callback.requestCompleted(null);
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
     * Returns null on failure or when "data" is missing. An empty array gives an empty list.
     */
    public void requestGroupTags(final AsyncHttpRequestCallBack.RequestObjectCallback<List<GroupTagModel>> callback) {

        String requestURL = String.format("%s/groups/tags", "http://api.example/");

        GirlsNetClient.getClient().post(requestURL, null, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {

                JSONArray data = JSONUtils.getJSONArray(response, "data", null);
                List<GroupTagModel> tags = null;

                if (data != null) {
                    tags = new ArrayList<GroupTagModel>();

                    // Entries are not filtered, so an item that initWithDict turns into null stays
                    // in the list as a null.
                    for (int i = 0; i < data.length(); i++) {

                        JSONObject dict = JSONUtils.getJsonArrayItem(data, i);
                        GroupTagModel model = GroupTagModel.initWithDict(dict);
                        tags.add(model);

                    }
                }
                if (callback != null) {
                    callback.requestCompleted(tags);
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
     * A group tag as returned by requestGroupTags: its ID, name and icon.
     */
    public static class GroupTagModel implements Serializable {


        private static final long serialVersionUID = -8595994431078269919L;

        public int tagID;
        public String tagName;
        public String icon;
        /**
         * Not read from the JSON. It starts as false on every new model.
         */
        public boolean isChecked = false;

        /**
         * Missing keys leave tagID at 0 and tagName and icon at null.
         */
        public GroupTagModel(JSONObject dict) {
            tagID = JSONUtils.getInt(dict, "tagid", 0);
            tagName = JSONUtils.getString(dict, "tag", null);
            icon = JSONUtils.getString(dict, "icon", null);
        }

        /**
         * Returns null for a null dict. Otherwise it uses the public constructor.
         */
        public static GroupTagModel initWithDict(JSONObject dict) {
            if (dict == null) {
                return null;
            }
            return new GroupTagModel(dict);
        }
    }

    /**
     * 根据一个或多个标签id获取组
     * <p/>
     * 返回带属性的组信息，在数组中
     *
     * @param tagIDs   标签id集，以逗号分隔
     * @param callback 回调
     */
    public void requestTagGroups(String tagIDs, final AsyncHttpRequestCallBack.RequestObjectCallback<List<GroupModel>> callback) {

        // tagIDs is sent as given under "tagids". The callback gets null on failure or when "data"
        // is missing, and otherwise gets a list that can be empty.
        String urlPath = String.format("%s/groups/tagGroups", "http://api.example/");
        RequestParams params = new RequestParams();
        params.put("tagids", tagIDs);

        GirlsNetClient.getClient().post(urlPath, params, new JsonHttpResponseHandler() {

            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {

                JSONArray data = JSONUtils.getJSONArray(response, "data", null);
                List<GroupModel> array = null;
                if (data != null) {
                    array = new ArrayList<GroupModel>();
                    for (int j = 0; j < data.length(); j++) {
                        JSONObject dict = JSONUtils.getJsonArrayItem(data, j);
                        GroupModel model = GroupModel.initWithDict(dict);
                        // Entries that parse to null are skipped, so the list holds only real
                        // models.
                        if (model != null) {
                            array.add(model);
                        }
                    }
                }
                if (callback != null) {
                    callback.requestCompleted(array);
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
     * The four membership roles are declared in the order none, founder, admin and member, so
     * their ordinal values run from 0 to 3 in that order.
     */
    public enum GROUP_MEMBER_TYPE {
        GROUP_MEMBER_TYPE_NONE,    //非组成员
        GROUP_MEMBER_TYPE_FOUNDER, // 创始人
        GROUP_MEMBER_TYPE_ADMIN, //  组管理员
        GROUP_MEMBER_TYPE_MEMBER, // 普通组成员
    }


}
