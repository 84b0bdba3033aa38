/*
 * A tab cell that inflates an icon, a text label and a tips badge into itself and offers setters
 * for each; the scroll view builds one per editing function and toggles its selected state.
 */
package com.brinedor.fotoproedit.view.ui.scroll;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brinedor.girls.R;

public class ItemView extends LinearLayout {
	ImageView icon;
	TextView item_text;
	ImageView new_tips;
	

	public ItemView(Context context) {
		super(context);
	}

	/**
	 * Only this constructor inflates the layout and binds the three child views, so the setters
	 * depend on it having run.
	 */
	public ItemView(Context context, AttributeSet attrs) {

		super(context, attrs);

		LayoutInflater inflater = (LayoutInflater) getContext()
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.view_proedit_main_tab_bar_item, this, true);

		icon = (ImageView) findViewById(R.id.item_icon);
		item_text = (TextView) findViewById(R.id.item_text);
		new_tips = (ImageView) findViewById(R.id.new_tips);
	
		
	}
	
	public void setIconRes(int resId) {
		icon.setBackgroundResource(resId);
	}

	public void setIconColor(int color) {
	}

	public void setText(String text) {
		item_text.setText(text);
	}

	public void setText(int txtid) {
		item_text.setText(txtid);
	}
	
	public void setTextColor(int color) {
		item_text.setTextColor(color);
	}
	
	public void setNewTipsVisibily(boolean value){
		
		if (new_tips != null) {
			if (value) {
				new_tips.setVisibility(VISIBLE);
			}else {
				// INVISIBLE keeps the badge's layout space rather than removing it.
				new_tips.setVisibility(INVISIBLE);

			}
		}
		
		
	}

}
