/*
 * Shows the titles of the first group section from GroupConfig as an alert list and passes the
 * tapped GroupModel to a listener. onCreate builds the title array before onCreateDialog reads it.
 * Item indices map straight back into list because the array is filled in the same order. The
 * dialog closes only through an item or the negative button.
 */
package com.brinedor.girls.add;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;

import com.brinedor.girls.group.GroupConfig;
import com.brinedor.girls.group.GroupModel;

import java.util.List;

public class SelectGroupFragmentDialog extends DialogFragment {

    List<GroupModel> list;
    String[] groupNames;
    OnSelectedGroupListener listener;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        List<List<GroupModel>> groups = GroupConfig.instance().getGroups();
        // If the first section is null, groupNames stays null and the dialog shows no items.
        list = groups.get(0);
        if (list != null) {
            groupNames = new String[list.size()];
            for (int i = 0; i < list.size(); i++) {
                groupNames[i] = list.get(i).title;
            }
        }

    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // With cancel turned off, the back key and outside taps do not close the dialog.
        setCancelable(false);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle("我加入的小组").setItems(groupNames, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                GroupModel model = list.get(which);
                if (listener != null) {
                    listener.onSelectedGroupModel(model);
                }
                dismiss();
            }
        }).setNegativeButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dismiss();
            }
        });


        return builder.create();
    }

    /**
     * Must be set before a tap; with no listener, the pick is dropped and the dialog still closes.
     */
    public void setOnSelectListener(OnSelectedGroupListener listener) {
        this.listener = listener;
    }

    public interface OnSelectedGroupListener {
        void onSelectedGroupModel(GroupModel model);
    }
}
