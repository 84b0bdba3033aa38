/*
 * Holds a single shared instance that posts requests to the picture API and turns the JSON replies
 * into the nested model types. requestGroups first hands any cached groups to its callback, then
 * fetches fresh groups and replaces the cache. requestGroupPics and requestFavPics fetch pages of
 * feed items and report the next skip offset and the server's mixid for the following page.
 * requestPicDetail fetches one item, and downloadImg posts without reading the reply. Results
 * arrive through callbacks, with null on failure or when the reply has no "data".
 */
package com.brinedor.girls.model;

import com.brinedor.girls.Utils.ArrayUtils;
import com.brinedor.girls.Utils.GirlsNetClient;
import com.brinedor.girls.Utils.JSONUtils;
import com.brinedor.girls.group.GroupConfig.GroupTagModel;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import cz.msebera.android.httpclient.Header;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class PicsManager
{
    /**
     * Created lazily by getInstance.
     */
    private static PicsManager             instance;
    /**
     * Groups from the last reply that carried a "data" array; empty until then. Both requestGroups
     * and its response handler touch this list.
     */
    private List<PicGroupModel>            groups;

    private static final String API_ROOT = "http://api.example/";
    
    private PicsManager()
    {
        groups = new ArrayList<>();
    }

    /**
     * The outer check skips locking once the instance exists. The inner check, made while holding
     * the class lock, stops two threads that both passed the outer check from each creating an
     * instance.
     */
    public static PicsManager getInstance()
    {
        if (instance == null)
        {
            synchronized (PicsManager.class)
            {
                if (instance == null)
                {
                    instance = new PicsManager();
                }
            }
        }
        return instance;
    }

    /**
     * The callback can fire twice: first requestedCache with ArrayUtils.cloneList of the cached
     * groups, only when the cache is non-empty, then requestCompleted with the network result.
     * Because of this order, the cached list reaches the caller before the network reply arrives.
     */
    public void requestGroups(final AsyncHttpRequestCallBack.RequestObjectWithCacheCallback<List<PicGroupModel>> callback) {
        if (groups != null && !groups.isEmpty() && callback!=null) {
            callback.requestedCache(ArrayUtils.cloneList(groups));
        }
        
        // Every URL in this class is built by joining API_ROOT and a path with a slash.
        String url = String.format("%s/baikes/groups", API_ROOT);
        
        GirlsNetClient.getClient().post(url, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                List<PicGroupModel> responsePicList = null;
                
                if (response!=null) {
                    JSONArray data = JSONUtils.getJSONArray(response, "data", null);
                    if (data!=null) {
                        // The cache is cleared only when the reply carries a "data" array. A
                        // failure or a reply without "data" leaves the previous cache in place for
                        // the next call.
                        groups.clear();
                        responsePicList = new ArrayList<PicGroupModel>();
                        for (int i = 0; i < data.length(); i++) {
                            JSONObject jsonObject = JSONUtils.getJsonArrayItem(data, i);
                            // Each JSON item is parsed twice, so the cache and the caller's list
                            // hold separate objects, and changes the caller makes to its items do
                            // not reach the cache.
                            PicGroupModel item = PicGroupModel.initWithDict(jsonObject);
                            PicGroupModel item2 = PicGroupModel.initWithDict(jsonObject);
                            
                            groups.add(item);
                            responsePicList.add(item2);
                        }
                    }
                }
                
                // responsePicList is null when the reply or its "data" is missing, and an empty
                // list when "data" is an empty array.
                if (callback!=null) {
                    callback.requestCompleted(responsePicList);
                }
            }
            
            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                if (callback!=null) {
                    // Failure is reported as null, the same as a reply without "data", so the
                    // callback cannot tell the two apart.
                    callback.requestCompleted(null);
                }
            };
        });
    }
    
    /**
     * Result of one paged request: the items (null on failure), the skip value to send for the
     * next page, and the mixid from the reply's "meta".
     */
    public interface RequestGroupPicsItemsCallback
    {
        void requestCompleted(List<PicFeedModel> responsePicList,int responseSkip,long responseMixId);
    }
    
    /**
     * Posts groupid, skip, limit, mixid and tagid as given and parses each "data" item as a
     * PicFeedModel. For the next page, the caller passes back the skip and mixid it received.
     */
    public void requestGroupPics(int groupID, final int tagID, int skip, final int limit, long mixId, final RequestGroupPicsItemsCallback callback) {
        RequestParams requestParams = new RequestParams();
        requestParams.put("groupid", groupID);
        requestParams.put("skip", skip);
        requestParams.put("limit", limit);
        requestParams.put("mixid", mixId);
        requestParams.put("tagid", tagID);
        
        String url = String.format("%s/baikes/lists", API_ROOT);
        
        GirlsNetClient.getClient().post(url, requestParams, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                List<PicFeedModel> responsePicList = null;
                long responseMixId = 0;
                int responseSkip = 0;
                
                if (response!=null) {
                    JSONArray data = JSONUtils.getJSONArray(response, "data", null);
                    if (data!=null) {
                        
                        responsePicList = new ArrayList<PicsManager.PicFeedModel>();
                        
                        for (int i = 0; i < data.length(); i++) {
                            JSONObject jsonObject = JSONUtils.getJsonArrayItem(data, i);
                            PicFeedModel item = PicFeedModel.initWithDict_2(jsonObject);
                            responsePicList.add(item);
                        }
                        
                        JSONObject meta = JSONUtils.getJSONObject(response, "meta", null);
                        if (meta!=null) {
                            // mixid stays 0 when the reply has no "meta" object.
                            responseMixId = JSONUtils.getLong(meta, "mixid", 0);
                        }
                        
                        // The next offset grows by limit, not by the number of items returned. For
                        // example, skip 20 and limit 10 with a page of 3 items gives 30, while an
                        // empty page resets it to 0.
                        responseSkip = responsePicList.isEmpty() ? 0 : skip+limit;
                        
                    }
                }
                
                if (callback!=null) {
                    callback.requestCompleted(responsePicList, responseSkip, responseMixId);
                }
            }
            
            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                if (callback!=null) {
                    // On failure both skip and mixid come back as 0, along with a null list.
                    callback.requestCompleted(null,0,0);
                }
            };
        });
    }
    
    /**
     * Passes a plain JsonHttpResponseHandler, so this code does not read the reply or any failure.
     */
    public void downloadImg(int groupID,String bigID) {
        RequestParams requestParams = new RequestParams();
        requestParams.put("groupid", groupID);
        requestParams.put("bigid", bigID);
        
        String url = String.format("%s/baikes/downloadImg", API_ROOT);
        
        GirlsNetClient.getClient().post(url, requestParams, new JsonHttpResponseHandler());
    }
    
    /**
     * Posts bigid and parses the reply's "data" object as a PicDetailModel. The callback gets null
     * on failure or when "data" is missing.
     */
    public void requestPicDetail(String bigID, final AsyncHttpRequestCallBack.RequestObjectCallback<PicDetailModel> callback) {
        RequestParams requestParams = new RequestParams();
        requestParams.put("bigid", bigID);
        
        String url = String.format("%s/baikes/info", API_ROOT);
        
        GirlsNetClient.getClient().post(url, requestParams, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                PicDetailModel responseObject = null;
                
                JSONObject data = JSONUtils.getJSONObject(response, "data", null);
                if (data!=null) {
                    responseObject = PicDetailModel.initWithDict_3(data);
                }
                
                if (callback!=null) {
                    callback.requestCompleted(responseObject);
                }
            }
            
            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                if (callback!=null) {
                    callback.requestCompleted(null);
                }
            }
        });
    }

    /**
     * Works like requestGroupPics for a user's favourites: it sends uid instead of group and tag,
     * always adds filterType 7, and uses the same skip and mixid rules for the next page.
     */
    public void requestFavPics(String userID, int skip, final int limit, long mixId, final RequestGroupPicsItemsCallback callback) {
        RequestParams requestParams = new RequestParams();
        requestParams.put("uid", userID);
        requestParams.put("skip", skip);
        requestParams.put("limit", limit);
        requestParams.put("mixid", mixId);
        requestParams.put("filterType", 7);
        
        String url = String.format("%s/profiles/favs", API_ROOT);
        
        GirlsNetClient.getClient().post(url, requestParams, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                List<PicFeedModel> responsePicList = null;
                long responseMixId = 0;
                int responseSkip = 0;
                
                if (response!=null) {
                    JSONArray data = JSONUtils.getJSONArray(response, "data", null);
                    if (data!=null) {

                        responsePicList = new ArrayList<PicsManager.PicFeedModel>();
                        
                        for (int i = 0; i < data.length(); i++) {
                            JSONObject jsonObject = JSONUtils.getJsonArrayItem(data, i);
                            PicFeedModel item = PicFeedModel.initWithDict_2(jsonObject);
                            responsePicList.add(item);
                        }
                        
                        JSONObject meta = JSONUtils.getJSONObject(response, "meta", null);
                        if (meta!=null) {
                            responseMixId = JSONUtils.getLong(meta, "mixid", 0);
                        }
                        
                        responseSkip = responsePicList.isEmpty() ? 0 : skip+limit;
                        
                    }
                }
                
                if (callback!=null) {
                    callback.requestCompleted(responsePicList, responseSkip, responseMixId);
                }
            }
            
            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                if (callback!=null) {
                    callback.requestCompleted(null,0,0);
                }
            };
        });
    }

    /**
     * A picture group with a title, description, cover images, counts and tags. tags is always a
     * list after construction, and empty when the JSON has no "tags" array. The factory returns
     * null for null input.
     */
    public static class PicGroupModel implements Serializable {
        private static final long serialVersionUID = 1869433850422337715L;
        
        public int      groupID;
        public String   title;
        public String   detail;
        public String   thumbUrl;
        public int      todayCount;
        public int      totalCount;
        public String   coverThumbUrl;
        
        public List<GroupTagModel>  tags;
        
        public static PicGroupModel initWithDict(JSONObject dic) {
            if (dic!=null) {
                return new PicGroupModel(dic);
            }else{
                return null;
            }
        }
        
        private PicGroupModel(JSONObject dic) {
            this.groupID = JSONUtils.getInt(dic, "groupid", 0);
            this.title = JSONUtils.getString(dic, "title", null);
            this.detail = JSONUtils.getString(dic, "desc", null);
            this.thumbUrl = JSONUtils.getString(dic, "coverimg", null);
            this.coverThumbUrl = JSONUtils.getString(dic, "smallimg", null);
            this.todayCount = JSONUtils.getInt(dic, "", 0);
            
            // Counts come from the nested "counter" then "data" object: "group_baikes" gives the
            // total and "group_daycmts" gives today's count. Without that object, totalCount stays
            // 0.
            JSONObject counter = JSONUtils.getJSONObject(dic, "counter", null);
            if (counter!=null) {
                JSONObject data = JSONUtils.getJSONObject(counter, "data", null);
                if (data!=null) {
                    this.totalCount = JSONUtils.getInt(data, "group_baikes", 0);
                    this.todayCount = JSONUtils.getInt(data, "group_daycmts", 0);
                }
            }
            
            tags = new ArrayList<GroupTagModel>();
            
            JSONArray tagArray = JSONUtils.getJSONArray(dic, "tags", null);
            if (tagArray!=null) {
                for (int i = 0; i < tagArray.length(); i++) {
                    JSONObject jsonObject = JSONUtils.getJsonArrayItem(tagArray, i);
                    GroupTagModel item = GroupTagModel.initWithDict(jsonObject);
                    
                    tags.add(item);
                }
            }
        }
    }
    
    /**
     * A feed item on top of BaseModel: a thumbnail from "bigImg" with its size, detail text from
     * "digest", a detail image, group id and description. tags stays null when the JSON has no
     * "tags" array, which is why the field's note warns it may be empty.
     */
    public static class PicFeedModel extends BaseModel {
        private static final long serialVersionUID = 9048121474207627602L;
        
        public String thumbUrl;
        public String detail;
        public String detailImgUrl;
        public int    groupID;
        public float  thumbWidth;
        public float  thumbHeight;
        public String desc;
        
        /**
         * 此字段可能为空
         */
        public List<GroupTagModel>  tags;
        
        public static BaseModel initWithDict(JSONObject jsonObject) {
            return PicFeedModel.initWithDict_2(jsonObject);
        }
        
        public static PicFeedModel initWithDict_2(JSONObject dic) {
            if (dic!=null) {
                return new PicFeedModel(dic);
            }else{
                return null;
            }
        }
        
        public PicFeedModel(JSONObject dic) {
            super(dic);
            
            this.thumbUrl = JSONUtils.getString(dic, "bigImg", null);
            this.detail = JSONUtils.getString(dic, "digest", null);
            this.groupID = JSONUtils.getInt(dic, "groupid", 0);
            // Sizes are read as int and widened to float. A missing size gives 1 rather than 0, so
            // a width-to-height ratio built from two missing sizes is 1 instead of a division by
            // zero.
            this.thumbWidth = JSONUtils.getInt(dic, "bigImgWidth", 1);
            this.thumbHeight = JSONUtils.getInt(dic, "bigImgHeight", 1);
            this.detailImgUrl = JSONUtils.getString(dic, "detailImg", null);
            this.desc = JSONUtils.getString(dic, "desc", null);
            
            JSONArray tagsArray = JSONUtils.getJSONArray(dic, "tags", null);
            if (tagsArray!=null) {
                tags = new ArrayList<GroupTagModel>();
                for (int i = 0; i < tagsArray.length(); i++) {
                    JSONObject item = JSONUtils.getJsonArrayItem(tagsArray, i);
                    GroupTagModel tagItem = GroupTagModel.initWithDict(item);
                    tags.add(tagItem);
                }
            }
        }
    }
    
    /**
     * Pairs a list of feed items with a position in it. The list constructor stores the given list
     * and position. The single-item constructor wraps one item in a new list at position 0.
     */
    public static class PicFeedListModel implements Serializable {
        private static final long serialVersionUID = 8038282586805849416L;
        
        public List<PicFeedModel>    datas;
        public int              position;
        
        public PicFeedListModel(List<PicFeedModel> datas,int currentPostion) {
            position = 0;
            this.datas = datas;
            this.position = currentPostion;
        }
        
        public PicFeedListModel(PicFeedModel data) {
            position = 0;
            this.datas = new ArrayList<PicFeedModel>();
            this.datas.add(data);
        }
    }
    
    /**
     * A feed item with extra detail: it reads every PicFeedModel field through super, then adds
     * "body" and "imgList". imgList stays null when the key is missing. When present, it comes
     * from Arrays.asList, which is fixed-size and backed by the array, so add or remove throws
     * UnsupportedOperationException.
     */
    public static class PicDetailModel extends PicFeedModel {
        private static final long serialVersionUID = 7571538360357223264L;
        
        // 下面是比PicFeedModel多的一些数据
        public String               photoUrl;
        public String               body;
        public String               content;
        public List<String>         imgList;
        
        /**
         * This static method hides the parent's method of the same name and returns a
         * PicDetailModel typed as PicFeedModel. A call made through PicFeedModel.initWithDict_2
         * still builds a plain PicFeedModel, because static methods are not overridden.
         */
        public static PicFeedModel initWithDict_2(JSONObject dic) {
            return PicDetailModel.initWithDict_3(dic);
        }
        
        public static PicDetailModel initWithDict_3(JSONObject dic) {
            if (dic!=null) {
                return new PicDetailModel(dic);
            }else{
                return null;
            }
        }
        
        private PicDetailModel(JSONObject dic){
            super(dic);
            
            body = JSONUtils.getString(dic, "body", null);
            
            String[] imgArray = JSONUtils.getStringArray(dic, "imgList", null);
            if (imgArray!=null) {
                imgList = Arrays.asList(imgArray);
            }
        }
    }
}
