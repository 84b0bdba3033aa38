package com.brinedor.girls.view;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.AnimationDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.brinedor.girls.R;

/**
 * Modal spinner with an optional message. Dialog counterpart of ProgressHFR, using the same
 * dailog_progress_hud layout, for callers that hold a Context rather than a FragmentManager.
 */
public class ProgressHUD extends Dialog {

    private ProgressHUD(Context context) {
        super(context, R.style.dialog);
    }

    /**
     * indeterminate is accepted for the familiar ProgressDialog-like signature; the spinner is
     * always indeterminate.
     */
    public static ProgressHUD show(Context context, CharSequence message, boolean indeterminate,
                                   boolean cancelable, DialogInterface.OnCancelListener cancelListener) {
        ProgressHUD dialog = new ProgressHUD(context);
        dialog.setContentView(R.layout.dailog_progress_hud);
        TextView txt = (TextView) dialog.findViewById(R.id.message);
        if (message != null && message.length() > 0) {
            txt.setVisibility(View.VISIBLE);
            txt.setText(message);
        } else {
            txt.setVisibility(View.GONE);
        }
        dialog.setCancelable(cancelable);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setOnCancelListener(cancelListener);
        WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
        lp.gravity = Gravity.CENTER;
        lp.dimAmount = 0.2f;
        dialog.getWindow().setAttributes(lp);
        dialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        dialog.show();
        return dialog;
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Frame animations only run once the window is shown.
        View spinner = findViewById(R.id.spinnerImageView);
        if (spinner.getBackground() instanceof AnimationDrawable) {
            ((AnimationDrawable) spinner.getBackground()).start();
        }
    }
}
