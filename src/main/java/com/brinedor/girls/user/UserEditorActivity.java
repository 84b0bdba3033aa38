/*
 * Lets the signed-in user edit their name, avatar, birthday, constellation, identity and
 * description. onCreate takes the current user from UserManager as oldUserModel and copies its
 * fields into a separate newUserModel. The text fields, the date, constellation and identity
 * dialogs, and the gallery-then-crop avatar flow all write into newUserModel. submit compares the
 * two models, checks lengths and sends newUserModel to UserManager.updateUserInfo; on a non-null
 * reply it writes the returned values onto oldUserModel and calls saveUser. A cropped avatar is
 * held as a bitmap on newUserModel until onDestroy recycles it.
 */
package com.brinedor.girls.user;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.DatePicker;
import android.widget.Toast;

import com.facebook.drawee.view.SimpleDraweeView;
import com.brinedor.girls.BaseGestureActivity;
import com.brinedor.girls.GirlsApplication;
import com.brinedor.girls.R;
import com.brinedor.girls.Utils.ImageUtils;
import com.brinedor.girls.Utils.ToastUtils;
import com.brinedor.girls.group.BroadCastUtils;
import com.brinedor.girls.model.AsyncHttpRequestCallBack;
import com.brinedor.girls.model.UserManager;
import com.brinedor.girls.model.UserModel;
import com.brinedor.girls.view.crop.SquareImageCropActivity;
import com.brinedor.girls.view.materialedit.MaterialEditText;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * 用户信息编辑页
 */
public class UserEditorActivity extends BaseGestureActivity implements View.OnClickListener {

    /**
     * The user object from UserManager, read for comparison and overwritten with the server's
     * reply after a successful update.
     */
    private UserModel oldUserModel;
    /**
     * Working copy that every editor control writes into; it starts with the same six fields as
     * oldUserModel and no avatar bitmap.
     */
    private UserModel newUserModel;

    private MaterialEditText editUserName;
    private MaterialEditText editConstellation;
    private MaterialEditText editBirday;
    private MaterialEditText editIdentity;
    private MaterialEditText editDesc;

    private SimpleDraweeView imgUserAvatar;

    private View btnSubmit;

    private Dialog selectConsellationDialog;
    private Dialog selectIdentitiesDialog;

    /**
     * Twelve names where index m is the sign that begins during month m (0 = January), which
     * getConstellation relies on.
     */
    private static final String[] constellations = new String[]{"水瓶座", "双鱼座", "白羊座", "金牛座", "双子座", "巨蟹座", "狮子座", "处女座", "天秤座", "天蝎座", "射手座", "魔羯座"};

    /**
     * For month index m, the first day of that month that belongs to constellations[m]; earlier
     * days of the month belong to the previous sign.
     */
    public static final int[] constellationEdgeDay = {20, 19, 21, 20, 21, 22, 23, 23, 23, 23, 22, 22};

