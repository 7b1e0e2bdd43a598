/*
 * Builds and posts a status-bar notification for one incoming message. The constructor takes the
 * context, shared preferences and NotificationManager from the XmppManager once. notify() then
 * reads the IM manager's switches for enabled, sound and vibrate, and takes the icon and the
 * tap-target activity from preferences. It wraps the message data in an intent for that activity
 * and posts under a random id, so one message's notification does not replace another's.
 */
package com.jalrarix.im.client.listener;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.util.Log;

import com.jalrarix.core.R;
import com.jalrarix.im.client.XmppManager;
import com.jalrarix.im.client.dto.NotificationData;
import com.jalrarix.im.client.util.LogUtil;

import java.util.Random;

/**
 * show message receiving on message bar
 * 
 */
public class Notifier {

	private static final String LOGTAG = LogUtil.makeLogTag(Notifier.class);
	private Context context;
	private XmppManager xmppManager;
	private SharedPreferences sharedPrefs;
	private NotificationManager notificationManager;

	/**
	 * Seeded once and shared by every notify() call. It supplies both the PendingIntent request
	 * code and the notification id.
	 */
	private static final Random random = new Random(System.currentTimeMillis());

	public Notifier(XmppManager xmppManager) {
		this.xmppManager = xmppManager;
		sharedPrefs = xmppManager.getImManager().getSharedPrefs();
		context = xmppManager.getContext();
		notificationManager = (NotificationManager) xmppManager.getContext()
				.getSystemService(Context.NOTIFICATION_SERVICE);
	}

	/**
	 * Create a notification to be shown in the status bar
	 */
	public void notify(NotificationData notificationData) {
		Log.d(LOGTAG, "notify()...");
		
		// When notifications are disabled nothing at all is built or posted.
		if (xmppManager.getImManager().isNotificationEnabled()) {
			Notification notification = new Notification();

			notification.icon = getNotificationIcon();
			// Lights are always on; vibration is OR-ed in below, so both defaults can be set
			// together.
			notification.defaults = Notification.DEFAULT_LIGHTS;
			if (xmppManager.getImManager().isNotificationSoundEnabled()) {
				// Builds an android.resource URI to a raw sound in this package; with sound off,
				// the field stays null and no sound plays.
				notification.sound = Uri.parse("android.resource://"
						+ context.getPackageName() + "/" + R.raw.msg2);
			}

			if (xmppManager.getImManager().isNotificationVibrateEnabled()) {
				notification.defaults |= Notification.DEFAULT_VIBRATE;
			}

			// The notification is removed as soon as the user taps it.
			notification.flags |= Notification.FLAG_AUTO_CANCEL;
			notification.when = System.currentTimeMillis();

			notification.tickerText = notificationData.getMessage();
			// An empty or unknown class name makes Class.forName throw; the exception is only
			// printed, and callbackActivityClass stays null.
			String callbackActivityClassName = sharedPrefs.getString(
					"CALLBACK_ACTIVITY_CLASS_NAME", "");
			Class<?> callbackActivityClass = null;
			try {
				callbackActivityClass = Class
						.forName(callbackActivityClassName);
			} catch (ClassNotFoundException e) {
				e.printStackTrace();
			}

			Intent intent = new Intent(this.context, callbackActivityClass);
			// The target activity reads the message data back under this extra key.
			intent.putExtra("NOTIFICATION_DATA", notificationData);

			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			intent.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
			intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
			intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

			// With FLAG_UPDATE_CURRENT, a reused request code would overwrite the extras of an
			// earlier pending intent. A random code keeps each notification's data separate.
			PendingIntent pendingIntent = PendingIntent.getActivity(
					this.context, random.nextInt(), intent,
					PendingIntent.FLAG_UPDATE_CURRENT);

			notification.setLatestEventInfo(context,
					notificationData.getTitle(),
					notificationData.getMessage(), pendingIntent);
			notificationManager.notify(random.nextInt(), notification);
		}
	}

	private int getNotificationIcon() {
		// The icon is a resource id saved in preferences; it is 0 when none was stored.
		return sharedPrefs.getInt("NOTIFICATION_ICON", 0);
	}
}
