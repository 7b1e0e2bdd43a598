/*
 * Rounds doubles to a given number of decimals and formats them as grouped text with fixed
 * decimals, using the default locale's separators.
 */
package com.jalrarix.shouloubao.ui.util;

import com.jalrarix.core.constant.CorePreferences;

import java.text.DecimalFormat;

public class MathUtil {
	/**
	 * Rounds half up by scaling: d=3.14159, dec=2 gives round(314.159)=314, then 3.14.
	 */
	public static double convertDouble(double d,int dec) {
		CorePreferences.DEBUG("befor:" + d);
		double scale = Math.pow(10, dec);
		long lg = Math.round(scale * d);
		double t = lg / scale;
		CorePreferences.DEBUG("after:" + t);
		return t;
	}

	public static String d2StrWith2Dec(double d) {
		DecimalFormat formatter = new DecimalFormat("#,##0.00");
		return formatter.format(d);
	}

	public static String d2StrWithDec(double d, int dec) {
		String s = "#,##0";
		// dec=3 builds "#,##0.000"; a dec of 0 or less keeps "#,##0", so no decimal point is
		// shown.
		if (dec > 0) {
			for (int i = 1; i <= dec; i++) {
				if (i == 1) {
					s += ".";
				}
				s += "0";
			}
		}
		DecimalFormat formatter = new DecimalFormat(s);
		return formatter.format(d);
	}
}
