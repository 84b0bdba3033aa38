/*
 * Runs the notepad editor screen. It loads a notepad model, either new or looked up by nid, and
 * lays stickers, text and pictures on a compose view. That view sits over a background container,
 * which also hosts an OpenGL mosaic painting surface created after the compose view's first
 * layout. Tool tabs switch between sticker editing, pen painting and tape drawing by changing
 * which of the scroll view, compose view, GL view and tape overlay take input. Any change of paper
 * count rebuilds a background bitmap at the current scaleRate and hands it to the GL view, whose
 * callback then updates the compose view. Saving asks the GL view to render; the bitmap returns
 * through the operate delegate, decorations are drawn onto it as a thumbnail, and the model is
 * persisted through NotepadManager.
 */
package com.brinedor.notepad;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.RectF;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.text.TextPaint;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.brinedor.comlib.TBitmapUtility;
import com.brinedor.comlib.TCommUtil;
import com.brinedor.fotoproedit.activity.mosaic.MosaicGLSurfaceView;
import com.brinedor.fotoproedit.activity.mosaic.MosaicOperateDelegate;
import com.brinedor.fotoproedit.activity.mosaic.TMosaicFileManager;
import com.brinedor.fotoproedit.view.ui.scroll.ItemSelectedCallback;
import com.brinedor.fotoproedit.view.ui.scroll.TProEditMainScrollView;
import com.brinedor.girls.MyDialog;
import com.brinedor.girls.R;
import com.brinedor.girls.Utils.DisplayUtil;
import com.brinedor.girls.Utils.FileUtils;
import com.brinedor.girls.Utils.FlurryUtils;
import com.brinedor.girls.Utils.ToastUtils;
import com.brinedor.girls.add.AddThreadActivity;
import com.brinedor.girls.common.FullscreenActivity;
import com.brinedor.girls.group.BroadCastUtils;
import com.brinedor.girls.group.GroupModel;
import com.brinedor.girls.view.ProgressHUD;
import com.brinedor.notepad.border.EditBorderActivity;
import com.brinedor.sketch.info.TTieZhiInfo;
import com.brinedor.sketch.view.AbTieZhiView;
import com.brinedor.sketch.view.NotepadBackgroundView;
import com.brinedor.sketch.view.OptBackgroundView;
import com.brinedor.sketch.view.OptPenView;
import com.brinedor.sketch.view.OptStickerView;
import com.brinedor.sketch.view.OptTapeView;
import com.brinedor.sketch.view.TTieZhiComposeView;
import com.brinedor.sketch.view.TTieZhiTextView;
import com.brinedor.sketch.view.TTieZhiViewCell;
import com.brinedor.sketch.view.TapeDrawView;
import com.calmedex.utility.io.NotepadFileUtility;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Serves as the click listener for its own buttons, the sticker-cell listener and the compose
 * view's handle listener, so the callbacks near the end of the class are invoked by those views.
 */
