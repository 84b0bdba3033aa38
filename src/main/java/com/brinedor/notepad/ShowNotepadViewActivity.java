/*
 * Full-screen viewer for one saved notepad, which it finds through NotepadManager by the nid that
 * goActivity puts in the intent. The image comes from the model's thumbPic and thumbSize and is
 * reloaded whenever the refresh broadcast arrives. Bottom buttons open the editor, save the image
 * to the gallery, pass it to AddThreadActivity or share it, and the more button offers deletion.
 * Inner-template notepads keep their image in assets, so save, post and share first write it out
 * to a file.
 */
package com.brinedor.notepad;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;

import com.facebook.drawee.view.SimpleDraweeView;
import com.brinedor.comlib.TBitmapUtility;
import com.brinedor.girls.BaseGestureActivity;
import com.brinedor.girls.MyDialog;
import com.brinedor.girls.R;
import com.brinedor.girls.Utils.FileUtils;
import com.brinedor.girls.Utils.ImageUtils;
import com.brinedor.girls.Utils.TCommUtil;
import com.brinedor.girls.Utils.ToastUtils;
import com.brinedor.girls.add.AddThreadActivity;
import com.brinedor.girls.group.BroadCastUtils;
import com.brinedor.girls.view.ActionSheetView;
import com.brinedor.girls.view.ProgressHUD;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

public class ShowNotepadViewActivity extends BaseGestureActivity implements View.OnClickListener {


    /**
     * Intent extra key that carries the notepad nid from goActivity to handleIntent.
     */
    private static final String NOTEPAD_MODEL_NID = "NOTEPAD_MODEL_NID";

