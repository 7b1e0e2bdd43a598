package com.jalrarix.shouloubao.model;

import com.jalrarix.core.bean.BaseBean;

/**
 * Server reply filled from JSON by ReflectUtil: result code, message and BuildingInfo data.
 */
public class buildDetailResultInfo extends BaseBean {
	private int result;
	private String msg;
	private BuildingInfo data;

	public int getResult() {
		return result;
	}

	public String getMsg() {
		return msg;
	}

	public BuildingInfo getData() {
		return data;
	}
}
