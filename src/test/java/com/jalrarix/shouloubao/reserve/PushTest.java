/*
 * Robolectric tests of push delivery, checking that after a login or a connectivity broadcast the
 * application holds a PullServiceManager whose client turns an incoming XMPP message into a
 * notification. pushUntilNotified plays the server: it opens its own XMPP connection and keeps
 * sending to the account until the shadow notification manager records one more notification. The
 * first test follows that notification's content intent through APNActivity into TalkActivity. The
 * second covers the manager's lifecycle across repeated broadcasts, a direct start, removal, the
 * push preference and a logged-out user. Both read the same application-wide notification list
 * through notifications().
 */
package com.jalrarix.shouloubao.reserve;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import java.util.List;

import com.jalrarix.androidpn.client.PullServiceManager;
import com.jalrarix.im.client.XmppManager;
import com.jalrarix.shouloubao.R;
import com.jalrarix.shouloubao.TestSupport;
import com.jalrarix.shouloubao.apn.APNActivity;
import com.jalrarix.shouloubao.apn.PushServiceUtil;
import com.jalrarix.shouloubao.application.SlbApplication;
import com.jalrarix.shouloubao.model.User;
import com.jalrarix.shouloubao.ui.im.TalkActivity;
import com.jalrarix.shouloubao.ui.user.LoginActivity;

import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.tcp.XMPPTCPConnection;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowNotificationManager;

@RunWith(RobolectricTestRunner.class)
public class PushTest {
	/**
	 * Logs in through the real form, so push must be started by the login flow itself and not by
	 * the test.
	 */
	@Test
	public void loginStartsPushAndItsNotificationOpensReservations() throws Exception {
		String phone = TestSupport.register("推送甲");
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		((EditText) login.findViewById(R.id.username)).setText(phone);
		((EditText) login.findViewById(R.id.password)).setText(TestSupport.PASSWORD);
		login.findViewById(R.id.login).performClick();
		TestSupport.until(login::isFinishing);
		// The account pushed to is the logged-in user's u_id, read only after login has finished;
		// 20000 ms bounds the retries.
		assertTrue(pushUntilNotified(TestSupport.app().getUser_2().getU_id(), 20000));
		Notification n = notifications().getAllNotifications().get(0);
		assertEquals("新的预约", n.tickerText.toString());
		// The saved intent is what tapping the notification would launch, so building APNActivity
		// from it replays the tap.
		Intent open = Shadows.shadowOf(n.contentIntent).getSavedIntent();
		APNActivity apn = Robolectric.buildActivity(APNActivity.class, open).setup().get();
		// APNActivity is expected to finish at once and forward, and its forwarded intent opens
		// TalkActivity on the tab tagged "1".
		assertTrue(apn.isFinishing());
		TalkActivity talk = Robolectric.buildActivity(TalkActivity.class, Shadows.shadowOf(apn).getNextStartedActivity()).setup().get();
		assertEquals("1", talk.getTabHost().getCurrentTabTag());
	}

	/** A connectivity change restarts push for the account login uses, unless push is off; a second start does nothing; remove stops it. */
	@Test
	public void connectivityChangeRestartsPushAndRemoveStopsIt() throws Exception {
		User me = TestSupport.consultant("推送乙");
		SlbApplication app = TestSupport.app();
		// Nothing in this test starts push before this broadcast, so the manager appearing proves
		// the receiver started it for the current consultant.
		app.sendBroadcast(new Intent("android.net.conn.CONNECTIVITY_CHANGE"));
		TestSupport.until(() -> app.getPullServiceManager() != null);
		PullServiceManager first = app.getPullServiceManager();
		// A direct start while a manager exists must keep the same instance, hence assertSame
		// rather than a null check.
		new PushServiceUtil().startPNService(app, app, 3, me.getU_id(), "other");
		assertSame(first, app.getPullServiceManager());
		assertTrue(pushUntilNotified(me.getU_id(), 20000));
		// Snapshot taken before the restart; the later containsAll proves the new client's
		// notification was added and none were replaced.
		List<Notification> earlier = notifications().getAllNotifications();
		app.sendBroadcast(new Intent("android.net.conn.CONNECTIVITY_CHANGE"));
		// A second broadcast must swap in a new instance rather than keep first.
		TestSupport.until(() -> app.getPullServiceManager() != first);
		assertNotNull(app.getPullServiceManager());
		assertTrue(pushUntilNotified(me.getU_id(), 20000));
		assertTrue("the restarted client's push replaced an earlier notification", notifications().getAllNotifications().containsAll(earlier));
		app.removePullServiceManager();
		assertNull(app.getPullServiceManager());
		((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).cancelAll();
		// Once the manager is removed no client is listening, so about 1500 ms of retries, roughly
		// five sends, must post nothing.
		assertFalse(pushUntilNotified(me.getU_id(), 1500));
		// With push_notification false in the package-named preferences, the broadcast must not
		// start push. Idling the main looper runs the receiver first, since there is no condition
		// to wait on for something that should not happen.
		app.getSharedPreferences(app.getPackageName(), Context.MODE_PRIVATE).edit().putBoolean("push_notification", false).commit();
		app.sendBroadcast(new Intent("android.net.conn.CONNECTIVITY_CHANGE"));
		Shadows.shadowOf(Looper.getMainLooper()).idle();
		assertNull(app.getPullServiceManager());
		// With no user set, a broadcast likewise leaves no manager.
		app.setUser(null);
		app.sendBroadcast(new Intent("android.net.conn.CONNECTIVITY_CHANGE"));
		Shadows.shadowOf(Looper.getMainLooper()).idle();
		assertNull(app.getPullServiceManager());
	}

	/**
	 * Shadow of the application's NotificationManager, shared by every call so counts carry over
	 * within a test.
	 */
	private static ShadowNotificationManager notifications() {
		return Shadows.shadowOf((NotificationManager) TestSupport.app().getSystemService(Context.NOTIFICATION_SERVICE));
	}

	/** Acts as the push server: sends to the account until a new notification is posted or the time is up. */
	private static boolean pushUntilNotified(String account, long millis) throws Exception {
		// Connects under a fresh account name with a listener that ignores incoming packets; only
		// sending is needed.
		XMPPTCPConnection server = XmppManager.connect("im.example", 6222, "push" + TestSupport.freshPhone(), "pw", p -> {
		}, true);
		try {
			// Baseline taken once, so the loop ends as soon as any notification beyond it appears.
			int posted = notifications().getAllNotifications().size();
			for (long end = System.currentTimeMillis() + millis; notifications().getAllNotifications().size() <= posted;) {
				// The deadline is checked before each send, so a timeout returns false without
				// sending again.
				if (System.currentTimeMillis() > end)
					return false;
				Message m = new Message(account + "@im.example");
				m.setBody("新的预约");
				// Sending repeatedly covers the time the client may still need to connect; the
				// sleep and main-looper idle let the client post its notification on the main
				// thread before the count is read again.
				server.sendPacket(m);
				Thread.sleep(300);
				Shadows.shadowOf(Looper.getMainLooper()).idle();
			}
			return true;
		} finally {
			// Runs on success, timeout or exception, so no test leaves the server connection open.
			XmppManager.close(server);
		}
	}
}
