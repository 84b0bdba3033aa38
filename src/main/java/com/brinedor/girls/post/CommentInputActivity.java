/*
 * Runs a comment composer that collects text plus an optional local image and an optional
 * emoticon, started for a result through goActivity. onCreate reads the intent extras, wires the
 * views, then fills them from any saved draft. The keyboard, emoji and image tabs slide panelView
 * with translationY animations and crossfade the two pickers. currentTab is the shared state that
 * the click handlers, the keyboard listener and onBackPressed all branch on. Sending posts an
 * AddCommentModel through CommentManager. Leaving without sending returns either the draft or a
 * give-up result to the caller.
 */
package com.brinedor.girls.post;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.facebook.drawee.view.SimpleDraweeView;
import com.brinedor.girls.R;
import com.brinedor.girls.Utils.DisplayUtil;
import com.brinedor.girls.Utils.ImageUtils;
import com.brinedor.girls.Utils.ToastUtils;
import com.brinedor.girls.Utils.Utils;
import com.brinedor.girls.Utils.keyboard.KeyboardVisibilityEvent;
import com.brinedor.girls.model.AddCommentModel;
import com.brinedor.girls.model.AsyncHttpRequestCallBack;
import com.brinedor.girls.model.CommentManager;
import com.brinedor.girls.model.EmoticonModel;
import com.brinedor.girls.model.UserManager;
import com.brinedor.girls.view.ProgressHUD;

import java.util.List;

/**
 * The activity is its own click listener and the listener for both pickers, so picker choices land
 * directly in selectImage and selectedEmoticonModel.
 */
public class CommentInputActivity extends AppCompatActivity implements View.OnClickListener, SelectEmojiView.OnSelectEmojiListener, SelectImageView.OnSelectedImageListener {
    private static final String INTENT_KEY_SOURCE_ID = "source_id";
    private static final String INTENT_KEY_TEXT_HINT = "text_hint";
    /**
     * Chooses the tab to start in; handleIntent falls back to TAB_KEYBOARD when the extra is
     * absent.
     */
    public static final String INTENT_KEY_TAB = "intent_key_tab";
    /**
     * The result intent carries one of the RESULT_SUBMIT_* values under this key, always alongside
     * Activity.RESULT_OK.
     */
    public static final String INTENT_KEY_RESULT_METHOD = "intent_key_result";
    /**
     * Used in both directions: the caller passes a draft in, and backInput returns a draft under
     * the same key with RESULT_SUBMIT_SAVE.
     */
    public static final String INTENT_KEY_SAVED_MODEL = "save_model";


    /**
     * Values of currentTab; onBackPressed and the keyboard listener pick their behaviour from
     * them.
     */
    public static final int TAB_KEYBOARD = 0;
    public static final int TAB_EMOJI = 1;
    public static final int TAB_IMAGE = 2;
    /**
     * onActivityResult matches this request code and takes the first path from the "result" string
     * list.
     */
    public static final int OPEN_SELECT_ALBUM = 1; //选择照片
    public static final int RESULT_SUBMIT_COMPLETED = 0; //提交
    public static final int RESULT_SUBMIT_SAVE = 1;// 保存当前数据，允许用户稍后再发布
    public static final int RESULT_SUBMIT_GIVEUP = 2; //退出，全部数据清除
    /**
     * goActivity starts the screen with this request code, so the caller receives every
     * RESULT_SUBMIT_* result under it.
     */
    public static final int REQUWEST_CODE = 1033;
    public static final int REQUWEST_CODE_SAVE_DATA = 1034;
    private View tabKeyboard, tabEmoji, tabImage;
    private View btnSend;
    ProgressHUD progressHUD;
    /**
     * Set from the intent, then changed only by the switch methods and by the keyboard listener.
     */
    private int currentTab = TAB_KEYBOARD;

    private EditText editInput;
    private SimpleDraweeView imgSelectImage, imgSelectEmoji;
    private View btnClearImage, btnClearEmoji;
    private View lySelectImage, lySelectEmoji;
    private View panelRoot, panelView;
    private CustomRootLayout rootView;
    private SelectEmojiView viewSelectEmoji;
    private SelectImageView viewSelectImage;

