/*
 * A read-only bean: id and name are set without setters and only read through the getters.
 */
package com.jalrarix.shouloubao.model;

import com.jalrarix.core.bean.BaseBean;

/**
 * An id and name pair of the customer option lists (district, property type, rooms).
 */
public class BaseInfo extends BaseBean {
	private String id;
	private String name;

	public String getId() {
		return id;
	}

	public String getName() {
		return name;
	}
}
