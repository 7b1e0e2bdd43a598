/*
 * A mutable city bean: unlike the reply beans it has setters, so name and key can also be set in
 * code.
 */
package com.jalrarix.shouloubao.model;

import com.jalrarix.core.bean.BaseBean;

/**
 * A city of the server's list: display name and the key sent as the city parameter.
 */
public class CityInfo extends BaseBean {
	private String name;
	private String key;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getKey() {
		return key;
	}

	public void setKey(String key) {
		this.key = key;
	}
}
