/*
 * A FrameLayout that inflates the same input layout as CommonInputActivtiy and shows it as an
 * overlay in place. Results go to an InputTextLisener instead of an activity result.
 * showInputTextView reveals the panel with a fixed hint and requests the keyboard. The OK button,
 * and a finger lifted on the mask while the panel is visible, submit the text; the keyboard Done
 * action cancels. Both paths hide the panel and the keyboard before calling the listener, and they
 * skip the call when no listener is set.
 */
package com.brinedor.girls.common;

import android.content.Context;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.brinedor.girls.R;

public class InputHelper extends FrameLayout {
    private EditText txtinput;
    private Button btnInputOK;
    private RelativeLayout lyInput;
    private RelativeLayout lyMask;

    private String inputHint;

    private InputTextLisener inputTextLisener;

    /**
     * Kept for inflating the layout and looking up system services.
     */
    private Context context;

    public InputHelper(Context context) {
        super(context);
        this.context = context;
        initview();
    }

    private void initview() {
        LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // Attaching to this view makes the inflated views its children, which lets the
        // findViewById calls below on this layout find them.
        View view = layoutInflater.inflate(R.layout.activity_common_input, this, true);

        btnInputOK = (Button) findViewById(R.id.btn_input_ok);
        lyInput = (RelativeLayout) findViewById(R.id.ly_input);
        txtinput = (EditText) findViewById(R.id.txt_input);

        txtinput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                boolean handled = false;
                // Done goes to cancelInputTextView, so for this key the listener receives onCancel
                // rather than onEnterOk.
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    InputMethodManager imm = (InputMethodManager) v.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(v.getWindowToken(), 0);

                    cancelInputTextView();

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

        lyMask = (RelativeLayout) view.findViewById(R.id.ly_mask);
        lyMask.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Only ACTION_UP submits, and only while the panel is visible, so a tap submits
                // once and touches on a hidden panel do nothing. Every touch returns true, so
                // views beneath never receive it.
                if (event.getAction() == MotionEvent.ACTION_UP && lyInput.getVisibility() == View.VISIBLE) {
                    submitInputTextView();
                }
                return true;
            }
        });


    }

    public void setInputLisener(InputTextLisener lisener) {

        this.inputTextLisener = lisener;
    }

    public void showSoftKeyboard(View view) {
        InputMethodManager imm = (InputMethodManager) context.getSystemService(context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
    }

    public void hideSoftKeyborad(View view) {
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);

    }

    /**
     * Makes the panel visible again after a submit or cancel left it INVISIBLE, and clears any
     * earlier text before the keyboard is requested.
     */
    public void showInputTextView() {
        lyInput.setVisibility(View.VISIBLE);
        txtinput.requestFocus();
        txtinput.setText("");
        txtinput.setHint("评论");
        showSoftKeyboard(txtinput);
    }

    /**
     * Nothing is validated here; the text goes to the listener even when it is empty, after the
     * panel and keyboard are hidden.
     */
    private void submitInputTextView() {
        txtinput.clearFocus();
        lyInput.setVisibility(View.INVISIBLE);
        hideSoftKeyborad(txtinput);
        if (null != inputTextLisener) {
            inputTextLisener.onEnterOk(txtinput.getText().toString());
        }

    }

    private void cancelInputTextView() {
        txtinput.clearFocus();
        lyInput.setVisibility(View.INVISIBLE);
        hideSoftKeyborad(txtinput);

        // With no listener set, cancelling only hides the panel and keyboard.
        if (null != inputTextLisener) {
            inputTextLisener.onCancel();
        }
    }

    /**
     * Reports the overlay's outcome: onEnterOk receives the raw field text untrimmed, and onCancel
     * carries no value.
     */
    public interface InputTextLisener {
        void onEnterOk(String input);

        void onCancel();
    }

}
