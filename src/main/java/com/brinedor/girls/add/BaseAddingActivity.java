/*
 * Base for adding screens: it defines intent extra keys, holds id fields that subclasses fill from
 * their intent, enables status-bar overlay in onCreate, and refreshAfterAdding broadcasts a
 * refresh action for any registered receiver.
 */
package com.brinedor.girls.add;

import android.content.Intent;
import android.os.Bundle;

import com.brinedor.girls.common.FullscreenActivity;

public class BaseAddingActivity extends FullscreenActivity {

	public static final String GID = "GID";
	public static final String TID = "TID";
	public static final String BIGID = "BIGID";
	protected String gid = "";
	protected String tid = "";
	protected String bigId = "";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        setStatusBarOverlay(true);
	}

	protected void refreshAfterAdding(){
		Intent intent = new Intent("REFRESH_THREAD_LIST_AFTER_ADDING");
		sendBroadcast(intent);
	}

}
