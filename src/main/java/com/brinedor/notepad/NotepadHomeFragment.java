/*
 * Home screen of the notepad feature, with a button that starts a new notepad and a list of the
 * user's notepads drawn by NotepadFeedAdapter straight from NotepadManager's myNotepads list. On
 * first launch it shows a one-time welcome dialog, remembered in SharedPreferences. A refresh
 * broadcast, registered in onActivityCreated and dropped in onDestroy, makes the adapter redraw
 * whatever that list now holds.
 */
package com.brinedor.notepad;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Rect;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.brinedor.girls.MyDialog;
import com.brinedor.girls.R;
import com.brinedor.girls.Utils.DisplayUtil;

public class NotepadHomeFragment extends Fragment {

    public static final String TAG = NotepadHomeFragment.class.getSimpleName();

    private View v1;
    private NotepadFeedAdapter adapter;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        v1 = inflater.inflate(R.layout.fragment_notepad_home,null);
        MyDialog my = new MyDialog(getActivity());
        my.dialog.setCancelable(true);
        my.dialog.setCanceledOnTouchOutside(true);

        // Any nonzero value under this key means the welcome dialog was already shown; commit
        // writes the flag synchronously before the dialog appears.
        SharedPreferences share = getActivity().getSharedPreferences("notepad", 0);
        if (share.getInt("notepad", 0) != 0) {
            my.dismiss();
        } else {
            share.edit().putInt("notepad", 123).commit();
            my.dialog_tv.setText("欢迎来到美萌手帐");
            my.show();
            my.dong();
        }

        return v1;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        view.findViewById(R.id.btn_go_to_edit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EditNotepadActivity.goEditNotepad(getActivity());
            }
        });

        RecyclerView recyclerView = (RecyclerView) view.findViewById(R.id.recyclerview);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));

        recyclerView.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                // Adds a 20dp gap below every card, including the last one.
                outRect.set(0,0,0, DisplayUtil.dip2px(getContext(),20));
            }
        });

        // The adapter is given the manager's list itself, so changes made there show up once the
        // refresh broadcast calls notifyDataSetChanged.
        adapter = new NotepadFeedAdapter(getContext(),NotepadManager.instance().myNotepads);
        recyclerView.setAdapter(adapter);

    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // onViewCreated runs before this, so adapter is already set by the time any broadcast can
        // arrive.
        registBroadcastReceiver();

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        unRegistBroadcastReceiver();
    }

    BroadcastReceiver broadReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context arg0, Intent intent) {
            if (intent == null) {
                return;
            }
            String action = intent.getAction();
            if ("BROAD_CAST_REFRESH_NOTEPAD".equals(action)) {
                adapter.notifyDataSetChanged();
            }
        }
    };

    private void registBroadcastReceiver() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("BROAD_CAST_REFRESH_NOTEPAD");
        getContext().registerReceiver(broadReceiver, intentFilter);
    }

    private void unRegistBroadcastReceiver() {
        // unregisterReceiver throws if the receiver was never registered; that exception is
        // swallowed so onDestroy still completes.
        try {
            getContext().unregisterReceiver(broadReceiver);
        } catch (Exception e) {
        }
    }
}
