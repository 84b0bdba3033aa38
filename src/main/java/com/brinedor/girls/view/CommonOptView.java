/*
 * Shows a row of action buttons (emoji, like, comment, favourite, resend, share, delete, report,
 * unlike) for one content model and runs each action through the manager singletons. init, called
 * from the model constructor or setData, fills three parallel lists of labels, icons and selected
 * icons, indexed by option type minus one. setOpts then builds a GridLayout whose adapter makes
 * one OptButton per requested option, tagged with its type. A tap is routed through
 * onOptionButtonClicked to the matching action. When a request finishes, the code updates the
 * flags and counts on the shared model, the button state, toasts and broadcasts, and reports the
 * outcome to the optional delegate. The model must be set before setOpts, because setOpts uses the
 * options list that init creates and the adapter reads the model's flags.
 */
package com.brinedor.girls.view;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.widget.AbsListView;
import android.widget.FrameLayout;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.onekeyshare.OnekeyShare;

import com.brinedor.girls.GirlsApplication;
import com.brinedor.girls.R;
import com.brinedor.girls.Utils.ToastUtils;
import com.brinedor.girls.add.SelectGroupActivity;
import com.brinedor.girls.group.BroadCastUtils;
import com.brinedor.girls.group.GroupConfig;
import com.brinedor.girls.group.GroupModel;
import com.brinedor.girls.model.AddThreadBigIDModel;
import com.brinedor.girls.model.AsyncHttpRequestCallBack;
import com.brinedor.girls.model.BaseModel;
import com.brinedor.girls.model.CommentManager;
import com.brinedor.girls.model.ShareInfo;
import com.brinedor.girls.model.ThreadManager;
import com.brinedor.girls.model.UserManager;
import com.brinedor.girls.post.PostModel;
import com.brinedor.girls.theme.AppTheme;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;

public class CommonOptView extends FrameLayout {

    /**
     * The option types start at 1 and double as list positions after subtracting one:
     * OPT_TYPE_UNLIKE (9) reads entry 8 of optNames, optIcons and optSelectedIcons, so these
     * values must stay in the same order as the lists built in init.
     */
    public static final int OPT_TYPE_EMOJI = 1;
    public static final int OPT_TYPE_LIKE = 2;
    public static final int OPT_TYPE_COMMENT = 3;
    public static final int OPT_TYPE_FAV = 4;
    public static final int OPT_TYPE_RESEND = 5;
    public static final int OPT_TYPE_SHARE = 6;
    public static final int OPT_TYPE_DELETE = 7;
    public static final int OPT_TYPE_REPORT = 8;
    public static final int OPT_TYPE_UNLIKE = 9;

    /**
     * Replaced with a new instance on every setOpts call, so outside references to an older grid
     * stop matching what is on screen.
     */
    public GridLayout gridLayout;
    private GridLayout.GridAdatper adapter;
    /**
     * Option types in display order, copied in by setOpts; MyGridAdapter reads its size and
     * entries to build the buttons.
     */
    private ArrayList<Integer> options;
    private ArrayList<String> optNames;
    /**
     * Normal-state drawables, one per option type, held in the same order as optNames.
     */
    private ArrayList<Integer> optIcons;
    /**
     * Drawables for the selected state. Only like, favourite and unlike have a different image
     * here; the others repeat their normal icon.
     */
    private ArrayList<Integer> optSelectedIcons;
    /**
     * Cached confirmation sheet for deletion. Both of its listener callbacks set it back to null,
     * so the next deleteThread call builds a fresh sheet.
     */
    private ActionSheetView deletActionSheet = null;
    private ActionSheetView reportActionSheet = null;
    /**
     * The item that every action works on. Network callbacks change its flags and counts in place,
     * so other holders of the same object see the new state.
     */
    private BaseModel model;

    private static final String TAG = "CommonOptView";

    private Context context;
    private AppTheme theme;

    private ShareSheetView mshareView;
    /**
     * Reset to an empty string by each init call.
     */
    private String sourceCommentID;

    /**
     * Optional listener. Every call site checks it for null before use, so actions still run
     * without one.
     */
    private CommonOptViewDelegate delegate;

    private Activity activity;
    private View root;

    /**
     * Cached group picker for resend, cleared by its own listener when an item is chosen or the
     * sheet is closed.
     */
    private ActionSheetView mResentPopView;
    /**
     * Groups offered as resend targets. init replaces it with a new empty list, and resend reads
     * it to decide whether to fetch group configuration first.
     */
    private ArrayList<GroupModel> resendGroups;

    public void setViewDelegate(CommonOptViewDelegate delegate) {
        this.delegate = delegate;
    }

    public void setActvity(Activity activity) {
        this.activity = activity;
    }

    public void setActivityRootView(View root) {
        this.root = root;
    }


    /**
     * Callbacks that report finished actions to the host. likeOrUnlike and favOrUnfav carry the
     * state that was requested, and sucess carries the server result, so a failed request reports
     * the requested value together with false.
     */
    public interface CommonOptViewDelegate {

