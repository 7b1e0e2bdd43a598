/*
 * Keeps a push client logged in to an XMPP server and turns each incoming message into a
 * status-bar notification. startService logs in on a new thread and stopService closes on another,
 * so the stopped flag and the connection are volatile, and stopped is checked both before and
 * after the login. Messages reach processPacket through the listener handed to connect.
 */
package com.jalrarix.androidpn.client;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import java.util.concurrent.atomic.AtomicInteger;

import com.jalrarix.im.client.XmppManager;

import org.jivesoftware.smack.PacketListener;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.packet.Packet;
import org.jivesoftware.smack.tcp.XMPPTCPConnection;

/**
 * Push client: keeps an XMPP login of the push account (registered if needed); each message to
 * it posts a notification (its subject, else title, over its body) that opens target.
 */
public class PullServiceManager implements PacketListener {
	private static final String LOGTAG = "PullServiceManager";
	private Context context;
	private String host;
	private int port;
	private String username;
	private String password;
	private int icon;
	private String title;
	private Class<?> target;
	/**
	 * Set by stopService and never cleared, so a stopped manager cannot be started again.
	 */
	private volatile boolean stopped;
	private volatile XMPPTCPConnection connection;
	/** shared by every client, so a restarted client's notifications add to the earlier ones instead of replacing them */
	private static final AtomicInteger notificationId = new AtomicInteger();

	public PullServiceManager(Context context, String host, int port, String username, String password, int icon, String title,
			Class<?> target) {
		this.context = context;
		this.host = host;
		this.port = port;
		this.username = username;
		this.password = password;
		this.icon = icon;
		this.title = title;
		this.target = target;
	}

	public void startService() {
		new Thread() {
			@Override
			public void run() {
				try {
					// one login at a time, so a stopped client's late login cannot replace its successor's session
					synchronized (PullServiceManager.class) {
						if (stopped)
							return;
						connection = XmppManager.connect(host, port, username, password, PullServiceManager.this, true);
					}
					// stopService may have run while connect was in progress and found no
					// connection to close, so the one just made is closed here.
					if (stopped)
						stopService();
				} catch (Exception e) {
					Log.e(LOGTAG, "push login failed: " + username, e);
				}
			}
		}.start();
	}

	public void stopService() {
		stopped = true;
		final XMPPTCPConnection conn = connection;
		connection = null;
		if (conn != null) {
			// Closes on its own thread, after the field is cleared, so a second stopService call
			// finds null and does not close twice.
			new Thread() {
				@Override
				public void run() {
					XmppManager.close(conn);
				}
			}.start();
		}
	}

	@Override
	public void processPacket(Packet packet) {
		Message message = (Message) packet;
		if (message.getBody() == null || message.getType() == Message.Type.error)
			return;
		// NEW_TASK is needed because context is not necessarily an Activity.
		Intent intent = new Intent(context, target).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		Notification notification = new Notification();
		notification.icon = icon;
		notification.defaults = Notification.DEFAULT_ALL;
		notification.flags |= Notification.FLAG_AUTO_CANCEL;
		notification.when = System.currentTimeMillis();
		notification.tickerText = message.getBody();
		// Request code 0 and the same target give every notification one shared PendingIntent,
		// which FLAG_UPDATE_CURRENT reuses. Each post takes the next counter value (1, 2, 3 and so
		// on) as its id, so entries do not replace one another.
		notification.setLatestEventInfo(context, message.getSubject() != null ? message.getSubject() : title, message.getBody(),
				PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT));
		((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).notify(notificationId.incrementAndGet(), notification);
	}
}
