/*
 * Wraps a single post or other content model with the moderation and sharing actions shown in its
 * option menus. Each action is confirmed through an action sheet or a custom button in the share
 * panel, then sent to ThreadManager or CommentManager by the model's bigID. Result callbacks show
 * a toast, update the local PostModel flags where there is one, send a broadcast and tell an
 * optional delegate. The delegate must be set through setViewDelegate before an action finishes,
 * or its results are dropped. shareNotepad is a static path that needs no instance.
 */
package com.brinedor.girls;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.onekeyshare.OnekeyShare;

import com.brinedor.girls.Utils.TBitmapUtility;
import com.brinedor.girls.Utils.ToastUtils;
import com.brinedor.girls.add.SelectGroupActivity;
import com.brinedor.girls.group.BroadCastUtils;
import com.brinedor.girls.group.GroupConfig;
import com.brinedor.girls.model.AsyncHttpRequestCallBack;
import com.brinedor.girls.model.BaseModel;
import com.brinedor.girls.model.CommentManager;
import com.brinedor.girls.model.ShareInfo;
import com.brinedor.girls.model.ThreadManager;
import com.brinedor.girls.model.UserManager;
import com.brinedor.girls.post.PostModel;
import com.brinedor.girls.view.ActionSheetView;
import com.brinedor.notepad.NotepadModelTea;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.HashMap;

public class MyActionUtils {
    /**
     * No-op implementation of every delegate method, so a caller can subclass it and override only
     * the events it cares about.
     */
    public static class CommonOptViewDelegateAdapter implements MyActionUtils.CommonOptViewDelegate
    {
        public void liked(boolean likeOrUnlike, boolean result) { }
        public void faved(boolean favOrUnfav, boolean result) { }
        public void commented(boolean result) { }
        public void deleted(boolean result) {  }
        public void unliked(boolean unlike, boolean result) { }
        public void selectEmoji() {}
    }
    /**
     * Content the actions apply to. Its bigID is the server key for every request, and several
     * actions also need it to be a PostModel.
     */
    private BaseModel model;
    private Context context;

    public MyActionUtils(Context context, BaseModel model) {
        this.model = model;
        this.context = context;
    }


    /**
     * Receives the outcome of actions. The result flag is the server's success value, so a false
     * result means the request failed.
     */
    public interface CommonOptViewDelegate {
        public void liked(boolean likeOrUnlike, boolean result);
        public void faved(boolean favOrUnfav, boolean result);
        public void commented(boolean result);
        public void deleted(boolean result);
        public void unliked(boolean likeOrUnlike, boolean result);
        public void selectEmoji();
    }

    /**
     * Optional listener. Every callback checks it for null before use, so leaving it unset only
     * mutes the notifications.
     */
    private CommonOptViewDelegate delegate;
    public Resources getResources() {
        return context.getResources();
    }

    /**
     * Replaces any earlier delegate. Callbacks read the field when they fire, so the latest value
     * is used even for requests already in flight.
     */
    public void setViewDelegate(CommonOptViewDelegate delegateValue)
    {
        delegate = delegateValue;
    }

    /**
     * Each sheet field holds the sheet currently open, or null. The null check before building one
     * stops a second sheet from stacking while one is open.
     */
    private ActionSheetView deletActionSheet = null;
    private ActionSheetView reportActionSheet = null;
    /**
     * Builds a one-item sheet whose only choice, drawn in red, sends the report. Nothing is built
     * when the model is null or a report sheet already exists.
     */
    public void report() {
        if (model != null && reportActionSheet == null) {
            ArrayList<HashMap<String, Object>> listValue = new ArrayList<HashMap<String,Object>>();
            HashMap<String, Object> deletItem = new HashMap<String, Object>();
            deletItem.put(ActionSheetView.STR_NAME, "举报");
            deletItem.put(ActionSheetView.STR_TEXT_COLOR, 0xffff0000);
            deletItem.put(ActionSheetView.STR_ITEM_TAG, 0);
            listValue.add(deletItem);
            reportActionSheet = new ActionSheetView(context, listValue,null);
            reportActionSheet.setListener(new ActionSheetView.ActionSheetLisntener() {

                @Override
                public void OnActionSheetSelected(int index) {
                    // Both listener paths dismiss the sheet and clear the field, so the next
                    // report() call can build a fresh one. The report request is sent only on
                    // selection.
                    if (reportActionSheet != null) {
                        reportActionSheet.dismissDialog();
                        reportActionSheet = null;
                        reportWithOutConfirm();
                    }
                }

                @Override
                public void ClosePopView() {
                    if (reportActionSheet != null) {
                        reportActionSheet.dismissDialog();
                        reportActionSheet = null;
                    }
                }
            });
        }
    }

