/*
 * Builds intents for the action constants and sends them through three private helpers that differ
 * only in the extra they add: none, the post's bigID, or the sender's class name. Most messages go
 * out through Context.sendBroadcast, while the two picture-browser ones go through
 * LocalBroadcastManager, so a receiver must register with the matching mechanism to get them. The
 * favourite message is built inline because it carries both the bigID and a boolean.
 */
package com.brinedor.girls.group;

import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.support.v4.content.LocalBroadcastManager;

import com.brinedor.girls.model.PicsManager;

/**
 * App-wide broadcasts that tell open screens about changes made elsewhere. Receivers register
 * for the action strings below and read the INTENT_KEY_* extras.
 */
public class BroadCastUtils {

    /**
     * Each value equals its constant name; receivers match on the string, so changing a value cuts
     * off every receiver registered under the old one.
     */
    public static final String BROAD_CAST_ADD_POST = "BROAD_CAST_ADD_POST";
    public static final String BROAD_CAST_DEL_POST = "BROAD_CAST_DEL_POST";
    public static final String BROAD_CAST_FAV_POST = "BROAD_CAST_FAV_POST";
    public static final String BROAD_CAST_SET_TOP_POST = "BROAD_CAST_SET_TOP_POST";
    public static final String BROAD_CAST_SET_HOME_POST = "BROAD_CAST_SET_HOME_POST";
    public static final String BROAD_CAST_SET_RECOMMEND_POST = "BROAD_CAST_SET_RECOMMEND_POST";
    public static final String BROAD_CAST_MANAGE_OFFLINE = "BROAD_CAST_MANAGE_OFFLINE";
    public static final String BROAD_CAST_USER_ADD_GROUP = "BROAD_CAST_USER_ADD_GROUP";
    public static final String BROAD_CAST_USER_EXIT_GROUP = "BROAD_CAST_USER_EXIT_GROUP";
    public static final String BROAD_CAST_NEW_GROUP_MSG = "BROAD_CAST_NEW_GROUP_MSG";
    public static final String BROAD_CAST_NEW_MSG = "BROAD_CAST_NEW_MSG";
    public static final String BROAD_CAST_READED_MSG = "BROAD_CAST_READED_MSG";
    public static final String BROAD_CAST_CHANGE_USER_INFO = "BROAD_CAST_CHANGE_USER_INFO";
    public static final String BROAD_CAST_UPDATA_TOPIC = "BROAD_CAST_UPDATA_TOPIC";
    public static final String BROAD_CAST_REFRESH_NOTEPAD = "BROAD_CAST_REFRESH_NOTEPAD";
    public static final String BROAD_CAST_PIC_BROWERSE = "BROAD_CAST_PIC_BROWERSE";
    public static final String BROAD_CAST_PIC_UPDATE_LOCATION = "BROAD_CAST_PIC_UPDATE_LOCATION";
    public static final String BROAD_CAST_PIC_ADD_DATA = "BROAD_CAST_PIC_ADD_DATA";

    /**
     * Carries the post's bigID as a String for every action sent through sendWithBigID and for the
     * favourite message.
     */
    public static final String INTENT_KEY_BIG_ID = "INTENT_KEY_BIG_ID";
    /**
     * The type under this key depends on the action: a boolean for favourites, a Rect for location
     * updates and a PicFeedListModel for added data, so a receiver must read it with the type its
     * action uses.
     */
    public static final String INTENT_KEY_RESULT = "INTENT_KEY_RESULT";
    /**
     * Simple class name of the sender, so a screen can skip its own group broadcasts.
     */
    public static final String INTENT_KEY_FROM = "INTENT_KEY_FROM";

    private static void send(Context context, String action) {
        // The intent names no package or component, so the system delivers it to every receiver
        // registered for the action.
        context.sendBroadcast(new Intent(action));
    }

    private static void sendWithBigID(Context context, String action, String bigID) {
        Intent intent = new Intent(action);
        intent.putExtra(INTENT_KEY_BIG_ID, bigID);
        context.sendBroadcast(intent);
    }

