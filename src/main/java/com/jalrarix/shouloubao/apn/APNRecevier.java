/*
 * Restarts the push service when a broadcast arrives, but only while push notifications are
 * enabled and a user object exists. On a connectivity change the old pull service manager is
 * stopped and dropped first, so the restart replaces it. Any exception, including one from an
 * intent with no action, is logged through CorePreferences.ERROR instead of escaping the receiver.
 */
package com.jalrarix.shouloubao.apn;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.jalrarix.core.constant.CorePreferences;
import com.jalrarix.shouloubao.application.SlbApplication;

public class APNRecevier extends BroadcastReceiver {
	@Override
	public void onReceive(Context context, Intent intent) {
		CorePreferences.ERROR("action:" + intent.getAction());
		try {
			SlbApplication app = (SlbApplication) context
					.getApplicationContext();
			if (app.isEnablePushNotification() && app.getUser_2() != null) {
				PushServiceUtil pnsu = new PushServiceUtil();

				if (intent.getAction().equals(
						"android.net.conn.CONNECTIVITY_CHANGE")) {
					app.removePullServiceManager();
				}

				pnsu.startPNService(context,
						(SlbApplication) context.getApplicationContext(), 3,
						app.getUser_2().getU_id(), "IM_PASSWORD_PLACEHOLDER");
			}
		} catch (Exception e) {
			CorePreferences.ERROR(e);
		}
	}
}
