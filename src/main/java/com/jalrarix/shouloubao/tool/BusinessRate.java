package com.jalrarix.shouloubao.tool;

public class BusinessRate extends CalBean {
	// 一年以内(含) / 一至三年(含) / 三至五年(含) / 五年以上
	private double r1, r2, r3, r4;

	public BusinessRate(String key, double r1, double r2, double r3, double r4) {
		super(key);
		this.r1 = r1;
		this.r2 = r2;
		this.r3 = r3;
		this.r4 = r4;
	}

	public double getRateByYear(LoanYears y) {
		int times = y.getTimes();
		if (times <= 12) {
			return r1;
		} else if (times <= 36) {
			return r2;
		} else if (times <= 60) {
			return r3;
		}
		return r4;
	}
}
