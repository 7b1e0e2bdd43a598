package com.jalrarix.im.client;

public class IMConfiguration {
	private String callbackActivityClassName;
	private String callbackBrocastAction;
	private String heartbeatAction;
	private String appName;
	private int notificationIcon;
	private String host;
	private int port;
	private String uploadUrl;

	// apiKey and mainActivityClassName are taken but nothing in this client needs them
	public IMConfiguration(String callbackActivityClassName, String callbackBrocastAction, String heartbeatAction, String appName,
			int notificationIcon, String apiKey, String host, int port, String uploadUrl, String mainActivityClassName) {
		this.callbackActivityClassName = callbackActivityClassName;
		this.callbackBrocastAction = callbackBrocastAction;
		this.heartbeatAction = heartbeatAction;
		this.appName = appName;
		this.notificationIcon = notificationIcon;
		this.host = host;
		this.port = port;
		this.uploadUrl = uploadUrl;
	}

	public String getCallbackActivityClassName() {
		return callbackActivityClassName;
	}

	public String getCallbackBrocastAction() {
		return callbackBrocastAction;
	}

	public String getHeartbeatAction() {
		return heartbeatAction;
	}

	public String getAppName() {
		return appName;
	}

	public int getNotificationIcon() {
		return notificationIcon;
	}

	public String getHost() {
		return host;
	}

	public int getPort() {
		return port;
	}

	public String getUploadUrl() {
		return uploadUrl;
	}
}
