/*
 * Holds the title and text of one notification as a Serializable pair that cannot be changed after
 * construction.
 */
package com.jalrarix.im.client.dto;

import java.io.Serializable;

public class NotificationData implements Serializable {
	private static final long serialVersionUID = 1L;
	private String title;
	private String message;

	public NotificationData(String title, String message) {
		this.title = title;
		this.message = message;
	}

	public String getTitle() {
		return title;
	}

	public String getMessage() {
		return message;
	}
}
