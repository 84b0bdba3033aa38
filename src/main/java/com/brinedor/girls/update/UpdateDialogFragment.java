/*
 * Asks the user whether to install a newer version, showing the current and latest version names
 * from the UpdateManager singleton. Confirming logs an event, registers the download-complete
 * receiver and enqueues the download; declining logs the choice and records the time of this
 * check. If no update check has filled the model yet, the latest version shows the fallback text
 * and the download enqueues nothing.
 */
package com.brinedor.girls.update;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;

import com.brinedor.girls.Utils.FlurryUtils;
import com.brinedor.girls.common.SharedPreferencesUitl;

import java.util.Locale;

public class UpdateDialogFragment extends DialogFragment {

    @Override
    public void onActivityCreated(Bundle bundle) {

        super.onActivityCreated(bundle);
        // With cancel turned off, the back key and outside taps do not close the dialog, so one of
        // the two buttons must be chosen.
        setCancelable(false);
    }


    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        String message = String.format(Locale.getDefault(), "当前版本：%1$s,发现新版本：%2$s,是否更新新版本?",
                UpdateManager.getInstance().currentVersionName, UpdateManager.getInstance().getUpdateVersion());

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle("软件更新");
        builder.setMessage(message)
                .setPositiveButton("更新", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        FlurryUtils.logEvent("update", "selected update", true);
                        goToDownload();
                        dismiss();
                    }
                })
                .setNegativeButton("暂不更新", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        // Uses the same event name as the update button; only the boolean tells
                        // the two choices apart.
                        FlurryUtils.logEvent("update", "selected update", false);
                        SharedPreferencesUitl.recordLastestCheckUpdate();
                        dismiss();
                    }
                });
        return builder.create();
    }


    private void goToDownload() {
        try {
            // The receiver is registered before enqueuing so the completion broadcast for the new
            // download is caught; any exception from either step is ignored.
            UpdateManager.getInstance().register(getActivity());
            UpdateManager.getInstance().download(getActivity());
        } catch (Exception e) {
        }
    }

}
