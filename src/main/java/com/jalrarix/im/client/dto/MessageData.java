package com.jalrarix.im.client.dto;

import java.io.Serializable;

/**
 * Extra of the callback broadcast: what happened (namespace) and with which peer (chater).
 */
public class MessageData implements Serializable {
	private static final long serialVersionUID = 1L;
	private String namespace;
	private String chater;

	public MessageData(String namespace, String chater) {
		this.namespace = namespace;
		this.chater = chater;
	}

	public String getNamespace() {
		return namespace;
	}

	public String getChater() {
		return chater;
	}
}