    /**
     * Opens the editor, overriding the transition with a slide-in only when the context is an
     * Activity.
     */
    public static void goActivity(Context context) {
        Intent intent = new Intent(context, UserEditorActivity.class);
        context.startActivity(intent);
        if (context instanceof Activity) {
            ((Activity) context).overridePendingTransition(R.anim.slide_in_right, R.anim.hold);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        GirlsApplication.getInstance().frescoInit();
        setContentView(R.layout.activity_user_info_editor);
        oldUserModel = UserManager.getInstance().getCurAuthUser();
        initView();
        initUserInfo();
        requestIdentities();
    }

    /**
     * Fills newUserModel field by field rather than sharing the object, so edits stay apart from
     * oldUserModel until the server confirms them.
     */
    private void initUserInfo() {
        oldUserModel = UserManager.getInstance().getCurAuthUser();
        this.newUserModel = new UserModel();
        newUserModel.birthday = oldUserModel.birthday;
        newUserModel.zodiac = oldUserModel.zodiac;
        newUserModel.identity = oldUserModel.identity;
        newUserModel.desc = oldUserModel.desc;
        newUserModel.userHead = oldUserModel.userHead;
        newUserModel.userName = oldUserModel.userName;

        ImageUtils.displayImageForFrosco(this, imgUserAvatar, newUserModel.userHead);

        editUserName.setText(newUserModel.userName);
        // Places the cursor after the existing name; a null name gives position 0.
        editUserName.setSelection(newUserModel.userName == null ? 0 : newUserModel.userName.length());
        editConstellation.setText(newUserModel.zodiac == null ? "" : newUserModel.zodiac);
        editBirday.setText(newUserModel.birthday == null ? "" : newUserModel.birthday);

        editIdentity.setText(newUserModel.identity == null ? "" : newUserModel.identity);
        editDesc.setText(newUserModel.desc);
    }


    private void initView() {
        editUserName = (MaterialEditText) findViewById(R.id.edit_user_name);

        editConstellation = (MaterialEditText) findViewById(R.id.edit_constellation);
        editConstellation.setOnClickListener(this);

        editBirday = (MaterialEditText) findViewById(R.id.edit_birthday);
        editBirday.setOnClickListener(this);

        editIdentity = (MaterialEditText) findViewById(R.id.edit_identity);
        editIdentity.setOnClickListener(this);

        editDesc = (MaterialEditText) findViewById(R.id.edit_desc);

        imgUserAvatar = (SimpleDraweeView) findViewById(R.id.img_user_avator);
        imgUserAvatar.setOnClickListener(this);

        btnSubmit = findViewById(R.id.btn_submit);
        btnSubmit.setOnClickListener(this);
        findViewById(R.id.btn_back).setOnClickListener(this);
    }

    /**
     * Requests the identity list when the screen opens; the result is ignored here and the
     * identity dialog reads it later through getUserIdentities.
     */
    private void requestIdentities() {
        UserManager.getInstance().requestUserIdentities(new AsyncHttpRequestCallBack.BooleanCallBack() {
            @Override
            public void requestCompleted(boolean isSucess) {
            }
        });
    }

    /**
     * Copies the name and description text into newUserModel, then reports whether anything
     * differs from oldUserModel. Zodiac, birthday and identity count as changed only when the new
     * value is non-null and not equal to the old one, and a picked avatar bitmap always counts.
     * Example: same name, zodiac "白羊座" against old "金牛座" returns true.
     */
    private boolean checkIfUpdateInfo() {
        boolean isUpdate = false;
        // submit relies on these writes, since it validates and sends newUserModel right after
        // this call. A null getText becomes "", so desc is never null afterwards.
        this.newUserModel.userName = editUserName.getText() == null ? "" : editUserName.getText().toString();
        this.newUserModel.desc = editDesc.getText() == null ? "" : editDesc.getText().toString();
        if (!newUserModel.userName.equals(oldUserModel.userName)) {
            isUpdate = true;
        } else if (newUserModel.zodiac == null || newUserModel.zodiac.equals(oldUserModel.zodiac)) {
            if (newUserModel.birthday == null || newUserModel.birthday.equals(oldUserModel.birthday)) {
                if (newUserModel.identity == null || newUserModel.identity.equals(oldUserModel.identity)) {
                    if (!newUserModel.desc.equals(oldUserModel.desc)) {
                        isUpdate = true;
                    } else if (newUserModel.userHeadBitmap != null) {
                        isUpdate = true;
                    }
                } else {
                    isUpdate = true;
                }
            } else {
                isUpdate = true;
            }
        } else {
            isUpdate = true;
        }
        return isUpdate;
    }

    /**
     * Closes the screen without a request when nothing changed; otherwise it checks the trimmed
     * name (non-empty, at most 15 chars) and the trimmed description (at most 30 chars), showing a
     * toast for the first rule broken.
     */
    private void submit() {
        if (!checkIfUpdateInfo()) {
            onBackPressed();
            return;
        }
        if (newUserModel.userName == null || TextUtils.isEmpty(newUserModel.userName.trim())) {
            ToastUtils.showToast("用户名不能为空");
        } else if (newUserModel.userName.trim().length() > 15) {
            ToastUtils.showToast("用户名长度不能大于15个字符");
        } else if (newUserModel.desc.trim().length() > 30) {
            ToastUtils.showToast("简介不能大于30个字符");
        } else {
            // Disabled until the callback runs so a second tap cannot send a second update; it is
            // re-enabled on both success and failure.
            btnSubmit.setEnabled(false);
            UserManager.getInstance().updateUserInfo(newUserModel, new AsyncHttpRequestCallBack.RequestObjectCallbackWithArg<UserModel, String>() {
                @Override
                public void requestCompleted(UserModel t, String arg1) {
                    btnSubmit.setEnabled(true);
                    if (t != null) {
                        // Compared before the lines below overwrite oldUserModel, otherwise a
                        // changed avatar or name could not be detected. Only a non-null avatar or
                        // name that differs triggers the broadcast.
                        if ((t.userHead != null && !t.userHead.equals(oldUserModel.userHead)) || (t.userName != null && !t.userName.equals(oldUserModel.userName))) {
                            BroadCastUtils.sendChangeUserInfo(getApplicationContext());
                        }
                        // Takes the values from the server reply, not from newUserModel, so
                        // oldUserModel holds what the reply returned.
                        oldUserModel.birthday = t.birthday;
                        oldUserModel.zodiac = t.zodiac;
                        oldUserModel.userName = t.userName;
                        oldUserModel.userHead = t.userHead;
                        oldUserModel.identity = t.identity;
                        oldUserModel.userHead = t.userHead;
                        oldUserModel.desc = t.desc;
                        UserManager.getInstance().saveUser();
                        ToastUtils.showToast("提交成功");
                        onBackPressed();
                    } else {
                        ToastUtils.showToast("提交失败，请重试");
                    }
                }
            });
        }

    }

    @Override
    public void onClick(View v) {
        // Routes taps from the back and submit buttons, the avatar and the three picker fields
        // registered in initView.
        switch (v.getId()) {
            case R.id.btn_back:
                this.onBackPressed();
                break;
            case R.id.btn_submit:
                submit();
                break;
            case R.id.img_user_avator:
                chooseUserHeader();
                break;
            case R.id.edit_birthday:
                showSelectBirthday();
                break;
            case R.id.edit_constellation:
                showConsellactionDialog();
                break;
            case R.id.edit_identity:
                showSelectIdentitiesDialog();
                break;

        }
    }

    private void chooseUserHeader() {
        Intent galleryIntent = new Intent();
        galleryIntent.setType("image/*");
        galleryIntent.setAction(Intent.ACTION_GET_CONTENT);

        try {
            startActivityForResult(galleryIntent, PHOTO_PICKED_WITH_DATA);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(UserEditorActivity.this, "图片不存在", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Built on the first birthday tap and reused afterwards, so its starting date comes only from
     * the birthday at that first tap.
     */
    DatePickerDialog datePickerDialog;

    /**
     * Parses the stored birthday with the same pattern used to write it, falling back to today
     * when it is empty or fails to parse. Example: "1995年03月15日" opens the picker at 15 March
     * 1995.
     */
    private void showSelectBirthday() {
        final SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy年MM月dd日");
        Date date;

        if (!TextUtils.isEmpty(newUserModel.birthday)) {
            try {
                date = simpleDateFormat.parse(newUserModel.birthday);
            } catch (ParseException e) {
                date = new Date(System.currentTimeMillis());
            }

        } else {
            date = new Date(System.currentTimeMillis());
        }
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        if (datePickerDialog == null) {
            datePickerDialog = new DatePickerDialog(UserEditorActivity.this, new DatePickerDialog.OnDateSetListener() {

                @Override
                public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                    Calendar calendar = Calendar.getInstance();
                    // DatePicker months are 0-based like Calendar months, so monthOfYear is passed
                    // straight through.
                    calendar.set(year, monthOfYear, dayOfMonth);
                    String date = simpleDateFormat.format(calendar.getTime());
                    newUserModel.birthday = date;
                    editBirday.setText(date);

                    // Picking a birthday also overwrites any constellation chosen by hand.
                    String consellation = UserEditorActivity.getConstellation(calendar.getTime());
                    editConstellation.setText(consellation);
                    newUserModel.zodiac = consellation;
                }
            },
                    calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar
                    .get(Calendar.DAY_OF_MONTH));

        }

        if (!datePickerDialog.isShowing()) {
            datePickerDialog.show();
        }
    }

    /**
     * Returns "" for null. Takes the month index, steps back one month when the day is before that
     * month's edge day, and maps -1 to the last name. Example: 15 March gives month 2 with edge
     * 21, and 15 < 21 gives month 1, "双鱼座"; 10 January gives -1 and so constellations[11].
     */
    public static String getConstellation(Date date) {
        if (date == null) {
            return "";
        }
        Calendar cal = Calendar.getInstance();
        cal.setTime(date);
        int month = cal.get(Calendar.MONTH);
        int day = cal.get(Calendar.DAY_OF_MONTH);
        if (day < constellationEdgeDay[month]) {
            month = month - 1;
        }
        if (month >= 0) {
            return constellations[month];
        }

        return constellations[11];
    }

    /**
     * Does nothing while getUserIdentities returns null. The dialog and its list are built on the
     * first call with a list and then reused; the preselected item is the last entry equal to the
     * current identity, or 0 when none matches.
     */
    private void showSelectIdentitiesDialog() {
        final String[] array = UserManager.getInstance().getUserIdentities();

        if (array != null) {
            if (selectIdentitiesDialog == null) {
                int selectPosition = 0;
                for (int i = 0; i < array.length; i++) {
                    if (array[i].equals(newUserModel.identity)) {
                        selectPosition = i;
                    }
                }
                selectIdentitiesDialog = new AlertDialog.Builder(UserEditorActivity.this)
                        .setSingleChoiceItems(array, selectPosition, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                String identity = array[which];
                                newUserModel.identity = identity;
                                editIdentity.setText(identity);
                                dialog.dismiss();
                            }
                        }).setTitle("请选择").create();
            }

            if (!selectIdentitiesDialog.isShowing()) {
                selectIdentitiesDialog.show();
            }
        }
    }

    /**
     * Built once and reused, preselecting the entry that matches the current zodiac or index 0; a
     * choice updates both newUserModel and the field, then closes the dialog.
     */
    private void showConsellactionDialog() {
        if (selectConsellationDialog == null) {
            int selectPosition = 0;
            for (int i = 0; i < constellations.length; i++) {
                if (constellations[i].equals(newUserModel.zodiac)) {
                    selectPosition = i;
                }
            }
            selectConsellationDialog = new AlertDialog.Builder(UserEditorActivity.this)
                    .setSingleChoiceItems(constellations, selectPosition, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            String identity = constellations[which];
                            newUserModel.zodiac = identity;
                            editConstellation.setText(identity);
                            dialog.dismiss();
                        }
                    }).setTitle("请选择").create();
        }
        if (!selectConsellationDialog.isShowing()) {
            selectConsellationDialog.show();
        }
    }

    @Override
    public void onBackPressed() {
        try {
            super.onBackPressed();
        } catch (Exception e) {
            this.finish();
        }
        this.overridePendingTransition(R.anim.hold, R.anim.slide_out_right);
    }

    /**
     * Request codes that tell onActivityResult which step of the avatar flow returned.
     */
    private static final int PHOTO_PICKED_WITH_DATA = 3021;
    private static final int PHOTO_CROP_WITH_DATA = 3022;
    private static final int CAMERA_WITH_DATA = 3023;
    private static final int KEY_INPUT_USER_NANE = 3024;


    /**
     * Only RESULT_OK results are handled, so a cancelled pick or crop leaves the avatar as it was.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            switch (requestCode) {

                case PHOTO_PICKED_WITH_DATA:

                    if (data != null) {

                        final Uri selectedImageUri = data.getData();
                        if (selectedImageUri != null) {

                            Intent cropIntent = new Intent();
                            cropIntent.setClass(this, SquareImageCropActivity.class);
                            // Hands the picked image to the square crop screen with a MAX_WIDTH
                            // extra of 960; its result comes back as PHOTO_CROP_WITH_DATA.
                            cropIntent.putExtra("MAX_WIDTH", 960);
                            cropIntent.setData(selectedImageUri);
                            try {
                                startActivityForResult(cropIntent, PHOTO_CROP_WITH_DATA);
                            } catch (ActivityNotFoundException anfe) {
                            }

                        }
                    }
                    break;
                case PHOTO_CROP_WITH_DATA:

                    // The cropped image is read from GirlsApplication's temp bitmap, not from the
                    // result Intent.
                    Bitmap useBitmap = GirlsApplication.getInstance().getTempBitmap();
                    if (useBitmap != null) {
                        newUserModel.userHeadBitmap = useBitmap;
                        BitmapDrawable bitmapDrawable = new BitmapDrawable(newUserModel.userHeadBitmap);

                        // Showing the bitmap as the placeholder and clearing the URI makes the
                        // drawee display the new picture instead of the old remote avatar. Storing
                        // it on newUserModel makes checkIfUpdateInfo report a change.
                        imgUserAvatar.getHierarchy().setPlaceholderImage(bitmapDrawable);
                        imgUserAvatar.setImageURI(null);
                    }
                    break;

            }
        }
    }

    /**
     * Hides the keyboard for whichever view has focus and does nothing when no view has focus.
     */
    private void hideSoftKeyboard() {
        if (getCurrentFocus() != null) {
            InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
            inputMethodManager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        hideSoftKeyboard();
        // Frees the cropped avatar bitmap once the screen is gone, skipping it when it is already
        // recycled.
        if (newUserModel.userHeadBitmap != null) {
            if (!newUserModel.userHeadBitmap.isRecycled()) {
                newUserModel.userHeadBitmap.recycle();
            }
        }
    }
}
