/*
 * Shows a LoanCalResultMethodOne passed in through the Intent: the totals blocks, plus one fixed
 * monthly payment for each part and for both together. Its static helpers showTotals and setMoney
 * are also used by LoanCalMethodTwoResultActivity, so both result layouts need the same view ids.
 * Every amount is rounded to two decimals and formatted through setMoney.
 */
package com.jalrarix.shouloubao.tool;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.jalrarix.core.activity.BaseCommonActivity;
import com.jalrarix.shouloubao.R;
import com.jalrarix.shouloubao.tool.LoanCalActivity.LoanType;
import com.jalrarix.shouloubao.ui.util.MathUtil;
import com.jalrarix.shouloubao.ui.view.Topbar;

public class LoanCalMethodOneResultActivity extends BaseCommonActivity {

	private Topbar topbar;
	private LoanCalResultMethodOne result;

	@Override
	protected void preparedCreate(Bundle savedInstanceState) {
		setContentView(R.layout.loan_cal_method_one_result_layout);
		// Read under the literal key "LoanCalResultMethodOne"; the caller must use the same key,
		// or result is null when initData reads it.
		result = (LoanCalResultMethodOne) getIntent().getSerializableExtra("LoanCalResultMethodOne");
	}

	@Override
	protected void initView() {
		topbar = (Topbar) findViewById(R.id.topbar);
		topbar.setTitle(R.string.cal_result);
	}

	@Override
	protected void initData() {
		showTotals(this, result.getLoanType(),
				result.getUserLoanMoneyBusiness(), result.getTotalRepayBusiness(),
				result.getTotalRateBusiness(), result.getLoantimesBusiness(),
				result.getUserLoanMoneyFound(), result.getTotalRepayFound(),
				result.getTotalRateFound(), result.getLoantimesFound());
		setMoney(this, R.id.tvMonthRepayBusiness, result.getMonthRepayBusiness());
		setMoney(this, R.id.tvMonthRepayFound, result.getMonthRepayFound());
		// The combined monthly amount is not stored in the result; it is the sum of both parts, so
		// 3000.00 and 1000.00 show 4000.00.
		setMoney(this, R.id.tvMonthRepayAll, result.getMonthRepayBusiness() + result.getMonthRepayFound());
	}

	/** Fills the totals blocks shared by both result layouts; MIX also shows the sums. */
	static void showTotals(Activity a, LoanType type, double moneyB, double repayB, double rateB,
			int timesB, double moneyF, double repayF, double rateF, int timesF) {
		// MIX shows all three blocks, BUSINESS only the business block, and FOUND only the found
		// block. Both parts are filled either way, so a hidden block still holds text.
		a.findViewById(R.id.userLoanResultLayout).setVisibility(type == LoanType.MIX ? View.VISIBLE : View.GONE);
		a.findViewById(R.id.userLoanBusinessResultLayout).setVisibility(type != LoanType.FOUND ? View.VISIBLE : View.GONE);
		a.findViewById(R.id.userLoanFoundResultLayout).setVisibility(type != LoanType.BUSINESS ? View.VISIBLE : View.GONE);
		setMoney(a, R.id.tvUserLoanMoneyBusiness, moneyB);
		setMoney(a, R.id.tvTotalRepayBusiness, repayB);
		setMoney(a, R.id.tvTotalRateBusiness, rateB);
		((TextView) a.findViewById(R.id.tvLoanTimesBusiness)).setText(a.getString(R.string.cal_result_times, timesB));
		setMoney(a, R.id.tvUserLoanMoneyFound, moneyF);
		setMoney(a, R.id.tvTotalRepayFound, repayF);
		setMoney(a, R.id.tvTotalRateFound, rateF);
		((TextView) a.findViewById(R.id.tvLoanTimesFound)).setText(a.getString(R.string.cal_result_times, timesF));
		setMoney(a, R.id.tvUserLoanMoneyAll, moneyB + moneyF);
		setMoney(a, R.id.tvTotalRepayAll, repayB + repayF);
		setMoney(a, R.id.tvTotalRateAll, rateB + rateF);
	}

	/**
	 * Rounds to two places with convertDouble, then formats with d2StrWith2Dec into the
	 * cal_result_money string.
	 */
	static void setMoney(Activity a, int id, double money) {
		((TextView) a.findViewById(id)).setText(a.getString(R.string.cal_result_money,
				MathUtil.d2StrWith2Dec(MathUtil.convertDouble(money, 2))));
	}
}
