/*
 * Base of the calculator's option beans, each carrying a key string.
 */
package com.jalrarix.shouloubao.tool;

public abstract class CalBean {
	private String key;

	public CalBean(String key) {
		this.key = key;
	}

	public String getKey() {
		return key;
	}
}
