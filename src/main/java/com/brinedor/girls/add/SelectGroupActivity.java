/*
 * Lists the user's groups in sections and returns the picked one to the caller as an activity
 * result. goActivityResult starts the screen for a result with a mode. onCreate reads that mode,
 * loads the groups from GroupConfig into a GroupSectionAdapter, and sets the adapter's custom
 * action. That action either rejects the pick with a toast or sets RESULT_OK with the chosen model
 * and closes the screen.
 */
package com.brinedor.girls.add;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.brinedor.girls.BaseGestureActivity;
import com.brinedor.girls.R;
import com.brinedor.girls.Utils.ToastUtils;
import com.brinedor.girls.group.GroupConfig;
import com.brinedor.girls.group.GroupModel;
import com.brinedor.girls.group.GroupSectionAdapter;

import java.util.List;

public class SelectGroupActivity extends BaseGestureActivity {
    private int selectMode;
    /**
     * 选取小组标识
     */
    public static final int SELECT_GROUP_MODE_SELECT_GROUP = 0x00;
    /**
     * 移动帖子标识
     */
    public static final int SELECT_GROUP_MODE_MOVE_GROUP = 0x01;
    /**
     * intent key
     */
    public static final String KEY_SLECT_MODE = "select_mode";
    /**
     * intent key
     */
    public static final String KEY_GROUP_MODEL = "groupmodel";

    private RecyclerView recyclerView;
    private GroupSectionAdapter groupSectionAdapter;

    public static final int GROUP_PICKED_WITH_DATA = 3022;

    /**
     * Requires an Activity context. The caller gets the picked group in onActivityResult under
     * GROUP_PICKED_WITH_DATA, and modeNeedTick should be one of the SELECT_GROUP_MODE constants.
     */
    public static void goActivityResult(Context context, int modeNeedTick) {
        Intent intent = new Intent(context, SelectGroupActivity.class);
        intent.putExtra(KEY_SLECT_MODE, modeNeedTick);
        ((Activity) context).startActivityForResult(intent,GROUP_PICKED_WITH_DATA);
        ((Activity) context).overridePendingTransition(R.anim.slide_in_right, R.anim.hold);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_group_list);
        // Must run before any pick, since the action listener reads selectMode.
        handleIntent();

        recyclerView = (RecyclerView) findViewById(R.id.recyclerview);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        groupSectionAdapter = new GroupSectionAdapter(this);

        findViewById(R.id.btn_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        groupSectionAdapter.setEnableSwipe(false);
        groupSectionAdapter.setCustomListener(new GroupSectionAdapter.CustomActionListener() {
            @Override
            public void customActionEvent(int section, GroupModel groupModel) {
                // A group from section 0 is always accepted. One from any other section is
                // accepted only in move mode; otherwise a toast shows and the screen stays open.
                if (section != 0 && selectMode != SELECT_GROUP_MODE_MOVE_GROUP) {
                    ToastUtils.showToast("先加入才能发帖");
                    return;
                }
                Intent intent = new Intent();
                intent.putExtra(KEY_GROUP_MODEL, groupModel);
                setResult(RESULT_OK, intent);
                // Calling onBackPressed after setResult finishes the activity, which delivers the
                // result with the slide-out transition.
                onBackPressed();
            }
        });

        List<List<GroupModel>> datas = GroupConfig.instance().getGroups();
        groupSectionAdapter.setAll(datas);
        recyclerView.setAdapter(groupSectionAdapter);
    }

    private void handleIntent() {
        Intent intent = getIntent();
        if (intent != null) {
            // Falls back to select mode when the extra is missing.
            selectMode = intent.getIntExtra(KEY_SLECT_MODE, SELECT_GROUP_MODE_SELECT_GROUP);
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        overridePendingTransition(R.anim.hold, R.anim.slide_out_right);
    }
}
