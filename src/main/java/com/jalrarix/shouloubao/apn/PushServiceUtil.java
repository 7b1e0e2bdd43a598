/*
 * Creates one PullServiceManager per application from the IM server's host and port, starts it and
 * stores it in SlbApplication. Because it is stored, later calls return early while it exists. An
 * empty account also returns early, so no service starts without an account.
 */
package com.jalrarix.shouloubao.apn;

import android.content.Context;
import android.text.TextUtils;

import com.jalrarix.androidpn.client.PullServiceManager;
import com.jalrarix.im.client.IMConfiguration;
import com.jalrarix.im.client.IMManager;
import com.jalrarix.shouloubao.R;
import com.jalrarix.shouloubao.application.SlbApplication;

/**
 * Starts the push client for an account on the IM server, unless one runs already.
 */
public class PushServiceUtil {

	public void startPNService(Context ctx, SlbApplication app, int type, String account, String password) {
		if (app.getPullServiceManager() != null || TextUtils.isEmpty(account))
			return;
		IMConfiguration config = IMManager.getIMManager().getConfiguration();
		PullServiceManager manager = new PullServiceManager(app, config.getHost(), config.getPort(), account, password,
				R.drawable.ic_notify, app.getString(R.string.app_name), APNActivity.class);
		manager.startService();
		app.setPullServiceManager(manager);
	}
}