    /**
     * sourceID sets sourceCommentID on the model and decides in backInput whether the draft is
     * returned or discarded.
     */
    private String sourceID = null, bigID = null, textHint = null;
    /**
     * The draft passed in by the caller; restoreSavedData applies it once, after the views exist.
     */
    private AddCommentModel storeAddCommentModel = null;
    private EmoticonModel selectedEmoticonModel;
    private String selectImage;
    /**
     * Checked by the animation-end and network callbacks so they do not touch views or finish the
     * screen after onDestroy.
     */
    private boolean isDestroy = false;
    /**
     * Set once a send starts, so that a hidden keyboard no longer closes the screen while the
     * request is outstanding.
     */
    private boolean isSending = false;

    /**
     * Does nothing unless context is an Activity, because it needs startActivityForResult;
     * overridePendingTransition(0, 0) removes the open animation. saveModel may be null.
     */
    public static void goActivity(Context context, int tab, String bigPostID, String source_id, String hint, AddCommentModel saveModel) {
        Intent intent = new Intent(context, CommentInputActivity.class);
        intent.putExtra(INTENT_KEY_TAB, tab);
        intent.putExtra("BIGID", bigPostID);
        intent.putExtra(INTENT_KEY_SOURCE_ID, source_id);
        intent.putExtra(INTENT_KEY_TEXT_HINT, hint);
        intent.putExtra(INTENT_KEY_SAVED_MODEL, saveModel);
        if (context instanceof Activity) {
            Activity activity = (Activity) context;
            activity.startActivityForResult(intent, REQUWEST_CODE);
            activity.overridePendingTransition(0, 0);

        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // handleIntent must come before initView, which reads textHint, and restoreSavedData must
        // come after it, because it writes into the views.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_comment_input);
        handleIntent();
        initView();
        restoreSavedData();
    }

    private void handleIntent() {
        Intent intent = getIntent();
        if (intent != null) {
            currentTab = intent.getIntExtra(INTENT_KEY_TAB, TAB_KEYBOARD);
            bigID = getIntent().getStringExtra("BIGID");
            sourceID = getIntent().getStringExtra(INTENT_KEY_SOURCE_ID);
            textHint = getIntent().getStringExtra(INTENT_KEY_TEXT_HINT);
            // The cast yields null when no draft was passed, and restoreSavedData then skips
            // everything.
            storeAddCommentModel = (AddCommentModel) getIntent().getSerializableExtra(INTENT_KEY_SAVED_MODEL);

        }
    }

    private void restoreSavedData() {
        if (storeAddCommentModel != null) {
            if (!TextUtils.isEmpty(storeAddCommentModel.content)) {
                editInput.setText(storeAddCommentModel.content);
                // Puts the cursor after the restored text.
                editInput.setSelection(storeAddCommentModel.content.length());
            }
            if (!TextUtils.isEmpty(storeAddCommentModel.photo)) {
                selectImage = storeAddCommentModel.photo;
                lySelectImage.setVisibility(View.VISIBLE);
                ImageUtils.displayImageForFrosco(this, imgSelectImage, "file://" + storeAddCommentModel.photo);
            }
            if (!TextUtils.isEmpty(storeAddCommentModel.emoticonUrl)) {
                // Only the URL survives in a draft; a bare EmoticonModel is enough, since
                // getCommentModel reads only eGifUrl.
                selectedEmoticonModel = new EmoticonModel();
                selectedEmoticonModel.eGifUrl = storeAddCommentModel.emoticonUrl;
                lySelectEmoji.setVisibility(View.VISIBLE);
                ImageUtils.displayImageForFrosco(this, imgSelectEmoji, storeAddCommentModel.emoticonUrl);
            }
        }
    }

    private void initView() {
        // Tapping this area closes the keyboard or panel through onClick.
        View view = findViewById(R.id.view_con);
        view.setOnClickListener(this);
        rootView = (CustomRootLayout) findViewById(R.id.root_view);
        viewSelectEmoji = (SelectEmojiView) findViewById(R.id.view_select_emoji);
        viewSelectEmoji.bindView(rootView);
        viewSelectEmoji.setOnSelectEmojiListener(this);
        viewSelectImage = (SelectImageView) findViewById(R.id.view_select_image);
        viewSelectImage.setOnSelectedImageListener(this);
        editInput = (EditText) findViewById(R.id.edit_input);
        if (!TextUtils.isEmpty(textHint)) {
            editInput.setHint(textHint);
        }
        tabKeyboard = findViewById(R.id.tab_keyboard);
        tabEmoji = findViewById(R.id.tab_emoji);
        tabImage = findViewById(R.id.tab_image);
        tabKeyboard.setOnClickListener(this);
        tabEmoji.setOnClickListener(this);
        tabImage.setOnClickListener(this);
        btnClearImage = findViewById(R.id.btn_image_clear);
        btnClearImage.setOnClickListener(this);
        btnClearEmoji = findViewById(R.id.btn_emoji_clear);
        btnClearEmoji.setOnClickListener(this);
        imgSelectImage = (SimpleDraweeView) findViewById(R.id.img_select_image);
        imgSelectEmoji = (SimpleDraweeView) findViewById(R.id.img_select_emoji);
        lySelectImage = findViewById(R.id.ly_image);
        lySelectEmoji = findViewById(R.id.ly_emoji);
        // Cast to PanelLayout but kept as a plain View; only its visibility is used.
        panelRoot = (PanelLayout) findViewById(R.id.panel_root);
        panelView = findViewById(R.id.view_panel);
        tabKeyboard.setSelected(true); //默认
        tabEmoji.setSelected(false); //默认
        tabImage.setSelected(false); //默认

        btnSend = findViewById(R.id.btn_send);
        btnSend.setOnClickListener(this);

        // In the keyboard tab, a showing keyboard slides the panel back to 0, and a hiding
        // keyboard leaves the screen unless a send is running. In the emoji or image tab, a
        // reappearing keyboard resets the tab to keyboard and snaps the panel to 0 with no
        // animation.
        rootView.setOnKeyboardShowingListener(new CustomRootLayout.OnKeyboardShowingListener() {

            @Override
            public void onKeyboardShowing(boolean isShowing) {
                switch (currentTab) {
                    case TAB_KEYBOARD:
                        if (isShowing) {
                            animatorToKeyboard();
                        } else {
                            if (!isSending) {
                                onBackPressed();
                            }
                        }
                        break;
                    case TAB_EMOJI:
                    case TAB_IMAGE:
                        if (isShowing) {
                            currentTab = TAB_KEYBOARD;
                            tabKeyboard.setSelected(true); //默认
                            tabEmoji.setSelected(false); //默认
                            tabImage.setSelected(false); //默认
                            panelView.setTranslationY(0f);
                        }
                        break;
                }
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        isDestroy = true;
    }

    /**
     * 切换到键盘
     */
    private void switchKeyboard() {
        // currentTab is set first so that onBackPressed below takes the backInput path. If
        // panelRoot is not visible, no panel was ever opened and the tab acts as a close button;
        // otherwise the keyboard is shown, and the listener then animates the panel back.
        currentTab = TAB_KEYBOARD;
        if (panelRoot.getVisibility() != View.VISIBLE) {
            tabKeyboard.setSelected(false);
            tabEmoji.setSelected(false);
            tabImage.setSelected(false);
            onBackPressed();
        } else {
            tabKeyboard.setSelected(true); //默认
            tabEmoji.setSelected(false); //默认
            tabImage.setSelected(false); //默认
            KeyboardUtil.showKeyboard(editInput);
        }

    }

    /**
     * 从表情切换到键盘
     */
    private Animator animatorKeyboaed;

    private void animatorToKeyboard() {
        if (animatorKeyboaed == null) {
            // Built lazily and reused. With a single value, ObjectAnimator starts from the current
            // translationY, so it returns to 0 from any panel offset.
            animatorKeyboaed = ObjectAnimator.ofFloat(panelView, "translationY", 0);
            animatorKeyboaed.setDuration(100);
        }

        animatorKeyboaed.start();
    }

    /**
     * 从键盘切换到表情
     */
    private Animator animatorKeyBToEmoji;

    private void animKBToEmoji() {
        // The offset is the keyboard height minus 190dp: for an 800 px keyboard and a 570 px
        // result from dip2px, the panel moves down 230 px. It is computed only when the animator
        // is first built, and later calls replay that target.
        int from = KeyboardUtil.getKeyboardHeight(this);
        int to = DisplayUtil.dip2px(this, 190);

        if (animatorKeyBToEmoji == null) {
            animatorKeyBToEmoji = ObjectAnimator.ofFloat(panelView, "translationY", from - to);
            animatorKeyBToEmoji.setDuration(100);
        }

        animatorKeyBToEmoji.start();

    }

    /**
     * 从图片到表情
     */
    private AnimatorSet animatorImageToEmoji;

    private void animImageToEmoji() {
        // The image panel uses 240dp and the emoji panel 190dp, so going to emoji moves the panel
        // 50dp further down. start is read on every call, but it is used only when the set is
        // first built.
        float start = panelView.getTranslationY();
        int distance = DisplayUtil.dip2px(this, 50f);


        if (animatorImageToEmoji == null) {
            animatorImageToEmoji = new AnimatorSet();

            Animator trans = ObjectAnimator.ofFloat(panelView, "translationY", start + distance);
            Animator alphaImage = ObjectAnimator.ofFloat(viewSelectImage, "alpha", 1, 0);
            Animator alphaEmoji = ObjectAnimator.ofFloat(viewSelectEmoji, "alpha", 0, 1);

            animatorImageToEmoji.playTogether(trans, alphaImage, alphaEmoji);
            animatorImageToEmoji.setDuration(200);
            animatorImageToEmoji.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationStart(Animator animation) {
                    // Both pickers stay visible while one fades out and the other fades in.
                    viewSelectEmoji.setVisibility(View.VISIBLE);
                    viewSelectImage.setVisibility(View.VISIBLE);
                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    if (!isDestroy) {
                        viewSelectEmoji.setVisibility(View.VISIBLE);
                        viewSelectImage.setVisibility(View.GONE);
                    }
                }
            });
        }

        animatorImageToEmoji.start();

    }


    private void switchEmoji() {

        // Tapping the active tab does nothing.
        if (currentTab == TAB_EMOJI)
            return;

        tabKeyboard.setSelected(false);
        tabEmoji.setSelected(true);
        tabImage.setSelected(false);

        // From the keyboard, the picker's alpha is reset to 1 because an earlier crossfade may
        // have left it at 0; the panel is shown and the keyboard hidden before sliding. From the
        // image tab, only the crossfade runs.
        switch (currentTab) {
            case TAB_KEYBOARD:
                viewSelectEmoji.setAlpha(1);
                viewSelectEmoji.setVisibility(View.VISIBLE);
                viewSelectImage.setVisibility(View.GONE);
                panelRoot.setVisibility(View.VISIBLE);
                KeyboardUtil.hideKeyboard(editInput);
                animKBToEmoji();
                break;
            case TAB_IMAGE:
                animImageToEmoji();
                break;

        }
        // Updated after the switch, because the switch branches on the previous tab.
        currentTab = TAB_EMOJI;
    }

    /**
     * 从键盘到图像
     */
    private Animator animatorKeyBToImage;

    private void animKBToImage() {
        int from = KeyboardUtil.getKeyboardHeight(this);
        // The image panel is 240dp tall, against 190dp for emoji; the offset is worked out the
        // same way as in animKBToEmoji.
        int to = DisplayUtil.dip2px(this, 240);

        if (animatorKeyBToImage == null) {
            animatorKeyBToImage = ObjectAnimator.ofFloat(panelView, "translationY", from - to);
            animatorKeyBToImage.setDuration(100);
        }

        animatorKeyBToImage.start();
    }

    /**
     * 从表情到图片
     */
    private AnimatorSet animatorEmojiToImage;

    private void animEmojiToImage() {
        float start = panelView.getTranslationY();
        int distance = DisplayUtil.dip2px(this, 50f);

        if (animatorEmojiToImage == null) {
            animatorEmojiToImage = new AnimatorSet();

            // Mirror of animImageToEmoji: the panel moves up 50dp to make room for the taller
            // image picker.
            Animator trans = ObjectAnimator.ofFloat(panelView, "translationY", start - distance);
            Animator alphaEmoji = ObjectAnimator.ofFloat(viewSelectEmoji, "alpha", 1, 0);
            Animator alphaImage = ObjectAnimator.ofFloat(viewSelectImage, "alpha", 0, 1);
            animatorEmojiToImage.playTogether(trans, alphaEmoji, alphaImage);
            animatorEmojiToImage.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationStart(Animator animation) {
                    viewSelectEmoji.setVisibility(View.VISIBLE);
                    viewSelectImage.setVisibility(View.VISIBLE);
                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    if (!isDestroy) {
                        viewSelectEmoji.setVisibility(View.GONE);
                        viewSelectImage.setVisibility(View.VISIBLE);
                    }
                }
            });
            // Setting the duration after the listener is fine, since it only has to happen before
            // start.
            animatorEmojiToImage.setDuration(200);
        }

        animatorEmojiToImage.start();

    }

