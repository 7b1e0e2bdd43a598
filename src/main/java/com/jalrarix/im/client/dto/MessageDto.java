/*
 * Carries one chat message between the IM client's screens and storage. It is Serializable, so it
 * can travel as a single value in an Intent or Bundle. The constructor fixes the sender, receiver,
 * time, text or path, url, status and type. After that, only id, status and voiceDuration change.
 */
package com.jalrarix.im.client.dto;

import java.io.Serializable;

/**
 * One chat message. type: 0 text, 1 image, 2 voice. status: 11 sending, 12 failed, 1 sent or
 * received. message is the text, or the file path (sent) / file url (received); url is where the
 * file of an image or voice message is on the server.
 */
public class MessageDto implements Serializable {
	private static final long serialVersionUID = 1L;
	/**
	 * Stays 0 until setId is called, because the constructor does not take it.
	 */
	private int id;
	private long starttime;
	private String fromuser;
	private String touser;
	private String url;
	private String message;
	private int status;
	private int type;
	/**
	 * Stays 0 unless setVoiceDuration is called, so text and image messages keep 0.
	 */
	private int voiceDuration;

	public MessageDto(long starttime, String fromuser, String touser, String url, String message, int status, int type) {
		this.starttime = starttime;
		this.fromuser = fromuser;
		this.touser = touser;
		this.url = url;
		this.message = message;
		this.status = status;
		this.type = type;
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public long getStarttime() {
		return starttime;
	}

	public String getFromuser() {
		return fromuser;
	}

	public String getTouser() {
		return touser;
	}

	public String getUrl() {
		return url;
	}

	public String getMessage() {
		return message;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public int getType() {
		return type;
	}

	public int getVoiceDuration() {
		return voiceDuration;
	}

	public void setVoiceDuration(int voiceDuration) {
		this.voiceDuration = voiceDuration;
	}
}
