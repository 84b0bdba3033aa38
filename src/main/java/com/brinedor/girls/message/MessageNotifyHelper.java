package com.brinedor.girls.message;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.NotificationManagerCompat;
import android.support.v7.app.NotificationCompat;
import android.text.TextUtils;

import com.brinedor.girls.R;
import com.brinedor.girls.post.PostDetailsActivity;
import com.brinedor.girls.post.PostFeed;

/**
 * Posts the system notifications for push messages. Tapping one opens its target marked as a push
 * launch ("NEWSFEED_ISPUSH"), so backing out of it goes to MainActivity.
 */
public class MessageNotifyHelper {

    public static final String APP_NAME = "美萌女生社区";

    /**
     * One notification for unread messages, and one for the latest pushed post; each new one
     * replaces the previous of its kind.
     */
    public static final int NOTIFICATION_MESSAGE_ID = 1020;
    public static final int NOTIFICATION_THREAD_ID = 1021;

    /**
     * "You have new messages": opens the message inbox.
     */
    public static void notifyMessage(Context context, SimpleMessageModel model) {
        Intent intent = new Intent(context, MessageListActivity.class);
        intent.putExtra("NEWSFEED_ISPUSH", true);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        String text = model != null && !TextUtils.isEmpty(model.content) ? model.content : "您有新的消息";
        notify(context, NOTIFICATION_MESSAGE_ID, titleOf(model), text, intent);
    }

    /**
     * A pushed post: opens its detail page with its group shown.
     */
    public static void notifyThreadContent(Context context, SimpleMessageModel model, PostFeed postFeed) {
        Intent intent = new Intent(context, PostDetailsActivity.class);
        intent.putExtra(PostDetailsActivity.POST_FEED, postFeed);
        intent.putExtra(PostDetailsActivity.NEED_GROUP, true);
        intent.putExtra("NEWSFEED_ISPUSH", true);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        String text = model != null && !TextUtils.isEmpty(model.content) ? model.content : postFeed.title;
        notify(context, NOTIFICATION_THREAD_ID, titleOf(model), text, intent);
    }

    private static String titleOf(SimpleMessageModel model) {
        return model != null && !TextUtils.isEmpty(model.title) ? model.title : APP_NAME;
    }

    private static void notify(Context context, int id, String title, String text, Intent intent) {
        PendingIntent pendingIntent = PendingIntent.getActivity(context, id, intent, PendingIntent.FLAG_UPDATE_CURRENT);

        NotificationCompat.Builder builder = new NotificationCompat.Builder(context);
        builder.setSmallIcon(R.drawable.ic_launcher);
        builder.setContentTitle(title);
        builder.setContentText(text);
        builder.setAutoCancel(true);
        builder.setContentIntent(pendingIntent);

        NotificationManagerCompat.from(context).notify(id, builder.build());
    }
}