    /**
     * Takes the thread offline on the server, toasts the outcome, then tells the delegate and
     * broadcasts the change.
     */
    private void offlineThread() {
        ThreadManager.getInstance().offlineThread(model.bigID, new AsyncHttpRequestCallBack.BooleanCallBack() {
            public void requestCompleted(final boolean isSucess) {

                if (isSucess) {
                    ToastUtils.showToast("已下线");
                }
                else {
                    ToastUtils.showToast("操作失败");
                }
                if (delegate != null) {

                    // Delays the delegate call and broadcast by 100 ms, using a Handler on the
                    // looper of the thread that runs this callback. The message code 101 is the
                    // only one handled, and it passes the success flag even on failure.
                    new Handler(new Handler.Callback() {
                        @Override
                        public boolean handleMessage(Message message) {
                            if (message.what == 101) {
                                delegate.deleted(isSucess);
                                BroadCastUtils.sentManagerOfflineMsgBroadCast(context,model.bigID);
                            }
                            return true;
                        }
                    }).sendEmptyMessageDelayed(101, 100);

                }

            }
        });
    }

    /**
     * Opens the one-key share panel for the model's ShareInfo and does nothing when that is null.
     * Group admins, founders and super users also get moderation buttons appended to the panel.
     */
    public void showShare() {
        ShareInfo info = model.shareInfo;
        if (info != null) {
            String title = info.shareTitle;
            // The share text comes from shareDesc, while shareUrl serves as both the title link
            // and the shared link. Only the first picture in sharePics is used.
            String url = info.shareDesc;
            String titleUrl = info.shareUrl;
            String imageUrl = null;
            if (info.sharePics != null && info.sharePics.size() > 0) {
                imageUrl = info.sharePics.get(0);
            }
            if (imageUrl != null) {
                imageUrl.length();
            }
            // A missing or empty title falls back to a fixed app caption, so the panel never
            // receives an empty title.
            if (title == null || title.length() == 0) {
                title = "美萌分享";
            }

            ShareSDK.initSDK(GirlsApplication.getInstance());
            OnekeyShare oks = new OnekeyShare();
            //关闭sso授权
            oks.disableSSOWhenAuthorize();

            // title标题
            oks.setTitle(title);
            // titleUrl是标题的网络链接
            oks.setTitleUrl(titleUrl);
            // text是分享文本
            oks.setText(url);

            //同时本地也保存一份图标，没有分享图片时使用

            Resources res = getResources();
            // The launcher icon is written to share.png in the cache directory on every call,
            // overwriting the last copy. It is the fallback image when the share info has no
            // picture URL.
            Bitmap bitmap= BitmapFactory.decodeResource(res, R.drawable.ic_launcher);
            //输出到缓存目录
            Context appContext = context.getApplicationContext();
            File dirPath = appContext.getCacheDir();
            String filePath = dirPath.getAbsolutePath()+"/share.png";
            File sharePgGfile = new File(filePath);
            try {
                // PNG compression is lossless, so the quality argument of 70 has no effect on the
                // output. A write failure is only printed, and the fallback path is still passed
                // on below.
                FileOutputStream fos = new FileOutputStream(sharePgGfile);
                bitmap.compress(Bitmap.CompressFormat.PNG, 70, fos);
                fos.flush();
                fos.close();

            } catch (Exception e) {
                e.printStackTrace();
            }


            // 分享链接
            oks.setUrl(titleUrl);
            // Picks the remote picture when a URL exists, or else the local icon file. For
            // example, an empty sharePics list leaves imageUrl null, so the panel gets the cached
            // share.png.
            if (TextUtils.isEmpty(imageUrl)) {
                oks.setImagePath(sharePgGfile.getAbsolutePath());
            }
            else {
                oks.setImageUrl(imageUrl);
            }

            // site是分享此内容的网站名称
            oks.setSite(context.getResources().getString(R.string.app_name));
            // siteUrl是分享此内容的网站地址
            oks.setSiteUrl("http://www.sharesite.example/cn/");

            // Errors and cancellations are ignored. Only a completed share is reported back to the
            // server.
            oks.setCallback(new PlatformActionListener() {
                @Override
                public void onError(Platform platform, int i, Throwable throwable) {

                }

                // Reports the share for this bigID, then calls consumeAlert whatever the report
                // result was.
                @Override
                public void onComplete(Platform platform, int i, HashMap<String, Object> stringObjectHashMap) {
                    //上报分享
                    CommentManager.instance().reportShare(model.bigID, new AsyncHttpRequestCallBack.BooleanCallBack() {
                        @Override
                        public void requestCompleted(boolean isSucess) {
                            UserManager.LevelManager.instance().consumeAlert();
                        }
                    });

                }

                @Override
                public void onCancel(Platform platform, int i) {

                }
            });
            // Moderation rights apply only to a PostModel. They are granted to a super user, or to
            // a group member whose groupMemberType equals the ordinal of the ADMIN or FOUNDER enum
            // value.
            boolean hasPersion = false;
            if (model instanceof PostModel) {
                PostModel aModel = (PostModel)model;
                if (UserManager.getInstance().getCurAuthUser().isSuperUser) {
                    hasPersion = true;
                }
                else if (aModel.groupMemberType == GroupConfig.GROUP_MEMBER_TYPE.GROUP_MEMBER_TYPE_ADMIN.ordinal() || aModel.groupMemberType == GroupConfig.GROUP_MEMBER_TYPE.GROUP_MEMBER_TYPE_FOUNDER.ordinal()) {
                    hasPersion = true;
                }
                // The buttons are added in a fixed order: offline, home, recommend, top, ad, then
                // blacklist for super users only, then move group. Each button reuses one bitmap
                // for both of its logo states.
                if (hasPersion) {

                    Bitmap enableLogo = BitmapFactory.decodeResource(getResources(), R.drawable.offline_icon);
                    String label = "下线";
                    View.OnClickListener listener = new View.OnClickListener() {
                        public void onClick(View v) {
                            offlineThread();

                        }
                    };
                    oks.setCustomerLogo(enableLogo, enableLogo, label, listener);

                    enableLogo = BitmapFactory.decodeResource(getResources(), R.drawable.home_icon);
                    // Each toggle label reflects the current flag, so it names the action a tap
                    // will perform. For example, isSelected true shows the label that removes the
                    // post from the home page.
                    if (aModel.isSelected) {
                        label = "取消首页";
                    }
                    else {
                        label = "放到首页";
                    }
                    listener = new View.OnClickListener() {
                        public void onClick(View v) {
                            homeIt();
                        }
                    };
                    oks.setCustomerLogo(enableLogo, enableLogo, label, listener);

                    enableLogo = BitmapFactory.decodeResource(getResources(), R.drawable.star_icon);
                    if (aModel.isRecommend) {
                        label = "取消精华";
                    }
                    else {
                        label = "设为精华";
                    }
                    listener = new View.OnClickListener() {
                        public void onClick(View v) {
                            recommendIt();
                        }
                    };
                    oks.setCustomerLogo(enableLogo, enableLogo, label, listener);

                    enableLogo = BitmapFactory.decodeResource(getResources(), R.drawable.top_icon);
                    if (aModel.isTop) {
                        label = "取消置顶";
                    }
                    else {
                        label = "置顶";
                    }
                    listener = new View.OnClickListener() {
                        public void onClick(View v) {
                            topIt();
                        }
                    };
                    oks.setCustomerLogo(enableLogo, enableLogo, label, listener);

                    enableLogo = BitmapFactory.decodeResource(getResources(), R.drawable.ad_icon);
                    label = "广告贴";
                    listener = new View.OnClickListener() {
                        public void onClick(View v) {
                            adIt();
                        }
                    };
                    oks.setCustomerLogo(enableLogo, enableLogo, label, listener);

                    // Blacklisting needs super-user rights. Group admins and founders get every
                    // other button but not this one.
                    if (UserManager.getInstance().getCurAuthUser().isSuperUser) {
                        enableLogo = BitmapFactory.decodeResource(getResources(), R.drawable.blacklist_icon);
                        label = "黑名单";
                        listener = new View.OnClickListener() {
                            public void onClick(View v) {
                                addToBlacklist();
                            }
                        };
                        oks.setCustomerLogo(enableLogo, enableLogo, label, listener);
                    }

                    enableLogo = BitmapFactory.decodeResource(getResources(), R.drawable.move_icon);
                    label = "移组";
                    listener = new View.OnClickListener() {
                        public void onClick(View v) {
                            // Starts group selection for a result with request code 1. The chosen
                            // group is handled by whoever receives that result, not by this class.
                            SelectGroupActivity.goActivityResult(MyActionUtils.this.context,1);
                        }
                    };
                    oks.setCustomerLogo(enableLogo, enableLogo, label, listener);
                }
            }


            // Both share paths show the panel with the application instance instead of the
            // activity context held by this object.
            oks.show(GirlsApplication.getInstance());
        }
    }

