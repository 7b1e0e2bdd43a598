package com.jalrarix.core.util;

public class RegexUtil {

	public static boolean isMobileNumber(String s) {
		return s != null && s.matches("1\\d{10}");
	}

	public static boolean isNumberWithLen(String s, int len) {
		return s != null && s.length() == len && s.matches("[0-9]*");
	}
}
