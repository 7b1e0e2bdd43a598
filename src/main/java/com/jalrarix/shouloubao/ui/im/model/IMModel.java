/*
 * Holds one contact string together with a last message and an unread count, as a plain bean with
 * a no-argument and a full constructor and no logic beyond getters and setters.
 */
package com.jalrarix.shouloubao.ui.im.model;

import com.jalrarix.core.bean.BaseBean;
import com.jalrarix.im.client.dto.MessageDto;

public class IMModel extends BaseBean{

	private String contact;
	private MessageDto lastMessage;
	/**
	 * Stored as given; nothing here bounds it or keeps it in step with lastMessage.
	 */
	private int unreadcount;
	
	public IMModel(){}
	
	
	public IMModel(String contact, MessageDto lastMessage, int unreadcount) {
		this.contact = contact;
		this.lastMessage = lastMessage;
		this.unreadcount = unreadcount;
	}


	public String getContact() {
		return contact;
	}
	public void setContact(String contact) {
		this.contact = contact;
	}
	public MessageDto getLastMessage() {
		return lastMessage;
	}
	public void setLastMessage(MessageDto lastMessage) {
		this.lastMessage = lastMessage;
	}
	public int getUnreadcount() {
		return unreadcount;
	}
	public void setUnreadcount(int unreadcount) {
		this.unreadcount = unreadcount;
	}

	

}
