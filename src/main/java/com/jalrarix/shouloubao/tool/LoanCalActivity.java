/*
 * Computes mortgage repayments for a BUSINESS, FOUND or MIX loan and opens a screen showing the
 * result. initData fills the term and rate option lists and the default selections. Each picker
 * row launches LoanCalSelProActivity with a list's labels and the current index, and
 * onActivityResult maps the returned index back into that same list. The fields hold the current
 * choices, and setShowRate re-derives userFoundRate from the chosen business rate whenever it
 * shows FOUND or MIX rates. On calculate, the entered amounts are checked as numbers, then
 * calPayMethodOne or calPayMethodTwo builds the result object that is passed as an intent extra.
 */
package com.jalrarix.shouloubao.tool;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.jalrarix.core.activity.BaseCommonActivity;
import com.jalrarix.core.util.ActivityUtil;
import com.jalrarix.shouloubao.R;
import com.jalrarix.shouloubao.ui.util.MathUtil;
import com.jalrarix.shouloubao.ui.view.Topbar;

import java.util.ArrayList;
import java.util.List;

public class LoanCalActivity extends BaseCommonActivity {

	private RadioGroup bt_loan_type_group;
	private TextView lableUserBusinessLoanYear, tvUserBusinessLoanYear,
			tvUserBusinessRate, lableUserBusinessMoney, lableUserFoundMoney,
			lableUserFoundLoanYear,tvUserFoundLoanYear, tvShowUserBusinessRate,tvShowUserFoundRate, tvPayMethod;
	private EditText etUserBusinessMoney, etUserFoundMoney;
	private Topbar topbar;
	private Button btCal;

	private ViewGroup userBusinessMoneyLayout, userBusinessLoanYearLayout,
			userFoundMoneyLayout, userFoundLoanYearLayout;

	/**
	 * MIX runs both the business and the found calculation, each with its own amount and term.
	 * Both calculation methods copy the type into the result so the result screen knows which
	 * parts are filled.
	 */
	public enum LoanType {
		BUSINESS, FOUND, MIX
	}

	/**
	 * Current selections. The term and business rate fields are set in initData and replaced from
	 * picker results. userFoundRate is never picked directly and is only assigned by
	 * getFoundRateByBusinessRate.
	 */
	private LoanType userLoanType;
	private LoanYears userBusinessLoanYear, userFoundLoanYear;
	private BusinessRate userBusinessRate;
	private FoundRate userFoundRate;
	private double userBusinessMoney, userFoundMoney;
	/**
	 * One term list serves both year pickers, so an index returned for either request code is
	 * looked up here.
	 */
	private List<LoanYears> allLoanYear = new ArrayList<LoanYears>();
	private List<BusinessRate> allBusinessRate = new ArrayList<BusinessRate>();
	private List<FoundRate> allFoundRate = new ArrayList<FoundRate>();

	/**
	 * Index 0 routes to calPayMethodOne and any other index to calPayMethodTwo. payMethod holds
	 * the chosen index and is also sent to the picker as the preselected item.
	 */
	private String[] payMethodStr = new String[] { "等额本息", "等额本金" };
	private int payMethod = 0;

	/**
	 * Request codes given to startActivityForResult and matched in onActivityResult to decide
	 * which selection the returned index updates.
	 */
	public int ACTION_CODE_YEAR_BUSINESS = 1;
	public int ACTION_CODE_YEAR_FOUND = 2;
	public int ACTION_CODE_RATE = 3;
	public int ACTION_CODE_PAYMETHOD = 4;

	@Override
	protected void preparedCreate(Bundle savedInstanceState) {
		setContentView(R.layout.loan_cal_layout);
	}