public class EditNotepadActivity extends FullscreenActivity implements View.OnClickListener,
        TTieZhiViewCell.TTieZhiViewCellLisener, TTieZhiComposeView.TZComposeViewHandleLisener {

    /**
     * Intent extra holding the nid of an existing notepad; when it is absent or empty,
     * handleIntent creates a fresh model.
     */
    private static final String NOTEPAD_MODEL_NID = "NOTEPAD_MODEL_NID";
    /**
     * Intent extra carrying a serializable GroupModel; when present, a finished save opens
     * AddThreadActivity with the thumbnail instead of simply closing.
     */
    private static final String INTENT_KEY_GROUP_MODEL = "INTENT_KEY_COMMUNITY";

    /**
     * Values of pickPicMode, set in the picture-choice dialog and read in onActivityResult to
     * route the picked image URI to the border editor or the KouTu editor.
     */
    private static final int PICK_PIC_MODE_BORDER = 0;
    private static final int PICK_PIC_MODE_KOUTU = 1;

    /**
     * Request code for the system image picker started in pickPic, matched in onActivityResult.
     */
    private static final int PHOTO_PICKED_WITH_DATA = 3021;


    private NotepadScrollerView scrollView;
    private NotepadBackgroundView containerView;
    private TTieZhiComposeView composeView;
    private AbTieZhiView selectTieZhiView;


    private OptStickerView optStickerView;
    private OptTapeView optTapeView;
    private OptBackgroundView optBackgroundView;
    private OptPenView optPenView;

    private TapeDrawView tapDrawView;
    boolean isRequestEnd = true;
    boolean isActivityDestroy = false;
    private View views;
    private View lyOptPaper;
    private View btnPopOptPaper;
    /**
     * Model rebuilt from the instance-state bundle; null unless restoreData parsed one. When set,
     * its background, decorations and pen history take priority over notepadModel during layout
     * completion and mosaic setup.
     */
    private NotepadModelTea.NotepadModel savedNotepadModel;
    private View btnAddPaper;
    private View btnRemovePaper;
    private View view;

    AlertDialog editDialog;

    private TextView tv_tuibao, tv_quxiao, tv_tuichu;
    private AlertDialog picDialog;
    private int pickPicMode;
    private View btnSave;
    private AnimatorSet animatorShowOptBtn, animatorHideOptBtn;
    private MosaicGLSurfaceView mGLView;
    private TextView dialog_tv;
    /**
     * Passed to the GL view through setMinPenSize when it is created.
     */
    private int MIN_PENSIZE = 32;
    private ProgressHUD progressHUD = null;
    /**
     * Set by calculateScaleRate from the paper count. The same value sizes the background bitmap
     * and is passed to drawInCanvas at save time, so painting and decorations are composed at one
     * scale.
     */
    private float scaleRate = 1.0f;

    private GroupModel groupModel;
    private NotepadModelTea.NotepadModel notepadModel;
    /**
     * Pen last applied through handleMosaicInfo. It is re-applied when the color changes and when
     * the eraser is switched off, so that the painting returns to this pen.
     */
    private NotepadModelTea.NotepadPen currenPen;
    private NotepadModelTea.NotepadTape currentNotepadTap;

    /**
     * Opens the editor for a new blank notepad: no nid extra is set, so handleIntent builds an
     * empty model.
     */
    public static void goEditNotepad(Activity activity) {
        Intent i = new Intent(activity, EditNotepadActivity.class);
        activity.startActivity(i);
        activity.overridePendingTransition(R.anim.slide_in_right, R.anim.hold);

    }

    /**
     * Opens a new blank notepad tied to a group; after saving, the thread-posting screen receives
     * the group and the thumbnail path.
     */
    public static void goEditNotepad(Activity activity, GroupModel groupModel) {
        Intent i = new Intent(activity, EditNotepadActivity.class);
        i.putExtra(INTENT_KEY_GROUP_MODEL, groupModel);
        activity.startActivity(i);
        activity.overridePendingTransition(R.anim.slide_in_right, R.anim.hold);

    }


    /**
     * Opens an existing notepad by nid; if NotepadManager has no model for that nid, onCreate
     * finishes at once.
     */
    public static void goEditNotepad(Activity activity, String nid) {
        Intent i = new Intent(activity, EditNotepadActivity.class);
        i.putExtra(NOTEPAD_MODEL_NID, nid);
        activity.startActivity(i);
        activity.overridePendingTransition(R.anim.slide_in_right, R.anim.hold);

    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        setStatusBarOverlay(false);

        setContentView(R.layout.activity_edit_notepad);

        // Cleared before handleIntent so that only a bundle from this creation can fill it.
        savedNotepadModel = null;
        handleIntent();
        // A null model means the nid lookup failed; the activity closes before initView, which
        // reads notepadModel fields right away.
        if (notepadModel == null) {
            finish();
            return;
        }

        // Restored before initView so the saved model is already in place when the compose view
        // reports its first layout and onCompseViewLayoutInitCompleted reads it.
        if (savedInstanceState != null) {
            restoreData(savedInstanceState);
        }

        initView();

        // Starts the analytics event that endTimerStatic closes after a successful save.
        startTimerStatic();
    }

    /**
     * Parses the JSON string written by onSaveInstanceState. An empty string or a JSONException
     * leaves savedNotepadModel null, so the loaded notepadModel is used instead.
     */
    private void restoreData(Bundle savedInstanceState) {
        final String saveData = savedInstanceState.getString("saveData");
        if (!TextUtils.isEmpty(saveData)) {
            try {
                savedNotepadModel = new NotepadModelTea.NotepadModel(new JSONObject(saveData));
            } catch (JSONException e) {
            }
        }

    }

    /**
     * Reads both extras. An empty nid yields a new NotepadModel; otherwise the model comes from
     * NotepadManager and may be null, which onCreate checks.
     */
    private void handleIntent() {
        final Intent intent = getIntent();
        String nid = intent.getStringExtra(NOTEPAD_MODEL_NID);
        groupModel = (GroupModel) intent.getSerializableExtra(INTENT_KEY_GROUP_MODEL);

        if (TextUtils.isEmpty(nid)) {
            notepadModel = new NotepadModelTea.NotepadModel();
        } else {
            notepadModel = NotepadManager.instance().getNotepadModelByNid(nid);
        }

    }

    /**
     * Wires buttons and the tape, sticker and background panels. The mosaic GL view and the pen
     * panel listener are not set up here; that happens in initMosaicView once the compose view
     * finishes its layout.
     */
    private void initView() {

        findViewById(R.id.btn_back).setOnClickListener(this);
        btnSave = findViewById(R.id.btn_save);
        btnSave.setOnClickListener(this);

        // Touch overlay handler. Only ACTION_DOWN is acted on: it first collapses the paper button
        // panel, and otherwise closes an open background or sticker panel. It consumes the event
        // only when it closed something, so other touches fall through to the views beneath.
        findViewById(R.id.view_touch).setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {

                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    if (lyOptPaper.getVisibility() == View.VISIBLE) {
                        hideOptBtns();
                        return true;
                    } else if (touchBack()) {
                        return true;
                    }
                }

                return false;
            }
        });

        containerView = (NotepadBackgroundView) findViewById(R.id.ly_container);

        lyOptPaper = findViewById(R.id.ly_opt_paper);

        btnPopOptPaper = findViewById(R.id.btn_pop_paper);
        btnPopOptPaper.setOnClickListener(this);

        scrollView = (NotepadScrollerView) findViewById(R.id.scroll_view);

        composeView = (TTieZhiComposeView) findViewById(R.id.view_paper_container);

        // A width-to-height scale ratio above 1 is forwarded; for example 1.2 / 1.0 gives 1.2.
        // Ratios at or below 1 leave the compose view at its default.
        if (notepadModel.scaleRateX / notepadModel.scaleRateY > 1.0f) {
            composeView.setScreenScaleRate(notepadModel.scaleRateX / notepadModel.scaleRateY);
        }

        composeView.setComposeHandleLisener(this);
        scrollView.bindTComposeView(composeView);

        btnAddPaper = findViewById(R.id.btn_add_paper);
        btnAddPaper.setOnClickListener(this);
        btnRemovePaper = findViewById(R.id.btn_remove_paper);
        btnRemovePaper.setOnClickListener(this);

        optStickerView = (OptStickerView) findViewById(R.id.view_opt_stricker);
        optStickerView.setItemClickLisener(this);

        optTapeView = (OptTapeView) findViewById(R.id.view_opt_tape);
        optTapeView.setOnSelectedTapeListener(new OptTapeView.OnSelectedTapeListener() {
            @Override
            public void onSelectedTape(NotepadModelTea.NotepadTape model) {
                // Remembers the chosen tape and gives it to the draw overlay, so the next stroke
                // uses it.
                currentNotepadTap = model;
                tapDrawView.setInfo(currentNotepadTap);
            }

            @Override
            public void onClose() {
                switchEditStrickMode();
            }
        });

        tapDrawView = (TapeDrawView) findViewById(R.id.view_tap_draw);
        tapDrawView.setOnTapeOptListener(new TapeDrawView.OnTapeOptListener() {
            @Override
            public void onTapeCreated(String path, RectF rectF) {


                NotepadModelTea.NotepadPic notepadPic = new NotepadModelTea.NotepadPic();
                notepadPic.picUrl = path;
                notepadPic.layout.centerPosition = new PointF(rectF.left + (rectF.width()) * 0.5f, rectF.top + rectF.height() * 0.5f);
                notepadPic.isLimitSize = false;
                composeView.addTieZhiWithInfo(notepadPic, true, null);
                optTapeView.hideWithAnim();

                switchEditStrickMode();
            }

            @Override
            public void onClose() {
                switchEditStrickMode();
            }
        });

        optBackgroundView = (OptBackgroundView) findViewById(R.id.view_opt_background);
        optBackgroundView.setOnOptListener(new OptBackgroundView.OnOPtListener() {
            @Override
            public void onSelectedBackgroundItem(NotepadModelTea.NotepadBackground model) {
                // Replaces the background, then rebuilds the GL view's original image at the
                // container's current size and scaleRate. It requests a render once the GL view
                // reports that the image is set.
                containerView.setNotepadBackground(model);
                // The previous original image is released before the new background bitmap is
                // built.
                mGLView.recycleOriImage();
                Bitmap bitmap = containerView.getBackgroundBitmap(containerView.getWidth(), containerView.getHeight(), scaleRate);
                mGLView.setOriImage(bitmap, false, new MosaicGLSurfaceView.onSetImageLisener() {
                    @Override
                    public void onSetImageFinished() {
                        mGLView.requestRender();
                    }
                });
                optBackgroundView.hideWithAnim();
            }

            @Override
            public void onClose() {

            }
        });

        setupTabs();
    }

    /**
     * Closes the background panel first, otherwise the sticker panel, and returns whether one was
     * closed. Pen and tape panels are not checked here, which is why onBackPressed tests them
     * separately.
     */
    private boolean touchBack() {
        if (optBackgroundView.getVisibility() == View.VISIBLE) {
            optBackgroundView.hideWithAnim();
            return true;
        } else if (optStickerView.getVisibility() == View.VISIBLE) {
            optStickerView.hideWithAnim();
            return true;
        } else {
            return false;
        }
    }

    /**
     * Slides the pop button right by 31dp over 100 ms, then slides the paper panel from 40dp to 0
     * over 150 ms. At the end the pop button is hidden. The AnimatorSet is built once and reused.
     */
    private void showOptBtns() {
        final float lyOptBtnsWidth = TCommUtil.dip2px(this, 40);
        final float btnPopPaperWidth = TCommUtil.dip2px(this, 31);

            if (animatorShowOptBtn == null) {
                animatorShowOptBtn = new AnimatorSet();
                final ObjectAnimator animator1 = ObjectAnimator.ofFloat(btnPopOptPaper, "translationX", btnPopPaperWidth);
                animator1.setDuration(100);
                final ObjectAnimator animator2 = ObjectAnimator.ofFloat(lyOptPaper, "translationX", 0);
                animator2.setDuration(150);
                animatorShowOptBtn.playSequentially(animator1, animator2);
                animatorShowOptBtn.addListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        btnPopOptPaper.setVisibility(View.GONE);
                        lyOptPaper.setVisibility(View.VISIBLE);

                    }
                });
            }

            // Start positions are reset before every run, so a repeated show begins from the same
            // offsets as the first.
            lyOptPaper.setTranslationX(lyOptBtnsWidth);
            lyOptPaper.setVisibility(View.VISIBLE);

            btnPopOptPaper.setTranslationX(0);
            animatorShowOptBtn.start();


    }

    /**
     * Shrinks the scale as papers are added. The base is 1 - (ratio - 1) when the X/Y ratio
     * exceeds 1, else 1; then 0.1 is taken off per paper, with a floor of 0.5. For example, ratio
     * 1.2 with 2 papers gives 0.8 - 0.2 = 0.6. Ratio 1 with 3 papers gives 0.7, and 6 papers would
     * give 0.4, which is clamped to 0.5.
     */
    private void calculateScaleRate(float paperCount) {
        if (notepadModel.scaleRateX / notepadModel.scaleRateY > 1.0f) {
            scaleRate = 1.0f - (notepadModel.scaleRateX / notepadModel.scaleRateY - 1.0f);
        } else {
            scaleRate = 1.0f;
        }
        scaleRate -= 0.1f * paperCount;
        if (scaleRate < 0.5f) {
            scaleRate = 0.5f;
        }
    }


    @Override
    public void onCompseViewLayoutInitCompleted() {

        if (savedNotepadModel != null && savedNotepadModel.background != null) {
            containerView.setNotepadBackground(savedNotepadModel.background);
        } else {
            if (notepadModel.background != null) {
                containerView.setNotepadBackground(notepadModel.background);
            } else {
                // With no stored background, the first entry of NotepadManager's background list
                // is used, so that list must not be empty here.
                containerView.setNotepadBackground(NotepadManager.instance().backgrounds.get(0));
            }

        }

        if (savedNotepadModel != null) {
            // A restored model's decorations are used instead of the stored notepad's, even when
            // the restored list is empty.
            composeView.addAllTieZhi(savedNotepadModel.decorates, notepadModel);
        } else {
            if (notepadModel.decorates != null) {
                composeView.addAllTieZhi(notepadModel.decorates, notepadModel);
            }
        }


        initMosaicView();

    }

    /**
     * Mirror of showOptBtns: the panel slides out to 40dp over 150 ms, then the pop button slides
     * back to 0 over 100 ms. At the end the panel is hidden and the pop button shown. The set is
     * also built once and reused.
     */
    private void hideOptBtns() {
        final float lyOptBtnsWidth = TCommUtil.dip2px(this, 40);
        final float btnPopPaperWidth = TCommUtil.dip2px(this, 31);
            if (animatorHideOptBtn == null) {
                animatorHideOptBtn = new AnimatorSet();
                final ObjectAnimator animator1 = ObjectAnimator.ofFloat(lyOptPaper, "translationX", lyOptBtnsWidth);

                animator1.setDuration(150);
                final ObjectAnimator animator2 = ObjectAnimator.ofFloat(btnPopOptPaper, "translationX", 0);
                animator2.setDuration(100);
                animatorHideOptBtn.playSequentially(animator1, animator2);
                animatorHideOptBtn.addListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {

                        lyOptPaper.setVisibility(View.GONE);
                        btnPopOptPaper.setVisibility(View.VISIBLE);

                    }
                });
            }


            // Start offsets are reset before each run so the reused animator always moves from the
            // same positions.
            btnPopOptPaper.setTranslationX(btnPopPaperWidth);
            btnPopOptPaper.setVisibility(View.VISIBLE);

            lyOptPaper.setTranslationX(0);
            animatorHideOptBtn.start();

    }

    /**
     * Maps tab indices 0 to 5 to background, sticker, text input, pen, tape and picture. On the
     * first open of each of the four panels, a hint dialog appears once; this is recorded by
     * writing a nonzero int under that panel's own SharedPreferences file and key. Later opens
     * only dismiss the dialog. One MyDialog instance is shared by all tabs.
     */
    private void setupTabs() {
        final TProEditMainScrollView tabs = (TProEditMainScrollView) findViewById(R.id.ky_tabs);
        tabs.setCallback(new ItemSelectedCallback() {
            MyDialog my = new MyDialog(EditNotepadActivity.this);

            @Override
            public void itemSelected(int optName, Object obj) {
                switch (optName) {
                    case 0:
                        optBackgroundView.showWithAnim();
                        SharedPreferences share = getSharedPreferences("edit", 0);
                        if (share.getInt("edit", 0) != 0) {
                            my.dismiss();
                        } else {
                            share.edit().putInt("edit", 123).commit();
                            my.show();
                            my.dong();
                            my.dialog_tv.setText("好多背景哦,可以随意的选背景哦");
                            my.dialog.setCancelable(true);
                        }
                        break;
                    case 1:
                        optStickerView.showWithAnim();
                        SharedPreferences shareedit = getSharedPreferences("sticker", 0);
                        if (shareedit.getInt("sticker", 0) != 0) {
                            my.dismiss();
                        } else {
                            shareedit.edit().putInt("sticker", 123).commit();
                            my.dialog_tv.setText("注意,有好多贴纸分类哦");
                            my.show();
                            my.dong();
                            my.dialog.setCancelable(true);
                        }
                        break;
                    case 2:
                        // Text input runs in its own activity; the result comes back to
                        // onActivityResult as a text model and an input mode.
                        EditInputFontActivity.goInputText(EditNotepadActivity.this);
                        break;
                    case 3:
                        optPenView.showWithAnim();
                        // Painting mode stops scrolling and disables the compose view so that
                        // touches go to the GL view.
                        switchPaintingMode();
                        SharedPreferences sharepen = getSharedPreferences("pen", 0);
                        if (sharepen.getInt("pen", 0) != 0) {
                            my.dismiss();
                        } else {
                            sharepen.edit().putInt("pen", 123).commit();
                            my.dialog_tv.setText("选中画笔,在屏幕上随意涂抹吧");
                            my.show();
                            my.dong();
                            my.dialog.setCancelable(true);
                        }

                        break;
                    case 4:
                        optTapeView.showWithAnim();
                        // The current tape is captured before the overlay appears, so the first
                        // stroke has tape info even without a new selection.
                        currentNotepadTap = optTapeView.getCurrentTape();
                        switchCreateTapeMode();
                        SharedPreferences shareTape = getSharedPreferences("Tape", 0);

                        if (shareTape.getInt("Tape", 0) != 0) {

                            my.dismiss();

                        } else {
                            shareTape.edit().putInt("Tape", 123).commit();
                            my.dialog_tv.setText("选中胶带,在屏幕上滑动");
                            my.show();
                            my.dong();
                            my.dialog.setCancelable(true);

                        }

                        break;
                    case 5:
                        showPickPic();
                        break;
                }
            }
        });
    }

    /**
     * Returns input to sticker editing: scrolling and the compose view are enabled, the GL view is
     * disabled and the tape overlay is hidden. mGLView is null-checked because it exists only
     * after the first layout completes.
     */
    private void switchEditStrickMode() {
        scrollView.setEnableScroll(true);
        composeView.setEnabled(true);
        if (mGLView != null)
            mGLView.setEnabled(false);
        tapDrawView.setVisibility(View.GONE);
    }

    private void switchPaintingMode() {
        scrollView.setEnableScroll(false);
        composeView.setEnabled(false);
        if (mGLView != null)
            mGLView.setEnabled(true);
    }

    /**
     * Tape mode shows the draw overlay and disables GL painting; the compose view keeps its
     * current enabled state.
     */
    private void switchCreateTapeMode() {
        scrollView.setEnableScroll(false);
        tapDrawView.setVisibility(View.VISIBLE);
        tapDrawView.setInfo(optTapeView.getCurrentTape());
        if (mGLView != null)
            mGLView.setEnabled(false);
    }

    /**
     * The choice dialog is built on first use and reused. Each choice stores pickPicMode before
     * launching the picker, so the result can be routed when it returns.
     */
    public void showPickPic() {
        if (picDialog == null) {
            final String[] items = new String[]{"添加图片", "添加抠图"};
            picDialog = new AlertDialog.Builder(this).setTitle("选择").setItems(items, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    switch (which) {
                        case 0:
                            pickPicMode = PICK_PIC_MODE_BORDER;
                            pickPic();
                            dialog.dismiss();
                            break;
                        case 1:
                            pickPicMode = PICK_PIC_MODE_KOUTU;
                            pickPic();
                            dialog.dismiss();
                            break;
                        default:
                            dialog.dismiss();
                            break;
                    }
                }
            }).create();

        }

        picDialog.show();
    }

    /**
     * Asks any app that provides images through ACTION_GET_CONTENT. If none exists, a toast is
     * shown instead of crashing.
     */
    private void pickPic() {
        Intent in = new Intent();
        in.setType("image/*");
        in.setAction(Intent.ACTION_GET_CONTENT);
        try {
            startActivityForResult(in, PHOTO_PICKED_WITH_DATA);
        } catch (ActivityNotFoundException ex) {
            Toast.makeText(this, "图片不存在", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Applies a pen to the GL view. Color pens and picture pens switch to their mode, then load
     * the brush image from penPicUrl. Other pen types only update currenPen. A null pen is ignored
     * and the previous one stays. Exceptions from the GL view are caught and currenPen keeps the
     * new value.
     */
    private void handleMosaicInfo(NotepadModelTea.NotepadPen info) {
        if (info != null) {
            try {
                currenPen = info;
                switch (info.penType) {
                    case PenTypeColor:
                        mGLView.shiftColorPen();
                        mGLView.setBrushImagePath(info.penPicUrl);
                        break;
                    case PenTypePic:
                        mGLView.shiftArrayPen();
                        mGLView.setBrushImagePath(info.penPicUrl);
                        break;
                    default:
                        break;
                }
            } catch (Exception e) {
            }

        }
    }

    /**
     * Runs once the compose view has laid out. It wires the pen panel, creates and configures the
     * GL view, applies the panel's selected pen and inserts the view into the container. It then
     * restores the stroke history, syncs the undo and redo buttons, and finally calls setPaper to
     * build the background for the stored paper count.
     */
    private void initMosaicView() {
        optPenView = (OptPenView) findViewById(R.id.view_opt_pen);
        optPenView.setOnSelectPenListener(new OptPenView.OnSelectPenListener() {
            @Override
            public void onSelectPen(NotepadModelTea.NotepadPen pen) {
                handleMosaicInfo(pen);
            }

            @Override
            public void onSelectColor(int color) {
                // The current pen is re-applied before the color is set, so the pen mode and brush
                // are in place when the new color takes effect.
                handleMosaicInfo(currenPen);
                mGLView.setPenColor(color);
            }

            @Override
            public void onClosePen() {
                switchEditStrickMode();
            }

            @Override
            public void onSelectPenSize(int size) {
                // The brush size is applied only once the GL view has been attached to the
                // container.
                if (mGLView != null && mGLView.getParent() != null) {
                    mGLView.setBrushSize(size);
                }
            }

            @Override
            public void onUseErase(boolean isUseErase) {
                if (isUseErase) {
                    // The eraser uses TMosaicFileManager's default brush path; switching it off
                    // restores currenPen through handleMosaicInfo.
                    mGLView.shiftEraser();
                    mGLView.setBrushImagePath(TMosaicFileManager.defaultPath);
                } else {
                    handleMosaicInfo(currenPen);
                }
            }

            @Override
            public void onEditBack() {
                mGLView.movePrevious();
            }

            @Override
            public void onEditForward() {
                mGLView.moveNext();
            }
        });

        mGLView = new MosaicGLSurfaceView(this);
        mGLView.setEnabled(false);
        mGLView.setBrushSize(optPenView.getCurPenSize());
        mGLView.setPenColor(0xFFFFFF00);
        mGLView.setOperateDelegate(new MosaicOperateDelegate() {
            @Override
            public void updatePreNextStatus(final boolean canPre, final boolean canNext) {
                // The delegate's undo/redo status is posted to the UI thread before it touches the
                // pen panel's buttons.
                runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        optPenView.enableBack(canPre, canNext);
                    }
                });
            }

            @Override
            public void saveImage(final Bitmap bmp) {
                // Receives the rendered painting that save() requested through mGLView.saveImage;
                // the rest of the save runs from here.
                handleSaveNotepad(bmp);

            }
        });
        mGLView.setMinPenSize(MIN_PENSIZE);

        handleMosaicInfo(optPenView.getCurSelectedPen());


        final FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        // Index 0 places the GL surface beneath the container's other children.
        containerView.addView(mGLView, 0, params);


        List<MosaicGLSurfaceView.MosaicPenRecord> penArrays = null;
        int penArrayCurIndex = 0;
        // A restored pen history and index take priority over the stored notepad's.
        if (savedNotepadModel != null) {
            penArrays = savedNotepadModel.getPenArrays();
            penArrayCurIndex = savedNotepadModel.penArrayCurIndex;
        } else {
            penArrays = notepadModel.getPenArrays();
            penArrayCurIndex = notepadModel.penArrayCurIndex;
        }

        // Only a non-empty history is restored; the index gives the current undo position inside
        // it.
        if (penArrays != null && !penArrays.isEmpty()) {
            mGLView.setCurrentPenArray(penArrays, penArrayCurIndex);
        }

        optPenView.setEditBackEnabled(mGLView.canMovePrevious());
        optPenView.setEditForwardEnabled(mGLView.canMoveNext());

        // The paper count comes from the restored background when there is one, else from the
        // stored background. A missing background gives a count of 0.
        if (savedNotepadModel != null && savedNotepadModel.background != null) {
            setPaper(savedNotepadModel.background != null ? savedNotepadModel.background.pagerCount : 0);
        } else {
            setPaper(notepadModel.background != null ? notepadModel.background.pagerCount : 0);

        }

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        try {
            mGLView.onPause();
            mGLView.destroy();
            containerView.removeAllViews();
        } catch (Exception e) {
        }
        isActivityDestroy = true;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Redraws the painting when the screen comes back; mGLView is null until the first layout
        // completes.
        if (mGLView != null) {
            mGLView.refreshPainting();

        }
    }

    @Override
    protected void onPause() {

        super.onPause();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case 1033: {
                    final int inputMode = data.getIntExtra("INTENT_KEY_INPUT_MODE", 0);
                    final NotepadModelTea.NotepadText textInfo = data.getParcelableExtra("INTENT_KEY_MODEL");
                    // In edit mode with a text view selected, the selected view's existing text
                    // model is updated in place with the returned text, font, color and resource
                    // type. In any other case the returned model is added as a new text
                    // decoration.
                    if (inputMode == EditInputFontActivity.INPUT_MODE_EDIT && selectTieZhiView != null) {
                        if (selectTieZhiView instanceof TTieZhiTextView) {
                            final TTieZhiTextView notepadTextView = (TTieZhiTextView) selectTieZhiView;
                            NotepadModelTea.NotepadText notepadText = notepadTextView.getInfo();
                            notepadText.text = textInfo.text;
                            notepadText.fontName = textInfo.fontName;
                            notepadText.textColor = textInfo.textColor;
                            notepadText.setResType(textInfo.resType);
                            notepadTextView.setInfo(notepadText, true);
                            composeView.setEditBtnBy(selectTieZhiView);
                        }
                    } else {

                        composeView.addTieZhiWithInfo(textInfo, true, null);
                    }
                    break;
                }
                case 1034: {
                    // The two requests are handled alike: a non-empty pic_uri path becomes a new
                    // picture decoration, and an empty path is ignored.
                    String path = data.getStringExtra("pic_uri");
                    if (!TextUtils.isEmpty(path)) {
                        NotepadModelTea.NotepadPic notepadPic = new NotepadModelTea.NotepadPic();
                        notepadPic.picUrl = path;
                        composeView.addTieZhiWithInfo(notepadPic, true, null);
                    }
                    break;
                }
                case 1035: {
                    String path = data.getStringExtra("pic_uri");
                    if (!TextUtils.isEmpty(path)) {
                        NotepadModelTea.NotepadPic notepadPic = new NotepadModelTea.NotepadPic();
                        notepadPic.picUrl = path;
                        composeView.addTieZhiWithInfo(notepadPic, true, null);
                    }
                    break;
                }
                case PHOTO_PICKED_WITH_DATA: {

                    // 照片的原始资源地址
                    if (data != null) {
                        try {
                            Uri selectedImageUri = data.getData();
                            if (selectedImageUri != null) {

                                // Sends the picked URI to the border editor or the KouTu editor,
                                // depending on the choice made in showPickPic.
                                switch (pickPicMode) {
                                    case PICK_PIC_MODE_BORDER:
                                        EditBorderActivity.goActivity(this, selectedImageUri);
                                        break;
                                    case PICK_PIC_MODE_KOUTU:
                                        EditKouTuActivity.goActivity(this, selectedImageUri);
                                        break;
                                }
                            }
                        } catch (Exception e) {
                        }

                    }
                    break;
                }
            }
        }
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.btn_pop_paper:
                if (lyOptPaper.getVisibility() != View.VISIBLE) {
                    showOptBtns();
                }
                break;
            case R.id.btn_add_paper:
                // The pen panel is closed before the paper count changes.
                optPenView.hideWithAnim();
                addPaper();
                break;
            case R.id.btn_remove_paper:
                optPenView.hideWithAnim();
                removePaper();
                break;

            case R.id.btn_back:
                onBackPressed();
                break;
            case R.id.btn_save:
                save();

                break;
        }
    }

    /**
     * Builds the background bitmap for a given paper count: the height comes from the compose view
     * and the width is its current width. The compose view's paper count is updated only in the GL
     * view's callback, after the image is set, so the two stay matched.
     */
    private void setPaper(final int paperCount) {
        final int shouldHeight = composeView.getPaperShoulHeight(paperCount);
        final int shouldWidth = composeView.getWidth();

        calculateScaleRate(paperCount);

        final Bitmap bitmap = containerView.getBackgroundBitmap(shouldWidth, shouldHeight, scaleRate);


        mGLView.setOriImage(bitmap, false, new MosaicGLSurfaceView.onSetImageLisener() {
            @Override
            public void onSetImageFinished() {

                composeView.setPaperCount(paperCount);

            }
        });

    }

    /**
     * Adds one paper when the compose view allows it, and shows a toast otherwise. The scale is
     * computed for the count plus one; for example, 2 papers at ratio 1 gives 0.7 for 3. The
     * compose view adds the paper in the GL callback, then scrolls to it.
     */
    private void addPaper() {

        if (!composeView.canAddPaper()) {
            ToastUtils.showToast("不能再加纸了哦");

            return;
        }

        // Both paper buttons are disabled while the background is rebuilt and re-enabled after
        // setOriImage and refreshPainting return.
        btnAddPaper.setEnabled(false);
        btnRemovePaper.setEnabled(false);

        final int shouldHeight = composeView.getAddPaperShouldHeight();
        final int shouldWidth = composeView.getWidth();

        calculateScaleRate(composeView.getCurrentPaperCount() + 1);
        mGLView.recycleOriImage();
        final Bitmap bitmap = containerView.getBackgroundBitmap(shouldWidth, shouldHeight, scaleRate);

        mGLView.setOriImage(bitmap, false, new MosaicGLSurfaceView.onSetImageLisener() {
            @Override
            public void onSetImageFinished() {

                composeView.addPaper();

                scrollPagerTo();
            }
        });
        mGLView.refreshPainting();
        btnAddPaper.setEnabled(true);
        btnRemovePaper.setEnabled(true);
    }

    /**
     * Removes one paper when allowed, and returns silently when not. The scale is recomputed for
     * the count minus one before the smaller background is built. The compose view drops the paper
     * in the GL callback.
     */
    private void removePaper() {

        if (!composeView.canRemovePaper()) {
            return;
        }

        btnAddPaper.setEnabled(false);
        btnRemovePaper.setEnabled(false);

        final int shouldHeight = composeView.getRemovePaperShouldHeight();
        final int shouldWidth = composeView.getWidth();

        calculateScaleRate(composeView.getCurrentPaperCount() - 1);
        mGLView.recycleOriImage();
        final Bitmap bitmap = containerView.getBackgroundBitmap(shouldWidth, shouldHeight, scaleRate);

        mGLView.setOriImage(bitmap, false, new MosaicGLSurfaceView.onSetImageLisener() {
            @Override
            public void onSetImageFinished() {

                composeView.removePaper();

            }
        });
        mGLView.refreshPainting();
        btnAddPaper.setEnabled(true);
        btnRemovePaper.setEnabled(true);
    }

    /**
     * Scrolling waits 200 ms so the compose view can lay out the new paper before its position is
     * read.
     */
    private void scrollPagerTo() {
        scrollView.postDelayed(new Runnable() {
            @Override
            public void run() {
                scrollView.smoothScrollTo(0, composeView.getCurrentPaperPosition());
            }
        }, 200);
    }

    @Override
    public TTieZhiInfo getTZInfoByGroupId(int resId) {
        return null;
    }

    @Override
    public void startDownload() {

    }

    @Override
    public void finishedDownload(boolean isSuccess) {

    }

    @Override
    public void onTZViewSelected(AbTieZhiView info) {
        // Tracks the selected decoration; the text-edit result uses it to decide between updating
        // and adding.
        selectTieZhiView = info;
    }

    @Override
    public void onTZViewDelete(AbTieZhiView info) {
        // Clears the selection on delete, so a later edit result adds new text instead of updating
        // a removed view.
        selectTieZhiView = null;
    }

    @Override
    public void onTZViewDoubleTap(AbTieZhiView tieZhiView) {
        if (tieZhiView instanceof TTieZhiTextView) {
            final TTieZhiTextView infoView = (TTieZhiTextView) tieZhiView;
            NotepadModelTea.NotepadText notepadText = infoView.getInfo();
            if (notepadText != null) {
                EditInputFontActivity.goInputText(this, notepadText);
            }
        }
    }

    @Override
    public void goUseWithInfo(NotepadModelTea.NotepadSticker info, boolean isNew) {
        if (info != null) {
            composeView.addTieZhiWithInfo(info, true, null);
            optStickerView.hideWithAnim();
        }
    }

    @Override
    public void goUseWithGroupInfos(List<NotepadModelTea.NotepadSticker> groupInfos) {

    }

    @Override
    public void goRefreshViewWithRequest(boolean needRequest) {

    }

    @Override
    public void dismissLibraryView() {

    }


    /**
     * Disables the save button and asks the GL view to render. The bitmap arrives through the
     * delegate's saveImage and reaches handleSaveNotepad, where saveNotepadData dismisses the
     * progress HUD shown here.
     */
    private void save() {

        btnSave.setEnabled(false);
        mGLView.saveImage();

        progressHUD = ProgressHUD.show(this, "保存中", true, false, null);

    }

    /**
     * Draws all decorations onto the painting bitmap at the same scaleRate used for the
     * background. It replaces the old thumbnail file with a JPEG named after the nid and records
     * the bitmap's size. On any Exception or OutOfMemoryError, the model data is still saved,
     * keeping whatever thumbnail path it already had.
     */
    private void handleSaveNotepad(Bitmap bitmap) {

        // A nid is generated on every save. The thumbnail file is named with it, but
        // saveNotepadData assigns it to the model only for new notepads.
        final String nid = notepadModel.generateNewNid();

        try {
            Paint paint = new Paint();
            paint.setAntiAlias(true);
            paint.setDither(true);
            paint.setFilterBitmap(true);

            Canvas canvas = new Canvas(bitmap);
            composeView.drawInCanvas(canvas, scaleRate, paint);

            composeView.clearDeleteRes();

            if (!TextUtils.isEmpty(notepadModel.thumbPic)) {
                FileUtils.deleteFile(Uri.parse(notepadModel.thumbPic).getPath());
            }

            notepadModel.thumbPic = "file://" + NotepadFileUtility.saveNodepadThumbs(this, bitmap, nid + ".jpg");
            notepadModel.thumbSize = new NotepadModelTea.SizeF(bitmap.getWidth(), bitmap.getHeight());
            // The bitmap is recycled once the thumbnail has been written, since it is not used
            // after this point.
            TBitmapUtility.fotorusBitmapRecycle(bitmap);

            saveNotepadData(nid);
        } catch (OutOfMemoryError | Exception e) {

            saveNotepadData(nid);
        }
    }

    /**
     * A new notepad gets the nid, a creation time in seconds, and the scroll view's size in px and
     * dp, and is added to NotepadManager. Every save updates the time, decorations, background
     * with its paper count, and pen history. It then persists, broadcasts a list refresh and
     * closes the screen.
     */
    private void saveNotepadData(final String nid) {
        final boolean isNew = notepadModel.isNew();

        if (isNew) {
            notepadModel.nid = nid;
            notepadModel.createDate = System.currentTimeMillis() / 1000;
            notepadModel.orgSize = new NotepadModelTea.SizeF(scrollView.getWidth(), scrollView.getHeight());
            notepadModel.orgSizeDp = new NotepadModelTea.SizeF(DisplayUtil.px2dip(this, scrollView.getWidth()), DisplayUtil.px2dip(this, scrollView.getHeight()));
            FlurryUtils.logEvent("ADD_NEW_NOTEPAD");
        }

        notepadModel.updateDate = System.currentTimeMillis() / 1000;
        notepadModel.decorates = composeView.getNotepadDecorates();

        // A small head is assigned only when the model has none, so it stays fixed across later
        // saves.
        if (TextUtils.isEmpty(notepadModel.smallHead)) {
            notepadModel.smallHead = NotepadManager.instance().getNewSmallHead();
        }

        notepadModel.background = containerView.getNotepadBackground();
        // The paper count is written onto the background object taken from the container, so it is
        // reloaded from the background on the next edit.
        notepadModel.background.pagerCount = composeView.getCurrentPaperCount();

        notepadModel.penArray = mGLView.getEachPenArray();
        notepadModel.penArrayCurIndex = mGLView.getCurPenIndex();

        notepadModel.isInnerTemplate = false;

        if (isNew) {
            NotepadManager.instance().addNewNotepad(notepadModel);
        }

        NotepadManager.instance().saveMyNotepads();
        endTimerStatic();

        FlurryUtils.logEvent("OPT_TYPE", "type", "save");
        BroadCastUtils.sendRefreshNotepadList(this);

        if (progressHUD != null) {
            progressHUD.dismiss();
        }


        // With a group, the posting screen is opened with the thumbnail. super.finish() is called
        // with no animation, bypassing the slide-out added by the overridden finish.
        if (groupModel != null) {
            AddThreadActivity.startActivity(this, groupModel, null, notepadModel.thumbPic);
            super.finish();
            overridePendingTransition(0, 0);
        } else {

            finish();
        }
    }

    private void startTimerStatic() {
        FlurryUtils.logEvent("EDIT_NOTEPAD");
    }

    private void endTimerStatic() {
        FlurryUtils.endTime("EDIT_NOTEPAD");
    }

    @Override
    public void finish() {
        super.finish();
        overridePendingTransition(R.anim.hold, R.anim.slide_out_right);
    }

    @Override
    public void onBackPressed() {
        if (touchBack()) {
            ;
        } else if (optPenView.getVisibility() == View.VISIBLE) {
            optPenView.hideWithAnim();
        } else if (optTapeView.getVisibility() == View.VISIBLE) {
            optTapeView.hideWithAnim();
        } else {

            showExitDialog();
        }

    }

    private void showExitDialog() {
        // A new dialog is inflated on each call, with three choices: exit without saving, save, or
        // cancel.
        view = LayoutInflater.from(this).inflate(R.layout.pop_window, null);
        final AlertDialog builder = new AlertDialog.Builder(this).create();
        builder.setView(view);
        builder.setCancelable(true);

        builder.show();

        // The width is set to 280dp after show(), once the dialog's window attributes are
        // available.
        WindowManager.LayoutParams p = builder.getWindow().getAttributes();

        p.width = DisplayUtil.dip2px(this, 280);
        builder.getWindow().setAttributes(p);

        tv_tuichu = (TextView) view.findViewById(R.id.tv_tuichu);
        tv_tuibao = (TextView) view.findViewById(R.id.tv_tuibao);
        tv_quxiao = (TextView) view.findViewById(R.id.tv_quxiao);

        TextPaint tp = tv_quxiao.getPaint();
        tp.setFakeBoldText(true);

        tv_tuichu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
                builder.dismiss();
            }
        });

        tv_tuibao.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                builder.dismiss();
                save();
            }
        });

        tv_quxiao.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                builder.dismiss();
            }
        });


    }


    @Override
    protected void onSaveInstanceState(Bundle outState) {
        Log.e("CCC", "onSaveInstanceState");
        String saveData = null;
        if (notepadModel != null) {
            NotepadModelTea.NotepadModel newNotepadModel = new NotepadModelTea.NotepadModel();

            newNotepadModel.background = containerView.getNotepadBackground();

            newNotepadModel.decorates = composeView.getNotepadDecorates();
            newNotepadModel.penArray = mGLView.getEachPenArray();
            newNotepadModel.penArrayCurIndex = mGLView.getCurPenIndex();

            newNotepadModel.background.pagerCount = composeView.getCurrentPaperCount();

            try {
                saveData = newNotepadModel.encodeWithJSON().toString();
            } catch (JSONException e) {

            }
        }
        outState.putString("saveData", saveData);

        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
    }

}
