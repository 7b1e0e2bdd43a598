/*
 * Filters IM callback broadcasts before a subclass sees them. onReceive reads the MessageData
 * extra and drops the intent when there is none. It calls dealMessage only when both the namespace
 * test and the peer test pass. onReceive is final, so a subclass chooses what it gets only through
 * getNamespace and getChater.
 */
package com.jalrarix.im.client.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.jalrarix.im.client.IMManager;
import com.jalrarix.im.client.dto.MessageData;

/**
 * Receives the IM callback broadcast and passes on what matches getNamespace()
 * ("rick:message:all" matches any) and getChater() ("" matches any peer).
 */
public abstract class MessageReceiver extends BroadcastReceiver {

	public abstract String getChater();

	public abstract String getNamespace();

	public abstract void dealMessage(MessageData messageData);

	@Override
	public final void onReceive(Context context, Intent intent) {
		MessageData data = (MessageData) intent.getSerializableExtra(IMManager.EXTRA_MESSAGE_DATA);
		if (data == null)
			return;
		String namespace = getNamespace();
		String chater = getChater();
		// getNamespace() is called on directly, so it must not return null.
		if ((IMManager.NAMESPACE_ALL.equals(namespace) || namespace.equals(data.getNamespace()))
				&& (TextUtils.isEmpty(chater) || chater.equals(data.getChater())))
			dealMessage(data);
	}
}
