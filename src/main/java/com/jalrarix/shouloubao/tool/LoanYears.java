/*
 * A term option; times counts months, as the rate tables compare it with 12, 36 and 60.
 */
package com.jalrarix.shouloubao.tool;

public class LoanYears extends CalBean {
	private int times;

	public LoanYears(String key, int times) {
		super(key);
		this.times = times;
	}

	public int getTimes() {
		return times;
	}
}
