/*
 * Shows a single text box on its own screen and hands the text back to the launching activity as
 * the activity result. The caller can pass a hint under KEY_INPUT_HINT. onCreate stores that hint
 * and wires the keyboard Done key and the OK button to submitInputTextView. It wires touches on
 * the mask layer and the back key to cancelInputTextView. Submitting returns RESULT_OK with the
 * text under KEY_INPUT_VALUE, while cancelling returns RESULT_CANCELED with no data intent. The
 * box colors follow the current ThemeManager theme.
 */
package com.brinedor.girls.common;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.graphics.drawable.DrawableCompat;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.brinedor.girls.GirlsApplication;
import com.brinedor.girls.R;
import com.brinedor.girls.Utils.ToastUtils;
import com.brinedor.girls.theme.AppTheme;
import com.brinedor.girls.theme.ThemeManager;

public class CommonInputActivtiy extends FragmentActivity {

    private EditText txtinput;
    private Button btnInputOK;
    private RelativeLayout lyInput;
    private RelativeLayout lyMask;

    /**
     * Extra key that carries the entered text in the result intent; the caller reads it in
     * onActivityResult.
     */
    public static final String KEY_INPUT_VALUE = "KEY_INPUT_VALUE";
    /**
     * Extra key for the hint in the launching intent. Besides setting the hint, it turns on name
     * validation in submitInputTextView when it equals the literal checked there.
     */
    public static final String KEY_INPUT_HINT = "KEY_INPUT_HINT";

    /**
     * Stays empty unless the launching intent carries a non-null hint, so setHint never gets null
     * from this field.
     */
    private String inputHint = "";

    /**
     * Obtained once per instance at construction, before onCreate runs, from the application-wide
     * context.
     */
    private ThemeManager themeManager = ThemeManager.intance(GirlsApplication.getInstance().getContext());

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Intent intent = getIntent();
        // Both the intent and the extra are null-checked, so a missing hint leaves the empty
        // default in place.
        if (intent != null && intent.getStringExtra(KEY_INPUT_HINT) != null) {
            inputHint = intent.getStringExtra(KEY_INPUT_HINT);
        }

        setContentView(R.layout.activity_common_input);

        btnInputOK = (Button) findViewById(R.id.btn_input_ok);
        lyInput = (RelativeLayout) findViewById(R.id.ly_input);
        txtinput = (EditText) findViewById(R.id.txt_input);

        txtinput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                boolean handled = false;
                // Only the Done action is consumed; any other IME action returns false so the
                // framework handles it as usual.
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    InputMethodManager imm = (InputMethodManager) v.getContext().getSystemService(INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(v.getWindowToken(), 0);

                    submitInputTextView();

                    handled = true;
                }
                return handled;
            }
        });
        btnInputOK.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submitInputTextView();
            }
        });

        lyMask = (RelativeLayout) findViewById(R.id.ly_mask);
        // Every touch event on the mask, including the first ACTION_DOWN, cancels at once and is
        // consumed, so a tap outside the box closes the screen without a result.
        lyMask.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                cancelInputTextView();
                return true;
            }
        });

        AppTheme theme = themeManager.getCurrentTheme();
        // When the current theme's type() returns 1, the existing layout backgrounds are tinted:
        // the panel with the theme background color and the field with black. Any other type swaps
        // in fixed drawables instead. The text color comes from the theme in both branches.
        if (themeManager.getCurrentTheme().type() == 1) {

            Drawable drawable = DrawableCompat.wrap(lyInput.getBackground());
            DrawableCompat.setTint(drawable, theme.backgroundColor);
            lyInput.setBackgroundDrawable(drawable);

            Drawable drawableText = DrawableCompat.wrap(txtinput.getBackground());
            DrawableCompat.setTint(drawableText, Color.BLACK);
            txtinput.setBackgroundDrawable(drawableText);

            txtinput.setTextColor(theme.textColor);
        } else {
            lyInput.setBackgroundResource(R.drawable.gr_textbg);
            txtinput.setBackgroundResource(R.drawable.input_inner_bg);
            txtinput.setTextColor(theme.textColor);
        }

        // Focus and an empty field are set at creation, so the screen opens ready for typing with
        // only the hint showing.
        txtinput.requestFocus();
        txtinput.setText("");
        txtinput.setHint(inputHint);

    }

    public void showSoftKeyboard(View view) {
        InputMethodManager imm = (InputMethodManager) getSystemService(this.INPUT_METHOD_SERVICE);
        imm.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
    }

    public void hideSoftKeyborad(View view) {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);

    }

    /**
     * Clears any typed text, restores the stored hint and asks for the keyboard with
     * SHOW_IMPLICIT, a request the system may decline.
     */
    public void showInputTextView() {
        txtinput.requestFocus();
        txtinput.setText("");
        txtinput.setHint(inputHint);
        showSoftKeyboard(txtinput);
    }

    private void submitInputTextView() {

        // Validation runs only when the hint equals this exact literal; with any other hint,
        // including the empty default, any text is returned, even blank. Text made only of spaces
        // fails the emptiness check because it is trimmed first.
        if (null != inputHint && inputHint.equals("输入新名字")) {

            if (txtinput.getText() == null || TextUtils.isEmpty(txtinput.getText().toString().trim())) {
                ToastUtils.showToast("名字不能为空哦");
                return;
            }

            // The length check uses the untrimmed text, so surrounding spaces count toward the
            // limit. With a limit of 15, a 16-character name shows a toast and the screen stays
            // open.
            if (txtinput.getText().toString().length() > Constants.USER_NAME_LENGTH_LIMIT) {
                ToastUtils.showToast("用户名不能超过" + Constants.USER_NAME_LENGTH_LIMIT + "个字符哦");
                return;
            }

        }

        // The panel is hidden and the keyboard dismissed before finishing, so neither lingers
        // during the exit.
        txtinput.clearFocus();
        lyInput.setVisibility(View.INVISIBLE);
        hideSoftKeyborad(txtinput);

        Intent intent = new Intent();
        intent.putExtra(KEY_INPUT_VALUE, txtinput.getText().toString());
        // The result must be set before finish() to reach the caller.
        setResult(RESULT_OK, intent);

        finish();
    }

    /**
     * Shared by the mask touch and the back key. It finishes with RESULT_CANCELED and no intent,
     * then sets the slide-out exit animation, which is applied to this activity's closing
     * transition because it is called right after finish().
     */
    private void cancelInputTextView() {
        lyMask.setVisibility(View.GONE);
        txtinput.clearFocus();
        hideSoftKeyborad(txtinput);
        setResult(RESULT_CANCELED);
        finish();
        overridePendingTransition(R.anim.hold, R.anim.push_up_outbottom);


    }

    @Override
    public void onBackPressed() {
        cancelInputTextView();
    }

    /**
     * Consumes every touch that no child view handled, so none goes unhandled by this activity.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return true;
    }
}
