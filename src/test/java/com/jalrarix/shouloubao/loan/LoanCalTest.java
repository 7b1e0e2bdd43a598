/*
 * Drives the loan calculator screen under Robolectric. It clicks the term, rate and
 * repayment-method fields, answers the picker each one starts, fills the amount fields and presses
 * calculate. It then checks the labels, the serialized result carried by the started intent, and
 * the result screens built from that intent. The helpers keep the order the screen needs: a field
 * click must start its picker before an answer can be delivered, and calculate only yields an
 * intent when the input was accepted. Amounts are typed in units of ten thousand yuan, so "100"
 * shows as 1,000,000.00 yuan.
 */
package com.jalrarix.shouloubao.loan;

import static com.jalrarix.shouloubao.TestSupport.row;
import static com.jalrarix.shouloubao.TestSupport.shown;
import static com.jalrarix.shouloubao.TestSupport.text;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.jalrarix.shouloubao.R;
import com.jalrarix.shouloubao.tool.AdapterDataList;
import com.jalrarix.shouloubao.tool.LoanCalActivity;
import com.jalrarix.shouloubao.tool.LoanCalMethodOneResultActivity;
import com.jalrarix.shouloubao.tool.LoanCalMethodTwoResultActivity;
import com.jalrarix.shouloubao.tool.LoanCalResultMethodOne;
import com.jalrarix.shouloubao.tool.LoanCalResultMethodTwo;
import com.jalrarix.shouloubao.tool.LoanCalSelProActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class LoanCalTest {
	/**
	 * Field ids the picker helpers reuse: business term, provident-fund term, rate table and
	 * repayment method.
	 */
	private static final int YEAR = R.id.tvUserBusinessLoanYear, FOUND_YEAR = R.id.tvUserFoundLoanYear,
			RATE = R.id.tvUserBusinessRate, METHOD = R.id.tvPayMethod;

	/**
	 * setup() runs the activity through create, start and resume, so its views and defaults are in
	 * place before any click.
	 */
	private static LoanCalActivity open() {
		return Robolectric.buildActivity(LoanCalActivity.class).setup().get();
	}

	/** Clicks a field, returns the picker intent it started and answers it with the choice at idx. */
	private static Intent pick(LoanCalActivity a, int field, int idx) {
		// The click must start the picker; otherwise getNextStartedActivity is null and
		// receiveResult gets a null intent.
		a.findViewById(field).performClick();
		Intent intent = Shadows.shadowOf(a).getNextStartedActivity();
		// Delivers the answer as if the picker finished with RESULT_OK, using the "result_idx"
		// extra the real picker returns, so the calculator updates without running the picker
		// activity.
		Shadows.shadowOf(a).receiveResult(intent, Activity.RESULT_OK, new Intent().putExtra("result_idx", idx));
		return intent;
	}

	/**
	 * Returns null when the calculator refused the input and started nothing, which is how the
	 * validation tests detect a rejected amount.
	 */
	private static Intent calculate(LoanCalActivity a, String business, String found) {
		((EditText) a.findViewById(R.id.etUserBusinessMoney)).setText(business);
		((EditText) a.findViewById(R.id.etUserFoundMoney)).setText(found);
		a.findViewById(R.id.btCal).performClick();
		return Shadows.shadowOf(a).getNextStartedActivity();
	}

	@Test
	public void opensWithDefaultsAndLoanTypeSwitchesRowsAndRates() {
		LoanCalActivity a = open();
		// Defaults are term index 19 of the 30 whole-year choices (20 years), the base rate table
		// and equal installments; 20 years falls in the over-five-years business band of 6.55%.
		assertEquals("20年(240期)", text(a, YEAR));
		assertEquals("12年07月06日基准利率", text(a, RATE));
		assertEquals("等额本息", text(a, METHOD));
		assertEquals("商贷利率：6.55%", text(a, R.id.tvShowUserBusinessRate));
		// A business-only loan shows the money row without its business label and keeps the
		// provident-fund row and rate hidden; the labels appear only in mixed mode, where the two
		// amounts must be told apart.
		assertTrue(shown(a, R.id.userBusinessMoneyLayout) && !shown(a, R.id.lableUserBusinessMoney));
		assertTrue(!shown(a, R.id.userFoundMoneyLayout) && !shown(a, R.id.tvShowUserFoundRate));

		a.findViewById(R.id.bt_found).performClick();
		assertTrue(shown(a, R.id.userFoundMoneyLayout) && shown(a, R.id.userFoundLoanYearLayout));
		assertTrue(!shown(a, R.id.userBusinessMoneyLayout) && !shown(a, R.id.userBusinessLoanYearLayout));
		assertTrue(!shown(a, R.id.lableUserFoundMoney) && !shown(a, R.id.tvShowUserBusinessRate));
		assertEquals("公积金利率：4.5%", text(a, R.id.tvShowUserFoundRate));

		// Mixed mode shows both amount rows, both term labels and both rate lines at once.
		a.findViewById(R.id.bt_mix).performClick();
		for (int id : new int[] { R.id.userBusinessMoneyLayout, R.id.userFoundMoneyLayout, R.id.lableUserBusinessMoney,
				R.id.lableUserFoundMoney, R.id.lableUserBusinessLoanYear, R.id.lableUserFoundLoanYear,
				R.id.tvShowUserBusinessRate, R.id.tvShowUserFoundRate })
			assertTrue(shown(a, id));
	}

	@Test
	public void pickerShowsChoicesAndThePickedOneComesBack() {
		LoanCalActivity a = open();
		a.findViewById(YEAR).performClick();
		Intent intent = Shadows.shadowOf(a).getNextStartedActivity();
		assertEquals(LoanCalSelProActivity.class.getName(), intent.getComponent().getClassName());
		// The term picker gets all 30 choices and the current index; index 2 is the third year.
		assertEquals(30, intent.getStringArrayExtra("pros").length);
		assertEquals("3年(36期)", intent.getStringArrayExtra("pros")[2]);
		assertEquals(19, intent.getIntExtra("idx", -1));

		LoanCalSelProActivity sel = Robolectric.buildActivity(LoanCalSelProActivity.class, intent).setup().get();
		assertEquals("贷款期限", text(sel, R.id.title));
		ListView list = (ListView) sel.findViewById(R.id.listView);
		// The picker marks only the currently selected row with its inc_cal_pro indicator, here
		// index 19, not the row about to be tapped.
		assertEquals(View.VISIBLE, row(list, 19).findViewById(R.id.inc_cal_pro).getVisibility());
		assertEquals(View.INVISIBLE, row(list, 2).findViewById(R.id.inc_cal_pro).getVisibility());
		// Tapping row 2 finishes the picker with RESULT_OK, and its result intent is fed back to
		// the calculator as the system would.
		list.performItemClick(row(list, 2), 2, 2);
		assertTrue(sel.isFinishing());
		assertEquals(Activity.RESULT_OK, Shadows.shadowOf(sel).getResultCode());
		Intent back = Shadows.shadowOf(sel).getResultIntent();
		Shadows.shadowOf(a).receiveResult(intent, Shadows.shadowOf(sel).getResultCode(), back);
		assertEquals("3年(36期)", text(a, YEAR));
		// Three years falls in the 1-to-3-year business band, so the shown rate drops from 6.55%
		// to 6.15%.
		assertEquals("商贷利率：6.15%", text(a, R.id.tvShowUserBusinessRate));

		Intent rates = pick(a, RATE, 0);
		assertEquals("按揭利率", rates.getStringExtra("title"));
		// The rate picker opens at index 4, the default base table. Picking 0 selects the 1.1
		// times table, and 6.15 x 1.1 = 6.765 shows rounded to 6.77%.
		assertEquals(4, rates.getIntExtra("idx", -1));
		assertEquals("12年07月06日利率(1.1倍)", text(a, RATE));
		assertEquals("商贷利率：6.77%", text(a, R.id.tvShowUserBusinessRate));

		Intent methods = pick(a, METHOD, 1);
		assertArrayEquals(new String[] { "等额本息", "等额本金" }, methods.getStringArrayExtra("pros"));
		assertEquals("还款方式", methods.getStringExtra("title"));
		assertEquals("等额本金", text(a, METHOD));
	}

	/** 100 (10k yuan) business over 20 years at 6.55%, equal installments. */
	@Test
	public void equalInstallmentsNeedAnAmountAndShowTheComputedResult() {
		LoanCalActivity a = open();
		// An empty business amount starts nothing and shows the business-amount prompt; the toast
		// is reset so the next check cannot pass on this old toast.
		assertNull(calculate(a, "", ""));
		assertEquals("请输入商业贷款金额", ShadowToast.getTextOfLatestToast());
		ShadowToast.reset();
		// A lone decimal point counts as no amount rather than as zero.
		assertNull(calculate(a, ".", ""));
		assertEquals("请输入商业贷款金额", ShadowToast.getTextOfLatestToast());

		Intent intent = calculate(a, "100", "");
		assertEquals(LoanCalMethodOneResultActivity.class.getName(), intent.getComponent().getClassName());
		LoanCalResultMethodOne r = (LoanCalResultMethodOne) intent.getSerializableExtra("LoanCalResultMethodOne");
		assertEquals(240, r.getLoantimesBusiness());
		// The monthly rate is 6.55% / 12 ≈ 0.0054583. The annuity over 240 months gives 7,485.20 a
		// month, so 7,485.20 x 240 ≈ 1,796,447.27 is repaid and 796,447.27 of that is interest.
		assertEquals(796447.27, r.getTotalRateBusiness(), 0.001);
		assertEquals(1796447.27, r.getTotalRepayBusiness(), 0.001);
		assertEquals(7485.20, r.getMonthRepayBusiness(), 0.001);

		Activity shown = Robolectric.buildActivity(LoanCalMethodOneResultActivity.class, intent).setup().get();
		assertEquals("1,000,000.00元", text(shown, R.id.tvUserLoanMoneyBusiness));
		assertEquals("7,485.20元", text(shown, R.id.tvMonthRepayBusiness));
		assertEquals("240个月", text(shown, R.id.tvLoanTimesBusiness));
		// With only a business part, the provident-fund and combined result sections stay hidden.
		assertTrue(!shown(shown, R.id.userLoanFoundResultLayout) && !shown(shown, R.id.userLoanResultLayout));
	}

	@Test
	public void equalPrincipalShowsTotalsAndTheMonthByMonthList() {
		LoanCalActivity a = open();
		// Method index 1 is equal principal, which sends the calculation to the second result
		// screen.
		pick(a, METHOD, 1);
		Intent intent = calculate(a, "100", "");
		assertEquals(LoanCalMethodTwoResultActivity.class.getName(), intent.getComponent().getClassName());
		LoanCalResultMethodTwo r = (LoanCalResultMethodTwo) intent.getSerializableExtra("LoanCalResultMethodTwo");
		// Equal principal repays 1,000,000 / 240 ≈ 4,166.67 each month plus interest on what
		// remains, so interest sums to 1,000,000 x 0.0054583 x 241 / 2 ≈ 657,729.17.
		assertEquals(657729.17, r.getTotalRateBusiness(), 0.001);
		List<AdapterDataList> rows = r.getAdapterDataList();
		assertEquals(240, rows.size());
		// Month 1 pays 4,166.67 + 5,458.33 interest = 9,625.00; month 240 pays 4,166.67 plus 22.74
		// interest on the last slice = 4,189.41.
		assertEquals(9625.00, rows.get(0).getMonthRepayBusiness(), 0.001);
		assertEquals(4189.41, rows.get(239).getMonthRepayBusiness(), 0.001);

		Activity shown = Robolectric.buildActivity(LoanCalMethodTwoResultActivity.class, intent).setup().get();
		assertEquals("1,657,729.17元", text(shown, R.id.tvTotalRepayBusiness));
		ListView list = (ListView) shown.findViewById(R.id.mothRepays);
		View first = row(list, 0);
		assertEquals("1", text(first, R.id.tvMonth));
		assertEquals("9,625.00", text(first, R.id.tvMonthRepayBusiness));
		// A business-only result hides the labels of the provident-fund and total columns.
		assertTrue(!shown(shown, R.id.labelMonthRepayFound) && !shown(shown, R.id.labelMonthRepayAll));
	}

	/** Terms come in whole years: business bands end at 1, 3 and 5 years, the provident fund's at 5. */
	@Test
	public void rateBandsChangeJustAfterTheirEdges() {
		LoanCalActivity a = open();
		a.findViewById(R.id.bt_mix).performClick();
		// Expected rates for terms of 1 to 6 years; picking index years - 1 sets both parts to
		// that many years.
		String[] business = { "6.0%", "6.15%", "6.15%", "6.4%", "6.4%", "6.55%" };
		String[] found = { "4.0%", "4.0%", "4.0%", "4.0%", "4.0%", "4.5%" };
		for (int years = 1; years <= 6; years++) {
			pick(a, YEAR, years - 1);
			pick(a, FOUND_YEAR, years - 1);
			assertEquals("商贷利率：" + business[years - 1], text(a, R.id.tvShowUserBusinessRate));
			assertEquals("公积金利率：" + found[years - 1], text(a, R.id.tvShowUserFoundRate));
		}
	}

	@Test
	public void providentFundRateFollowsTheBusinessRatesDate() {
		LoanCalActivity a = open();
		a.findViewById(R.id.bt_found).performClick();
		// Switching the rate table to index 11 moves the provident-fund rate too, to 4.9%.
		pick(a, RATE, 11);
		assertEquals("11年07月07日基准利率", text(a, RATE));
		assertEquals("公积金利率：4.9%", text(a, R.id.tvShowUserFoundRate));
		pick(a, METHOD, 1);
		LoanCalResultMethodTwo r = (LoanCalResultMethodTwo) calculate(a, "", "100")
				.getSerializableExtra("LoanCalResultMethodTwo");
		// 1,000,000 over the default 240 months at 4.9% pays 4,166.67 principal + 4,083.33
		// interest = 8,250.00 in month 1.
		assertEquals(8250.00, r.getMonthRepayFounds().get(0), 0.001);

		a.findViewById(R.id.bt_mix).performClick();
		// Mixed mode keeps the chosen table, whose business rate for the over-five-year term is
		// 7.05%.
		assertEquals("商贷利率：7.05%", text(a, R.id.tvShowUserBusinessRate));
		pick(a, RATE, 8);
		assertEquals("公积金利率：4.7%", text(a, R.id.tvShowUserFoundRate));
	}

	/** Business 100 over 20 years, provident fund 50 over 10 years, equal principal. */
	@Test
	public void mixedLoanWithTwoTermsSumsBothPartsAndEndsTheShorterOne() {
		LoanCalActivity a = open();
		a.findViewById(R.id.bt_mix).performClick();
		// Provident-fund term index 9 is 10 years, i.e. 120 months, while the business part keeps
		// 20 years.
		pick(a, FOUND_YEAR, 9);
		pick(a, METHOD, 1);
		// Mixed mode needs both amounts; a missing provident-fund amount starts nothing and
		// prompts for it.
		assertNull(calculate(a, "100", ""));
		assertEquals("请输入公积金贷款金额", ShadowToast.getTextOfLatestToast());
		Intent intent = calculate(a, "100", "50");
		Activity shown = Robolectric.buildActivity(LoanCalMethodTwoResultActivity.class, intent).setup().get();
		assertEquals("1,500,000.00元", text(shown, R.id.tvUserLoanMoneyAll));
		// Interest is the business part's 657,729.17 plus the fund's 500,000 x (4.5% / 12) x 121 /
		// 2 = 113,437.50, giving 771,166.67; adding the 1,500,000 principal gives 2,271,166.67.
		assertEquals("771,166.67元", text(shown, R.id.tvTotalRateAll));
		assertEquals("2,271,166.67元", text(shown, R.id.tvTotalRepayAll));
		assertEquals("120个月", text(shown, R.id.tvLoanTimesFound));
		ListView list = (ListView) shown.findViewById(R.id.mothRepays);
		// The month list runs to the longer of the two terms, 240 months.
		assertEquals(240, list.getAdapter().getCount());
		// In month 120 the business part pays 4,166.67 plus interest on the 504,166.67 still owed
		// = 6,918.58, and the fund pays 4,166.67 + 15.63 = 4,182.29. From month 121 the fund
		// column is blank and the total equals the business part.
		String[][] expected = { { "1", "9,625.00", "6,041.67", "15,666.67" }, { "120", "6,918.58", "4,182.29", "11,100.87" },
				{ "121", "6,895.83", "", "6,895.83" } };
		for (String[] month : expected) {
			View v = row(list, Integer.parseInt(month[0]) - 1);
			int[] ids = { R.id.tvMonth, R.id.tvMonthRepayBusiness, R.id.tvMonthRepayFound, R.id.tvMonthRepayAll };
			for (int i = 0; i < ids.length; i++)
				assertEquals(month[i], text(v, ids[i]));
		}
	}
}
