/*
 * Shows a wrap-content popup menu with two entries, each of which opens AddThreadActivity for the
 * group and topic set beforehand and then closes the popup. Callers set the group and topic with
 * the setters, then call showAsDropDown. That call acts as a toggle: calling it again while the
 * popup is showing dismisses the popup instead of showing it a second time.
 */
package com.brinedor.girls;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import com.brinedor.girls.add.AddThreadActivity;
import com.brinedor.girls.group.GroupModel;

public class AddPostPopupWindow extends PopupWindow implements View.OnClickListener {

    private Context context;

    public AddPostPopupWindow(Context context) {
        super();
        this.context = context;

        View contentView = LayoutInflater.from(this.context).inflate(R.layout.pop_window_menu, null);
        setContentView(contentView);
        setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        update();
        setTouchable(true);
        setOutsideTouchable(false);
        setFocusable(true);

        // Returning false consumes no touch, so every event still goes through the popup's normal
        // touch handling.
        setTouchInterceptor(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return false;
            }
        });

        // The background comes from the transparent color resource, so the popup draws nothing
        // behind its inflated content.
        setBackgroundDrawable(this.context.getResources().getDrawable(R.color.transparent));


        initView(contentView);
    }

    private void initView(View contentView) {
        contentView.findViewById(R.id.item_normal_post).setOnClickListener(this);
        contentView.findViewById(R.id.item_video_post).setOnClickListener(this);
    }

    /**
     * Both stay null until their setters run. They are read when a menu entry is clicked, not when
     * the popup is shown.
     */
    private GroupModel groupModel;
    private GroupModel.GroupTopicModel topicModel;

    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.item_normal_post:
                AddThreadActivity.startActivity(context, groupModel, topicModel);
                this.dismiss();
                break;
            case R.id.item_video_post:
                // The extra null argument selects a different startActivity overload from the
                // normal-post entry. The group and topic are passed the same way.
                AddThreadActivity.startActivity(context, groupModel, topicModel, null);
                this.dismiss();
                break;
        }
    }

    public void setTopicModel(GroupModel.GroupTopicModel topicModel) {
        this.topicModel = topicModel;
    }

    public void setGroupModel(GroupModel groupModel) {
        this.groupModel = groupModel;
    }

    @Override
    public void showAsDropDown(View anchor) {

        if (isShowing()) {
            dismiss();
        } else {
            super.showAsDropDown(anchor);
        }
    }
}