	/**
	 * result_idx is the position chosen in the pros array that was sent. That array was built in
	 * list order, so the index addresses the matching list directly. Any result other than
	 * RESULT_OK, such as a back press, leaves the current selection unchanged.
	 */
	protected void onActivityResult(int requestCode, int resultCode,
			android.content.Intent data) {
		if (resultCode == RESULT_OK) {
			if (requestCode == ACTION_CODE_YEAR_BUSINESS) {
				int idx = data.getIntExtra("result_idx", -1);
				userBusinessLoanYear = allLoanYear.get(idx);
				tvUserBusinessLoanYear.setText(userBusinessLoanYear.getKey());
				// The shown rate comes from getRateByYear with the term, so it is refreshed after
				// a term or rate change. The pay method branch below skips this because it does
				// not affect the rate.
				setShowRate();
			} else if(requestCode == ACTION_CODE_YEAR_FOUND){
				int idx = data.getIntExtra("result_idx", -1);
				userFoundLoanYear = allLoanYear.get(idx);
				tvUserFoundLoanYear.setText(userFoundLoanYear.getKey());
				setShowRate();
			}else if (requestCode == ACTION_CODE_RATE) {
				int idx = data.getIntExtra("result_idx", -1);
				userBusinessRate = allBusinessRate.get(idx);
				tvUserBusinessRate.setText(userBusinessRate.getKey());
				setShowRate();
			} else if (requestCode == ACTION_CODE_PAYMETHOD) {
				int idx = data.getIntExtra("result_idx", -1);
				payMethod = idx;
				tvPayMethod.setText(payMethodStr[payMethod]);
			}
		}
	}

