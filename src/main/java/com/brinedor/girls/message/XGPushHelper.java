/*
 * Decodes the custom JSON payload of a clicked XG push notification into one of three targets,
 * chosen by its "t" field: a PostFeed for 1, a group ID for 2, or a baike ID for 3. Each static
 * getter builds a fresh XGPushMessage from the click result and returns one field. Calling several
 * getters therefore parses the same payload again each time.
 */
package com.brinedor.girls.message;

import com.brinedor.girls.Utils.JSONUtils;
import com.brinedor.girls.post.PostFeed;
import com.tencent.android.tpush.XGPushClickedResult;

import org.json.JSONException;
import org.json.JSONObject;

public class XGPushHelper {

    public static class XGPushMessage {

        PostFeed postFeed;
        String groupID;
        int baikeID;
        int type;

        /**
         * A null result passes null on, leaving every field at its default: postFeed and groupID
         * null, baikeID 0 and type 0.
         */
        public XGPushMessage(XGPushClickedResult result) {
            this(result != null ? result.getCustomContent() : null);
        }

        /** The same from the custom JSON alone, as a Xiaomi notification carries it. */
        XGPushMessage(String customContent) {
            if (customContent != null) {

                if (customContent.length() != 0) {
                    try {
                        JSONObject obj = new JSONObject(customContent);
                        // type is stored before the switch. Other types, or a missing "t" read as
                        // 0, leave the remaining fields untouched, and a parse failure leaves all
                        // of them at their defaults.
                        this.type = JSONUtils.getInt(obj, "t", 0);
                        if (obj != null) {
                            switch (type) {
                                case 1: {
                                    PostFeed postFeed = PostFeed.initWithDict(obj);
                                    this.postFeed = postFeed;
                                }
                                break;
                                case 2: {
                                    this.groupID = JSONUtils.getString(obj, "groupid", null);
                                }
                                break;
                                case 3: {
                                    // A type-3 payload without "baikeid" yields -1, while any
                                    // other type leaves baikeID at 0. Callers of getBaikeID can
                                    // therefore tell these two cases apart.
                                    this.baikeID = JSONUtils.getInt(obj, "baikeid", -1);
                                }
                                break;
                            }

                        }
                    } catch (JSONException e) {
                    }
                }


            }
        }
    }

    public static PostFeed getNotifyPostFeed(XGPushClickedResult result) {
        XGPushMessage message = new XGPushMessage(result);
        return message.postFeed;
    }

    public static String getGroupID(XGPushClickedResult result) {
        XGPushMessage message = new XGPushMessage(result);
        return message.groupID;
    }

    public static int getBaikeID(XGPushClickedResult result) {
        XGPushMessage message = new XGPushMessage(result);
        return message.baikeID;

    }

}