    private NotepadModelTea.NotepadModel notepadModel;
    /**
     * Non-null only while a delete sheet exists; both callbacks clear it, so the next tap builds a
     * fresh one.
     */
    private ActionSheetView deletActionSheet = null;
    private boolean isone;
    BroadcastReceiver broadReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context arg0, Intent intent) {
            if (intent == null) {
                return;
            }
            String action = intent.getAction();
            if ("BROAD_CAST_REFRESH_NOTEPAD".equals(action)) {
                loadImage();
            }
        }
    };


    /**
     * Slides the viewer in from the right; onBackPressed plays the matching slide-out.
     */
    public static void goActivity(Activity activity, String notepadNid) {
        Intent i = new Intent(activity, ShowNotepadViewActivity.class);
        i.putExtra(NOTEPAD_MODEL_NID, notepadNid);
        activity.startActivity(i);
        activity.overridePendingTransition(R.anim.slide_in_right, R.anim.hold);
    }

    private SimpleDraweeView img;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_show_notepad);
        my = new MyDialog(this);
        // Same first-run pattern as the home screen: any nonzero value under "show" marks the hint
        // as seen, and it is written before the dialog appears.
        SharedPreferences share = getSharedPreferences("show", 0);
        if (share.getInt("show", 0) != 0) {
            my.dismiss();
        } else {
            share.edit().putInt("show", 123).commit();
            my.dialog_tv.setText("你可以重新编辑手账哦(左下角编辑按钮)");
            my.show();
            my.dong();

            my.dialog.setCancelable(true);
            my.dialog.setCanceledOnTouchOutside(true);
        }
        setStatusBarOverlay(false);

        // handleIntent calls finish when no notepad matches, but finish does not stop onCreate, so
        // this early return skips view setup and receiver registration for a missing notepad.
        handleIntent();
        if (notepadModel == null) {
            return;
        }
        initViews();

        registBroadcastReceiver();
    }

    private void registBroadcastReceiver() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("BROAD_CAST_REFRESH_NOTEPAD");
        registerReceiver(broadReceiver, intentFilter);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Needed because onCreate returns before registering when the notepad is missing, and
        // unregisterReceiver would throw in that case.
        try {
            unregisterReceiver(broadReceiver);
        } catch (Exception e) {
        }
    }

    private void handleIntent() {
        Intent intent = getIntent();
        if (intent != null) {
            String notepadModelNid = intent.getStringExtra(NOTEPAD_MODEL_NID);
            this.notepadModel = NotepadManager.instance().getNotepadModelByNid(notepadModelNid);
        }
        // A null intent, a missing extra or an unknown nid all end here.
        if (notepadModel == null) {
            finish();
        }
    }

    private void initViews() {
        findViewById(R.id.btn_back).setOnClickListener(this);
        findViewById(R.id.btn_more).setOnClickListener(this);
        findViewById(R.id.relative1).setOnClickListener(this);
        findViewById(R.id.relative2).setOnClickListener(this);
        findViewById(R.id.relative3).setOnClickListener(this);
        findViewById(R.id.relative4).setOnClickListener(this);

        img = (SimpleDraweeView) findViewById(R.id.img);
        loadImage();
    }

    private void loadImage() {
        // Without thumbSize the view is neither resized nor given an image.
        if (notepadModel.thumbSize != null) {

            // The aspect ratio is width over height, so the view's height follows its width.
            img.setAspectRatio(notepadModel.thumbSize.getWidth() / notepadModel.thumbSize.getHeight());
            ImageUtils.displayImageForFrosco(this, img, notepadModel.thumbPic);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_back:
                onBackPressed();
                break;
            case R.id.relative1:


                // The HUD only briefly covers the editor launch; it is closed after 750 ms unless
                // isDistry() reports true by then.
                progressHUD = ProgressHUD.show(this, "正在加载....", true, false, null);
                v.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (!isDistry()) {
                            progressHUD.dismiss();
                            progressHUD = null;
                        }
                    }
                }, 750);

                EditNotepadActivity.goEditNotepad(this, notepadModel.nid);
                break;
            case R.id.relative2:
                if (notepadModel.isInnerTemplate) {

                    // Inner-template thumbPic values carry an asset:/ prefix, and stripping it
                    // gives the asset path to decode; the bitmap is recycled once saved, and the
                    // toast only appears if the file exists.
                    Bitmap map = TCommUtil.getBitmapByAssetPath(notepadModel.thumbPic.replace("asset:/", ""));
                    File file = TCommUtil.savePhoto(map);
                    TBitmapUtility.fotorusBitmapRecycle(map);
                    if (file != null && file.exists()) {
                        TCommUtil.scanPhotos(file.getAbsolutePath(), this);
                        ToastUtils.showToast("手帐保存成功");
                    }
                } else {
                    // Other notepads already have a file; it is copied into the save directory as
                    // img<current millis>.jpg and then scanned so the gallery lists it.
                    String bitmapName = TCommUtil.getSaveImageDir()
                            + "img"
                            + System.currentTimeMillis() + ".jpg";
                    if (FileUtils.copyFile(Uri.parse(notepadModel.thumbPic).getPath(), bitmapName)) {
                        TCommUtil.scanPhotos(bitmapName, this);
                        ToastUtils.showToast("手帐保存成功");
                    }
                }
                break;
            case R.id.relative3:
                if (notepadModel.isInnerTemplate) {
                    Bitmap map = TCommUtil.getBitmapByAssetPath(notepadModel.thumbPic.replace("asset:/", ""));
                    File file = TCommUtil.savePhoto(map);
                    TBitmapUtility.fotorusBitmapRecycle(map);
                    if (file != null && file.exists()) {
                        AddThreadActivity.startActivity(this, null, null, "file://" + file.getAbsolutePath());
                        TCommUtil.scanPhotos(file.getAbsolutePath(), this);
                    }
                } else {
                    AddThreadActivity.startActivity(this, null, null, notepadModel.thumbPic);
                }
                break;
            case R.id.relative4:
                share();
                break;


            case R.id.btn_more:
                deleteNotepad();
                break;
        }
    }

    private MyDialog my;
    private ProgressHUD progressHUD = null;

    private void share() {
        Uri picUrl = null;
        // Inner templates are written to a file first because the asset image has no file Uri of
        // its own; other notepads parse thumbPic as the Uri.
        if (notepadModel.isInnerTemplate) {
            Bitmap map = TCommUtil.getBitmapByAssetPath(notepadModel.thumbPic.replace("asset:/", ""));
            File file = TCommUtil.savePhoto(map);
            TBitmapUtility.fotorusBitmapRecycle(map);
            if (file != null && file.exists()) {
                picUrl = Uri.fromFile(file);
            }
        } else {
            picUrl = Uri.parse(notepadModel.thumbPic);
        }

        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("image/*");
        intent.putExtra(Intent.EXTRA_STREAM, picUrl);
        intent.putExtra(Intent.EXTRA_TITLE, "美萌手帐分享");
        intent.putExtra(Intent.EXTRA_TEXT, "我的美梦手帐");

        startActivity(intent);
    }

    public void deleteNotepad() {

        if (deletActionSheet == null) {
            // One red item tagged 0; the selection handler ignores the index because deletion is
            // the only choice.
            ArrayList<HashMap<String, Object>> itemList = new ArrayList<>();
            HashMap<String, Object> deletItem = new HashMap<>();
            deletItem.put(ActionSheetView.STR_NAME, "删除");
            deletItem.put(ActionSheetView.STR_TEXT_COLOR, Color.RED);
            deletItem.put(ActionSheetView.STR_ITEM_TAG, 0);
            itemList.add(deletItem);

            try {
                deletActionSheet = new ActionSheetView(this, itemList, null);
                deletActionSheet
                        .setListener(new ActionSheetView.ActionSheetLisntener() {

                            @Override
                            public void OnActionSheetSelected(int index) {
                                // The null check makes any callback after dismissal do nothing.
                                if (deletActionSheet != null) {
                                    deletActionSheet.dismissDialog();

                                    deletActionSheet = null;
                                    // Deletes through the manager and announces the change with
                                    // BroadCastUtils.sendRefreshNotepadList before this screen
                                    // closes.
                                    NotepadManager.instance().deleteMyNotepad(notepadModel);
                                    BroadCastUtils.sendRefreshNotepadList(ShowNotepadViewActivity.this);
                                    onBackPressed();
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

            } catch (Exception e) {

            }

        }
    }

    @Override
    public void onBackPressed() {
        // If the base back handling throws, the activity is finished directly; either way the
        // slide-out animation runs.
        try {
            super.onBackPressed();
        } catch (Exception e) {
            finish();
        }
        overridePendingTransition(R.anim.hold, R.anim.slide_out_right);
    }
}
