/*
 * One row of the monthly repayment list in LoanCalMethodTwoResultActivity. It holds the month
 * number and what is paid that month on the business part, the provident-fund part and both
 * together.
 */
package com.jalrarix.shouloubao.tool;

public class AdapterDataList {
	/**
	 * The row's month number; the list compares it with each part's term to blank months after
	 * that part has ended.
	 */
	private int loantime;
	private double monthRepayBusiness;
	private double monthRepayFound;
	private double monthRepayAll;

	public int getLoantime() {
		return loantime;
	}

	public void setLoantime(int loantime) {
		this.loantime = loantime;
	}

	public double getMonthRepayBusiness() {
		return monthRepayBusiness;
	}

	public void setMonthRepayBusiness(double monthRepayBusiness) {
		this.monthRepayBusiness = monthRepayBusiness;
	}

	public double getMonthRepayFound() {
		return monthRepayFound;
	}

	public void setMonthRepayFound(double monthRepayFound) {
		this.monthRepayFound = monthRepayFound;
	}

	public double getMonthRepayAll() {
		return monthRepayAll;
	}

	public void setMonthRepayAll(double monthRepayAll) {
		this.monthRepayAll = monthRepayAll;
	}
}
