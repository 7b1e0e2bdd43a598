/*
 * Spins an ImageView in place from the moment start is called until stop is called.
 */
package com.jalrarix.shouloubao.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;

/**
 * The refresh icon of the city header: it spins between start() and stop() while locating.
 */
public class RefreshView extends ImageView {
	private Animation rotate;

	public RefreshView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// One full turn about the view's own centre each second, repeated without end. The linear
		// interpolator keeps the speed constant, so the turns join without easing.
		rotate = new RotateAnimation(0, 360, Animation.RELATIVE_TO_SELF, 0.5f,
				Animation.RELATIVE_TO_SELF, 0.5f);
		rotate.setDuration(1000);
		rotate.setRepeatCount(Animation.INFINITE);
		rotate.setInterpolator(new LinearInterpolator());
	}

	public void start() {
		startAnimation(rotate);
	}

	public void stop() {
		// Clearing drops the animation, and the icon returns to its unrotated pose.
		clearAnimation();
	}
}
