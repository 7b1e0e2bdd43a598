/*
 * A read-only reply bean with no setters; result and data keep their defaults, 0 and null, until
 * they are filled.
 */
package com.jalrarix.shouloubao.model;

import com.jalrarix.core.bean.BaseBean;

/**
 * Server reply filled from JSON by ReflectUtil: result code and Custombaseinfo data.
 */
public class CustomResultInfo extends BaseBean {
	private int result;
	private Custombaseinfo data;

	public int getResult() {
		return result;
	}

	public Custombaseinfo getData() {
		return data;
	}
}