    private void switchImage() {
        if (currentTab == TAB_IMAGE)
            return;

        tabKeyboard.setSelected(false);
        tabEmoji.setSelected(false);
        tabImage.setSelected(true);

        // Mirror of switchEmoji with the two pickers swapped.
        switch (currentTab) {
            case TAB_KEYBOARD:
                viewSelectEmoji.setVisibility(View.GONE);
                viewSelectImage.setAlpha(1);
                viewSelectImage.setVisibility(View.VISIBLE);
                panelRoot.setVisibility(View.VISIBLE);
                KeyboardUtil.hideKeyboard(editInput);
                animKBToImage();
                break;
            case TAB_EMOJI:
                animEmojiToImage();
                break;
        }
        currentTab = TAB_IMAGE;
    }


    @Override
    public void onClick(final View v) {
        switch (v.getId()) {
            case R.id.btn_send:
                addComment();
                break;
            case R.id.view_con:
                // In the keyboard tab, closing the keyboard lets the keyboard listener call
                // onBackPressed; the panel tabs have no keyboard to hide, so they call it
                // directly.
                if (KeyboardVisibilityEvent.isKeyboardVisible(this)) {
                    Utils.closeSoftKeyboard(this);
                }

                if (currentTab != TAB_KEYBOARD) {
                    onBackPressed();
                }

                break;
            case R.id.btn_image_clear:
                // Also clears the picker's own selection, so the two stay in step.
                selectImage = null;
                lySelectImage.setVisibility(View.GONE);
                viewSelectImage.clearSelectImage();
                break;
            case R.id.btn_emoji_clear:
                selectedEmoticonModel = null;
                lySelectEmoji.setVisibility(View.GONE);
                break;
            case R.id.tab_keyboard:
                switchKeyboard();
                break;
            case R.id.tab_emoji:
                switchEmoji();
                break;
            case R.id.tab_image:
                switchImage();
                break;
        }
    }

