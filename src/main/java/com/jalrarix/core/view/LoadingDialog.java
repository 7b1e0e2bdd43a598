package com.jalrarix.core.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.widget.TextView;

import com.jalrarix.core.R;

/** The dialog a task shows while it works: a spinner and a loading text (string resource resid). */
public class LoadingDialog extends Dialog {
	private int resLayout = R.layout.dialog_loading;
	private int loadingText;

	public LoadingDialog(Context context, int theme, int resid) {
		super(context, theme);
		loadingText = resid;
	}

	public LoadingDialog(Context context, int theme) {
		this(context, theme, 0);
	}

	public LoadingDialog(Context context) {
		this(context, R.style.dialog, 0);
	}

	protected void setResLayout(int layoutRes) {
		resLayout = layoutRes;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(resLayout);
		setCanceledOnTouchOutside(false);
		TextView text = (TextView) findViewById(R.id.loading_text);
		if (text != null && loadingText != 0)
			text.setText(loadingText);
	}
}
