/*
 * Robolectric tests of the push paths. They cover XG text messages, the XG notification callback,
 * Xiaomi pass-through messages, notification clicks from both services, and the upload of both
 * push ids on a fresh start. The @Before method puts the app in the background, so pushes notify
 * as well as broadcast. The unread-broadcast counter adds up over a whole test, which is why its
 * expected values rise 1, 2, 3, 4. Notifications are cancelled between steps so that each lookup
 * by id sees only the newest one.
 */
package com.brinedor.girls.message;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.brinedor.girls.AppTestBase;
import com.brinedor.girls.GirlsApplication;
import com.brinedor.girls.MainActivity;
import com.brinedor.girls.R;
import com.brinedor.girls.common.Constants;
import com.brinedor.girls.group.GroupDetailListActivity;
import com.brinedor.girls.meitu.PicListViewActivity;
import com.brinedor.girls.model.UserManager;
import com.brinedor.girls.post.PostDetailsActivity;
import com.brinedor.girls.post.PostFeed;
import com.google.gson.JsonObject;
import com.tencent.android.tpush.XGNotifaction;
import com.tencent.android.tpush.XGPushClickedResult;
import com.tencent.android.tpush.XGPushConfig;
import com.tencent.android.tpush.XGPushManager;
import com.tencent.android.tpush.XGPushTextMessage;
import com.xiaomi.mipush.sdk.MiPushClient;
import com.xiaomi.mipush.sdk.MiPushMessage;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class PushMessageTest extends AppTestBase {

    /**
     * Custom content of type 1 names a post by bigid and title; type 100 announces unread
     * messages.
     */
    private static final String POST = "{\"t\":1,\"bigid\":\"21000001\",\"title\":\"我家猫咪学会开门了\"}";
    private static final String UNREAD = "{\"t\":100}";

    private GirlsApplication app;
    private NotificationManager notifications;

    @Before
    public void appInBackground() {
        app = GirlsApplication.getInstance();
        notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // With isActive false, each test starts with the app treated as in the background.
        GirlsApplication.isActive = false;
    }

    /**
     * Builds an XG text message with a fixed title and content and the given custom content.
     */
    private static XGPushTextMessage text(String custom) {
        XGPushTextMessage m = new XGPushTextMessage();
        m.setTitle("美萌");
        m.setContent("新消息");
        m.setCustomContent(custom);
        return m;
    }

    private static void assertOpens(Class<? extends Activity> target, Intent intent) {
        assertEquals(target.getName(), intent.getComponent().getClassName());
    }

    /**
     * Counts every broadcast the application has sent so far with the unread-messages action, so
     * the count only grows during a test.
     */
    private int unreadBroadcasts() {
        int n = 0;
        for (Intent i : shadowOf(app).getBroadcastIntents()) {
            n += Constants.REMOTE_NOTIFICATION_UNREAD_MESSAGES.equals(i.getAction()) ? 1 : 0;
        }
        return n;
    }

    @Test
    public void pushedPostNotifiesAndItsClickOpensThePostThenBackGoesToMain() throws Exception {
        new XGMessageReceiver().onTextMessage(app, text(POST));

        // A pushed post is notified under the thread id, with the message content as its text.
        Notification n = shadowOf(notifications).getNotification(MessageNotifyHelper.NOTIFICATION_THREAD_ID);
        assertEquals("新消息", shadowOf(n).getContentText());
        // The saved intent is the one the notification's pending intent would start.
        Intent click = shadowOf(n.contentIntent).getSavedIntent();
        assertOpens(PostDetailsActivity.class, click);

        final PostDetailsActivity post = Robolectric.buildActivity(PostDetailsActivity.class, click).setup().get();
        // The chat bar becoming visible is taken as the post having loaded.
        waitFor(() -> post.findViewById(R.id.chat_bar).getVisibility() == View.VISIBLE);
        post.onBackPressed();
        // Back from a post opened by a push starts MainActivity.
        assertOpens(MainActivity.class, shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void unreadMessagesBroadcastAndNotifyOnlyInBackgroundOnEveryPushPath() throws Exception {
        // Both receivers are declared for their services' broadcasts.
        List<String> receivers = new ArrayList<>();
        // The manifest is queried for receivers of each service's message action within this
        // package, collecting their class names.
        for (String action : new String[]{"com.tencent.android.tpush.action.PUSH_MESSAGE", "com.xiaomi.mipush.RECEIVE_MESSAGE"}) {
            for (ResolveInfo r : app.getPackageManager().queryBroadcastReceivers(new Intent(action).setPackage(app.getPackageName()), 0)) {
                receivers.add(r.activityInfo.name);
            }
        }
        assertTrue(receivers.contains(XGMessageReceiver.class.getName()));
        assertTrue(receivers.contains(XMMessageReceiver.class.getName()));

        // XG text message: broadcast and, in the background, a notification that opens the inbox.
        new XGMessageReceiver().onTextMessage(app, text(UNREAD));
        assertEquals(1, unreadBroadcasts());
        Notification n = shadowOf(notifications).getNotification(MessageNotifyHelper.NOTIFICATION_MESSAGE_ID);
        assertOpens(MessageListActivity.class, shadowOf(n.contentIntent).getSavedIntent());
        // Cancelling keeps the later lookups by id from finding this notification.
        notifications.cancelAll();

        // In front: the broadcast only.
        GirlsApplication.isActive = true;
        new XGMessageReceiver().onTextMessage(app, text(UNREAD));
        assertEquals(2, unreadBroadcasts());
        assertNull(shadowOf(notifications).getNotification(MessageNotifyHelper.NOTIFICATION_MESSAGE_ID));
        GirlsApplication.isActive = false;

        // XG notification callback of the application.
        XGNotifaction notifaction = new XGNotifaction();
        notifaction.setContent("新消息");
        notifaction.setCustomContent(UNREAD);
        // The callback registered with XGPushManager handles the notification, broadcasting and
        // notifying like a text message.
        XGPushManager.getNotifactionCallback().handleNotify(notifaction);
        assertEquals(3, unreadBroadcasts());
        assertNotNull(shadowOf(notifications).getNotification(MessageNotifyHelper.NOTIFICATION_MESSAGE_ID));
        notifications.cancelAll();

        // Xiaomi pass-through messages go through the handler on the main thread.
        MiPushMessage unread = new MiPushMessage();
        unread.setContent(UNREAD);
        // Pass-through messages are handed to a main-thread handler, so the looper is idled before
        // any assertion. By then the unread message has broadcast and notified, and the post has
        // notified under the thread id.
        new XMMessageReceiver().onReceivePassThroughMessage(app, unread);
        MiPushMessage post = new MiPushMessage();
        post.setDescription("新帖");
        post.setContent(POST);
        new XMMessageReceiver().onReceivePassThroughMessage(app, post);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(4, unreadBroadcasts());
        assertNotNull(shadowOf(notifications).getNotification(MessageNotifyHelper.NOTIFICATION_MESSAGE_ID));
        Notification thread = shadowOf(notifications).getNotification(MessageNotifyHelper.NOTIFICATION_THREAD_ID);
        // For a Xiaomi post the notification text is the message description.
        assertEquals("新帖", shadowOf(thread).getContentText());
        assertOpens(PostDetailsActivity.class, shadowOf(thread.contentIntent).getSavedIntent());
    }

    /**
     * Builds the intent an XG notification click delivers for the target activity with the given
     * custom content.
     */
    private static Intent clicked(Class<? extends Activity> target, String custom) {
        XGPushClickedResult result = new XGPushClickedResult();
        result.setCustomContent(custom);
        return XGPushManager.putClickedResult(new Intent(GirlsApplication.getInstance(), target), result);
    }

    @Test
    public void clickedXgNotificationsOpenTheirPostGroupAndPictureGroup() throws Exception {
        final PostDetailsActivity post = Robolectric.buildActivity(PostDetailsActivity.class,
                clicked(PostDetailsActivity.class, POST)).setup().get();
        waitFor(() -> post.findViewById(R.id.chat_bar).getVisibility() == View.VISIBLE);

        final GroupDetailListActivity group = Robolectric.buildActivity(GroupDetailListActivity.class,
                clicked(GroupDetailListActivity.class, "{\"t\":2,\"groupid\":\"101\"}")).setup().get();
        // A group click opens the group with id 101, whose name is polled for as the sign of
        // loading.
        waitFor(() -> "萌宠乐园".equals(((TextView) group.findViewById(R.id.tv_group_name)).getText().toString()));
        group.onBackPressed();
        assertOpens(MainActivity.class, shadowOf(app).getNextStartedActivity());

        final PicListViewActivity pics = Robolectric.buildActivity(PicListViewActivity.class,
                clicked(PicListViewActivity.class, "{\"t\":3,\"baikeid\":1}")).setup().get();
        waitFor(() -> "萌萌壁纸".equals(((TextView) pics.findViewById(R.id.txt_title)).getText().toString()));
        pics.onBackPressed();
        assertOpens(MainActivity.class, shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void aFreshInstallsStartGivesTheBackendBothPushIdsOfItsUser() throws Exception {
        // A fresh start registers with both push services, and the main looper is idled for the XG
        // upload's delay.
        Robolectric.buildActivity(MainActivity.class).setup();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100)); // XG's upload waits 100 ms
        // The fake server's user records are read through reflection on its store, keyed by user
        // id.
        Map<String, JsonObject> users = ReflectionHelpers.getField(ReflectionHelpers.getField(server, "store"), "users");
        waitFor(() -> {
            JsonObject me = users.get(UserManager.getInstance().getCurAuthUser().userID);
            // Polls until the current user's record has both the Xiaomi regid and the XG token.
            return me != null && me.has("regid") && me.has("token");
        });
        JsonObject me = users.get(UserManager.getInstance().getCurAuthUser().userID);
        assertEquals(MiPushClient.getRegId(app), me.get("regid").getAsString());
        assertEquals(XGPushConfig.getToken(app), me.get("token").getAsString());
    }

    /**
     * Passes a Xiaomi notification click with the given content to the receiver and returns the
     * activity it started, or null if it started none.
     */
    private Intent xiaomiClick(String custom) {
        MiPushMessage m = new MiPushMessage();
        m.setContent(custom);
        new XMMessageReceiver().onNotificationMessageClicked(app, m);
        return shadowOf(app).getNextStartedActivity();
    }

    @Test
    public void clickedXiaomiNotificationsOpenTheirPostInboxGroupAndPictureGroupAsPushLaunches() {
        Intent post = xiaomiClick(POST);
        assertOpens(PostDetailsActivity.class, post);
        assertEquals("21000001", ((PostFeed) post.getSerializableExtra(PostDetailsActivity.POST_FEED)).bigID);
        // The click starts the activity from the application context, which is not an activity, so
        // FLAG_ACTIVITY_NEW_TASK must be set, and the extra marks the launch as a push.
        assertTrue((post.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
        assertTrue(post.getBooleanExtra("NEWSFEED_ISPUSH", false));
        // back from the inbox opened by a click goes to MainActivity
        Intent inbox = xiaomiClick("{\"t\":100}");
        assertOpens(MessageListActivity.class, inbox);
        Robolectric.buildActivity(MessageListActivity.class, inbox).setup().get().onBackPressed();
        assertOpens(MainActivity.class, shadowOf(app).getNextStartedActivity());
        Intent group = xiaomiClick("{\"t\":2,\"groupid\":\"101\"}");
        assertOpens(GroupDetailListActivity.class, group);
        // A group click passes the group id as a string extra, and a picture-group click passes
        // baikeid as an int extra.
        assertEquals("101", group.getStringExtra(GroupDetailListActivity.INTENT_KEY_GROUP_ID));
        Intent pics = xiaomiClick("{\"t\":3,\"baikeid\":1}");
        assertOpens(PicListViewActivity.class, pics);
        assertEquals(1, pics.getIntExtra("pic_group_id", -1));
        // Unparsable custom content starts no activity.
        assertNull(xiaomiClick("{\"t\":2"));
    }
}