    /**
     * Returns null only when the field or its text is missing; an empty field gives "".
     */
    private String getInputString() {
        if (editInput != null && editInput.getText() != null) {
            return editInput.getText().toString();
        }
        return null;
    }

    /**
     * Builds a fresh model from the current inputs; it is used both for sending and as the saved
     * draft. sourceCommentID stays unset when sourceID is null.
     */
    private AddCommentModel getCommentModel() {
        AddCommentModel comment = new AddCommentModel();
        comment.content = getInputString();
        comment.bigID = bigID;
        comment.photo = selectImage;
        if (selectedEmoticonModel != null) {
            comment.emoticonUrl = selectedEmoticonModel.eGifUrl;
        }
        if (sourceID != null)
            comment.sourceCommentID = sourceID;
        return comment;
    }

    private void addComment() {

        String content = getInputString();
        // Sending is refused only when text, emoticon and image are all absent; any one is enough.
        // TextUtils.isEmpty checks only for null or length 0, so text made of spaces passes.
        if (TextUtils.isEmpty(content)
                && selectedEmoticonModel == null && TextUtils.isEmpty(selectImage)) {
            ToastUtils.showToast("评论不能为空哦");
            return;
        }
        AddCommentModel comment = getCommentModel();
        // Disabling the button and setting isSending block a second submit and the keyboard-hide
        // exit while the request is in flight.
        btnSend.setEnabled(false);
        isSending = true;
        // The HUD is created on the first send and reused after that.
        if (progressHUD == null) {
            progressHUD = ProgressHUD.show(this, "正在发布", true, true, null);
        } else {
            progressHUD.show();
        }

        CommentManager.instance().addComment(comment, new AsyncHttpRequestCallBack.RequestBooleanAndObjectCallback<String>() {
            @Override
            public void requestCompleted(boolean isSucess, String msg) {
                // The response may arrive after the activity is destroyed, and then it is ignored.
                if (!isDestroy) {
                    try {
                        // Any exception from dismissing is swallowed, so the result is still
                        // handled.
                        if (progressHUD != null && progressHUD.isShowing()) {
                            progressHUD.dismiss();
                        }
                    } catch (Exception e) {
                    }
                    if (isSucess) {
                        ToastUtils.showToast("评论成功", 1200L);
                        UserManager.LevelManager.instance().consumeAlert();
                        Intent intent = new Intent();
                        // Success returns RESULT_SUBMIT_COMPLETED and finishes without animation.
                        intent.putExtra(INTENT_KEY_RESULT_METHOD, RESULT_SUBMIT_COMPLETED);
                        setResult(Activity.RESULT_OK, intent);
                        finish();
                        overridePendingTransition(0, 0);
                    } else {
                        ToastUtils.showToast(msg);
                        // Failure leaves through onBackPressed, so a comment without a sourceID
                        // still hands its draft back as RESULT_SUBMIT_SAVE.
                        onBackPressed();
                    }
                }
            }
        });
    }

