/*
 * Generic server answer of result code, message and data; ReflectUtil.copy stores a nested object
 * or array in data as its JSON text.
 */
package com.jalrarix.core.bean.common;

import com.jalrarix.core.bean.BaseBean;

public class CommonResultInfo extends BaseBean {
	private static final long serialVersionUID = 1L;
	private int result;
	private String msg;
	// JSON text when the server sends an array or object
	private String data;

	public int getResult() {
		return result;
	}

	public String getMsg() {
		return msg;
	}

	public String getData() {
		return data;
	}
}
