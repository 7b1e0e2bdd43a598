/*
 * Shows a LoanCalResultMethodTwo passed in through the Intent. It reuses the totals blocks through
 * LoanCalMethodOneResultActivity.showTotals and adds a list with one row per entry of
 * getAdapterDataList. initData works out once which money columns the loan type shows and keeps
 * those visibilities in fields. The adapter reads those fields and the result's two terms for
 * every row.
 */
package com.jalrarix.shouloubao.tool;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.jalrarix.core.activity.BaseCommonActivity;
import com.jalrarix.shouloubao.R;
import com.jalrarix.shouloubao.tool.LoanCalActivity.LoanType;
import com.jalrarix.shouloubao.ui.util.MathUtil;
import com.jalrarix.shouloubao.ui.view.Topbar;

import java.util.List;

public class LoanCalMethodTwoResultActivity extends BaseCommonActivity {

	private Topbar topbar;
	private ListView mothRepays;
	private LoanCalResultMethodTwo result;
	private List<AdapterDataList> data;
	/**
	 * Each holds View.VISIBLE or View.GONE for one column. They are set in initData before the
	 * adapter is attached and are used for the header labels and every row.
	 */
	private int businessVisible, foundVisible, allVisible;

	@Override
	protected void preparedCreate(Bundle savedInstanceState) {
		setContentView(R.layout.loan_cal_method_two_result_layout);
		result = (LoanCalResultMethodTwo) getIntent().getSerializableExtra(LoanCalResultMethodTwo.INTENT_NAME);
	}

	@Override
	protected void initView() {
		topbar = (Topbar) findViewById(R.id.topbar);
		topbar.setTitle(R.string.cal_result);
		mothRepays = (ListView) findViewById(R.id.mothRepays);
	}

	@Override
	protected void initData() {
		LoanType type = result.getLoanType();
		LoanCalMethodOneResultActivity.showTotals(this, type,
				result.getUserLoanMoneyBusiness(), result.getTotalRepayBusiness(),
				result.getTotalRateBusiness(), result.getLoantimesBusiness(),
				result.getUserLoanMoneyFound(), result.getTotalRepayFound(),
				result.getTotalRateFound(), result.getLoantimesFound());
		// Columns follow the loan type; the "all" column is for MIX only.
		businessVisible = type != LoanType.FOUND ? View.VISIBLE : View.GONE;
		foundVisible = type != LoanType.BUSINESS ? View.VISIBLE : View.GONE;
		allVisible = type == LoanType.MIX ? View.VISIBLE : View.GONE;
		findViewById(R.id.labelMonthRepayBusiness).setVisibility(businessVisible);
		findViewById(R.id.labelMonthRepayFound).setVisibility(foundVisible);
		findViewById(R.id.labelMonthRepayAll).setVisibility(allVisible);
		// The adapter reads this list directly, with one AdapterDataList per row.
		data = result.getAdapterDataList();
		mothRepays.setAdapter(new MonthAdapter());
	}

	private class MonthAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return data.size();
		}

		@Override
		public AdapterDataList getItem(int position) {
			return data.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View view, ViewGroup parent) {
			// Rows are recycled, so setCell below sets visibility and text on every call instead
			// of keeping values from an earlier row.
			if (view == null) {
				view = LayoutInflater.from(LoanCalMethodTwoResultActivity.this).inflate(
						R.layout.item_list_loan_cal_method_two_result, parent, false);
			}
			AdapterDataList item = getItem(position);
			int month = item.getLoantime();
			((TextView) view.findViewById(R.id.tvMonth)).setText(String.valueOf(month));
			// In MIX a part whose term has ended shows nothing for that month.
			setCell(view, R.id.tvMonthRepayBusiness, businessVisible,
					month <= result.getLoantimesBusiness(), item.getMonthRepayBusiness());
			// For example, with a business term of 120, a found term of 240 and month 150, the
			// business cell is empty and the found cell shows its amount.
			setCell(view, R.id.tvMonthRepayFound, foundVisible,
					month <= result.getLoantimesFound(), item.getMonthRepayFound());
			// The all column passes true, so it shows an amount every month whenever it is
			// visible.
			setCell(view, R.id.tvMonthRepayAll, allVisible, true, item.getMonthRepayAll());
			return view;
		}

		private void setCell(View view, int id, int visibility, boolean inTerm, double money) {
			TextView tv = (TextView) view.findViewById(id);
			tv.setVisibility(visibility);
			// Unlike setMoney, amounts here are formatted without convertDouble and without the
			// money string.
			tv.setText(inTerm ? MathUtil.d2StrWith2Dec(money) : "");
		}
	}
}
