// Stand-in for the Xiaomi MiPush SDK (com.xiaomi.mipush.sdk). No push service exists here: it does no real work
// beyond letting the app's code compile and run.
package com.xiaomi.mipush.sdk;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

/**
 * Without the service a registration never completes: there is no regId, and no alias or account is ever
 * confirmed, so the lists stay empty.
 */
public class MiPushClient {

    public static final String COMMAND_REGISTER = "register";
    public static final String COMMAND_SET_ALIAS = "set-alias";
    public static final String COMMAND_SET_ACCOUNT = "set-account";
    public static final String COMMAND_SUBSCRIBE_TOPIC = "subscribe-topic";
    public static final String COMMAND_UNSUBSCRIBE_TOPIC = "unsubscribe-topic";

    public static void registerPush(Context context, String appID, String appToken) {
    }

    public static String getRegId(Context context) {
        return null;
    }

    public static List<String> getAllAlias(Context context) {
        return new ArrayList<String>();
    }

    public static void setAlias(Context context, String alias, String category) {
    }

    public static List<String> getAllUserAccount(Context context) {
        return new ArrayList<String>();
    }

    public static void setUserAccount(Context context, String userAccount, String category) {
    }

    public static void unsubscribe(Context context, String topic, String category) {
    }
}
