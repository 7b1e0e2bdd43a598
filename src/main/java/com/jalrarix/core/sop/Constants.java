package com.jalrarix.core.sop;

public class Constants {
	public static String WEIXIN_APP_ID;

	public static void setWEIXIN_APP_ID(String id) {
		WEIXIN_APP_ID = id;
	}
}