    //分享手账
    public static void shareNotepad(NotepadModelTea.NotepadModel notepadModel){
        // Shares a notepad with a fixed title, text and link. A null model opens no panel at all.
        if (notepadModel != null) {

            ShareSDK.initSDK(GirlsApplication.getInstance());
            OnekeyShare oks = new OnekeyShare();
            //关闭sso授权
            oks.disableSSOWhenAuthorize();

            // title标题
            oks.setTitle("美萌手帐分享");
            // titleUrl是标题的网络链接
            oks.setTitleUrl("http://www.sharesite.example/cn/");
            // text是分享文本
            oks.setText("制作最美手帐");
            // imagePath是缩小后的手帐缩略图的本地路径


            if(!TextUtils.isEmpty(notepadModel.thumbPic)){
                // thumbPic is parsed as a URI and only its path part is used, so it must point at
                // a local file.
                Uri uri = Uri.parse(notepadModel.thumbPic);
                // Passes 20 * 1024 = 20480 as the size argument. The image is attached only when
                // the scaled file exists, so on any failure the share still goes out without a
                // picture.
                File thumFile = TBitmapUtility.scale(uri.getPath(),20 * 1024);
                if(thumFile != null && thumFile.exists()){
                    oks.setImagePath(thumFile.getAbsolutePath());
                }
            }


            // site是分享此内容的网站名称
            oks.setSite(GirlsApplication.getInstance().getResources().getString(R.string.app_name));
            // siteUrl是分享此内容的网站地址
            oks.setSiteUrl("http://www.sharesite.example/cn/");

            oks.setCallback(new PlatformActionListener() {
                @Override
                public void onError(Platform platform, int i, Throwable throwable) {

                }

                @Override
                public void onComplete(Platform platform, int i, HashMap<String, Object> stringObjectHashMap) {

                }

                @Override
                public void onCancel(Platform platform, int i) {

                }
            });
            oks.show(GirlsApplication.getInstance());
        }
    }
    /**
     * 弹出删除确认，确认后删除帖子
     */
    public void deleteThread() {
        // Builds the confirm sheet only if none is open. Any exception while building it is
        // swallowed, which leaves the field null so a later call can try again.
        if (deletActionSheet == null) {
            ArrayList<HashMap<String, Object>> listValue = new ArrayList<HashMap<String,Object>>();
            HashMap<String, Object> deletItem = new HashMap<String, Object>();
            deletItem.put(ActionSheetView.STR_NAME, "删除");
            deletItem.put(ActionSheetView.STR_TEXT_COLOR, 0xffff0000);
            deletItem.put(ActionSheetView.STR_ITEM_TAG, 0);
            listValue.add(deletItem);
            try {
                deletActionSheet = new ActionSheetView(context, listValue,null);
                deletActionSheet.setListener(new ActionSheetView.ActionSheetLisntener() {

                    @Override
                    public void OnActionSheetSelected(int index) {
                        // Dismissing and clearing come before the delete request, so a repeated
                        // tap finds the field null and cannot start a second delete.
                        if (deletActionSheet != null) {
                            deletActionSheet.dismissDialog();
                            deletActionSheet = null;
                            deleteThreadWitouOutConfirm();
                        }
                    }

                    @Override
                    public void ClosePopView() {
                        if (deletActionSheet != null) {
                            deletActionSheet.dismissDialog();
                            deletActionSheet = null;
                        }
                    }
                });
            }
            catch (Exception e) {

            }

        }
    }
    /**
     * Sends the delete request, toasts the result and tells the delegate right away. It does not
     * delay the call or send a broadcast the way offlineThread does.
     */
    private void deleteThreadWitouOutConfirm() {
        ThreadManager.getInstance().deleteThread(model.bigID, new AsyncHttpRequestCallBack.BooleanCallBack() {
            public void requestCompleted(boolean isSucess) {

                if (isSucess) {
                    ToastUtils.showToast("已删除");
                }
                else {
                    ToastUtils.showToast("删除失败");
                }
                if (delegate != null) {
                    delegate.deleted(isSucess);
                }
            }
        });
    }

