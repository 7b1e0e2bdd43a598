/*
 * Business loan rate table with four bands, chosen by the term length in months.
 */
package com.jalrarix.shouloubao.tool;

public class BusinessRate extends CalBean {
	// 一年以内(含) / 一至三年(含) / 三至五年(含) / 五年以上
	private double rateUpTo1Year, rateUpTo3Years, rateUpTo5Years, rateOver5Years;

	public BusinessRate(String key, double rateUpTo1Year, double rateUpTo3Years, double rateUpTo5Years, double rateOver5Years) {
		super(key);
		this.rateUpTo1Year = rateUpTo1Year;
		this.rateUpTo3Years = rateUpTo3Years;
		this.rateUpTo5Years = rateUpTo5Years;
		this.rateOver5Years = rateOver5Years;
	}

	public double getRateByYear(LoanYears y) {
		int times = y.getTimes();
		// Bounds are inclusive: 12 months gives rateUpTo1Year, 36 gives rateUpTo3Years, 60 gives
		// rateUpTo5Years, and 61 or more gives rateOver5Years.
		if (times <= 12) {
			return rateUpTo1Year;
		} else if (times <= 36) {
			return rateUpTo3Years;
		} else if (times <= 60) {
			return rateUpTo5Years;
		}
		return rateOver5Years;
	}
}
