/*
 * Shows a centered, cancelable loading dialog built from the anim_dialog layout, with an optional
 * message from a string resource and a translate animation on its background view. The message id
 * is read once in onCreate, so it must be set through the constructor or setResId before the
 * dialog is first shown. Cancelling the dialog also finishes the Activity it was created with.
 */
package com.jalrarix.shouloubao.ui.util;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalrarix.core.view.LoadingDialog;
import com.jalrarix.shouloubao.R;

public class CustomProgressDialog extends LoadingDialog {
	ImageView fore_color;
	Context context;
	/**
	 * String resource for the loading text; 0 keeps the text the layout already has.
	 */
	int resId;

	public CustomProgressDialog(Context context, int theme, int resid) {
		super(context, theme,resid);
		this.context = context;
		resId = resid;
		setResLayout(R.layout.anim_dialog);
	}

	public CustomProgressDialog(Context context, int theme) {
		super(context, theme);
		this.context = context;
		setResLayout(R.layout.anim_dialog);
	}

	public CustomProgressDialog(Context context) {
		super(context);
		this.context = context;
		setResLayout(R.layout.anim_dialog);
	}

	public int getResId() {
		return resId;
	}

	public void setResId(int resId) {
		this.resId = resId;
	}

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.anim_dialog);
		setCancelable(true);
		setCanceledOnTouchOutside(false); // 设置点击屏幕Dialog不消失
		Window window = getWindow();
		WindowManager.LayoutParams params = window.getAttributes();
		params.x = 0;// 设置x坐标
		params.y = 0;// 设置y坐标
		params.gravity = Gravity.CENTER;
		window.setAttributes(params);
		TextView textView = (TextView) findViewById(R.id.loading_text);
		// Only a nonzero id replaces the text; the two shorter constructors leave resId at 0.
		if (resId != 0)
			textView.setText(resId);
	}

	/**
	 * Runs on every focus change, both gain and loss, and restarts the animation each time; the
	 * views are looked up here because the content view is set by then.
	 */
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		View back_color = findViewById(R.id.back_color);
		fore_color = (ImageView) findViewById(R.id.fore_color);
		Animation translate = AnimationUtils.loadAnimation(context,
				R.anim.progress_translate);
		back_color.startAnimation(translate);
	}

	@Override
	public void cancel() {
		// The context must be an Activity or the cast below throws ClassCastException; the host
		// screen closes together with the dialog.
		dismiss();
		((Activity)context).finish();
		super.cancel();
	}
	

}
