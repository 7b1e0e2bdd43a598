/*
 * Version check answer; with no setters, its fields are filled by ReflectUtil.copy, which matches
 * JSON keys to field names.
 */
package com.jalrarix.core.bean;

// Answer of the version check: {"version":"1.2","url":"http://.../app.apk","desc":"..."}
public class VersionInfo extends BaseBean {
	private static final long serialVersionUID = 1L;
	private String version;
	private String url;
	private String desc;

	public String getVersion() {
		return version;
	}

	public String getUrl() {
		return url;
	}

	public String getDesc() {
		return desc;
	}
}
