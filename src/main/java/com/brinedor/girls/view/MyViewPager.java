/*
 * A ViewPager whose interception can be switched off. When it is on, the pager takes over a
 * gesture only after a horizontal drag of more than 30 pixels from the touch-down point.
 */
package com.brinedor.girls.view;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

public class MyViewPager extends ViewPager {
	
    private float touchX;
    private boolean shouldInterceptTouchEvent = true;
    private static final int minSwipeDistance = 30;
    
	public MyViewPager(Context context,AttributeSet attrs){
		super(context,attrs);
	}
	
	public MyViewPager(Context context){
		super(context);
	}
    
	public void setshouldInterceptTouchEvent(boolean b){
		shouldInterceptTouchEvent = b;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if(shouldInterceptTouchEvent){
           // Super still sees every event so its own drag tracking stays current, but its return
           // value is ignored.
           super.onInterceptTouchEvent(ev);
           final float x = ev.getX();
           switch (ev.getActionMasked()) {
               case  MotionEvent.ACTION_DOWN:
                   touchX = x;
                   break;
               case MotionEvent.ACTION_MOVE:
                   final float xDiff = Math.abs(x - touchX);
                   // For example, a touch-down at x=100 followed by a move to x=131 gives 31 > 30,
                   // so the pager takes the gesture; a move to x=130 leaves it with the child.
                   if (xDiff > minSwipeDistance) {
                	   return true;
                   }
           }
		}
		return false;	
	}

}
