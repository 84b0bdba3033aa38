/*
 * Builds a bottom action-sheet dialog from a list of maps keyed by the STR_ constants and shows it
 * as soon as it is constructed. The constructor inflates the sheet layout, adds an optional title,
 * and then adds one button per item, each wrapped with an optional divider. Item clicks report the
 * item's list position through OnActionSheetSelected. The cancel button and a back-key release
 * both call ClosePopView. Nothing here dismisses the dialog on selection, so the caller closes it
 * with dismissDialog.
 */
package com.brinedor.girls.view;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;

import com.brinedor.girls.R;
import com.brinedor.girls.Utils.TCommUtil;

import java.util.ArrayList;
import java.util.HashMap;

public class ActionSheetView {
    private static final String TAG = "ShareSheetView";
    /**
     * Used for inflation, the created views, resources and the dialog builder, so it must be able
     * to host a dialog window.
     */
    private Context mContext;//上下文

    /**
     * Keys read from each item map and from the title map; a missing key falls back to a default
     * in the builder methods.
     */
    public static String STR_NAME = "str_name";
    public static String STR_TEXT_COLOR = "str_text_color";
    public static String STR_TEXT_SIZE = "str_text_size";
    public static String STR_PRESS_STATE = "str_press_state";
    public static String STR_ITEM_TAG = "str_item_tag";
    private LinearLayout mContainer;
    /**
     * Read at click or key time rather than captured, so a listener set after the constructor has
     * already shown the dialog still receives every event.
     */
    private ActionSheetLisntener mLisntener;
    private AlertDialog mDialog;
    private Button btn_cancel;

    public interface ActionSheetLisntener {
        void ClosePopView();

        void OnActionSheetSelected(int index);
    }

    public void setListener(ActionSheetLisntener listener) {
        mLisntener = listener;
    }