    private static void sendFrom(Context context, String action) {
        Intent intent = new Intent(action);
        // The simple name of the context's runtime class is used, so passing an application or
        // wrapper context records that class instead of the screen's.
        intent.putExtra(INTENT_KEY_FROM, context.getClass().getSimpleName());
        context.sendBroadcast(intent);
    }

    public static void sendAddPostBroadCast(Context context) {
        send(context, BROAD_CAST_ADD_POST);
    }

    public static void sendDelPostBroadCast(Context context, String bigID) {
        sendWithBigID(context, BROAD_CAST_DEL_POST, bigID);
    }

    public static void sendFavPostBroadCast(Context context, String bigID, boolean isFaved) {
        Intent intent = new Intent(BROAD_CAST_FAV_POST);
        intent.putExtra(INTENT_KEY_BIG_ID, bigID);
        // The flag is sent as passed; the receiver reads it as a boolean under INTENT_KEY_RESULT.
        intent.putExtra(INTENT_KEY_RESULT, isFaved);
        context.sendBroadcast(intent);
    }

    public static void sendSetTopPostBroadCast(Context context, String bigID) {
        sendWithBigID(context, BROAD_CAST_SET_TOP_POST, bigID);
    }

    public static void sendSetHomePostBroadCast(Context context, String bigID) {
        sendWithBigID(context, BROAD_CAST_SET_HOME_POST, bigID);
    }

    public static void sendSetRecommendPostBroadCast(Context context, String bigID) {
        sendWithBigID(context, BROAD_CAST_SET_RECOMMEND_POST, bigID);
    }

    public static void sentManagerOfflineMsgBroadCast(Context context, String bigID) {
        // Same bigID extra as the post actions; only the action string differs.
        sendWithBigID(context, BROAD_CAST_MANAGE_OFFLINE, bigID);
    }

    public static void sendJoinGroupBroadCast(Context context) {
        sendFrom(context, BROAD_CAST_USER_ADD_GROUP);
    }

    public static void sendExitGroupBroadCast(Context context) {
        sendFrom(context, BROAD_CAST_USER_EXIT_GROUP);
    }

    public static void sendNewGroupMsgBroadCast(Context context) {
        send(context, BROAD_CAST_NEW_GROUP_MSG);
    }

    public static void sendNewMsgBroadCast(Context context) {
        send(context, BROAD_CAST_NEW_MSG);
    }

    public static void sendReadedMsgBroadCast(Context context) {
        send(context, BROAD_CAST_READED_MSG);
    }

    public static void sendChangeUserInfo(Context context) {
        send(context, BROAD_CAST_CHANGE_USER_INFO);
    }

    public static void sendUpdataTopicBroadCast(Context context) {
        send(context, BROAD_CAST_UPDATA_TOPIC);
    }

    public static void sendRefreshNotepadList(Context context) {
        send(context, BROAD_CAST_REFRESH_NOTEPAD);
    }

    public static void sendPicBrowserBroadCast(Context context, String bigID) {
        sendWithBigID(context, BROAD_CAST_PIC_BROWERSE, bigID);
    }

    public static void sendPicBrowserUpdateLocaiton(Context context, Rect rect) {
        Intent intent = new Intent(BROAD_CAST_PIC_UPDATE_LOCATION);
        intent.putExtra(INTENT_KEY_RESULT, rect);
        // Receivers registered with Context.registerReceiver do not get this;
        // LocalBroadcastManager queues the intent and delivers it on the main thread after this
        // call returns.
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }

    /**
     * This and the location update carry objects for the picture browser only, so they stay
     * inside the app, where no other app can send them.
     */
    public static void sendPicBrowserAddData(Context context, PicsManager.PicFeedListModel model) {
        Intent intent = new Intent(BROAD_CAST_PIC_ADD_DATA);
        // Shares INTENT_KEY_RESULT with the location update, so the action string alone tells a
        // receiver whether the extra is a Rect or a model.
        intent.putExtra(INTENT_KEY_RESULT, model);
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }
}