    @Override
    public void onSelectedImage(String path) {
        // The path is stored even when empty; an empty path hides the preview, which matches how
        // addComment treats it.
        selectImage = path;
        if (TextUtils.isEmpty(path)) {
            lySelectImage.setVisibility(View.GONE);
        } else {
            ImageUtils.displayImageForFrosco(CommentInputActivity.this, imgSelectImage, "file://" + path);
            lySelectImage.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onSelectedEmoji(EmoticonModel model) {
        // model must not be null, because its eGifUrl is read at once.
        selectedEmoticonModel = model;
        ImageUtils.displayImageForFrosco(this, imgSelectEmoji, model.eGifUrl);
        lySelectEmoji.setVisibility(View.VISIBLE);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        switch (requestCode) {
            case OPEN_SELECT_ALBUM:
                if (resultCode == Activity.RESULT_OK) {
                    // data is taken to be non-null whenever the result is RESULT_OK.
                    Bundle extras = data.getExtras();
                    if (extras == null)
                        return;
                    List<String> list = extras.getStringArrayList("result");
                    if (list != null && !list.isEmpty()) {
                        // Only the first path is used, and the picker's own selection is cleared
                        // because the album choice replaces it.
                        String path = list.get(0);
                        selectImage = path;
                        lySelectImage.setVisibility(View.VISIBLE);
                        ImageUtils.displayImageForFrosco(CommentInputActivity.this, imgSelectImage, "file://" + path);
                        viewSelectImage.clearSelectImage();
                    }
                }
                break;
        }

    }

    private void backInput() {
        // With no sourceID, the current inputs go back as a draft with RESULT_SUBMIT_SAVE;
        // otherwise RESULT_SUBMIT_GIVEUP is sent with no data. setResult must run before the
        // activity finishes.
        if (TextUtils.isEmpty(sourceID)) {
            AddCommentModel comment = getCommentModel();
            Intent intent = new Intent();
            intent.putExtra(INTENT_KEY_RESULT_METHOD, RESULT_SUBMIT_SAVE);
            intent.putExtra(INTENT_KEY_SAVED_MODEL, comment);
            setResult(Activity.RESULT_OK, intent);
        } else {
            Intent intent = new Intent();
            intent.putExtra(INTENT_KEY_RESULT_METHOD, RESULT_SUBMIT_GIVEUP);
            setResult(Activity.RESULT_OK, intent);
        }
        try {
            // The default back handling finishes the activity; if it throws, finish is called
            // directly.
            super.onBackPressed();
        } catch (Exception e) {
            finish();
        }
        overridePendingTransition(0, 0);
    }

    @Override
    public void onBackPressed() {
        // The keyboard tab leaves at once; the panel tabs first slide the panel out.
        switch (currentTab) {
            case TAB_KEYBOARD:
                backInput();
                break;
            case TAB_EMOJI:
            case TAB_IMAGE:
                animBackInput();
                break;

        }

    }

    private void animBackInput() {
        // The previews are hidden before the slide so they do not linger during the exit.
        lySelectImage.setVisibility(View.GONE);
        lySelectEmoji.setVisibility(View.GONE);
        int height = panelView.getHeight();
        // Slides the panel down by its own height, out of view. A new animator is built each time
        // because the height may differ; "TranslationY" resolves to setTranslationY.
        Animator animator = ObjectAnimator.ofFloat(panelView, "TranslationY", height);
        animator.setDuration(150);
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // backInput runs only after the slide ends; it ignores currentTab, so it no longer
                // matters that the tab is still emoji or image.
                if (!isDestroy) {
                    backInput();
                }
            }
        });
        animator.start();
    }
}
