/*
 * A read-only invite bean whose four values are all Strings, so num, the count of friends, must be
 * parsed before any arithmetic.
 */
package com.jalrarix.shouloubao.model;

import com.jalrarix.core.bean.BaseBean;

/**
 * The consultant's invite code, how many friends entered it, its QR image and the share text.
 */
public class InviteInfo extends BaseBean {
	private String code;
	private String num;
	private String code_image;
	private String title;

	public String getCode() {
		return code;
	}

	public String getNum() {
		return num;
	}

	public String getCode_image() {
		return code_image;
	}

	public String getTitle() {
		return title;
	}
}
