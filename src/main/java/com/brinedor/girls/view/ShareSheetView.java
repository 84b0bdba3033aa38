/*
 * Shows a share dialog from the dailog_share_sheet layout with a bottom animation as soon as it is
 * constructed, then wires the cancel button and each direct child of the grid. Tapping a grid
 * child passes that child's tag to onShareItemViewClick, or an empty string when the tag is
 * missing or not a String. Cancel and a released Back key both call ClosePopView, and closing is
 * left to the owner through dismissDialog.
 */
package com.brinedor.girls.view;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;

import com.brinedor.girls.R;

public class ShareSheetView 
{  
	private static final String TAG = "ShareSheetView";
    private Context mContext;
    private Button btn_cancel;  
    private GridLayout gridLayout;
    private AlertDialog mDialog;
    
    private ShareSheetViewLisntener mLisntener;
	public interface ShareSheetViewLisntener{
		public void onShareItemViewClick(String shareStr);
		public void ClosePopView();
	}
    
	public void setListener(ShareSheetViewLisntener listener){
		mLisntener = listener;
	}

    
    public ShareSheetView(Context context) {
    	mContext = context;
    	LayoutInflater inflater = (LayoutInflater) context  .getSystemService(Context.LAYOUT_INFLATER_SERVICE);  
        View mMenuView = inflater.inflate(R.layout.dailog_share_sheet, null);  
        btn_cancel = (Button) mMenuView.findViewById(R.id.btn_cancel);   
        btn_cancel.setOnClickListener(new View.OnClickListener() {  
            public void onClick(View v) {  
                if (mLisntener != null) {
                	mLisntener.ClosePopView();
				}  
            }  
        });  
       
       mDialog = new AlertDialog.Builder(context).create();
       mDialog.setCanceledOnTouchOutside(false);
       
       WindowManager.LayoutParams wmlp = mDialog.getWindow().getAttributes();  
       wmlp.windowAnimations = R.style.AnimBottom;
       mDialog.getWindow().setAttributes(wmlp);
       mDialog.show();
      
       // The content view is set after show() because AlertDialog installs its own layout on first
       // show.
       mDialog.setContentView(mMenuView, new ViewGroup.LayoutParams(  
                             ViewGroup.LayoutParams.MATCH_PARENT,  
                             ViewGroup.LayoutParams.WRAP_CONTENT)); 
       mDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
		
		// Returning false keeps the dialog's default Back handling after the listener is told.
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
       
       
       gridLayout = (GridLayout) mMenuView.findViewById(R.id.ly_grid);
       // Only direct children of the grid get a listener, so views nested deeper inside one child
       // are not wired separately.
       final int childCount = gridLayout.getChildCount();
       for (int i = 0; i < childCount; i++){
           View view = gridLayout.getChildAt(i);
           view.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (mLisntener!=null){
					Object object = v.getTag();
					String shareString = "";
					if (object!=null&&object instanceof String) {
						shareString = (String)object;
					}
					mLisntener.onShareItemViewClick(shareString);
				}
			}
		});
       
       }   
    }
    
    /**
     * Repeated calls after the first do nothing because the field is cleared.
     */
    public void dismissDialog() {
    	if (mDialog!=null){
    		mDialog.dismiss();
    		mDialog = null;
    	}
    }
    
}
