/*
 * A Serializable result passed from the loan calculator to LoanCalMethodOneResultActivity under
 * the key "LoanCalResultMethodOne". It keeps one set of fields per part: loan amount, term,
 * totalRepay, totalRate and monthly payment. loanType tells the screen which parts to show. Only
 * setters fill it, so each field keeps its default, 0 or null, until set.
 */
package com.jalrarix.shouloubao.tool;

import java.io.Serializable;

// Result of an equal-installment (等额本息) calculation; the Found fields are the provident-fund part.
public class LoanCalResultMethodOne implements Serializable {
	/**
	 * MIX shows both parts and their sums; BUSINESS or FOUND hides the other part's block.
	 */
	private LoanCalActivity.LoanType loanType;
	private double userLoanMoneyBusiness;
	/**
	 * Shown only through the cal_result_times string; the result screen does not compute with it.
	 */
	private int loantimesBusiness;
	private double totalRepayBusiness;
	private double totalRateBusiness;
	/**
	 * A single amount for this part; the screen adds the two parts to get the combined monthly
	 * payment, and nothing stores that sum.
	 */
	private double monthRepayBusiness;
	private double userLoanMoneyFound;
	private int loantimesFound;
	private double totalRepayFound;
	private double totalRateFound;
	private double monthRepayFound;

	public LoanCalActivity.LoanType getLoanType() {
		return loanType;
	}

	public void setLoanType(LoanCalActivity.LoanType loanType) {
		this.loanType = loanType;
	}

	public double getUserLoanMoneyBusiness() {
		return userLoanMoneyBusiness;
	}

	public void setUserLoanMoneyBusiness(double userLoanMoneyBusiness) {
		this.userLoanMoneyBusiness = userLoanMoneyBusiness;
	}

	public int getLoantimesBusiness() {
		return loantimesBusiness;
	}

	public void setLoantimesBusiness(int loantimesBusiness) {
		this.loantimesBusiness = loantimesBusiness;
	}

	public double getTotalRepayBusiness() {
		return totalRepayBusiness;
	}

	public void setTotalRepayBusiness(double totalRepayBusiness) {
		this.totalRepayBusiness = totalRepayBusiness;
	}

	public double getTotalRateBusiness() {
		return totalRateBusiness;
	}

	public void setTotalRateBusiness(double totalRateBusiness) {
		this.totalRateBusiness = totalRateBusiness;
	}

	public double getMonthRepayBusiness() {
		return monthRepayBusiness;
	}

	public void setMonthRepayBusiness(double monthRepayBusiness) {
		this.monthRepayBusiness = monthRepayBusiness;
	}

	public double getUserLoanMoneyFound() {
		return userLoanMoneyFound;
	}

	public void setUserLoanMoneyFound(double userLoanMoneyFound) {
		this.userLoanMoneyFound = userLoanMoneyFound;
	}

	public int getLoantimesFound() {
		return loantimesFound;
	}

	public void setLoantimesFound(int loantimesFound) {
		this.loantimesFound = loantimesFound;
	}

	public double getTotalRepayFound() {
		return totalRepayFound;
	}

	public void setTotalRepayFound(double totalRepayFound) {
		this.totalRepayFound = totalRepayFound;
	}

	public double getTotalRateFound() {
		return totalRateFound;
	}

	public void setTotalRateFound(double totalRateFound) {
		this.totalRateFound = totalRateFound;
	}

	public double getMonthRepayFound() {
		return monthRepayFound;
	}

	public void setMonthRepayFound(double monthRepayFound) {
		this.monthRepayFound = monthRepayFound;
	}
}
