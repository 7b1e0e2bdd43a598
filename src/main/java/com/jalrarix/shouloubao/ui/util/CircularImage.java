/*
 * Clips the drawing of an ImageView to a circle centred in the view whose radius is half the
 * shorter side. For example, a 200 x 120 view draws inside a circle of radius 60 centred at (100,
 * 60).
 */
package com.jalrarix.shouloubao.ui.util;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * An ImageView whose image is drawn clipped to the largest circle that fits in it.
 */
public class CircularImage extends ImageView {
	private Path clip = new Path();

	public CircularImage(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		clip.reset();
		clip.addCircle(getWidth() / 2f, getHeight() / 2f,
				Math.min(getWidth(), getHeight()) / 2f, Path.Direction.CW);
		// Save and restore bracket the clip so it does not carry over to anything drawn later on
		// the same canvas.
		canvas.save();
		canvas.clipPath(clip);
		super.onDraw(canvas);
		canvas.restore();
	}
}