	/**
	 * Binds the views and wires the listeners. It must run before initData, which writes the
	 * default selections into these views.
	 */
	protected void initView() {
		topbar = (Topbar) findViewById(R.id.topbar);
		topbar.setTitle(R.string.text_loan_cal);

		bt_loan_type_group = (RadioGroup) findViewById(R.id.bt_loan_type_group);

		tvPayMethod = (TextView) findViewById(R.id.tvPayMethod);

		lableUserBusinessLoanYear = (TextView) findViewById(R.id.lableUserBusinessLoanYear);
		tvUserBusinessLoanYear = (TextView) findViewById(R.id.tvUserBusinessLoanYear);
		tvUserBusinessRate = (TextView) findViewById(R.id.tvUserBusinessRate);
		tvShowUserBusinessRate = (TextView) findViewById(R.id.tvShowUserBusinessRate);
		lableUserBusinessMoney = (TextView) findViewById(R.id.lableUserBusinessMoney);
		etUserBusinessMoney = (EditText) findViewById(R.id.etUserBusinessMoney);
		userBusinessMoneyLayout = (ViewGroup) findViewById(R.id.userBusinessMoneyLayout);
		userBusinessLoanYearLayout = (ViewGroup) findViewById(R.id.userBusinessLoanYearLayout);

		lableUserFoundLoanYear = (TextView) findViewById(R.id.lableUserFoundLoanYear);
		tvUserFoundLoanYear = (TextView) findViewById(R.id.tvUserFoundLoanYear);
		tvShowUserFoundRate = (TextView) findViewById(R.id.tvShowUserFoundRate);
		lableUserFoundMoney = (TextView) findViewById(R.id.lableUserFoundMoney);
		etUserFoundMoney = (EditText) findViewById(R.id.etUserFoundMoney);
		userFoundMoneyLayout = (ViewGroup) findViewById(R.id.userFoundMoneyLayout);
		userFoundLoanYearLayout = (ViewGroup) findViewById(R.id.userFoundLoanYearLayout);

		btCal = (Button) findViewById(R.id.btCal);

		// The checked button gets the blue title style and the other two the black label style.
		// Any id other than the business and found buttons is treated as MIX. showView and
		// setShowRate run only after userLoanType is updated, because both branch on it.
		bt_loan_type_group
				.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

					@Override
					public void onCheckedChanged(RadioGroup group, int checkedId) {
						if (checkedId == R.id.bt_business) {
							userLoanType = LoanType.BUSINESS;
							((RadioButton) findViewById(R.id.bt_business))
									.setTextAppearance(LoanCalActivity.this, R.style.title_cal_18_blue);
							((RadioButton) findViewById(R.id.bt_found))
									.setTextAppearance(LoanCalActivity.this, R.style.label_cal_18_black);
							((RadioButton) findViewById(R.id.bt_mix))
									.setTextAppearance(LoanCalActivity.this, R.style.label_cal_18_black);
						} else if (checkedId == R.id.bt_found) {
							userLoanType = LoanType.FOUND;
							((RadioButton) findViewById(R.id.bt_found))
									.setTextAppearance(LoanCalActivity.this, R.style.title_cal_18_blue);
							((RadioButton) findViewById(R.id.bt_business))
									.setTextAppearance(LoanCalActivity.this, R.style.label_cal_18_black);
							((RadioButton) findViewById(R.id.bt_mix))
									.setTextAppearance(LoanCalActivity.this, R.style.label_cal_18_black);
						} else {
							userLoanType = LoanType.MIX;
							((RadioButton) findViewById(R.id.bt_mix))
									.setTextAppearance(LoanCalActivity.this, R.style.title_cal_18_blue);
							((RadioButton) findViewById(R.id.bt_business))
									.setTextAppearance(LoanCalActivity.this, R.style.label_cal_18_black);
							((RadioButton) findViewById(R.id.bt_found))
									.setTextAppearance(LoanCalActivity.this, R.style.label_cal_18_black);
						}
						showView();
						setShowRate();
					}
				});

		// Each picker row opens LoanCalSelProActivity with the option labels in pros, the current
		// position in idx and a title. The request code tells onActivityResult which field to
		// update.
		tvPayMethod.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(LoanCalActivity.this,
						LoanCalSelProActivity.class);
				intent.putExtra("pros", payMethodStr);
				intent.putExtra("idx", payMethod);
				intent.putExtra("title", "还款方式");
				startActivityForResult(intent,ACTION_CODE_PAYMETHOD);
			}
		});
		tvUserBusinessLoanYear.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(LoanCalActivity.this,
						LoanCalSelProActivity.class);
				// getClaBeanKeys keeps list order, so the position picked maps straight back to
				// allLoanYear.
				intent.putExtra("pros", getClaBeanKeys(allLoanYear).toArray(
						new String[0]));
				intent.putExtra("idx",
						allLoanYear.indexOf(userBusinessLoanYear));
				intent.putExtra("title", "贷款期限");
				startActivityForResult(intent, ACTION_CODE_YEAR_BUSINESS);
			}
		});

		tvUserFoundLoanYear.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(LoanCalActivity.this,
						LoanCalSelProActivity.class);
				intent.putExtra("pros", getClaBeanKeys(allLoanYear).toArray(
						new String[0]));
				// Uses the same term list as the business picker but preselects and updates the
				// separate found term.
				intent.putExtra("idx", allLoanYear.indexOf(userFoundLoanYear));
				intent.putExtra("title", "贷款期限");
				startActivityForResult(intent, ACTION_CODE_YEAR_FOUND);
			}
		});
		// Only the business rate can be picked. The found rate follows it through
		// getFoundRateByBusinessRate the next time setShowRate runs.
		tvUserBusinessRate.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(LoanCalActivity.this,
						LoanCalSelProActivity.class);
				intent.putExtra("pros", getClaBeanKeys(allBusinessRate)
						.toArray(new String[0]));
				intent.putExtra("idx",
						allBusinessRate.indexOf(userBusinessRate));
				intent.putExtra("title", "按揭利率");
				startActivityForResult(intent, ACTION_CODE_RATE);
			}
		});

		btCal.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Each amount must be a number, as calPayMethodOne or calPayMethodTwo parses it
				// with Double.parseDouble. In MIX both amounts are required.
				if (userLoanType == LoanType.BUSINESS) {
					String s = etUserBusinessMoney.getText().toString();
					if (!isAmount(s)) {
						ActivityUtil
								.showToast(LoanCalActivity.this,R.string.msg_empty_business_money);
						return;
					}

				} else if (userLoanType == LoanType.FOUND) {
					String s = etUserFoundMoney.getText().toString();
					if (!isAmount(s)) {
						ActivityUtil
								.showToast(LoanCalActivity.this,R.string.msg_empty_found_money);

						return;
					}
				} else {
					// MIX checks the business amount first, so when both fields are invalid only
					// the business toast appears.
					String s = etUserBusinessMoney.getText().toString();
					if (!isAmount(s)) {
						ActivityUtil
								.showToast(LoanCalActivity.this,R.string.msg_empty_business_money);
						return;
					}
					s= etUserFoundMoney.getText().toString();
					if (!isAmount(s)) {
						ActivityUtil
								.showToast(LoanCalActivity.this,R.string.msg_empty_found_money);
						return;
					}
				}
				// Each result object travels as an extra, so its class must fit one of the
				// Serializable or Parcelable putExtra overloads. The two result screens read
				// different extra names.
				Intent intent;
				if (payMethod == 0) {
					LoanCalResultMethodOne result = calPayMethodOne();
					intent = new Intent(LoanCalActivity.this,
							LoanCalMethodOneResultActivity.class);
					intent.putExtra("LoanCalResultMethodOne", result);
					startActivity(intent);
				} else {
					LoanCalResultMethodTwo result = calPayMethodTwo();
					intent = new Intent(LoanCalActivity.this,
							LoanCalMethodTwoResultActivity.class);
					intent.putExtra(LoanCalResultMethodTwo.INTENT_NAME, result);
					startActivity(intent);
				}

			}
		});
	}

	/**
	 * Fills the option lists, then reads default entries by index, so the lists must be filled
	 * first. Business entries carry four rates and found entries two, chosen through getRateByYear
	 * from the term. Each business key and its found key share the text before the 日 character,
	 * which is how getFoundRateByBusinessRate pairs them.
	 */
	@Override
	protected void initData() {
		//添加贷款利率
		allBusinessRate.add(new BusinessRate("12年07月06日利率(1.1倍)", 0.0660,0.0677,0.0704,0.0721));
		allBusinessRate.add(new BusinessRate("12年07月06日利率(85折)", 0.0510,0.0523,0.0544,0.0557));
		allBusinessRate.add(new BusinessRate("12年07月06日利率(8折)", 0.0480,0.0492,0.0512,0.0524));
		allBusinessRate.add(new BusinessRate("12年07月06日利率(7折)", 0.0420,0.0431,0.0448,0.0459));
		allBusinessRate.add(new BusinessRate("12年07月06日基准利率", 0.0600,0.0615,0.0640,0.0655));
		
		allBusinessRate.add(new BusinessRate("12年06月08日利率(1.1倍)", 0.0694,0.0704,0.0732,0.0748));
		allBusinessRate.add(new BusinessRate("12年06月08日利率(85折)", 0.0536,0.0544,0.0565,0.0578));
		allBusinessRate.add(new BusinessRate("12年06月08日利率(8折)", 0.0505,0.0512,0.0532,0.0544));
		allBusinessRate.add(new BusinessRate("12年06月08日基准利率", 0.0631,0.0640,0.0665,0.0680));

		allBusinessRate.add(new BusinessRate("11年07月07日利率(1.1倍)", 0.0722,0.0732,0.0759,0.0775));
		allBusinessRate.add(new BusinessRate("11年07月07日利率(85折)", 0.0558,0.0565,0.0586,0.0599));
		allBusinessRate.add(new BusinessRate("11年07月07日基准利率", 0.0656,0.0665,0.0690,0.0705));
		
		allBusinessRate.add(new BusinessRate("11年04月06日利率(1.1倍)", 0.0694,0.0704,0.0732,0.0748));
		allBusinessRate.add(new BusinessRate("11年04月06日利率(85折)", 0.0536,0.0544,0.0565,0.0578));
		allBusinessRate.add(new BusinessRate("11年04月06日利率(7折)", 0.0442,0.0448,0.0466,0.0476));
		allBusinessRate.add(new BusinessRate("11年04月06日基准利率", 0.0631,0.0640,0.0665,0.0680));
		
		allBusinessRate.add(new BusinessRate("11年02月09日利率(1.1倍)", 0.0667,0.0671,0.0710,0.0726));
		allBusinessRate.add(new BusinessRate("11年02月09日利率(85折)", 0.0515,0.0519,0.0548,0.0561));
		allBusinessRate.add(new BusinessRate("11年02月09日利率(7折)", 0.0424,0.0427,0.0452,0.0462));
		allBusinessRate.add(new BusinessRate("11年02月09日基准利率", 0.0606,0.0610,0.0645,0.0660));
		
		//添加公积金利率
		allFoundRate.add(new FoundRate("12年07月06日",0.04,0.045));
		allFoundRate.add(new FoundRate("12年06月08日",0.042,0.047));
		allFoundRate.add(new FoundRate("11年07月07日",0.0445,0.049));
		allFoundRate.add(new FoundRate("11年04月06日",0.042,0.047));
		allFoundRate.add(new FoundRate("11年02月09日",0.04,0.045));

		//添加贷款年限
		for (int i = 1; i <= 30; i++) {
			// Terms run from 1 to 30 years and are stored as month counts. For example, i = 20
			// gives times 240 and a key showing 240 periods. An entry's list position is i - 1.
			String key = i + "年(" + i * 12 + "期)";
			allLoanYear.add(new LoanYears(key, i * 12));
		}

		userLoanType = LoanType.BUSINESS;
		// Index 19 is the 20-year, 240-period term. Index 4 is the fifth business entry, the last
		// one of the first group.
		userBusinessLoanYear = allLoanYear.get(19);
		userFoundLoanYear = allLoanYear.get(19);
		userBusinessRate = allBusinessRate.get(4);
		userBusinessMoney = 0;
		userFoundMoney = 0;

		tvUserBusinessLoanYear.setText(userBusinessLoanYear.getKey());
		tvUserFoundLoanYear.setText(userFoundLoanYear.getKey());
		tvUserBusinessRate.setText(userBusinessRate.getKey());
		// In BUSINESS mode setShowRate leaves userFoundRate unassigned. It is first derived when
		// the type changes to FOUND or MIX, which happens before any calculation that reads it.
		tvPayMethod.setText(payMethodStr[payMethod]);
		showView();
		setShowRate();
	}

	/**
	 * BUSINESS and FOUND show only their own amount and term rows and hide those rows' labels. The
	 * labels appear only in MIX, where both rows are shown together.
	 */
	private void showView() {
		if (userLoanType == LoanType.BUSINESS) {
			lableUserBusinessMoney.setVisibility(View.GONE);
			userFoundMoneyLayout.setVisibility(View.GONE);
			userBusinessMoneyLayout.setVisibility(View.VISIBLE);

			lableUserBusinessLoanYear.setVisibility(View.GONE);
			userFoundLoanYearLayout.setVisibility(View.GONE);
			userBusinessLoanYearLayout.setVisibility(View.VISIBLE);
		} else if (userLoanType == LoanType.FOUND) {
			lableUserFoundMoney.setVisibility(View.GONE);
			userFoundMoneyLayout.setVisibility(View.VISIBLE);
			userBusinessMoneyLayout.setVisibility(View.GONE);

			lableUserFoundLoanYear.setVisibility(View.GONE);
			userFoundLoanYearLayout.setVisibility(View.VISIBLE);
			userBusinessLoanYearLayout.setVisibility(View.GONE);
		} else {
			lableUserBusinessMoney.setVisibility(View.VISIBLE);
			lableUserFoundMoney.setVisibility(View.VISIBLE);
			userFoundMoneyLayout.setVisibility(View.VISIBLE);
			userBusinessMoneyLayout.setVisibility(View.VISIBLE);

			lableUserFoundLoanYear.setVisibility(View.VISIBLE);
			lableUserBusinessLoanYear.setVisibility(View.VISIBLE);
			userFoundLoanYearLayout.setVisibility(View.VISIBLE);
			userBusinessLoanYearLayout.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Shows the annual rate for the current type and term. In FOUND and MIX it first re-derives
	 * userFoundRate from the business rate, so picking a business rate also changes the found rate
	 * shown. For example, a 0.0655 rate is shown as 6.55% through rateToString.
	 */
	private void setShowRate() {
		if (userLoanType == LoanType.BUSINESS) {
			tvShowUserBusinessRate.setText(getResources().getString(R.string.business_rate, rateToString(userBusinessRate
					.getRateByYear(userBusinessLoanYear))));
			tvShowUserBusinessRate.setVisibility(View.VISIBLE);
			tvShowUserFoundRate.setVisibility(View.GONE);
		} else if (userLoanType == LoanType.FOUND) {
			getFoundRateByBusinessRate(userBusinessRate);
			tvShowUserFoundRate.setText(getResources().getString(R.string.found_rate, rateToString(userFoundRate
					.getRateByYear(userFoundLoanYear))));
			tvShowUserBusinessRate.setVisibility(View.GONE);
			tvShowUserFoundRate.setVisibility(View.VISIBLE);
		} else {
			tvShowUserBusinessRate.setText(getResources().getString(R.string.business_rate, rateToString(userBusinessRate
					.getRateByYear(userBusinessLoanYear))));
			getFoundRateByBusinessRate(userBusinessRate);
			tvShowUserFoundRate.setText(getResources().getString(R.string.found_rate, rateToString(userFoundRate
					.getRateByYear(userFoundLoanYear))));
			tvShowUserBusinessRate.setVisibility(View.VISIBLE);
			tvShowUserFoundRate.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Collects labels in list order so that picker positions equal list indexes. An empty list
	 * gives an empty option array.
	 */
	private List<String> getClaBeanKeys(List<? extends CalBean> ls) {
		List<String> keys = new ArrayList<String>();
		for (CalBean bean : ls) {
			keys.add(bean.getKey());
		}
		return keys;
	}

	/**
	 * Returns true when Double.parseDouble accepts the text. Empty or non-numeric text throws
	 * NumberFormatException and gives false, which the calculate handler turns into a toast.
	 */
	private boolean isAmount(String s) {
		try {
			Double.parseDouble(s);
			return true;
		} catch (NumberFormatException e) {
			return false;
		}
	}

	/**
	 * Converts a fraction to a percent string rounded to 2 decimals, e.g. 0.0705 becomes "7.05%"
	 * rather than the double product's "7.049999999999999%".
	 */
	private String rateToString(double rate) {
		return MathUtil.convertDouble(rate * 10000 / 100, 2) + "%";
	}

	/**
	 * Cuts the business key at its first 日 and selects the found entry whose key starts with that
	 * prefix. If several entries match, the last one wins; if none match, userFoundRate keeps its
	 * previous value. The business key must contain 日, because indexOf would return -1 and
	 * substring would throw.
	 */
	private void getFoundRateByBusinessRate(BusinessRate businessRate) {
		String s = businessRate.getKey();
		s = s.substring(0, s.indexOf("日"));
		for (FoundRate foundRate : allFoundRate) {
			if (foundRate.getKey().startsWith(s)) {
				userFoundRate = foundRate;
			}
		}
	}

	/**
	 * 等额本息
	 */
	private LoanCalResultMethodOne calPayMethodOne() {
		// Uses the equal-payment formula for each part. With r the monthly rate and n the number
		// of periods, the payment is P*r*(1+r)^n/((1+r)^n-1). For example, an entry of 10 gives P
		// = 100000; an annual rate of 0.06 gives r = 0.005; with n = 12, interest is about
		// 3279.72, the total is 103279.72 and the monthly payment is 8606.64.
		LoanCalResultMethodOne result = new LoanCalResultMethodOne();
		result.setLoanType(userLoanType);
		if (userLoanType == LoanType.BUSINESS || userLoanType == LoanType.MIX) {
			double userLoanMoney, userLoanRate;
			int loantimes;
			double totalRate, totalRepay,monthRepay;
			// 单位(元)
			userLoanMoney = Double.parseDouble(etUserBusinessMoney.getText()
					.toString()) * 10000;
			// 单位(期)
			loantimes = userBusinessLoanYear.getTimes();
			// 每期月利率
			userLoanRate = userBusinessRate.getRateByYear(userBusinessLoanYear)
					/ 12;
			// 利息总额=期数*本金*月利率*(1+月利率)^期数/[(1+月利率)^期数-1]-本金
			totalRate = MathUtil
					.convertDouble(
							(loantimes * userLoanMoney * userLoanRate * Math
									.pow(1 + userLoanRate, loantimes))
									/ (Math.pow(1 + userLoanRate, loantimes) - 1)
									- userLoanMoney, 2);
			// 总计还款额=本金+利息
			totalRepay = MathUtil.convertDouble(totalRate + userLoanMoney, 2);
			// 每期月还款额=总计还款额/期数
			monthRepay = MathUtil.convertDouble(totalRepay / loantimes, 2);
			
			// Interest is rounded to cents first, and the total and the monthly payment are
			// derived from the rounded values. So monthly times periods can differ from the total
			// by a few cents.
			result.setLoantimesBusiness(loantimes);
			result.setMonthRepayBusiness(monthRepay);
			result.setTotalRateBusiness(totalRate);
			result.setTotalRepayBusiness(totalRepay);
			result.setUserLoanMoneyBusiness(userLoanMoney);
		}
		// Repeats the same steps for the found part with userFoundRate and the separate found
		// term. In MIX both parts are stored on one result.
		if (userLoanType == LoanType.FOUND || userLoanType == LoanType.MIX) {
			double userLoanMoney, userLoanRate;
			int loantimes;
			double totalRate, totalRepay,monthRepay;
			// 单位(元)
			userLoanMoney = Double.parseDouble(etUserFoundMoney.getText()
					.toString()) * 10000;
			// 单位(期)
			loantimes = userFoundLoanYear.getTimes();
			// 每期月利率
			userLoanRate = userFoundRate.getRateByYear(userFoundLoanYear) / 12;
			// 利息总额=期数*本金*月利率*(1+月利率)^期数/[(1+月利率)^期数-1]-本金
			totalRate = MathUtil
					.convertDouble(
							(loantimes * userLoanMoney * userLoanRate * Math
									.pow(1 + userLoanRate, loantimes))
									/ (Math.pow(1 + userLoanRate, loantimes) - 1)
									- userLoanMoney, 2);
			// 总计还款额=本金+利息
			totalRepay = MathUtil.convertDouble(totalRate + userLoanMoney, 2);
			// 每期月还款额=总计还款额/期数
			monthRepay = MathUtil.convertDouble(totalRepay / loantimes, 2);
			
			result.setLoantimesFound(loantimes);
			result.setMonthRepayFound(monthRepay);
			result.setTotalRateFound(totalRate);
			result.setTotalRepayFound(totalRepay);
			result.setUserLoanMoneyFound(userLoanMoney);
		}
		return result;
	}

	/**
	 * 等额本金
	 */
	private LoanCalResultMethodTwo calPayMethodTwo() {
		// Builds an equal-principal schedule: each period repays P/n of principal plus interest on
		// the balance still owed, which before period i is P*(n-i+1)/n. For example, P = 120000, r
		// = 0.005 and n = 12 give 10600 for the first period, 10050 for the last, and 3900 total
		// interest, which matches r*P*(n+1)/2.
		LoanCalResultMethodTwo result = new LoanCalResultMethodTwo();
		result.setLoanType(userLoanType);
		if (userLoanType == LoanType.BUSINESS || userLoanType == LoanType.MIX) {
			List<Double> monthRepays = new ArrayList<Double>();
			double userLoanMoney, userLoanRate;
			int loantimes;
			double totalRate, totalRepay;
			// 单位(元)
			userLoanMoney = Double.parseDouble(etUserBusinessMoney.getText()
					.toString()) * 10000;
			// 单位(期)
			loantimes = userBusinessLoanYear.getTimes();
			// 每期月利率
			userLoanRate = userBusinessRate.getRateByYear(userBusinessLoanYear)
					/ 12;
			// 利息总额=月利率*本金*(期数+1)/2
			totalRate = userLoanRate * userLoanMoney * (loantimes + 1)
					/ 2;
			// 还款总额=本金+利息
			totalRepay = totalRate+ userLoanMoney;		
			// 每期还款数=本金 / 期数 + 本金 * 利率*（期数-当前期数+1)/期数
			double monthPrincipal = userLoanMoney / loantimes;
			
			// Adds one entry per period, each rounded on its own, so the list can sum to a few
			// cents away from the separately rounded total.
			for(int i=1;i<=loantimes;i++){
				double monthRepay = userLoanMoney * userLoanRate * (loantimes - i + 1)
						/ loantimes;
				monthRepay = monthPrincipal + monthRepay;
				monthRepays.add(MathUtil.convertDouble(monthRepay, 2));
			}
			result.setLoantimesBusiness(loantimes);
			result.setMonthRepayBusinesses(monthRepays);
			result.setTotalRateBusiness(MathUtil.convertDouble(totalRate, 2));
			result.setTotalRepayBusiness(MathUtil.convertDouble(totalRepay, 2));
			result.setUserLoanMoneyBusiness(MathUtil.convertDouble(userLoanMoney, 2));
		}
		// The found part uses the same schedule with userFoundRate and userFoundLoanYear. In MIX
		// both lists are set on the same result.
		if (userLoanType == LoanType.FOUND || userLoanType == LoanType.MIX) {
			List<Double> monthRepays = new ArrayList<Double>();
			double userLoanMoney, userLoanRate;
			int loantimes;
			double totalRate, totalRepay;
			// 单位(元)
			userLoanMoney = Double.parseDouble(etUserFoundMoney.getText()
					.toString()) * 10000;
			// 单位(期)
			loantimes = userFoundLoanYear.getTimes();
			// 每期月利率
			userLoanRate = userFoundRate.getRateByYear(userFoundLoanYear)
					/ 12;
			// 利息总额=月利率*本金*(期数+1)/2
			totalRate = userLoanRate * userLoanMoney * (loantimes + 1)
					/ 2;
			// 还款总额=本金+利息
			totalRepay = totalRate+ userLoanMoney;		
			
			// 每期还款数=本金 / 期数 + 本金 * 利率*（期数-当前期数+1)/期数
			double monthPrincipal = userLoanMoney / loantimes;
			
			for(int i=1;i<=loantimes;i++){
				double monthRepay = userLoanMoney * userLoanRate * (loantimes - i + 1)
						/ loantimes;
				monthRepay = monthPrincipal + monthRepay;
				monthRepays.add(MathUtil.convertDouble(monthRepay, 2));
			}
			result.setLoantimesFound(loantimes);
			result.setMonthRepayFounds(monthRepays);
			result.setTotalRateFound(MathUtil.convertDouble(totalRate, 2));
			result.setTotalRepayFound(MathUtil.convertDouble(totalRepay, 2));
			result.setUserLoanMoneyFound(MathUtil.convertDouble(userLoanMoney, 2));
		}
		return result;
	}

}
