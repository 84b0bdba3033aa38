/*
 * Builds and immediately shows a bottom-animated dialog whose body is a vertical column of
 * buttons, one per map in the item list, above a fixed cancel button. Each map may carry a label,
 * text color, text size and background resource under the public key constants, and any missing
 * entry falls back to a default. Tapping an item reports its list index through the listener,
 * while the cancel button and a released Back key call ClosePopView. The cancel button does not
 * close the dialog itself; the owner closes it through dismissDialog.
 */
package com.brinedor.girls.view;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.util.DisplayMetrics;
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

public class SelectPicPopupView
{  
    private Context 			mContext;
    private View mMenuView;  
    private LinearLayout	    mPopLayout;
    
    private LinearLayout 	    mContainer;
    private Button btn_cancel;  
    
    /**
     * Keys read from each item map: STR_NAME must map to a String and the other three to an
     * Integer, otherwise the cast in AddNewButton throws and that one item is skipped.
     */
    public static String STR_NAME = "str_name"; 
    public static String STR_TEXT_COLOR = "str_text_color"; 
    public static String STR_TEXT_SIZE = "str_text_size"; 
    public static String STR_PRESS_STATE = "str_press_state";
    
    private AlertDialog mDialog;
    
    /**
     * Null until setListener is called; the dialog is already showing when the constructor
     * returns, so every callback checks it at tap time instead.
     */
    private SelectPopLisntener mLisntener;
	public interface SelectPopLisntener{
		public void GetSelectedClicked(int ItemIdx);
		public void ClosePopView();
	}    
	public void setListener(SelectPopLisntener listener){
		mLisntener = listener;
	}
	
	/**
	 * Shared by all item buttons; the tag set in AddNewButton is the map's position in itemList,
	 * so the first map reports 0, the second 1, and so on.
	 */
	private android.view.View.OnClickListener itemsOnClick = new android.view.View.OnClickListener(){
		public void onClick(View v) {
			int tag = (Integer)v.getTag();
			if (mLisntener!=null) {
				mLisntener.GetSelectedClicked(tag);
			}
		}
	};
    
    public SelectPicPopupView(Context context, ArrayList<HashMap<String, Object>> itemList) {
    	mContext = context;
    	LayoutInflater inflater = (LayoutInflater) context  .getSystemService(Context.LAYOUT_INFLATER_SERVICE);  
        mMenuView = inflater.inflate(R.layout.alert_dialog_bottom, null);  
        mContainer = (LinearLayout)mMenuView.findViewById(R.id.item_container);
        
        btn_cancel = (Button) mMenuView.findViewById(R.id.btn_cancel);   
        btn_cancel.setOnClickListener(new View.OnClickListener() {  
            public void onClick(View v) {  
                if (mLisntener != null) {
                	mLisntener.ClosePopView();
				}  
            }  
        });  
        // Gives the cancel button the same width, height and centering as the item buttons (screen
        // width less dip2px of 40), so all rows line up.
        DisplayMetrics metrics = mContext.getResources().getDisplayMetrics();
        int screenWidth = metrics.widthPixels;
        LinearLayout.LayoutParams param_cancel = (LinearLayout.LayoutParams) btn_cancel.getLayoutParams();
		param_cancel.height = TCommUtil.dip2px(mContext, 40);
		param_cancel.width = screenWidth-TCommUtil.dip2px(mContext, 40);;
		param_cancel.topMargin = TCommUtil.dip2px(mContext, 10);
		param_cancel.gravity = Gravity.CENTER_HORIZONTAL;
		btn_cancel.requestLayout();
		
        // Buttons are appended in list order, so on-screen order matches the reported indexes; an
        // empty list leaves only the cancel button.
        for (int i = 0; i < itemList.size(); i++) {
        	AddNewButton(itemList.get(i), i);
		}
        
       mDialog = new AlertDialog.Builder(context).create();
       mDialog.setCanceledOnTouchOutside(false);
       
       WindowManager.LayoutParams wmlp = mDialog.getWindow().getAttributes();  
       wmlp.windowAnimations = R.style.AnimBottom;
       mDialog.getWindow().setAttributes(wmlp);
       mDialog.show();
      
       // Set after show() because AlertDialog installs its own layout when first shown, which
       // would replace a content view set earlier.
       mDialog.setContentView(mMenuView, new ViewGroup.LayoutParams(  
                             ViewGroup.LayoutParams.MATCH_PARENT,  
                             ViewGroup.LayoutParams.WRAP_CONTENT)); 
       mDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
		
		// Reacts only to the release of Back; returning false lets the dialog's default Back
		// handling still run after ClosePopView.
		public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
			if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP)
			{	
				if (mLisntener!=null) {
					mLisntener.ClosePopView();
				}
			}
			return false;
		}
    });
    }  
    
    private void AddNewButton(HashMap<String, Object> map, int index)
    {
    	// A failure while building one button, such as a wrong value type in the map, is printed
    	// and that item is left out while the other items are still added.
    	try {
    		Button newButton = new Button(mContext ,null );
        	if (map.get(STR_NAME)!=null) {
				newButton.setText((String)map.get(STR_NAME));
			}else {
				newButton.setText("");
			}
        	
        	if (map.get(STR_TEXT_COLOR)!=null) {
				newButton.setTextColor((Integer)map.get(STR_TEXT_COLOR));
			}else {
				newButton.setTextColor(mContext.getResources().getColor(R.color.color_btn_blue_txt));
			}
        	
        	if (map.get(STR_TEXT_SIZE) !=null) {
        		newButton.setTextSize((Integer)map.get(STR_TEXT_SIZE));
			}else {
				newButton.setTextSize(18);
			}
        	
        	if (map.get(STR_PRESS_STATE) !=null) {
        		newButton.setBackgroundResource((Integer)map.get(STR_PRESS_STATE));
			}else {
				newButton.setBackgroundResource(R.drawable.btn_style_alert_dialog_button);
			}
        	
        	// itemsOnClick casts this tag back to Integer to get the index.
        	newButton.setTag(index);
        	newButton.setOnClickListener(itemsOnClick);
        	newButton.setGravity(Gravity.CENTER);
        	
        	DisplayMetrics metrics = mContext.getResources().getDisplayMetrics();
            int screenWidth = metrics.widthPixels;
        	LinearLayout.LayoutParams param = new LinearLayout.LayoutParams( LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT );
        	param.height = TCommUtil.dip2px(mContext, 40);
			param.width = screenWidth-TCommUtil.dip2px(mContext, 40);;
			param.topMargin = TCommUtil.dip2px(mContext, 2);
			param.gravity = Gravity.CENTER_HORIZONTAL;
        	
        	newButton.setLayoutParams(param);
        	
        	mContainer.addView(newButton);
		} catch (Exception e) {
			e.printStackTrace();
		}
    	
    }
    
    /**
     * Clearing the field makes later calls do nothing; this instance cannot be shown again after
     * it.
     */
    public void dismissDialog()	{
    	if (mDialog!=null){
    		mDialog.dismiss();
    		mDialog = null;
    	}
    }
}
