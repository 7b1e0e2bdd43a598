package com.jalrarix.shouloubao.tool;

public class FoundRate extends CalBean {
	// 五年以下(含五年) / 五年以上
	private double r1, r2;

	public FoundRate(String key, double r1, double r2) {
		super(key);
		this.r1 = r1;
		this.r2 = r2;
	}

	public double getRateByYear(LoanYears y) {
		return y.getTimes() <= 60 ? r1 : r2;
	}
}
