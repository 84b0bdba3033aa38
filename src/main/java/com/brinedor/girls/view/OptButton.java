/*
 * An icon button with a small optional text line, inflated from a layout. It keeps two drawable
 * ids set by setSource and overrides setSelected to show the selected one when selected and the
 * normal one otherwise.
 */
package com.brinedor.girls.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.brinedor.girls.R;

public class OptButton extends FrameLayout{

	private static final String TAG = "OptButton";
	private int icon,selectedIcon;
	private ImageView imgView;
	private TextView textView;
	public OptButton(Context context) {
		super(context);
		initView();
	}

	public OptButton(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initView();
	}

	public OptButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView();
	}
	
	private void initView() {
		LayoutInflater mLayoutInflater = (LayoutInflater) getContext()
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mLayoutInflater.inflate(R.layout.view_option_item, this, true);
		
		imgView = (ImageView) findViewById(R.id.icon);
		textView = (TextView) findViewById(R.id.tv_additional_info);
		// The size is in sp, the default unit of setTextSize(float).
		textView.setTextSize(8);
	}
	
	public void reLayout(){
		// The cast needs the icon's parent in the layout to be a RelativeLayout. The rules pin the
		// icon to the left, centred vertically.
		RelativeLayout.LayoutParams imgRlp =  (RelativeLayout.LayoutParams) imgView.getLayoutParams();
		imgRlp.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		imgRlp.addRule(RelativeLayout.CENTER_VERTICAL);
	}
	
	public void setSource(int source,int selectedSource){
		this.icon = source;
		this.selectedIcon = selectedSource;
		// Shows the normal icon whatever the current selected state is; the next setSelected picks
		// the matching one.
		imgView.setImageResource(icon);
	}
	
	@Override
	public void setSelected(boolean selected) {
		super.setSelected(selected);
		imgView.setImageResource(selected?selectedIcon:icon);
	}
	
	public void setAddtionInfo(String info){
		textView.setVisibility(VISIBLE);
		textView.setText(info);
	}
	
	public void hideAddtionInfo(){
		textView.setVisibility(GONE);
	}
}
