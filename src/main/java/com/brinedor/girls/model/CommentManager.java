/*
 * Wraps the backend's like, favorite, comment, moderation and comment-list endpoints as
 * asynchronous POST calls that report back through callbacks. Each request method builds a
 * RequestParams set and posts it through the shared GirlsNetClient client with a
 * JsonHttpResponseHandler; requestComments is the exception when given an empty post id, since it
 * then sends nothing. A transport or HTTP error goes to onFailure, which reports false in every
 * method. onSuccess decides success differently per method: some use HTTP status 200 alone, some
 * also need a non-null body, and others need a code field of 200 inside the body. like, addComment
 * and reportShare also hand any levelAlert object in the reply to the level manager before calling
 * back.
 */
package com.brinedor.girls.model;

import android.text.TextUtils;

import com.brinedor.girls.Utils.GirlsNetClient;
import com.brinedor.girls.Utils.JSONUtils;
import com.brinedor.girls.Utils.TBitmapUtility;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import cz.msebera.android.httpclient.Header;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class CommentManager {

    /**
     * Shared instance, created on the first call to instance(); this class never resets it.
     */
    private static CommentManager instance = null;

    /**
     * The null check and the creation both run under the class lock, so two threads calling at
     * once can't each build their own instance.
     */
    public static CommentManager instance() {
        synchronized(CommentManager.class) {
            if (instance == null) {
                instance = new CommentManager();
            }
			return instance;
		}
    }

    /**
     * Private so that instance() is the only way to obtain a CommentManager.
     */
    private CommentManager() {
    }

    /**
     * Posts bigID to the likes add path when ikeOrUnlike is true and to the del path when it is
     * false. Success needs HTTP 200 and a non-null body. Any levelAlert object in the reply is
     * forwarded to the level manager before the callback fires.
     */
    public void like(boolean ikeOrUnlike, String bigID, final AsyncHttpRequestCallBack.BooleanCallBack callback) {
        String requestURL = String.format("%s/%s", "http://api.girls.example/", ikeOrUnlike ? "likes/add" : "likes/del");
        RequestParams params = new RequestParams();
        params.put("bigid", bigID);
        GirlsNetClient.getClient().post(requestURL, params, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int state, Header[] headers, JSONObject jsonObject) {
                // A null body or any status other than 200 reports false and skips the levelAlert
                // step entirely.
                if (jsonObject == null || state != 200) {
                    if (callback != null) {
                        callback.requestCompleted(false);
                    }
                    return;
                }
                JSONObject levelJson = JSONUtils.getJSONObject(jsonObject, "levelAlert", null);
                if (levelJson != null) {
                    LevelAlertModel model = LevelAlertModel.initWithDict(levelJson);
                    UserManager.LevelManager.instance().providerModel(model);
                }

                if (callback != null) {
                    callback.requestCompleted(true);
                }
            }

            @Override
            public void onFailure(int state, Header[] headers, Throwable throwable, JSONObject jsonObject) {
                if (callback != null) {
                    callback.requestCompleted(false);
                }
            }
        });
    }

    /**
     * Posts bigID and judges success by the HTTP status alone; the body is never inspected, so a
     * 200 with no JSON body still reports true.
     */
    public void unlike(boolean ikeOrUnlike, String bigID, final AsyncHttpRequestCallBack.BooleanCallBack callback) {
        String requestURL = String.format("%s/%s", "http://api.girls.example/", ikeOrUnlike ? "likes/unlike" : "likes/unlike");
        RequestParams params = new RequestParams();
        params.put("bigid", bigID);
        GirlsNetClient.getClient().post(requestURL, params, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int state, Header[] headers, JSONObject jsonObject) {
                if (state == 200 && callback != null) {
                    callback.requestCompleted(true);
                } else if (callback != null) {
                    callback.requestCompleted(false);
                }
            }

            @Override
            public void onFailure(int state, Header[] headers, Throwable throwable, JSONObject jsonObject) {
                if (callback != null) {
                    callback.requestCompleted(false);
                }
            }
        });
    }

    /**
     * Posts bigID to the favs add path when favOrUnfav is true and to the del path when it is
     * false. It uses the same rule as like, HTTP 200 plus a non-null body, but it does not look at
     * levelAlert.
     */
    public void fav(boolean favOrUnfav, String bigID, final AsyncHttpRequestCallBack.BooleanCallBack callback) {
        String requestURL = String.format("%s/%s", "http://api.girls.example/", favOrUnfav ? "favs/add" : "favs/del");
        RequestParams params = new RequestParams();
        params.put("bigid", bigID);
        GirlsNetClient.getClient().post(requestURL, params, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int state, Header[] headers, JSONObject jsonObject) {
                if (jsonObject == null || state != 200) {
                    if (callback != null) {
                        callback.requestCompleted(false);
                    }
                    return;
                }

                if (callback != null) {
                    callback.requestCompleted(true);
                }
            }

            @Override
            public void onFailure(int state, Header[] headers, Throwable throwable, JSONObject jsonObject) {
                if (callback != null) {
                    callback.requestCompleted(false);
                }
            }
        });
    }

    /**
     * 举报
     */
    public void report(String bigID, final AsyncHttpRequestCallBack.BooleanCallBack callback) {
        // Success needs HTTP 200 and a non-null body; the body's own code field is not checked.
        String requestURL = String.format("%s/publics/report", "http://api.girls.example/");
        RequestParams params = new RequestParams();
        params.put("bigid", bigID);
        GirlsNetClient.getClient().post(requestURL, params, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject jsonObject) {
               if (statusCode == 200 && jsonObject != null) {
                   if (callback != null) {
                       callback.requestCompleted(true);
                   }
               } else if (callback != null) {
                   callback.requestCompleted(false);
               }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject jsonObject) {
                if (callback != null) {
                    callback.requestCompleted(false);
                }
            }
        });
    }

    /**
     * 屏蔽
     */
    public void prevent(String bigID, final AsyncHttpRequestCallBack.BooleanCallBack callback) {
        // Uses the same success rule as report: HTTP 200 plus a non-null body, with no check of
        // the code field.
        String requestURL = String.format("%s/publics/prevent", "http://api.girls.example/");
        RequestParams params = new RequestParams();
        params.put("bigid", bigID);
        GirlsNetClient.getClient().post(requestURL, params, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject jsonObject) {
                if (statusCode == 200 && jsonObject != null) {
                    if (callback != null) {
                        callback.requestCompleted(true);
                    }
                } else if (callback != null) {
                    callback.requestCompleted(false);
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject jsonObject) {
                if (callback != null) {
                    callback.requestCompleted(false);
                }
            }
        });
    }

    /**
     * 添加评论
     */
    public void addComment(final AddCommentModel model, final AsyncHttpRequestCallBack.RequestBooleanAndObjectCallback<String> callback) {
        // Success is read from the code field of the reply body, not from the HTTP status. 404 is
        // passed as the fallback, so a body without a code counts as failure, and only then is the
        // body's message handed to the callback.
        String requestURL = String.format("%s/comments/add", "http://api.girls.example/");
        RequestParams params = new RequestParams();
        params.put("bigid", model.bigID);
        // Empty content and an empty reply id are sent as empty strings rather than left out, so
        // body and recid are always present; emojigif, by contrast, is sent only when set.
        params.put("body", TextUtils.isEmpty(model.content) ? "" : model.content);
        params.put("recid", TextUtils.isEmpty(model.sourceCommentID) ? "" : model.sourceCommentID);
        if (!TextUtils.isEmpty(model.emoticonUrl)) {
            params.put("emojigif", model.emoticonUrl);
        }

        // A picture is attached only if model.photo names an existing file. The scaled file from
        // TBitmapUtility.scal is sent when it exists and is non-empty. Otherwise the original is
        // sent if it is non-empty, and if both are empty no pic part is added.
        File compressedFile = null;
        if (model.photo != null) {
            File imgFile = new File(model.photo);
            if (imgFile.exists()) {
                // A FileNotFoundException is swallowed, so the comment is still posted, just
                // without a picture.
                try {
                    compressedFile = TBitmapUtility.scal(model.photo);
                    if (compressedFile != null && compressedFile.exists() && compressedFile.length() > 0) {
                        params.put("pic", compressedFile, "image/jpeg", "pic");
                    } else if (imgFile.length() > 0) {
                        params.put("pic", imgFile, "image/jpeg", "pic");
                    }
                } catch (FileNotFoundException e) {
                }
            }
        }
        // compressedFile is reassigned above, so the anonymous handler can't capture it; this
        // final copy exists for that reason. It is kept even when the scaled file was not
        // attached, so both handlers can remove it.
        final File uploadTempFile = compressedFile;

        GirlsNetClient.getClient().post(requestURL, params, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject jsonObject) {

                try {
                    // The scaled file is deleted when the request ends, in both handlers. The
                    // deletion is skipped when the file's absolute path equals model.photo, so the
                    // user's own picture is not removed if scal returned the source file itself.
                    if (uploadTempFile != null && uploadTempFile.exists()) {
                        if (!uploadTempFile.getAbsolutePath().equals(model.photo)) {
                            uploadTempFile.delete();
                        }
                    }
                } catch (Exception e) {
                }

                // For example, a body with code 500 and a message gives false plus that message. A
                // body with no code gives false through the 404 default.
                int code = JSONUtils.getInt(jsonObject, "code", 404);
                boolean success = (code == 200);

                // levelAlert is forwarded whether or not the code is 200.
                JSONObject levelJson = JSONUtils.getJSONObject(jsonObject, "levelAlert", null);
                if (levelJson != null) {
                    LevelAlertModel levelModel = LevelAlertModel.initWithDict(levelJson);
                    UserManager.LevelManager.instance().providerModel(levelModel);
                }
                // message stays null on success, so callers receive null text with a good result.
                String message = null;
                if (!success) {
                    message = JSONUtils.getString(jsonObject, "message", null);
                }

                if (callback != null) {
                    callback.requestCompleted(success, message);
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject jsonObject) {

                try {
                    if (uploadTempFile != null && uploadTempFile.exists()) {
                        if (!uploadTempFile.getAbsolutePath().equals(model.photo)) {
                            uploadTempFile.delete();
                        }
                    }
                } catch (Exception e) {
                }
                if (callback != null) {
                    // A transport or HTTP error reports false with no message, even if the error
                    // body carries one.
                    callback.requestCompleted(false, null);
                }
            }
        });
    }

    /**
     * 删除评论
     */
    public void deleteComment(String cid, final AsyncHttpRequestCallBack.BooleanCallBack callback) {
        // Sends the comment id as cid; HTTP 200 alone decides success, whatever the body holds.
        String requestURL = String.format("%s/comments/del", "http://api.girls.example/");
        RequestParams params = new RequestParams();
        params.put("cid", cid);
        GirlsNetClient.getClient().post(requestURL, params, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject jsonObject) {
                if (statusCode == 200) {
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
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject jsonObject) {
                if (callback != null) {
                    callback.requestCompleted(false);
                }
            }
        });
    }

    /**
     * Follows the same shape as deleteComment but posts to the diggs add path: one comment id in,
     * and HTTP 200 alone decides the result.
     */
    public void likeComment(String cid, final AsyncHttpRequestCallBack.BooleanCallBack callback) {
        String requestURL = String.format("%s/diggs/add", "http://api.girls.example/");
        RequestParams params = new RequestParams();
        params.put("cid", cid);
        GirlsNetClient.getClient().post(requestURL, params, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject jsonObject) {
                if (statusCode == 200) {
                    if (callback != null) {
                        callback.requestCompleted(true);
                    }
                } else if (callback != null) {
                    callback.requestCompleted(false);
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject jsonObject) {
                if (callback != null) {
                    callback.requestCompleted(false);
                }
            }
        });
    }

    /**
     * Sends the post id, the target group id and uid together. Success is read from the body's
     * code field, with 404 as the fallback, so an HTTP 200 whose body lacks a code reports false.
     */
    public void changeToGroup(String bigID, int groupID, String uid, final AsyncHttpRequestCallBack.BooleanCallBack callback) {
        String requestURL = String.format("%s/posts/postSwitchGroup", "http://api.girls.example/");
        RequestParams params = new RequestParams();
        params.put("bigid", bigID);
        params.put("groupid", groupID);
        params.put("uid", uid);

        GirlsNetClient.getClient().post(requestURL, params, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject jsonObject) {
                int code = JSONUtils.getInt(jsonObject, "code", 404);
                boolean success = (code == 200);
                if (callback != null) {
                    callback.requestCompleted(success);
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject jsonObject) {
                if (callback != null) {
                    callback.requestCompleted(false);
                }
            }
        });
    }

    /**
     * Posts only uid and uses the same code-field success rule as changeToGroup.
     */
    public void addUserToBlacklist(String uid, final AsyncHttpRequestCallBack.BooleanCallBack callback) {
        String requestURL = String.format("%s/publics/userBlackList", "http://api.girls.example/");
        RequestParams params = new RequestParams();
        params.put("uid", uid);

        GirlsNetClient.getClient().post(requestURL, params, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject jsonObject) {
                int code = JSONUtils.getInt(jsonObject, "code", 404);
                boolean success = (code == 200);
                if (callback != null) {
                    callback.requestCompleted(success);
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject jsonObject) {
                if (callback != null) {
                    callback.requestCompleted(false);
                }
            }
        });
    }

    /**
     * Sends postID under the bigid key; success is decided by a body code of 200.
     */
    public void tagAD(String postID, final AsyncHttpRequestCallBack.BooleanCallBack callback) {
        String requestURL = String.format("%s/publics/postsFilter", "http://api.girls.example/");
        RequestParams params = new RequestParams();
        params.put("bigid", postID);

        GirlsNetClient.getClient().post(requestURL, params, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject jsonObject) {
                int code = JSONUtils.getInt(jsonObject, "code", 404);
                boolean success = (code == 200);
                if (callback != null) {
                    callback.requestCompleted(success);
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject jsonObject) {
                if (callback != null) {
                    callback.requestCompleted(false);
                }
            }
        });
    }

    /**
     * Sends postID as bigid; the body code, not the HTTP status, decides success.
     */
    public void homeIt(String postID, final AsyncHttpRequestCallBack.BooleanCallBack callback) {
        String requestURL = String.format("%s/publics/postsIsSelected", "http://api.girls.example/");
        RequestParams params = new RequestParams();
        params.put("bigid", postID);

        GirlsNetClient.getClient().post(requestURL, params, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject jsonObject) {
                int code = JSONUtils.getInt(jsonObject, "code", 404);
                boolean success = (code == 200);
                if (callback != null) {
                    callback.requestCompleted(success);
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject jsonObject) {
                if (callback != null) {
                    callback.requestCompleted(false);
                }
            }
        });
    }

    /**
     * 上报分享帖子
     */
    public void reportShare(String postID, final AsyncHttpRequestCallBack.BooleanCallBack callback) {
        // Sends postID as bigid. Success needs a body whose code is 200, and only in that case is
        // any levelAlert forwarded to the level manager, before the callback.
        String requestURL = String.format("%s/publics/setUserLatestShare", "http://api.girls.example/");
        RequestParams params = new RequestParams();
        params.put("bigid", postID);

        GirlsNetClient.getClient().post(requestURL, params, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject jsonObject) {
                if (jsonObject != null) {
                    int code = JSONUtils.getInt(jsonObject, "code", 404);
                    if (code == 200) {
                        JSONObject levelJson = JSONUtils.getJSONObject(jsonObject, "levelAlert", null);
                        if (levelJson != null) {
                            LevelAlertModel model = LevelAlertModel.initWithDict(levelJson);
                            UserManager.LevelManager.instance().providerModel(model);
                        }

                        if (callback != null) {
                            callback.requestCompleted(true);
                        }
                    } else if (callback != null) {
                        callback.requestCompleted(false);
                    }
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject jsonObject) {
                if (callback != null) {
                    callback.requestCompleted(false);
                }
            }
        });
    }

    /**
     * Has the same shape as homeIt: bigid goes in, and a body code of 200 means success.
     */
    public void topIt(String postID, final AsyncHttpRequestCallBack.BooleanCallBack callback) {
        String requestURL = String.format("%s/publics/postsIsTop", "http://api.girls.example/");
        RequestParams params = new RequestParams();
        params.put("bigid", postID);

        GirlsNetClient.getClient().post(requestURL, params, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject jsonObject) {
                int code = JSONUtils.getInt(jsonObject, "code", 404);
                boolean success = (code == 200);
                if (callback != null) {
                    callback.requestCompleted(success);
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject jsonObject) {
                if (callback != null) {
                    callback.requestCompleted(false);
                }
            }
        });
    }

    /**
     * Has the same shape as topIt, but posts to the recommend path.
     */
    public void recommendIt(String postID, final AsyncHttpRequestCallBack.BooleanCallBack callback) {
        String requestURL = String.format("%s/publics/postsIsRecommend", "http://api.girls.example/");
        RequestParams params = new RequestParams();
        params.put("bigid", postID);

        GirlsNetClient.getClient().post(requestURL, params, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject jsonObject) {
                int code = JSONUtils.getInt(jsonObject, "code", 404);
                boolean success = (code == 200);
                if (callback != null) {
                    callback.requestCompleted(success);
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject jsonObject) {
                if (callback != null) {
                    callback.requestCompleted(false);
                }
            }
        });
    }

    /**
     * The ordinal, not the name, is sent as filterType, so adding or reordering constants changes
     * the number the server receives.
     */
    public enum COMMENT_FILTER_TYPE {
        COMMENT_FILTER_TYPE_ASC,    //0 时间正排
        COMMENT_FILTER_TYPE_DESC,   //1 时间倒叙
        COMMENT_FILTER_TYPE_POSTER, //2 楼主
        COMMENT_FILTER_TYPE_HOT;    //3 最热
    }

    /**
     * nextSkip and nextMixId are the values to pass back as skip and mixID when fetching the
     * following page.
     */
    public interface CommentManagerCommentsCallBack {
        void requestCommentsCompleted(boolean success, int nextSkip, long nextMixId, List<CommentModel> commentModels);
    }

    /**
     * Fetches one page of comments. An empty or null postID returns at once, with no request and
     * no callback. On HTTP 200, nextSkip is skip + limit regardless of how many comments arrived;
     * for example, skip 20 and limit 20 give 40 even if only 5 came back.
     */
    public void requestComments(String postID, int skip, int limit, COMMENT_FILTER_TYPE filterType, long mixID, final CommentManagerCommentsCallBack callback) {
        if ( TextUtils.isEmpty(postID) ) {
            return;
        }
        String requestURL = String.format("%s/comments/lists", "http://api.girls.example/");
        RequestParams params = new RequestParams();
        params.put("bigid", postID);
        params.put("skip", skip);
        params.put("limit", limit);
        params.put("filterType", filterType.ordinal());
        params.put("mixid", mixID);
        GirlsNetClient.getClient().post(requestURL, params, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject jsonObject) {
                List<CommentModel> commentModels = new ArrayList<CommentModel>();
                long nextMixID = 0;
                if (statusCode == 200) {
                    JSONArray dataArray = JSONUtils.getJSONArray(jsonObject, "data", null);
                    if (dataArray != null && dataArray.length() > 0) {
                        for (int i = 0; i < dataArray.length(); i++) {
                            // If an item can't be read as an object and comes back null,
                            // initWithDict returns null, and that null is still added to the list.
                            JSONObject commentDict = JSONUtils.getJsonArrayItem(dataArray, i);
                            CommentModel commentModel = CommentModel.initWithDict(commentDict);
                            commentModels.add(commentModel);
                        }

                        // meta is read only for a non-empty page, so an empty page, or a missing
                        // meta, always yields 0 for the next mix id.
                        JSONObject metaDict = JSONUtils.getJSONObject(jsonObject, "meta", null);
                        if (metaDict != null) {
                            nextMixID = JSONUtils.getLong(metaDict, "mixid", 0);
                        }
                    }

                    if (callback != null) {
                        callback.requestCommentsCompleted(true, skip + limit, nextMixID, commentModels);
                    }
                } else {
                    if (callback != null) {
                        callback.requestCommentsCompleted(false, 0, 0, commentModels);
                    }
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject jsonObject) {
                if (callback != null) {
                    // The non-200 branch passes an empty list, but a failure passes null for the
                    // list, so callers must handle both.
                    callback.requestCommentsCompleted(false, 0, 0, null);
                }
            }
        });
    }
}
