/*
 * Single no-argument callback, loginReturn, with a string key LOGIN_RETURN.
 */
package com.jalrarix.shouloubao.interfaces;

public interface OnPageReturnListener {
	public static final String LOGIN_RETURN = "login_return";

	public void loginReturn();
}
