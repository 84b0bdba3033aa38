/*
 * Activity that only shows the activity_pickpic layout and has no behaviour of its own.
 */
package com.brinedor.notepad;

import android.app.Activity;
import android.os.Bundle;

import com.brinedor.girls.R;

public class PickPic extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_pickpic);
		
	}
	
	
}
