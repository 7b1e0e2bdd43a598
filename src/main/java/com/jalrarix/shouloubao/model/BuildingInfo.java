/*
 * A read-only bean of a building's h_id, h_kpi_id and h_name; it has no setters, so callers only
 * read them.
 */
package com.jalrarix.shouloubao.model;

import com.jalrarix.core.bean.BaseBean;

/**
 * A building (楼盘) as the house API lists it; h_id and h_kpi_id are joined for binding.
 */
public class BuildingInfo extends BaseBean {
	private String h_id;
	private String h_kpi_id;
	private String h_name;

	public String getH_id() {
		return h_id;
	}

	public String getH_kpi_id() {
		return h_kpi_id;
	}

	public String getH_name() {
		return h_name;
	}
}
