/*
 * Shows a dialog that cannot be cancelled and asks for a user name, then reports the result
 * through a callback that showDialog sets. The view is inflated in onCreateView and its buttons
 * are wired in onViewCreated. onActivityCreated then sizes the dialog and asks for the keyboard.
 * Pressing OK checks the text, sends the trimmed name to UserManager and to the callback, and
 * closes the dialog. Cancel records the same preference flag and reports the cancel.
 */
package com.brinedor.girls.wxapi;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.text.Editable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.brinedor.girls.R;
import com.brinedor.girls.Utils.TCommUtil;
import com.brinedor.girls.Utils.ToastUtils;
import com.brinedor.girls.common.SharedPreferencesUitl;
import com.brinedor.girls.model.AsyncHttpRequestCallBack;
import com.brinedor.girls.model.UserManager;
import com.brinedor.girls.view.ProgressHUD;

public class InputUserNameFragment extends DialogFragment implements View.OnClickListener {

    /**
     * 显示输入用户名弹框
     *
     * @param fragmentManager
     * @param callback
     */
    public static InputUserNameFragment showDialog(FragmentManager fragmentManager,
                                                   DialogInputUsernameCallback callback) {
        InputUserNameFragment fragment = new InputUserNameFragment();
        // The callback is set before show(), so the field is in place before any button click
        // reaches onClick.
        fragment.setCallback(callback);

        fragment.show(fragmentManager, null);
        return fragment;
    }

    public interface DialogInputUsernameCallback {
        void onInputUsername(String userName);

        void onInputCancel();
    }

    private DialogInputUsernameCallback callback = null;

    public void setCallback(DialogInputUsernameCallback callback) {
        this.callback = callback;
    }

    private EditText editUsername;

    public InputUserNameFragment() {
        // Because cancel is turned off, the back key leaves the dialog open and only the two
        // buttons reach dismiss().
        setCancelable(false);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        View rootView = inflater.inflate(R.layout.dialog_fragment_input_username, container, false);

        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        WindowManager.LayoutParams lp = getDialog().getWindow().getAttributes();
        // 220 dp is turned into pixels for the current screen density before it fixes the dialog
        // width, and the transparent drawable removes the default window background behind the
        // inflated layout.
        lp.width = TCommUtil.dip2px(getActivity(), 220);
        getDialog().getWindow().setAttributes(lp);
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        // The keyboard is requested only once the dialog is shown, and by then onViewCreated has
        // already set editUsername.
        getDialog().setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialogInterface) {
                InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.showSoftInput(editUsername, InputMethodManager.SHOW_IMPLICIT);
            }
        });

    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        view.findViewById(R.id.btn_cancel).setOnClickListener(this);
        view.findViewById(R.id.btn_ok).setOnClickListener(this);
        editUsername = (EditText) view.findViewById(R.id.edit_username);

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_cancel:
                SharedPreferencesUitl.recordUserSentedMessage();
                if (callback != null) {
                    callback.onInputCancel();
                }
                break;
            case R.id.btn_ok:
                Editable edit = editUsername.getText();

                // Empty or whitespace-only input keeps the dialog open, because the return skips
                // the dismiss() at the end.
                if (edit == null || edit.toString() == null || TextUtils.isEmpty(edit.toString().trim())) {
                    ToastUtils.showToast("用户名不能为空哦");
                    return;
                }

                // The 15-character limit counts the untrimmed text, so 14 letters plus two
                // trailing spaces (16 characters) is rejected even though the trimmed name would
                // fit.
                if (edit != null && edit.toString().length() > 15) {
                    ToastUtils.showToast("用户名不能超过15个字符哦");
                    return;
                }
                // This runs only after both checks pass, and the trimmed name is what gets saved
                // and reported, so "  abc " becomes "abc".
                SharedPreferencesUitl.recordUserSentedMessage();

                if (edit != null && !TextUtils.isEmpty(edit.toString().trim())) {
                    changeUserName(edit.toString().trim());

                    if (callback != null) {
                        callback.onInputUsername(edit.toString().trim());
                    }
                }

                break;
            default:
                break;

        }
        // Both buttons reach this after their work, so the dialog closes while the name update may
        // still be in progress.
        dismiss();
    }

    /**
     * Shows a progress HUD and asks UserManager to update the name. On a successful reply with a
     * logged-in user, it copies the name into that user and saves it. On failure the local user is
     * left as it was.
     */
    private void changeUserName(final String name) {
        final ProgressHUD progressHUD = ProgressHUD.show(getActivity(), "正在更新", true, true, null);
        UserManager.getInstance().updateUserName(name, new AsyncHttpRequestCallBack.BooleanCallBack() {
            @Override
            public void requestCompleted(boolean isSucess) {
                if (progressHUD != null) {
                    progressHUD.dismiss();
                }

                if (isSucess && UserManager.getInstance().getCurAuthUser() != null) {
                    UserManager.getInstance().getCurAuthUser().userName = name;
                    UserManager.getInstance().saveUser();
                }
            }
        });
    }

}
