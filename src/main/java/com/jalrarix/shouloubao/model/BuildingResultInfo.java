package com.jalrarix.shouloubao.model;

import java.util.List;

import com.jalrarix.core.bean.BaseBean;

/**
 * Server reply filled from JSON by ReflectUtil: result code, message and List<BuildingInfo> data.
 */
public class BuildingResultInfo extends BaseBean {
	private int result;
	private String msg;
	private List<BuildingInfo> data;

	public int getResult() {
		return result;
	}

	public String getMsg() {
		return msg;
	}

	public List<BuildingInfo> getData() {
		return data;
	}
}
