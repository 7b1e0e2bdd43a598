/*
 * A read-only reply bean; msg carries the server's text next to the int result, and data holds the
 * InviteInfo.
 */
package com.jalrarix.shouloubao.model;

import com.jalrarix.core.bean.BaseBean;

/**
 * Server reply filled from JSON by ReflectUtil: result code, message and InviteInfo data.
 */
public class InviteResultInfo extends BaseBean {
	private int result;
	private String msg;
	private InviteInfo data;

	public int getResult() {
		return result;
	}

	public String getMsg() {
		return msg;
	}

	public InviteInfo getData() {
		return data;
	}
}
