package com.jalrarix.shouloubao.model;

import com.jalrarix.core.bean.BaseBean;

/**
 * Server reply filled from JSON by ReflectUtil: result code, message and Custombaseinfo data.
 */
public class CustomResultInfo extends BaseBean {
	private int result;
	private String msg;
	private Custombaseinfo data;

	public int getResult() {
		return result;
	}

	public String getMsg() {
		return msg;
	}

	public Custombaseinfo getData() {
		return data;
	}
}
