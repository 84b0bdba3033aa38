/*
 * A dialog fragment that shows a no-network alert which the user can't cancel, with one button.
 * The button's click goes to the listener given to the constructor, if there is one.
 */
package com.brinedor.girls;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

/**
 * 无网络提示弹窗
 *
 */
public class NoNetWorkDialog extends DialogFragment {

	DialogInterface.OnClickListener onClickListener;
	public NoNetWorkDialog(DialogInterface.OnClickListener listener){
		super();
		this.onClickListener = listener;
	}
	public NoNetWorkDialog(){
		super();
	}
	@Override
	public void onActivityCreated(Bundle arg0) {
		super.onActivityCreated(arg0);
		
		// This runs once the dialog exists, so the back key and outside taps can't close it and
		// only the button can.
		setCancelable(false);  
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		// Build the dialog and set up the button click handlers
		builder.setTitle("没有网络")
				.setMessage("没有发现可用的网络，请检查网络连接状态")
				.setPositiveButton("退出",new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// The listener is null when the no-argument constructor was used, as it is
						// when the system re-creates the fragment, so the click is then ignored.
						if(onClickListener!=null){
							onClickListener.onClick(dialog, which);
						}
					}
				});
		// Create the AlertDialog object and return it
		return builder.create();
	}
}
