/*
 * Wraps the building list of one reply; getData hands back the stored list itself, not a copy.
 */
package com.jalrarix.shouloubao.model;

import java.util.List;

import com.jalrarix.core.bean.BaseBean;

/**
 * Server reply filled from JSON by ReflectUtil; only its List<BuildingInfo> data is read.
 */
public class BuildingResultInfo extends BaseBean {
	private List<BuildingInfo> data;

	public List<BuildingInfo> getData() {
		return data;
	}
}