        void liked(boolean likeOrUnlike, boolean sucess);

        void unliked(boolean likeOrUnlike, boolean sucess);


        void faved(boolean favOrUnfav, boolean sucess);

        void commented(boolean sucess);

        /**
         * Called at once when the emoji button is tapped, with no network request involved.
         */
        void selectEmoji();

        /**
         * Receives the delete outcome, and also the outcome of the moderator offline action.
         */
        void deleted(boolean sucess);
    }

    /**
     * Gives empty bodies for every callback except selectEmoji, so a subclass must still implement
     * selectEmoji.
     */
    public abstract static class CommonOptViewDelegateAdapter implements
            CommonOptViewDelegate {

        @Override
        public void liked(boolean likeOrUnlike, boolean sucess) {

        }

        @Override
        public void faved(boolean favOrUnfav, boolean sucess) {

        }

        @Override
        public void commented(boolean sucess) {

        }

        @Override
        public void deleted(boolean sucess) {

        }

        @Override
        public void unliked(boolean likeOrUnlike, boolean sucess) {

        }

    }

    public CommonOptView(Context context, AttributeSet attrs) {
        // The layout-inflation constructors only keep the context: they set no model and do not
        // run init, so setData must be called before setOpts.
        this(context, attrs, 0);

    }

    public CommonOptView(Context context) {
        super(context);
        this.context = context;

    }

