package com.jalrarix.im.client;

import android.content.Context;
import android.util.Log;

import com.jalrarix.im.client.db.MessageDBService;
import com.jalrarix.im.client.dto.MessageData;
import com.jalrarix.im.client.dto.MessageDto;
import com.jalrarix.im.client.dto.NotificationData;
import com.jalrarix.im.client.listener.Notifier;
import com.jalrarix.im.client.util.LogUtil;

import org.jivesoftware.smack.AccountManager;
import org.jivesoftware.smack.Chat;
import org.jivesoftware.smack.ChatManager;
import org.jivesoftware.smack.ConnectionConfiguration;
import org.jivesoftware.smack.PacketListener;
import org.jivesoftware.smack.filter.PacketIDFilter;
import org.jivesoftware.smack.filter.PacketTypeFilter;
import org.jivesoftware.smack.packet.DefaultPacketExtension;
import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.packet.Packet;
import org.jivesoftware.smack.sasl.SASLErrorException;
import org.jivesoftware.smack.tcp.XMPPTCPConnection;
import org.jivesoftware.smack.util.StringUtils;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * The XMPP (Smack 4.0) connection of the IM account. Each message carries its type and send time
 * in an <im xmlns="rick:message"> extension; an incoming one is saved unread, broadcast, then
 * notified.
 */
public class XmppManager implements PacketListener {
	private static final String LOGTAG = LogUtil.makeLogTag(XmppManager.class);
	private static final String RESOURCE = "slb";
	private static final String ELEMENT = "im";
	private static final String NAMESPACE = "rick:message";
	private Context context;
	private IMManager imManager;
	private Notifier notifier;
	private volatile XMPPTCPConnection connection;
	private volatile String username;

	public XmppManager(Context context, IMManager imManager) {
		this.context = context;
		this.imManager = imManager;
		notifier = new Notifier(this);
	}

	public IMManager getImManager() {
		return imManager;
	}

	public Context getContext() {
		return context;
	}

	/**
	 * Connects to host:port (no DNS SRV, no TLS) and logs in; with register, an account that
	 * cannot log in is created first (in-band registration). listener gets every message.
	 */
	public static XMPPTCPConnection connect(String host, int port, String user, String password, PacketListener listener,
			boolean register) throws Exception {
		ConnectionConfiguration config = new ConnectionConfiguration(host, port, host);
		config.setSecurityMode(ConnectionConfiguration.SecurityMode.disabled);
		XMPPTCPConnection conn = open(config, listener);
		try {
			try {
				conn.login(user, password, RESOURCE);
			} catch (SASLErrorException e) {
				if (!register)
					throw e;
				close(conn);
				conn = open(config, listener);
				AccountManager.getInstance(conn).createAccount(user, password);
				conn.login(user, password, RESOURCE);
			}
			return conn;
		} catch (Exception e) {
			close(conn);
			throw e;
		}
	}

	private static XMPPTCPConnection open(ConnectionConfiguration config, PacketListener listener) throws Exception {
		XMPPTCPConnection conn = new XMPPTCPConnection(config);
		conn.addPacketListener(listener, new PacketTypeFilter(Message.class));
		conn.connect();
		return conn;
	}

	public static void close(XMPPTCPConnection conn) {
		try {
			if (conn != null && conn.isConnected())
				conn.disconnect();
		} catch (Exception e) {
			Log.w(LOGTAG, "disconnect", e);
		}
	}

	/**
	 * Keeps a live login of the same account; otherwise connects anew.
	 */
	public synchronized boolean login(IMAccount account, boolean register) {
		XMPPTCPConnection conn = connection;
		if (conn != null && conn.isAuthenticated() && account.getUsername().equals(username))
			return true;
		close(conn);
		connection = null;
		try {
			IMConfiguration config = imManager.getConfiguration();
			connection = connect(config.getHost(), config.getPort(), account.getUsername(), account.getPassword(), this, register);
			username = account.getUsername();
			return true;
		} catch (Exception e) {
			Log.e(LOGTAG, "login failed: " + account.getUsername(), e);
			return false;
		}
	}

	/**
	 * Returns at once; the connection is closed on a worker thread.
	 */
	public void disconnect() {
		final XMPPTCPConnection conn = connection;
		connection = null;
		username = null;
		if (conn != null) {
			new Thread() {
				@Override
				public void run() {
					close(conn);
				}
			}.start();
		}
	}

	public Chat getChat(String jid) {
		XMPPTCPConnection conn = connection;
		return conn == null ? null : ChatManager.getInstanceFor(conn).createChat(jid, null);
	}

	public boolean send(Chat chat, String body, int type, long time) {
		XMPPTCPConnection conn = connection;
		if (chat == null || conn == null || !conn.isAuthenticated())
			return false;
		Message message = new Message();
		message.setBody(body);
		DefaultPacketExtension extension = new DefaultPacketExtension(ELEMENT, NAMESPACE);
		extension.setValue("type", String.valueOf(type));
		extension.setValue("time", String.valueOf(time));
		message.addExtension(extension);
		try {
			chat.sendMessage(message);
			return true;
		} catch (Exception e) {
			Log.e(LOGTAG, "send failed", e);
			return false;
		}
	}

	/**
	 * Sends an XMPP ping and waits for the answer. The answer is handled on Smack's listener
	 * thread after every message that arrived before it, so those are saved when this returns.
	 */
	public boolean ping() {
		XMPPTCPConnection conn = connection;
		if (conn == null || !conn.isAuthenticated())
			return false;
		final CountDownLatch answered = new CountDownLatch(1);
		IQ ping = new IQ() {
			@Override
			public CharSequence getChildElementXML() {
				return "<ping xmlns='urn:xmpp:ping'/>";
			}
		};
		ping.setTo(conn.getServiceName());
		PacketListener listener = new PacketListener() {
			@Override
			public void processPacket(Packet packet) {
				answered.countDown();
			}
		};
		conn.addPacketListener(listener, new PacketIDFilter(ping.getPacketID()));
		try {
			conn.sendPacket(ping);
			return answered.await(conn.getPacketReplyTimeout(), TimeUnit.MILLISECONDS);
		} catch (Exception e) {
			return false;
		} finally {
			conn.removePacketListener(listener);
		}
	}

	@Override
	public void processPacket(Packet packet) {
		Message message = (Message) packet;
		String peer = StringUtils.parseName(message.getFrom());
		String body = message.getBody();
		if (body == null || message.getType() == Message.Type.error || peer.length() == 0)
			return;
		DefaultPacketExtension extension = (DefaultPacketExtension) message.getExtension(ELEMENT, NAMESPACE);
		int type = extension == null ? 0 : Integer.parseInt(extension.getValue("type"));
		long time = extension == null ? System.currentTimeMillis() : Long.parseLong(extension.getValue("time"));
		MessageDto dto = new MessageDto(time, peer, StringUtils.parseName(message.getTo()), type == 0 ? "" : body, body, 1, type);
		dto.setId(MessageDBService.getDBService(context).saveMessageDtoWithId(dto));
		if (type != 0)
			imManager.isDownLoaded(dto);
		imManager.broadcast(new MessageData(IMManager.NAMESPACE_CHAT, peer));
		notifier.notify(new NotificationData(imManager.getConfiguration().getAppName(), type == 0 ? body : type == 1 ? "[图片]"
				: "[语音]"));
	}
}
