/*
 * Shows a non-cancelable progress dialog; showDialog builds one with a message and shows it
 * through the given FragmentManager. The view is inflated in onCreateView, and its text and
 * spinner views are found in onViewCreated. onActivityCreated then applies the message, makes the
 * window transparent, centred and lightly dimmed, and starts the spinner's frame animation.
 */
package com.brinedor.girls.view;

import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.brinedor.girls.R;

public class ProgressHFR extends DialogFragment {

    TextView txt;
    ImageView imageView;
    String msg;

    public static ProgressHFR showDialog(FragmentManager fm, String message){
        ProgressHFR dialog = new ProgressHFR(message);
        dialog.show(fm, null);
        return dialog;
    }

    private ProgressHFR(String message){
        msg = message;
    }

    /**
     * The public no-argument constructor lets the framework recreate the fragment. An instance
     * made this way has no message, so the text is hidden.
     */
    public ProgressHFR(){
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.dailog_progress_hud, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        txt = (TextView)view.findViewById(R.id.message);
        imageView = (ImageView)view.findViewById(R.id.spinnerImageView);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        setCancelable(false);
        setMessage(msg);
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        getDialog().getWindow().getAttributes().gravity = Gravity.CENTER;
        WindowManager.LayoutParams lp = getDialog().getWindow().getAttributes();
        lp.dimAmount=0.2f;
        getDialog().getWindow().setAttributes(lp);
        // The spinner view's background in the layout must be an AnimationDrawable, or this cast
        // throws.
        AnimationDrawable spinner = (AnimationDrawable) imageView.getBackground();
        spinner.start();
    }

    /**
     * txt is only set once onViewCreated has run. A null or empty message hides the label.
     */
    public void setMessage(CharSequence message) {
        if (message != null && message.length() > 0) {
            txt.setVisibility(View.VISIBLE);
            txt.setText(message);
            txt.invalidate();
        } else {
            txt.setVisibility(View.GONE);
        }
    }
}
