/*
 * Builds six editing-function tabs, each an ItemView tagged with its FUNCTION_OPT code and given
 * an equal share of the width. One click listener per tab, sharing mCurSelectedItem, keeps at most
 * one tab selected, hides the clicked tab's tips badge and passes the tag to the callback from
 * setCallback. hasNewFunction reads a stored flag.
 */
package com.brinedor.fotoproedit.view.ui.scroll;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;

import com.brinedor.girls.R;
import com.brinedor.notepad.SharedPreferencesUtil;

public class TProEditMainScrollView extends LinearLayout {

	private static final String TAG = "TFilterListScrollView";

	public static final int FUNCTION_OPT_BACKGROUND = 0;
	public static final int FUNCTION_OPT_SKETCH = 1;
	public static final int FUNCTION_OPT_TEXT = 2;
	public static final int FUNCTION_OPT_PAINTING = 3;
	public static final int FUNCTION_OPT_TAPE = 4;
	public static final int FUNCTION_OPT_PIC = 5;

	private ItemSelectedCallback mCallback;

	/**
	 * The tab currently shown as selected, or null before the first click.
	 */
	private ItemView mCurSelectedItem;


	public void setCallback(ItemSelectedCallback callback) {
		mCallback = callback;
	}

	public TProEditMainScrollView(Context context) {

		super(context);
		init();
	}

	public TProEditMainScrollView(Context context, AttributeSet attrs) {

		super(context, attrs);
		init();
	}

	private final void init() {

		addItem(R.drawable.hand_account_ic_bg_normal, FUNCTION_OPT_BACKGROUND, "背景");
		addItem(R.drawable.hand_account_ic_sticker_normal, FUNCTION_OPT_SKETCH,
				"贴纸");
		addItem(R.drawable.hand_account_ic_t_normal, FUNCTION_OPT_TEXT, "写字");
		addItem(R.drawable.hand_account_ic_brush_normal, FUNCTION_OPT_PAINTING,
				"画笔");
		addItem(R.drawable.hand_account_ic_mt_normal, FUNCTION_OPT_TAPE, "胶带");
		addItem(R.drawable.hand_account_ic_image_normal, FUNCTION_OPT_PIC, "图片");
	
	}

	@SuppressLint("NewApi")
	public void addItem(int iconId, int optName, String text) {

		try {

			ItemView itemView = new ItemView(getContext(), null);

			
			itemView.setIconRes(iconId);

			itemView.setTextColor(0xff8052a4);
			itemView.setText(text);
			itemView.setTag(optName);
			
			
			Drawable d = getResources().getDrawable(R.drawable.item_horizon_btn);
			
			itemView.setBackgroundDrawable(d);
			itemView.setClickable(true);
			itemView.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {

					// Switching tabs clears the old selection first; clicking the already selected
					// tab skips this but still reselects it and fires the callback again.
					if (mCurSelectedItem != (ItemView) v) {

						if (mCurSelectedItem != null) {
							mCurSelectedItem.setSelected(false);
						}

						mCurSelectedItem = (ItemView) v;
						
						mCurSelectedItem.setNewTipsVisibily(false);
						
					}
					v.setSelected(true);

					if (mCallback != null) {
						// The tag holds optName boxed as an Integer by setTag, so this cast
						// matches what addItem stored.
						mCallback.itemSelected((Integer) v.getTag(),
								TProEditMainScrollView.this);
					}
				}
			});

			// Width 0 with weight 1 shares the space equally among tabs.
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0,
					LinearLayout.LayoutParams.WRAP_CONTENT, 1);
			addView(itemView, params);

		} catch (Resources.NotFoundException e) {

			// A missing resource skips adding only this tab.
			Log.e(TAG, e.getMessage());
		}

	}
	
	private static String hasUseDraw = "hasUseDraw_606";
	public static boolean hasNewFunction(Context ctx) {
		// Stays true until the stored flag under hasUseDraw reads true; false is the default
		// passed in.
		return !SharedPreferencesUtil.getBoolean(ctx, hasUseDraw, false);
	}

}
