/*
 * Shared string keys and numeric codes used across the app: stored-value key names, broadcast
 * action names for moving between foreground and background and for list-refresh events,
 * notification type codes, and the user-name length limit.
 */
package com.brinedor.girls.common;

public class Constants {


    /**
     * Only the key names for the open count and its version are defined here; where they are
     * stored is decided by their users.
     */
    public static final String appOpenedTimesKey = "appOpenedTimesKey";

    public static final String appOpenedTimesVersionKey = "appOpenedTimesVersionKey";
    public static final String FLURRY_ID = "YOUR_FLURRY_API_KEY";
    /**
     * Action names of the broadcasts FullscreenActivity sends when the app moves to the background
     * or returns to the foreground.
     */
    public static final String ApplicationDidEnterBackgroundNoti = "ApplicationDidEnterBackgroundNoti";
    public static final String ApplicationWillEnterForegroundNoti = "ApplicationWillEnterForegroundNoti";
    public static final String API_DOMIAN = "http://api.example/";

    /**
     * Each refresh key's value is the same as its constant name, which keeps the values distinct
     * as long as the names are.
     */
    public static final String REFRESH_NEWS_DATA_KEY = "REFRESH_NEWS_DATA_KEY";
    public static final String REFRESH_THREAD_DATA_KEY = "REFRESH_THREAD_DATA_KEY";

    public static final String REFRESH_NEWS_LIST_AFTER_CHANGE_FAV = "REFRESH_NEWS_LIST_AFTER_CHANGE_FAV";

    public static final String REFRESH_THREAD_LIST_AFTER_DELETING = "REFRESH_THREAD_LIST_AFTER_DELETING";
    public static final String REFRESH_THREAD_LIST_AFTER_COMMENTED = "REFRESH_THREAD_LIST_AFTER_COMMENTED";
    public static final String REFRESH_THREAD_LIST_AFTER_ADDING = "REFRESH_THREAD_LIST_AFTER_ADDING";

    public static final String REFRESH_THREAD_LIST_AFTER_LIKED = "REFRESH_THREAD_LIST_AFTER_LIKED";

    public static final String REFRESH_NOTIFICATION_UNREAD_MESSAGES_LOCAL = "REFRESH_NOTIFICATION_UNREAD_MESSAGES_LOCAL";

    public static final String REMOTE_NOTIFICATION_UNREAD_MESSAGES = "REMOTE_NOTIFICATION_UNREAD_MESSAGES";

    public static final String REFRESH_TAB_NEWS_ARROW_NOTIFICATION = "REFRESH_TAB_NEWS_ARROW_NOTIFICATION";

    /**
     * 通知类型
     * 0 首页
     * 1 帖子id
     * 2 话题id
     * 3 附件id
     * 99 升级
     */

    public static final int NOTIFICATION_TYPE_HOEM = 0;
    public static final int NOTIFICATION_TYPE_POST = 1;
    public static final int NOTIFICATION_TYPE_GROUP = 2;
    public static final int NOTIFICATION_TYPE_PIC = 3;
    public static final int NOTIFICATION_TYPE_UPDATE = 99;

    /**
     * 100 sits apart from the codes 0 to 3 and 99 listed in the comment above.
     */
    public static final int NOTIFICATION_TYPE_MESSAGE = 100;


    /**
     * Maximum new-name length, which CommonInputActivtiy checks against the untrimmed text: 15
     * characters pass, 16 are rejected.
     */
    public static final int USER_NAME_LENGTH_LIMIT = 15;

}
