/*
 * A read-only reply bean; data holds the User of the reply and msg its text, next to the int
 * result.
 */
package com.jalrarix.shouloubao.model;

import com.jalrarix.core.bean.BaseBean;

/**
 * Server reply filled from JSON by ReflectUtil: result code, message and User data.
 */
public class UserResultInfo extends BaseBean {
	private int result;
	private String msg;
	private User data;

	public int getResult() {
		return result;
	}

	public String getMsg() {
		return msg;
	}

	public User getData() {
		return data;
	}
}
