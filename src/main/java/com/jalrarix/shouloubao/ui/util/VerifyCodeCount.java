/*
 * Drives a countdown on a button, showing the whole seconds left and restoring its original label
 * at the end.
 */
package com.jalrarix.shouloubao.ui.util;

import android.os.CountDownTimer;
import android.widget.Button;

/**
 * Counts down on the verify-code button, which stays disabled meanwhile. onFinish, also called
 * directly to end the count early, stops the ticks and gives the button back its label.
 */
public class VerifyCodeCount extends CountDownTimer {
	private Button button;
	private CharSequence label;

	public VerifyCodeCount(long millisInFuture, long countDownInterval, Button button) {
		super(millisInFuture, countDownInterval);
		this.button = button;
		// Captured once here, so the button must show its normal label when the timer is built.
		label = button.getText();
	}

	@Override
	public void onTick(long millisUntilFinished) {
		button.setEnabled(false);
		// Integer division floors the value: 59,999 ms left shows as 59 followed by the seconds
		// suffix.
		button.setText(millisUntilFinished / 1000 + "秒");
	}

	@Override
	public void onFinish() {
		// Needed when onFinish is called before time runs out, so that no later tick disables the
		// button again.
		cancel();
		button.setEnabled(true);
		button.setText(label);
	}
}
