/*
 * Draws a loading indicator in which two images, big and small, pulse against each other while the
 * whole layout spins. Every constructor ends in the three-argument one, which inflates the layout
 * and calls startAnimation, so a new view starts animating as soon as it is built. startAnimation
 * and stopAnimation share the set field and show or hide the view as they start or stop it.
 */
package com.brinedor.girls.view;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.brinedor.girls.R;

public class LoadingView extends RelativeLayout {

	private ImageView big;
	private ImageView small;
	private Context context;

	public LoadingView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public LoadingView(Context context) {
		this(context, null);
	}

	public LoadingView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	private void init(Context context) {
		LayoutInflater.from(context).inflate(R.layout.loadview, this, true);

		big = (ImageView) findViewById(R.id.big);
		small = (ImageView) findViewById(R.id.small);
		startAnimation();
	}

	/**
	 * Holds the running set so a later startAnimation or stopAnimation can stop it. It is null
	 * only before the first start.
	 */
	AnimatorSet set;

	public void startAnimation() {
		setVisibility(VISIBLE);
		
		// Cancelling the old set first keeps repeated calls from stacking two endless sets on the
		// same views.
		if (set != null) {
			set.cancel();
		}
		set = new AnimatorSet();
		// The big and small keyframes mirror each other over 1500 ms. Big goes 0.2, 1, 0.2 in
		// alpha and 0.2, 1.4, 0.2 in scale while small runs the opposite way, so one grows and
		// brightens as the other shrinks and fades.
		ObjectAnimator big_trans_alpha_1 = ObjectAnimator.ofFloat(big, "alpha", .2f, 1f, .2f);
		ObjectAnimator small_trans_alpha_1 = ObjectAnimator.ofFloat(small, "alpha", 1f, .2f, 1f);
		// rotation (1200 ms, 0 to 359) and rotation2 (1500 ms, 359 to 0) both act on this layout's
		// rotation property, not on the images.
		final ObjectAnimator rotation = ObjectAnimator.ofFloat(this, "rotation", 0, 359);

		ObjectAnimator big_trans_scaleX_1 = ObjectAnimator.ofFloat(big, "scaleX", .2f, 1.4f, .2f);
		ObjectAnimator small_trans_scaleX_1 = ObjectAnimator.ofFloat(small, "scaleX", 1.4f, .2f, 1.4f);
		ObjectAnimator big_trans_scaleY_1 = ObjectAnimator.ofFloat(big, "scaleY", .2f, 1.4f, .2f);
		ObjectAnimator small_trans_scaleY_1 = ObjectAnimator.ofFloat(small, "scaleY", 1.4f, .2f, 1.4f);
		final ObjectAnimator rotation2 = ObjectAnimator.ofFloat(this, "rotation", 359, 0);

		// Infinite repeats keep these animators running until stopAnimation ends them (Integer.MAX_VALUE
		// overflowed the total duration, which AnimatorSet rejects).
		big_trans_alpha_1.setRepeatCount(ValueAnimator.INFINITE);
		small_trans_alpha_1.setRepeatCount(ValueAnimator.INFINITE);
		rotation.setRepeatCount(ValueAnimator.INFINITE);

		big_trans_scaleX_1.setRepeatCount(ValueAnimator.INFINITE);
		small_trans_scaleX_1.setRepeatCount(ValueAnimator.INFINITE);
		big_trans_scaleY_1.setRepeatCount(ValueAnimator.INFINITE);
		small_trans_scaleY_1.setRepeatCount(ValueAnimator.INFINITE);
		rotation2.setRepeatCount(ValueAnimator.INFINITE);

		big_trans_alpha_1.setDuration(1500);
		small_trans_alpha_1.setDuration(1500);
		rotation.setDuration(1200);

		big_trans_scaleX_1.setDuration(1500);
		small_trans_scaleX_1.setDuration(1500);
		big_trans_scaleY_1.setDuration(1500);
		small_trans_scaleY_1.setDuration(1500);
		rotation2.setDuration(1500);

		// The set passes this interpolator to every child animator, so the spins and pulses run at
		// constant speed.
		set.setInterpolator(new LinearInterpolator());

		set.play(big_trans_alpha_1).with(small_trans_alpha_1).with(rotation).with(big_trans_scaleX_1).with(small_trans_scaleX_1)
				.with(big_trans_scaleY_1).with(small_trans_scaleY_1).with(rotation2);
		set.start();
	}

	public void stopAnimation() {
		setVisibility(GONE);
		if (set != null) {
			set.end();
			set.cancel();

		}
		clearAnimation();
	}

}
