/*
 * Shows a short animated notice inside a Dialog: a layout slides up to the middle of the screen,
 * stays there briefly, then slides off the top and the dialog closes. dong() starts the sequence,
 * a Timer waits out the pause, and a Handler brings control back to the UI thread for the exit
 * animation. The constructing context must be an Activity, because screen height is read through
 * its window manager.
 */
package com.brinedor.girls;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.brinedor.notepad.utils.TypefaceCache;

import java.util.Timer;
import java.util.TimerTask;

public class MyDialog  {
	
	Context context;
	Button sure;
	private Button btn=null;//定义Button控件
	private View popView=null;//定义整个布局文件
	private RelativeLayout myRLayout=null; //定义对象，自定义布局文件中对用的布局
	private TranslateAnimation tran=null;//平移动画
	private int height=0;//布局文件高度
	private Timer timer=null;//定义定时器对象
	public Dialog dialog;

	private View view;
	/**
	 * Builds the styled Dialog from the inflated layout and lets the back key cancel it. The text
	 * view starts empty, with the cached custom typeface already applied.
	 */
	public MyDialog(Context con) {
		context=con;
		dialog =new Dialog(context, R.style.dialog);
    	view = LayoutInflater.from(context).inflate(R.layout.activity_donghua, null);
    	dialog.setContentView(view);//初始化Dialog的显示布局文件
    	myRLayout=(RelativeLayout)view.findViewById(R.id.myRLayout);//初始化自定义布局文件中的布局

    	dialog.setCancelable(true);

    	textview();

	}



    public TextView dialog_tv;

    public void textview(){
    	dialog_tv=(TextView) view.findViewById(R.id.dialog_tv);
    	dialog_tv.setTypeface(TypefaceCache.getInstance(context).get("fonts/SentyMARUKOapp.ttf"));
    	dialog_tv.setText("");

    }
    Dialogcallback dialogcallback;
    public interface Dialogcallback{
    	public void dialogdo(String msg);
    }
    public void setDialogCallback(Dialogcallback dialogcallback){
    	this.dialogcallback=dialogcallback;
    }

	public void show() {
		dialog.show();
	}

	/**
	 * Expects show() to have been called already. The layout's natural height comes from an
	 * unconstrained measure, and the entry animation runs for 300 ms and keeps its end position.
	 */
	public void dong(){
		int w = View.MeasureSpec.makeMeasureSpec(0,
				View.MeasureSpec.UNSPECIFIED);
		int h = View.MeasureSpec.makeMeasureSpec(0,
				View.MeasureSpec.UNSPECIFIED);
		myRLayout.measure(w, h);
		height = myRLayout.getMeasuredHeight();
		myRLayout.getMeasuredWidth();
		// Moves the layout up until it sits in the middle. For a 1920 px screen and a 200 px
		// layout, it ends at -(960 - 100) = -860 px.
		tran = new TranslateAnimation(0,0,-1,- (getWH()/2 - height/2));
		myRLayout.setVisibility(View.VISIBLE);
		tran.setDuration(300);
		tran.setFillAfter(true);
		myRLayout.startAnimation(tran);
		tran.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
			}
			@Override
			public void onAnimationRepeat(Animation animation) {

			}
			@Override
			public void onAnimationEnd(Animation animation) {

				// The Timer thread cannot touch views, so after the 1200 ms pause it posts a
				// message to the handler. The handler ignores the message code.
				timer = new Timer();
				TimerTask task = new TimerTask() {
					@Override
					public void run() {
						Message message = new Message();
						message.what = 10;
						handler.sendMessage(message);
					}
				};
				timer.schedule(task, 1200);
			}
		});
	}

	/**
	 * Unlike dismiss(), hiding keeps the dialog so that it can be shown again.
	 */
	public void hide() {
		dialog.hide();
	}

	public void dismiss() {
		dialog.dismiss();
		System.out.println("++++++++++++++++++");
	}

	/**
	 * Casts the context to Activity, so any other context type throws here.
	 */
	private int getWH() {
		DisplayMetrics metric = new DisplayMetrics();
		((Activity)context).getWindowManager().getDefaultDisplay().getMetrics(metric);
		int height = metric.heightPixels; // 屏幕高度（像素）
		Log.i("TAG", "高度为+++++"+height);
		return height;
	}
	/**
	 * Created when the object is built, so it runs on the constructing thread's looper. It cancels
	 * the timer, then slides the layout from the middle to minus the full screen height.
	 */
	Handler handler = new Handler(){
		public void handleMessage(Message msg) {
			int what = msg.what;
			timer.cancel();
			tran = new TranslateAnimation(0 , 0, -(getWH()/2-height/2), -getWH());
			tran.setDuration(300);
			tran.setFillAfter(true);
			myRLayout.startAnimation(tran);
			tran.setAnimationListener(new Animation.AnimationListener() {
				@Override
				public void onAnimationStart(Animation animation) {
				}

				@Override
				public void onAnimationRepeat(Animation animation) {
				}

				@Override
				public void onAnimationEnd(Animation animation) {
					// The dialog closes only after the exit animation ends.
					dialog.dismiss();
				}
			});
		}
	};
}
