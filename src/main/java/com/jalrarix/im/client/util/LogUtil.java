/*
 * Builds Android log tags with an im_ prefix, cut to at most 23 characters.
 */
package com.jalrarix.im.client.util;

public class LogUtil {
	private static final int MAX_TAG_LENGTH = 23;

	public static String makeLogTag(Class<?> cls) {
		String tag = "im_" + cls.getSimpleName();
		// For example, LoanCalMethodOneResultActivity gives im_LoanCalMethodOneResu.
		return tag.length() > MAX_TAG_LENGTH ? tag.substring(0, MAX_TAG_LENGTH) : tag;
	}
}
