/*
 * A Serializable bean holding a loan calculation result: amounts, term counts, totals and
 * per-period repayment lists for the business loan and the Found loan, plus a loan type that says
 * which of them apply. getAdapterDataList turns the per-period lists into numbered rows. For
 * BUSINESS or FOUND it reads only the matching list; for any other type it merges both lists row
 * by row.
 */
package com.jalrarix.shouloubao.tool;

import com.jalrarix.shouloubao.ui.util.MathUtil;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class LoanCalResultMethodTwo implements Serializable {
    /**
     * Selects the branch in getAdapterDataList. BUSINESS and FOUND each read one list. Any other
     * value, null included, takes the combined branch, which needs both lists.
     */
    private LoanCalActivity.LoanType loanType;
    //tab一 第一定位商贷
    private double userLoanMoneyBusiness;
    private int loantimesBusiness;
    private double totalRepayBusiness;
    private double totalRateBusiness;
    //tab一 第二定位公积金
    private double userLoanMoneyFound;
    private int loantimesFound;
    private double totalRepayFound;
    private double totalRateFound;

    /**
     * Holds one repayment per period, in period order; a value's index plus one becomes its row's
     * loantime. It must be non-null before getAdapterDataList runs a branch that reads it, or
     * size() throws NullPointerException.
     */
    private List<Double> monthRepayBusinesses;
    private List<Double> monthRepayFounds;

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

    public List<Double> getMonthRepayBusinesses() {
        return monthRepayBusinesses;
    }

    /**
     * Stores the caller's list reference as is, so later changes to that list show up in
     * getAdapterDataList.
     */
    public void setMonthRepayBusinesses(List<Double> monthRepayBusinesses) {
        this.monthRepayBusinesses = monthRepayBusinesses;
    }

    public List<Double> getMonthRepayFounds() {
        return monthRepayFounds;
    }

    public void setMonthRepayFounds(List<Double> monthRepayFounds) {
        this.monthRepayFounds = monthRepayFounds;
    }

    public List<AdapterDataList> getAdapterDataList() {
        List<AdapterDataList> ls = new ArrayList<>();
        if(loanType == LoanCalActivity.LoanType.BUSINESS){
            for(int i = 0;i < getMonthRepayBusinesses().size();i++){
                AdapterDataList item = new AdapterDataList();
                // Rows are numbered from 1, so list index 0 becomes loantime 1.
                item.setLoantime(i + 1);
                item.setMonthRepayBusiness(getMonthRepayBusinesses().get(i));
                ls.add(item);

            }
        } else if(loanType == LoanCalActivity.LoanType.FOUND){
            for(int i = 0;i < getMonthRepayFounds().size();i++){
                AdapterDataList item = new AdapterDataList();
                item.setLoantime(i + 1);
                item.setMonthRepayFound(getMonthRepayFounds().get(i));
                ls.add(item);
            }
        } else {
            // In the combined case the rows run to the longer list, so the longer term is shown in
            // full. For example, 240 business and 180 Found periods give 240 rows, and rows 181 to
            // 240 get only a business value.
            int bSize = getMonthRepayBusinesses().size();
            int fSize = getMonthRepayFounds().size();
            int maxSize = (bSize > fSize) ? bSize : fSize;
            for(int i = 0;i < maxSize;i++){
                AdapterDataList item = new AdapterDataList();
                item.setLoantime(i + 1);
                if(i < bSize){
                    item.setMonthRepayBusiness(getMonthRepayBusinesses().get(i));
                }
                if(i < fSize){
                    item.setMonthRepayFound(getMonthRepayFounds().get(i));
                }
                // The total adds both getters of the item. On rows past the shorter list, one side
                // was never set and contributes whatever AdapterDataList holds by default. The sum
                // is passed through MathUtil.convertDouble with 2.
                item.setMonthRepayAll(MathUtil.convertDouble(item.getMonthRepayBusiness() + item.getMonthRepayFound(), 2));
                ls.add(item);
            }
        }
        return ls;
    }

    public static final String INTENT_NAME = "LoanCalResultMethodTwo";

}