    public CommonOptView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;

    }

    /**
     * The only constructor that runs init, so a view built this way is ready for setOpts right
     * away.
     */
    public CommonOptView(Context context, BaseModel model) {
        super(context);
        this.context = context;
        this.model = model;
        init();
    }

    /**
     * Stores the model and rebuilds the option lists, the icon lists and the cleared resend cache.
     */
    public void setData(BaseModel model) {
        // init replaces the options list with a new empty one, so options set earlier are dropped
        // and setOpts has to be called again to rebuild the grid.
        this.model = model;
        this.init();
    }

    /**
     * Creates fresh lists on each call. Entries are added in OPT_TYPE order, so position = type -
     * 1 holds for all three lists.
     */
    private void init() {
        options = new ArrayList<Integer>();
        optNames = new ArrayList<String>();
        optIcons = new ArrayList<Integer>();
        optSelectedIcons = new ArrayList<Integer>();
        sourceCommentID = "";
        resendGroups = new ArrayList<GroupModel>();
        // Labels added in the same order as the OPT_TYPE constants, emoji (1) through unlike (9).
        optNames.add("表情");
        optNames.add("顶");
        optNames.add("评论");
        optNames.add("收藏");
        optNames.add("转发");
        optNames.add("分享");
        optNames.add("删除");
        optNames.add("举报");
        optNames.add("踩");

        optIcons.add(R.drawable.btn_detail_emoji);
        optIcons.add(R.drawable.btn_detail_like);
        optIcons.add(R.drawable.btn_detail_comment);
        optIcons.add(R.drawable.btn_detail_fav);
        optIcons.add(R.drawable.btn_resend);
        optIcons.add(R.drawable.btn_detail_share);
        optIcons.add(R.drawable.btn_detail_del);
        optIcons.add(R.drawable.btn_report);
        optIcons.add(R.drawable.btn_unlike);

        optSelectedIcons.add(R.drawable.btn_detail_emoji);
        optSelectedIcons.add(R.drawable.btn_detail_like_dn);
        optSelectedIcons.add(R.drawable.btn_detail_comment);
        optSelectedIcons.add(R.drawable.btn_detail_fav_dn);
        optSelectedIcons.add(R.drawable.btn_resend);
        optSelectedIcons.add(R.drawable.btn_detail_share);
        optSelectedIcons.add(R.drawable.btn_detail_del);
        optSelectedIcons.add(R.drawable.btn_report);
        optSelectedIcons.add(R.drawable.btn_unlike_selected);

        // Runs after resendGroups has been set to a new empty list, so any group data must be
        // loaded into that list from here.
        initResendGroups();
    }

    private void initResendGroups() {
    }

    public void setTheme(AppTheme aTheme) {
        theme = aTheme;
    }

    /**
     * A null argument leaves zero options and an empty grid. removeAllViews drops the previous
     * grid before the new one is added, so repeated calls never stack grids.
     */
    public void setOpts(ArrayList<Integer> opts) {
        options.clear();
        if (opts != null) {
            options.addAll(opts);
        }
        // One column per option: four options give a grid built with a column count of four.
        int columCount = options.size();
        this.removeAllViews();
        gridLayout = new GridLayout(getContext(), columCount, 0);
        adapter = new MyGridAdapter();
        gridLayout.setGridAdapter(adapter);
        int width = LayoutParams.MATCH_PARENT;
        int height = LayoutParams.MATCH_PARENT;
        // Matching the parent in both directions lets the grid fill the whole frame.
        AbsListView.LayoutParams layoutParams = new AbsListView.LayoutParams(width, height);
        gridLayout.setLayoutParams(layoutParams);
        this.addView(gridLayout);
    }

    /**
     * Shortens counts for the like badge using integer division, which truncates: 999 gives "999",
     * 1500 gives 1500/1000 = 1 and so "1k+", and 25000 gives 25000/10000 = 2 and so "2w+". Values
     * below 1000, including negatives, are shown exactly.
     */
    private String transformationNum(int num) {

        String ret;
        if (num < 1000) {
            ret = String.valueOf(num);
        } else if (num < 10000) {
            int k = (int) (num / 1000);
            StringBuilder b = new StringBuilder();
            b.append(k).append("k+");
            ret = b.toString();
        } else {
            int k = (int) (num / 10000);
            StringBuilder b = new StringBuilder();
            b.append(k).append("w+");
            ret = b.toString();
        }

        return ret;
    }

    /**
     * The tag set in MyGridAdapter.getView chooses the action. A button whose tag is not an
     * Integer is ignored, and an Integer outside the switch cases does nothing.
     */
    private void onOptionButtonClicked(final OptButton btn) {
        Object obj = btn.getTag();
        if (obj instanceof Integer == false)
            return;

        int opt = ((Integer) obj);

        switch (opt) {
            case OPT_TYPE_LIKE: {
                like(btn);
            }
            break;

            case OPT_TYPE_EMOJI: {
                if (delegate != null) {
                    delegate.selectEmoji();
                }
            }
            break;

            // Only tells the delegate, with success always true; no request is sent from here.
            case OPT_TYPE_COMMENT:
                comment(btn);
                break;

            case OPT_TYPE_FAV: {
                fav(btn);
            }
            break;

            case OPT_TYPE_RESEND: {
                resend(btn);
            }
            break;

            case OPT_TYPE_SHARE: {
                share(btn);
            }

            break;

            // Ignores the button and shows the shared delete confirmation flow.
            case OPT_TYPE_DELETE: {
                deleteThread();
            }
            break;

            case OPT_TYPE_REPORT:
                report();
                break;
            case OPT_TYPE_UNLIKE:
                unlike(btn);
                break;

        }
    }

    /**
     * Like and unlike are mutually exclusive and one-way: once either flag is set, both buttons
     * only show a toast. The button is disabled until the request answers, which stops repeated
     * taps from sending duplicate requests.
     */
    private void unlike(final OptButton btn) {
        final boolean likeOrUnlike;
        if (model.isUnliked) {
            // 已经踩过的不能再踩
            ToastUtils.showToast("你已踩过");
            return;
        }

        if (model.isLiked) {
            // 已经顶过的不能踩
            ToastUtils.showToast("你已顶过");
            return;
        }

        btn.setEnabled(false);

        // Because of the early return above, isUnliked is false here, so the requested value is
        // always true.
        likeOrUnlike = (!model.isUnliked);
        CommentManager.instance().unlike(likeOrUnlike, model.bigID, new AsyncHttpRequestCallBack.BooleanCallBack() {
            @Override
            public void requestCompleted(boolean isSucess) {
                btn.setEnabled(true);
                if (isSucess) {
                    // The model is changed only on success. On failure isUnliked stays false, so
                    // the button is deselected and the count is left alone.
                    model.isUnliked = likeOrUnlike;
                }
                btn.setSelected(model.isUnliked);
                if (model.isUnliked) {
                    // The count is raised locally rather than read back from the server. Going
                    // from 9 to 10 switches the toast from the short message to the one that shows
                    // the total.
                    model.unlikeCount++;
                    btn.setAddtionInfo(Integer.toString(model.unlikeCount));
                    if (model.unlikeCount < 10) {
                        ToastUtils.showToast("踩下");
                    } else {
                        ToastUtils.showToast(String.format("已有%d人踩过", model.unlikeCount));
                    }
                }

                // The delegate is told in every case, including failure, with the requested state
                // and the outcome.
                if (CommonOptView.this.delegate != null) {
                    CommonOptView.this.delegate.unliked(likeOrUnlike, isSucess);
                }
            }
        });

    }

    /**
     * Mirrors unlike. It refuses if either flag is set, disables the button during the request,
     * and raises likeCount locally only when the request succeeds.
     */
    private void like(final OptButton btn) {
        final boolean likeOrUnlike;
        if (model.isLiked) {
            // 已经顶过的不能再顶
            ToastUtils.showToast("你已顶过");
            return;
        }
        if (model.isUnliked) {
            // 已经踩过的不能顶
            ToastUtils.showToast("你已踩过");
            return;
        }
        // isLiked is false at this point, so this always asks to like.
        likeOrUnlike = (!model.isLiked);

        btn.setEnabled(false);
        CommentManager.instance().like(likeOrUnlike, model.bigID,
                new AsyncHttpRequestCallBack.BooleanCallBack() {

                    @Override
                    public void requestCompleted(boolean isSucess) {

                        btn.setEnabled(true);
                        if (isSucess) {
                            model.isLiked = likeOrUnlike;
                        }

                        btn.setSelected(model.isLiked);
                        // A successful like from 9 to 10 moves to the formatted message, which
                        // uses the default locale for the number.
                        if (model.isLiked) {
                            model.likeCount++;
                            btn.setAddtionInfo(Integer.toString(model.likeCount));
                            if (model.likeCount < 10) {
                                ToastUtils.showToast("顶", 1200);
                            } else {
                                ToastUtils.showToast(String.format(Locale.getDefault(), "已有%d人顶过", model.likeCount), 1200);
                            }
                        }

                        if (CommonOptView.this.delegate != null) {
                            CommonOptView.this.delegate.liked(likeOrUnlike,
                                    isSucess);
                        }

                    }
                });
    }

    /**
     * Toggles the favourite. Unlike like and unlike, the button stays enabled during the request
     * and favourites can be undone.
     */
    private void fav(final OptButton btn) {

        final boolean favOrUnfav = !model.isFaved;

        CommentManager.instance().fav(favOrUnfav, model.bigID,
                new AsyncHttpRequestCallBack.BooleanCallBack() {

                    @Override
                    public void requestCompleted(boolean isSucess) {

                        if (isSucess) {
                            // The flag flips only on success. The broadcast, the selection and the
                            // toast below then reflect the resulting state, whatever the request
                            // returned.
                            model.isFaved = favOrUnfav;
                        }

                        // Sent after success and after failure alike, so listeners always receive
                        // the model's current favourite state for this bigID.
                        BroadCastUtils.sendFavPostBroadCast(context,
                                model.bigID, model.isFaved);

                        btn.setSelected(model.isFaved);

                        ToastUtils.showToast(model.isFaved ? "已收藏" : "已取消收藏");

                        if (CommonOptView.this.delegate != null) {
                            CommonOptView.this.delegate.faved(favOrUnfav,
                                    isSucess);
                        }

                    }
                });
    }

    private void comment(OptButton btn) {

        if (this.delegate != null) {
            this.delegate.commented(true);
        }
    }

    /**
     * Shows the cached groups at once when there are any. Otherwise it asks GroupConfig for groups
     * and, on success, reruns initResendGroups and popupGroups; popupGroups returns without
     * showing anything if the list is still empty.
     */
    private void resend(final OptButton btn) {

        if (resendGroups != null && resendGroups.size() > 0) {
            popupGroups(resendGroups);
        } else {

            GroupConfig.instance().requestGroups(new AsyncHttpRequestCallBack.BooleanCallBack() {
                @Override
                public void requestCompleted(boolean isSucess) {
                    if (isSucess) {
                        initResendGroups();
                        popupGroups(resendGroups);
                    }
                }
            }, false);
        }

    }


    /**
     * The button is not used; all share data comes from the model.
     */
    private void share(final OptButton btn) {

        this.showShare();
    }

    /**
     * Public so hosts can start deletion without the grid. A confirmation sheet with one red item
     * (tag 0) is built only while none is cached, so calls made while the sheet is cached do
     * nothing. Any exception thrown while building the sheet is caught and dropped.
     */
    public void deleteThread() {
        if (deletActionSheet == null) {

            ArrayList<HashMap<String, Object>> itemList = new ArrayList<HashMap<String, Object>>();

            HashMap<String, Object> deletItem = new HashMap<String, Object>();
            deletItem.put(ActionSheetView.STR_NAME, "删除");
            deletItem.put(ActionSheetView.STR_TEXT_COLOR, Color.RED);
            deletItem.put(ActionSheetView.STR_ITEM_TAG, 0);

            itemList.add(deletItem);

            try {
                deletActionSheet = new ActionSheetView(this.context, itemList,
                        null);

                deletActionSheet
                        .setListener(new ActionSheetView.ActionSheetLisntener() {

                            @Override
                            public void OnActionSheetSelected(int index) {
                                // The null check and the reset before deleting make a second
                                // callback on the same sheet a no-op, so one selection sends only
                                // one delete request.
                                if (deletActionSheet != null) {
                                    deletActionSheet.dismissDialog();
                                    deletActionSheet = null;
                                    // The sheet holds a single item, so any selected index leads
                                    // to deletion.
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
            } catch (Exception ex) {

            }


        }

    }

    /**
     * Sends the delete for the model's bigID and forwards the result to the delegate after the
     * toast, so a host that removes the item on success runs after the message is shown.
     */
    private void deleteThreadWitouOutConfirm() {
        ThreadManager.getInstance().deleteThread(this.model.bigID,
                new AsyncHttpRequestCallBack.BooleanCallBack() {

                    @Override
                    public void requestCompleted(boolean isSucess) {

                        if (isSucess) {
                            ToastUtils.showToast("已删除");
                        } else {
                            ToastUtils.showToast("删除失败");
                        }
                        if (delegate != null) {
                            delegate.deleted(isSucess);
                        }

                    }

                });
    }

    /**
     * Reached from the moderator entry in the share panel. The delegate callback and the offline
     * broadcast are posted 100 ms later on this view's message queue, and both are skipped
     * entirely when no delegate is set.
     */
    private void offlineThread() {
        // 管理员下线
        ThreadManager.getInstance().offlineThread(this.model.bigID,
                new AsyncHttpRequestCallBack.BooleanCallBack() {

                    @Override
                    public void requestCompleted(boolean isSucess) {
                        if (isSucess) {
                            ToastUtils.showToast("已下线");
                        } else {
                            ToastUtils.showToast("操作失败");
                        }

                        if (delegate != null) {
                            postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    delegate.deleted(isSucess);
                                    BroadCastUtils.sentManagerOfflineMsgBroadCast(context, model.bigID);
                                }
                            }, 100);
                        }

                    }

                });
    }

    /**
     * Sends the report straight away. Only success gives feedback; a failure is silent.
     */
    private void reportWithOutConfirm() {
        CommentManager.instance().report(this.model.bigID,
                new AsyncHttpRequestCallBack.BooleanCallBack() {
                    @Override
                    public void requestCompleted(boolean isSucess) {
                        if (isSucess) {
                            ToastUtils.showToast("谢谢你的举报");
                        }
                    }
                });
    }

    /**
     * Returns when no model is set. Otherwise it builds and caches a one-item report sheet that
     * works like the delete sheet: choosing an item dismisses it, clears the cache and calls
     * reportWithOutConfirm.
     */
    private void report() {

        if (model == null) {
            return;
        }

        if (reportActionSheet == null) {

            ArrayList<HashMap<String, Object>> itemList = new ArrayList<HashMap<String, Object>>();

            HashMap<String, Object> deletItem = new HashMap<String, Object>();
            deletItem.put(ActionSheetView.STR_NAME, "举报");
            deletItem.put(ActionSheetView.STR_TEXT_COLOR, Color.RED);
            deletItem.put(ActionSheetView.STR_ITEM_TAG, 0);

            itemList.add(deletItem);


            reportActionSheet = new ActionSheetView(this.context, itemList,
                    null);

            reportActionSheet
                    .setListener(new ActionSheetView.ActionSheetLisntener() {

                        @Override
                        public void OnActionSheetSelected(int index) {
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
     * Builds the group picker once and caches it. The title entry is passed separately from
     * itemList, and each group item stores its position in the groups list as its tag. Callers
     * pass resendGroups, so the tags also index resendGroups in onAcitonSheetClicked.
     */
    private void popupGroups(ArrayList<GroupModel> groups) {
        if (groups == null || groups.size() == 0) {
            return;
        }

        if (mResentPopView == null) {

            final ArrayList<HashMap<String, Object>> itemList = new ArrayList<HashMap<String, Object>>();

            HashMap<String, Object> titleMap = new HashMap<String, Object>();
            titleMap.put(ActionSheetView.STR_NAME, "发布到聊吧");
            titleMap.put(ActionSheetView.STR_TEXT_COLOR, Color.GRAY);
            titleMap.put(ActionSheetView.STR_TEXT_SIZE, 14);

            for (int i = 0; i < groups.size(); i++) {

                // This local model is a GroupModel and hides the field of the same name inside the
                // loop; only its title goes into the sheet.
                GroupModel model = groups.get(i);

                HashMap<String, Object> mapItem = new HashMap<String, Object>();
                mapItem.put(ActionSheetView.STR_NAME, model.title);
                mapItem.put(ActionSheetView.STR_ITEM_TAG, Integer.valueOf(i));

                itemList.add(mapItem);
            }

            mResentPopView = new ActionSheetView(this.context, itemList,
                    titleMap);

            mResentPopView
                    .setListener(new ActionSheetView.ActionSheetLisntener() {

                        @Override
                        public void OnActionSheetSelected(int index) {
                            // An index of 0 or below is ignored and leaves the sheet open.
                            // Otherwise the sheet is dismissed and the tag stored at
                            // itemList[index] is passed on: index 2 reads tag 2, which is
                            // resendGroups[2].
                            if (index > 0) {
                                if (mResentPopView != null) {
                                    mResentPopView.dismissDialog();
                                    mResentPopView = null;

                                    if (index < itemList.size()) {
                                        HashMap<String, Object> shareItem = itemList
                                                .get(index);

                                        if (shareItem != null
                                                && shareItem
                                                .containsKey(ActionSheetView.STR_ITEM_TAG)) {
                                            Integer shareTag = (Integer) shareItem
                                                    .get(ActionSheetView.STR_ITEM_TAG);

                                            onAcitonSheetClicked(shareTag);
                                        }
                                    }

                                }
                            }
                        }

                        @Override
                        public void ClosePopView() {
                            if (mResentPopView != null) {
                                mResentPopView.dismissDialog();
                                mResentPopView = null;
                            }
                        }
                    });
        }
    }

    /**
     * Checks the position against resendGroups before reading it. The post is resent by reference:
     * the request carries the model's bigID and the chosen group's groupIDStr, not the post
     * content.
     */
    private void onAcitonSheetClicked(Integer index) {
        if (index == null || model == null) {
            return;
        }

        int postion = index;

        if (resendGroups != null && postion >= 0
                && postion < resendGroups.size()) {
            final GroupModel groupmodel = resendGroups.get(postion);
            // The "publishing" toast is shown before the request, and a second toast then reports
            // the outcome.
            ToastUtils.showToast("正在发布");
            AddThreadBigIDModel bigModel = new AddThreadBigIDModel();
            bigModel.bigID = model.bigID;
            bigModel.gid = groupmodel.groupIDStr;
            ThreadManager.getInstance().addThreadByBigID(bigModel,
                    new AsyncHttpRequestCallBack.BooleanCallBack() {

                        @Override
                        public void requestCompleted(boolean isSucess) {
                            if (isSucess) {
                                ToastUtils.showToast("发布成功");
                            } else {
                                ToastUtils.showToast("发布失败");
                            }
                        }
                    });
        }
    }

    /**
     * Does nothing when the model has no shareInfo. The first picture in sharePics is the
     * thumbnail, and an empty title falls back to a fixed default, while the description and URL
     * are passed through as given.
     */
    private void showShare() {

        ShareInfo shareInfo = model.shareInfo;
        if (shareInfo != null) {
            String shareThumb = null;
            String shareTitle = shareInfo.shareTitle;
            String shareDescription = shareInfo.shareDesc;
            String shareUrl = shareInfo.shareUrl;
            if (shareInfo.sharePics != null
                    && shareInfo.sharePics.size() > 0) {
                shareThumb = shareInfo.sharePics.get(0);
            }

            if (shareThumb != null && shareThumb.length() > 0) {

            }

            if (shareTitle == null || shareTitle.length() == 0) {
                shareTitle = "美萌分享";
            }

            Log.v(TAG, "CommonOptView shareUrl:" + shareUrl);

            // The SDK is initialised with the application instance on every share, before the
            // OnekeyShare panel is built.
            ShareSDK.initSDK(GirlsApplication.getInstance());
            final OnekeyShare oks = new OnekeyShare();

            oks.disableSSOWhenAuthorize();

            // 分享标题
            oks.setTitle(shareTitle);

            // 标题的超链接
            oks.setTitleUrl(shareUrl);

            // text是分享文本
            oks.setText(shareDescription);

            // 没有分享图片时使用应用图标，先写入缓存目录
            Resources res = getResources();
            // The launcher icon is written to share.png in the app cache on every call, replacing
            // the previous file, even when a remote thumbnail will be used instead.
            Bitmap bitmap = BitmapFactory.decodeResource(res,
                    R.drawable.ic_launcher);
            Context appContext = this.context.getApplicationContext();
            File cacheDir = appContext.getCacheDir();
            String rootDir = cacheDir.getAbsolutePath();
            rootDir += "/" + "share.png";
            File file = new File(rootDir);
            FileOutputStream out;
            // A failed write is only printed. The file path is still handed to the panel below
            // when there is no thumbnail.
            try {
                out = new FileOutputStream(file);
                bitmap.compress(Bitmap.CompressFormat.PNG, 70, out);
                out.flush();
                out.close();
            } catch (Exception e1) {
                e1.printStackTrace();
            }

            oks.setUrl(shareUrl);
            // A local file is used only when there is no thumbnail URL; otherwise the first share
            // picture's URL is used.
            if (TextUtils.isEmpty(shareThumb)) {

                oks.setImagePath(file.getAbsolutePath());
            } else {
                oks.setImageUrl(shareThumb);
            }

            oks.setSite(getContext().getResources().getString(R.string.app_name));

            oks.setSiteUrl("http://www.share-site.example/cn/");

            // Only completion does anything. It reports the share for the model's bigID and calls
            // consumeAlert once that request answers, whether or not it succeeded. Errors and
            // cancellation are ignored.
            PlatformActionListener listener = new PlatformActionListener() {

                @Override
                public void onError(Platform arg0, int arg1, Throwable arg2) {

                }

                @Override
                public void onComplete(Platform hash, int action,
                                       HashMap<String, Object> res) {
                    CommentManager.instance().reportShare(model.bigID,
                            new AsyncHttpRequestCallBack.BooleanCallBack() {

                                @Override
                                public void requestCompleted(boolean isSucess) {

                                    UserManager.LevelManager.instance().consumeAlert();

                                }

                            });
                }

                @Override
                public void onCancel(Platform hash, int arg1) {

                }
            };
            oks.setCallback(listener);

            // The report entry is added to the panel for every model type, and it reports at once
            // without the confirmation sheet.
            Bitmap enableLogo = BitmapFactory.decodeResource(getResources(),
                    R.drawable.report_icon);
            Bitmap disableLogo = BitmapFactory.decodeResource(getResources(),
                    R.drawable.report_icon);
            String label = "举报此贴";
            OnClickListener listener2 = new OnClickListener() {
                public void onClick(View v) {
                    reportWithOutConfirm();
                }
            };
            oks.setCustomerLogo(enableLogo, disableLogo, label, listener2);

            // Moderator entries appear only for a PostModel whose viewer is a superuser or, judged
            // by the groupMemberType compared against enum ordinals, an admin or founder of the
            // post's group.
            if (model instanceof PostModel) {
                PostModel postModel = (PostModel) model;
                boolean hasPermission = false;
                if (UserManager.getInstance().getCurAuthUser().isSuperUser
                        || postModel.groupMemberType == GroupConfig.GROUP_MEMBER_TYPE.GROUP_MEMBER_TYPE_ADMIN.ordinal()
                        || postModel.groupMemberType == GroupConfig.GROUP_MEMBER_TYPE.GROUP_MEMBER_TYPE_FOUNDER.ordinal()) {
                    hasPermission = true;
                }

                if (hasPermission) {
                    Bitmap enableLogo_xiaxian = BitmapFactory.decodeResource(
                            getResources(), R.drawable.offline_icon);
                    String label3 = "下线";
                    OnClickListener customerListener3 = new OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            offlineThread();
                        }
                    };
                    oks.setCustomerLogo(enableLogo_xiaxian,
                            enableLogo_xiaxian, label3, customerListener3);

                    Bitmap enableLogo_home = BitmapFactory.decodeResource(
                            getResources(), R.drawable.home_icon);
                    String label_home;
                    // Each toggle label reflects the current flag. The matching method flips the
                    // flag only after server success, so the next panel shows the opposite label.
                    if (postModel.isSelected) {
                        label_home = "取消首页";
                    } else {
                        label_home = "放到首页";
                    }
                    OnClickListener customerListener_home = new OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            homeIt();
                        }
                    };
                    oks.setCustomerLogo(enableLogo_home,
                            enableLogo_home, label_home, customerListener_home);

                    Bitmap enableLogo_recommend = BitmapFactory.decodeResource(
                            getResources(), R.drawable.star_icon);
                    String label_recommend;
                    if (postModel.isRecommend) {
                        label_recommend = "取消精华";
                    } else {
                        label_recommend = "设为精华";
                    }
                    OnClickListener customerListener_recommend = new OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            recommendIt();
                        }
                    };
                    oks.setCustomerLogo(enableLogo_recommend,
                            enableLogo_recommend, label_recommend,
                            customerListener_recommend);

                    Bitmap enableLogo_top = BitmapFactory.decodeResource(
                            getResources(), R.drawable.top_icon);
                    String label_top;
                    if (postModel.isTop) {
                        label_top = "取消置顶";
                    } else {
                        label_top = "置顶";
                    }
                    OnClickListener customerListener_top = new OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            topIt();
                        }
                    };
                    oks.setCustomerLogo(enableLogo_top,
                            enableLogo_top, label_top, customerListener_top);

                    Bitmap enableLogo_ad = BitmapFactory.decodeResource(
                            getResources(), R.drawable.ad_icon);
                    String label_ad = "广告贴";
                    OnClickListener customerListener_ad = new OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            adIt();
                        }
                    };
                    oks.setCustomerLogo(enableLogo_ad, enableLogo_ad,
                            label_ad, customerListener_ad);

                    // The blacklist entry needs a superuser; group admins and founders do not get
                    // it.
                    if (UserManager.getInstance().getCurAuthUser().isSuperUser) {
                        Bitmap blacklist_icon = BitmapFactory.decodeResource(
                                getResources(), R.drawable.blacklist_icon);
                        String lable_blacklist = "黑名单";
                        OnClickListener customerListener_bllackList = new OnClickListener() {

                            @Override
                            public void onClick(View v) {
                                addToBlacklist();
                            }
                        };
                        oks.setCustomerLogo(blacklist_icon,
                                blacklist_icon, lable_blacklist, customerListener_bllackList);
                    }


                    Bitmap move_icon = BitmapFactory.decodeResource(
                            getResources(), R.drawable.move_icon);
                    String lable_move = "移组";
                    OnClickListener customerListener_move = new OnClickListener() {

                        @Override
                        public void onClick(View v) {

                            // Opens group selection with request code 1 and does not move the post
                            // itself.
                            SelectGroupActivity.goActivityResult(context, 1);

                        }
                    };
                    oks.setCustomerLogo(move_icon,
                            move_icon, lable_move, customerListener_move);

                }
            }
            // The panel is shown with the application instance rather than the activity.
            oks.show(GirlsApplication.getInstance());
        }

    }

    /**
     * Blacklists the post's author (feedUser.userID), not the post. Models that are not a
     * PostModel are ignored.
     */
    private void addToBlacklist() {
        if (model instanceof PostModel) {
            PostModel postModel = (PostModel) model;
            CommentManager.instance().addUserToBlacklist(postModel.feedUser.userID,
                    new AsyncHttpRequestCallBack.BooleanCallBack() {

                        @Override
                        public void requestCompleted(boolean isSuccess) {
                            if (isSuccess) {
                                ToastUtils.showToast("已将楼主加入黑名单");
                            } else {
                                ToastUtils.showToast("加入黑名单失败");
                            }
                        }
                    });

        }

    }

    /**
     * Marks the post as an advertisement and changes no local model state; hosts are not notified
     * through the delegate or a broadcast.
     */
    private void adIt() {
        CommentManager.instance().tagAD(model.bigID,
                new AsyncHttpRequestCallBack.BooleanCallBack() {

                    @Override
                    public void requestCompleted(boolean isSucess) {
                        if (isSucess) {
                            ToastUtils.showToast("已举报为广告帖，并且下线");

                        } else {
                            ToastUtils.showToast("下线失败");
                        }

                    }
                });

    }

    /**
     * On success the flag is flipped before the broadcast and the toast, so the message describes
     * the new state: a post with isRecommend true shows the "cancelled" message.
     */
    private void recommendIt() {
        if (model instanceof PostModel) {
            final PostModel postModel = (PostModel) model;
            CommentManager.instance().recommendIt(model.bigID,
                    new AsyncHttpRequestCallBack.BooleanCallBack() {

                        @Override
                        public void requestCompleted(boolean isSucess) {
                            if (isSucess) {
                                postModel.isRecommend = !postModel.isRecommend;
                                BroadCastUtils.sendSetRecommendPostBroadCast(context, model.bigID);
                                if (postModel.isRecommend) {
                                    ToastUtils.showToast("已设置为精华");
                                } else {
                                    ToastUtils.showToast("已取消设置为精华");
                                }
                            } else {
                                ToastUtils.showToast("操作失败");
                            }

                        }
                    });
        }


    }

    /**
     * Same flip-then-report order as recommendIt, using isSelected as the home-page flag.
     */
    private void homeIt() {
        if (model instanceof PostModel) {
            final PostModel postModel = (PostModel) model;
            CommentManager.instance().homeIt(model.bigID,
                    new AsyncHttpRequestCallBack.BooleanCallBack() {

                        @Override
                        public void requestCompleted(boolean isSucess) {
                            if (isSucess) {
                                postModel.isSelected = !postModel.isSelected;
                                BroadCastUtils.sendSetHomePostBroadCast(context, model.bigID);
                                ToastUtils.showToast(postModel.isSelected ? "已放到首页" : "已取消放在首页");
                            } else {
                                ToastUtils.showToast("操作失败");
                            }
                        }
                    });
        }
    }

    /**
     * Unlike recommendIt and homeIt, the message is chosen before the flag flips: with isTop true
     * it shows the "unpinned" text, then sets isTop to false and broadcasts.
     */
    private void topIt() {
        if (model instanceof PostModel) {
            final PostModel postModel = (PostModel) model;
            CommentManager.instance().topIt(model.bigID,
                    new AsyncHttpRequestCallBack.BooleanCallBack() {

                        @Override
                        public void requestCompleted(boolean isSucess) {
                            if (isSucess) {

                                String msg;
                                if (postModel.isTop) {
                                    msg = "已取消置顶";
                                } else {
                                    msg = "已置顶";
                                }
                                ToastUtils.showToast(msg);
                                postModel.isTop = !postModel.isTop;
                                BroadCastUtils.sendSetTopPostBroadCast(context,
                                        model.bigID);

                            } else {
                                ToastUtils.showToast("操作失败");
                            }
                        }
                    });
        }

    }

    /**
     * Builds a new OptButton on each getView call. The like button shows the shortened count, the
     * unlike button shows the exact count, the favourite button shows only its selected state, and
     * other types keep their default look.
     */
    private class MyGridAdapter implements GridLayout.GridAdatper {

        @Override
        public View getView(int index) {
            // Types outside 1..9 would index past the icon lists; setOpts does not filter them.
            int icon = optIcons.get(options.get(index) - 1);
            int selectedIcon = optSelectedIcons.get(options.get(index) - 1);
            OptButton itemView = new OptButton(CommonOptView.this.getContext());
            itemView.setSource(icon, selectedIcon);
            int type = options.get(index);
            if (type == OPT_TYPE_LIKE) {
                itemView.setSelected(model.isLiked);
                // A count of zero or below hides the badge rather than showing 0.
                if (model.likeCount > 0) {
                    itemView.setAddtionInfo(transformationNum(model.likeCount));
                } else {
                    itemView.hideAddtionInfo();
                }
            } else if (type == OPT_TYPE_FAV) {
                itemView.setSelected(model.isFaved);
            } else if (type == OPT_TYPE_UNLIKE) {
                itemView.setSelected(model.isUnliked);
                if (model.unlikeCount > 0) {
                    itemView.setAddtionInfo(Integer.toString(model.unlikeCount));
                } else {
                    itemView.hideAddtionInfo();
                }
            }

            // onOptionButtonClicked reads this tag back to choose the action.
            itemView.setTag(type);
            itemView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // The click listener checks the view type before casting; only OptButton
                    // instances reach the action dispatch.
                    if (v instanceof OptButton) {
                        OptButton optButton = (OptButton) v;
                        CommonOptView.this.onOptionButtonClicked(optButton);
                    }

                }
            });

            return itemView;
        }

        @Override
        public int getCount() {
            return options.size();
        }
    }
}