    /**
     * Sends the report and thanks the user on success. A failure shows nothing and the delegate is
     * not told.
     */
    private void reportWithOutConfirm() {
        CommentManager.instance().report(model.bigID, new AsyncHttpRequestCallBack.BooleanCallBack() {
            public void requestCompleted(boolean isSucess) {

                if (isSucess) {
                    ToastUtils.showToast("谢谢你的举报");

                }
            }
        });
    }

    /**
     * Works only on a PostModel and quietly returns for any other model. It blacklists the post
     * author's userID instead of the thread.
     */
    private void addToBlacklist() {
        final PostModel aModel;
        if (model instanceof PostModel) {
            aModel = (PostModel)model;
        }
        else {
            return ;
        }
        CommentManager.instance().addUserToBlacklist(aModel.feedUser.userID, new AsyncHttpRequestCallBack.BooleanCallBack() {
            public void requestCompleted(final boolean isSucess) {

                if (isSucess) {
                    ToastUtils.showToast("已将楼主加入黑名单");
                }
                else {
                    ToastUtils.showToast("加入黑名单失败");
                }

            }
        });
    }
    /**
     * Marks the thread as an ad by bigID without any type check, and changes no local flags. The
     * success toast states that the post was also taken offline.
     */
    private void adIt() {
        CommentManager.instance().tagAD(model.bigID, new AsyncHttpRequestCallBack.BooleanCallBack() {
            public void requestCompleted(final boolean isSucess) {

                if (isSucess) {
                    ToastUtils.showToast("已举报为广告帖，并且下线");
                }
                else {
                    ToastUtils.showToast("下线失败");
                }

            }
        });
    }
    /**
     * Toggles the recommended state on the server. The local flag flips only after success, so a
     * failed request leaves the model as it was.
     */
    private void recommendIt() {
        final PostModel aModel;
        if (model instanceof PostModel) {
            aModel = (PostModel)model;
        }
        else {
            return ;
        }
        CommentManager.instance().recommendIt(model.bigID, new AsyncHttpRequestCallBack.BooleanCallBack() {
            public void requestCompleted(final boolean isSucess) {

                if (isSucess) {
                    // The flag flips before the broadcast and the toast, so both see the new
                    // state. For example, false becomes true and the toast confirms it was set.
                    aModel.isRecommend = ! aModel.isRecommend;
                    BroadCastUtils.sendSetRecommendPostBroadCast(context,model.bigID);

                    if (aModel.isRecommend) {
                        ToastUtils.showToast("已设置为精华");
                    }
                    else {
                        ToastUtils.showToast("已取消设置为精华");
                    }

                }
                else {
                    ToastUtils.showToast("操作失败");
                }



            }
        });
    }
    /**
     * Same flow as recommendIt but for the home-page flag: check the type, send the request, flip
     * isSelected on success, then broadcast and toast.
     */
    private void homeIt() {
        final PostModel aModel;
        if (model instanceof PostModel) {
            aModel = (PostModel)model;
        }
        else {
            return ;
        }
        CommentManager.instance().homeIt(model.bigID, new AsyncHttpRequestCallBack.BooleanCallBack() {
            public void requestCompleted(final boolean isSucess) {

                if (isSucess) {
                    aModel.isSelected = ! aModel.isSelected;
                    BroadCastUtils.sendSetHomePostBroadCast(context,model.bigID);
                    ToastUtils.showToast(aModel.isSelected?"已放到首页":"已取消放在首页");
                }
                else {
                    ToastUtils.showToast("操作失败");
                }



            }
        });
    }
    /**
     * Toggles pinning for the thread. Unlike the other toggles, it reads the old flag to choose
     * its message before flipping it.
     */
    private void topIt() {
        final PostModel aModel;
        if (model instanceof PostModel) {
            aModel = (PostModel)model;
        }
        else {
            return ;
        }
        CommentManager.instance().topIt(model.bigID, new AsyncHttpRequestCallBack.BooleanCallBack() {
            public void requestCompleted(final boolean isSucess) {

                if (isSucess) {
                    String msg;
                    // The message is chosen from the state before the change. For example, isTop
                    // false gives the pinned message, and then the flag becomes true.
                    if (aModel.isTop) {
                        msg = "已取消置顶";
                    }
                    else {
                        msg = "已置顶";
                    }
                    ToastUtils.showToast(msg);
                    aModel.isTop = !aModel.isTop;
                    BroadCastUtils.sendSetTopPostBroadCast(context,model.bigID);
                }
                else {
                    ToastUtils.showToast("操作失败");
                }



            }
        });
    }


}
