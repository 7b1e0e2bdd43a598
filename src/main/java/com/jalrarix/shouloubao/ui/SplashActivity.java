/*
 * Shows the splash layout for 2000 ms, then opens LoginActivity and finishes, so Back does not
 * return here. Both branches of startSplash lead to login. The first-run branch also calls
 * setFirst after starting login.
 */
package com.jalrarix.shouloubao.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;

import com.jalrarix.core.activity.BaseCommonActivity;
import com.jalrarix.shouloubao.R;
import com.jalrarix.shouloubao.application.SlbApplication;
import com.jalrarix.shouloubao.ui.user.LoginActivity;

public class SplashActivity extends BaseCommonActivity {
	private SlbApplication sellApp;

	@Override
	protected void preparedCreate(Bundle savedInstanceState) {
		setContentView(R.layout.splash);
		sellApp = (SlbApplication) this.mApplication;
	}

	@Override
	protected void initView() {
	}

	private void doSplash() {
		Intent intent = new Intent(SplashActivity.this, LoginActivity.class);
		startActivity(intent);
		sellApp.setFirst();
		finish();
	}

	@Override
	protected void initData() {
		// The Handler is created on the main thread, so startSplash runs on the UI thread after
		// the delay.
		new Handler().postDelayed(new Runnable() {
			public void run() {
				startSplash();
			}
		}, 2000);

	}

	private void startSplash() {
		if (sellApp.isFirst()) {
			doSplash();
		} else {
			Intent intent = new Intent(SplashActivity.this, LoginActivity.class);
			startActivity(intent);
			finish();
		}
		return;
	}
}
