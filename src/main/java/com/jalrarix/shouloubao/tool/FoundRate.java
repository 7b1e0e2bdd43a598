/*
 * Provident-fund rate table with two bands, split by the term in months.
 */
package com.jalrarix.shouloubao.tool;

public class FoundRate extends CalBean {
	// 五年以下(含五年) / 五年以上
	private double rateUpTo5Years, rateOver5Years;

	public FoundRate(String key, double rateUpTo5Years, double rateOver5Years) {
		super(key);
		this.rateUpTo5Years = rateUpTo5Years;
		this.rateOver5Years = rateOver5Years;
	}

	public double getRateByYear(LoanYears y) {
		// Sixty months still takes rateUpTo5Years; 61 takes rateOver5Years.
		return y.getTimes() <= 60 ? rateUpTo5Years : rateOver5Years;
	}
}
