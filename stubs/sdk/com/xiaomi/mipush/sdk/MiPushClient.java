// Stand-in for the Xiaomi MiPush SDK (com.xiaomi.mipush.sdk). No push service exists here: registering makes this
// install a regId of its own, and nothing is ever pushed.
package com.xiaomi.mipush.sdk;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/**
 * registerPush registers the device as the service would: the first call makes a random regId for this install and
 * keeps it (getRegId), and each call hands the register result to the app's PushMessageReceiver, the manifest's
 * receiver of {@link #ACTION_RECEIVE_MESSAGE}: found through the PackageManager and called at once, since Robolectric
 * delivers no broadcast to manifest receivers. No alias or account is ever confirmed, so those lists stay empty.
 */
public class MiPushClient {

    public static final String COMMAND_REGISTER = "register";
    public static final String COMMAND_SET_ALIAS = "set-alias";
    public static final String COMMAND_SET_ACCOUNT = "set-account";
    public static final String COMMAND_SUBSCRIBE_TOPIC = "subscribe-topic";
    public static final String COMMAND_UNSUBSCRIBE_TOPIC = "unsubscribe-topic";
    public static final String ACTION_RECEIVE_MESSAGE = "com.xiaomi.mipush.RECEIVE_MESSAGE";
    /** Stand-in: the extra holding the MiPushCommandMessage of a register result. */
    public static final String EXTRA_COMMAND = "mipush_command";

    public static void registerPush(Context context, String appID, String appToken) {
        if (getRegId(context) == null) {
            context.getSharedPreferences("mipush", Context.MODE_PRIVATE).edit()
                    .putString("regId", UUID.randomUUID().toString()).commit();
        }
        MiPushCommandMessage result = new MiPushCommandMessage();
        result.setCommand(COMMAND_REGISTER);
        result.getCommandArguments().add(getRegId(context));
        Intent intent = new Intent(ACTION_RECEIVE_MESSAGE).setPackage(context.getPackageName()).putExtra(EXTRA_COMMAND, result);
        for (ResolveInfo r : context.getPackageManager().queryBroadcastReceivers(intent, 0)) {
            try {
                ((BroadcastReceiver) Class.forName(r.activityInfo.name).newInstance()).onReceive(context, intent);
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    public static String getRegId(Context context) {
        return context.getSharedPreferences("mipush", Context.MODE_PRIVATE).getString("regId", null);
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
