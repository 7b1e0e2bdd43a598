/*
 * Base for the app's tasks that show a loading dialog, with the dialog text taken from a string
 * resource id.
 */
package com.jalrarix.shouloubao.task;

import android.app.Activity;
import android.content.Context;

import com.jalrarix.core.task.CommonAsyncTask;
import com.jalrarix.shouloubao.R;
import com.jalrarix.shouloubao.ui.util.CustomProgressDialog;

public abstract class ShaoloubaoAsyncTask<V> extends CommonAsyncTask<V>{

	/**
	 * Java runs this initializer after super(context) returns, so the dialog is built with the
	 * context the base task holds.
	 */
	CustomProgressDialog dialog = new CustomProgressDialog(context,	R.style.dialog);

	public ShaoloubaoAsyncTask(Context context, int loadingresid) {
		super(context);
		this.loadingresid = loadingresid;
		initLoadDialog(loadingresid);
	}
	
	private void initLoadDialog(int resid){
		if (context instanceof Activity) {
			if (((Activity) context).isFinishing()) {
				this.loadingresid = 0;
			}
		}
		// A zero id installs no loading dialog.
		if (resid != 0) {
			dialog.setResId(resid);
			this.setLoadingDialog(dialog);
		}
	}
	
}