    public ActionSheetView(Context pContext, ArrayList<HashMap<String, Object>> pItemList, HashMap<String, Object> titleMap) {
        mContext = pContext;

        LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        View mMenuView = inflater.inflate(R.layout.dailog_action_sheet, null);
        mContainer = (LinearLayout) mMenuView.findViewById(R.id.item_container);

        btn_cancel = (Button) mMenuView.findViewById(R.id.btn_cancel);

        // The cancel button only notifies the listener; closing the dialog is left to the caller.
        btn_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mLisntener != null) {
                    mLisntener.ClosePopView();
                }
            }
        });
        if (titleMap != null && titleMap.size() > 0) {

            addTitle(titleMap);
        }
        // Each item after the first gets a one-pixel divider above it, and the first item gets one
        // only when titleMap is non-null.
        for (int i = 0; i < pItemList.size(); i++) {
            boolean hasSplitLine = false;
            if (i == 0 && titleMap != null) {
                hasSplitLine = true;
            }
            if (i > 0) {
                hasSplitLine = true;
            }
            AddNewButton(pItemList.get(i), i, hasSplitLine);
        }
        mDialog = new AlertDialog.Builder(mContext).create();
        // Outside touches do not close the sheet, but the back key still reaches the dialog
        // because the key listener below returns false.
        mDialog.setCanceledOnTouchOutside(false);

        WindowManager.LayoutParams lp = mDialog.getWindow().getAttributes();
        // Enter and exit animations come from the AnimBottom style.
        lp.windowAnimations = R.style.AnimBottom;

        // A transparent window background leaves only the inflated layout's own backgrounds
        // visible.
        mDialog.getWindow().setBackgroundDrawableResource(R.color.transparent);
        mDialog.getWindow().setAttributes(lp);
        mDialog.show();

        // The content is set after show(), once the dialog's window exists, and it fills the width
        // and wraps its height.
        mDialog.setContentView(mMenuView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        mDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                // Returning false lets the dialog still handle the key itself. This listener sees
                // both the down and the up event; ClosePopView is called on the release only.
                if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP && mLisntener != null) {
                    mLisntener.ClosePopView();
                }
                return false;
            }
        });

    }

    /**
     * 添加标题
     *
     * @param map
     */
    private void addTitle(HashMap<String, Object> map) {
        // The title is a disabled button with no background, so it reads as a label and never
        // fires itemsOnClick. The colour and size values must be Integers; any other type throws a
        // ClassCastException, which the catch below prints, and then no title is added.
        if (map != null) {
            try {
                final Button button = new Button(mContext, null);
                if (map.get(STR_NAME) != null) {
                    button.setText((String) map.get(STR_NAME));
                } else {
                    button.setText("");
                }
                if (map.get(STR_TEXT_COLOR) != null) {
                    button.setTextColor((int) map.get(STR_TEXT_COLOR));
                } else {
                    button.setTextColor(mContext.getResources().getColor(R.color.color_btn_blue_txt));
                }
                if (map.get(STR_TEXT_SIZE) != null) {
                    button.setTextSize((int) map.get(STR_TEXT_SIZE));
                } else {
                    // With no size given, it defaults to 18, in the scaled units that
                    // setTextSize(float) uses.
                    button.setTextSize(18);
                }
                button.setOnClickListener(itemsOnClick);
                button.setGravity(Gravity.CENTER);
                button.setEnabled(false);
                button.setBackgroundResource(0);
                mContainer.addView(button);
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    }

    /**
     * 添加一个按钮
     *
     * @param map           按钮属性
     * @param index         按钮的下标
     * @param needSplitline 是否添加分割线
     */
    private void AddNewButton(HashMap<String, Object> map, int index, boolean needSplitline) {

        try {
            LinearLayout.LayoutParams layoutParams;

            // Each item is a vertical wrapper holding the optional divider above the button. If a
            // cast or lookup fails, the catch skips the whole item, because the wrapper is added
            // to the container last.
            LinearLayout lyButton = new LinearLayout(mContext);
            lyButton.setOrientation(LinearLayout.VERTICAL);
            if (needSplitline) {
                View lySplitLine = new View(mContext);
                layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 1);
                lySplitLine.setLayoutParams(layoutParams);
                lySplitLine.setBackgroundResource(R.color.normal_divider_color);
                lyButton.addView(lySplitLine);

            }

            Button button = new Button(mContext, null);
            layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, com.brinedor.girls.Utils.TCommUtil.dip2px(mContext, 45));
            button.setLayoutParams(layoutParams);
            if (map.get(STR_NAME) != null) {
                button.setText((String) map.get(STR_NAME));
            } else {
                button.setText("");
            }
            if (map.get(STR_TEXT_COLOR) != null) {
                button.setTextColor((int) map.get(STR_TEXT_COLOR));
            } else {
                button.setTextColor(mContext.getResources().getColor(R.color.color_btn_blue_txt));
            }
            if (map.get(STR_TEXT_SIZE) != null) {
                button.setTextSize((int) map.get(STR_TEXT_SIZE));
            } else {
                button.setTextSize(18);
            }
            button.setBackgroundResource(R.drawable.btn_action_sheet);
            // The tag holds the item's position in pItemList, and itemsOnClick reads it back. For
            // example, the third item reports 2.
            button.setTag(index);
            button.setOnClickListener(itemsOnClick);
            button.setGravity(Gravity.CENTER);

            lyButton.addView(button);


            mContainer.addView(lyButton);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * A single listener is shared by every item button, and the clicked view's tag tells the items
     * apart.
     */
    private View.OnClickListener itemsOnClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int index = (int) v.getTag();
            if (mLisntener != null) {
                mLisntener.OnActionSheetSelected(index);
            }
        }
    };


    /**
     * Clearing the field makes repeated calls no-ops. This instance has no way to show the sheet
     * again afterwards.
     */
    public void dismissDialog() {
        if (mDialog != null) {
            mDialog.dismiss();
            mDialog = null;
        }
    }

}
