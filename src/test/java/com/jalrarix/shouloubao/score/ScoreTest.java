/*
 * Robolectric tests of the score screens (my score, ranking, detail, profile) against the score
 * server. building gives a consultant a building of its own, seller adds other consultants of that
 * building known only to the score server, and record posts typed records dated some days back.
 * Scores come either from HttpApi.operatorScore or from these records, and the screens are checked
 * for the totals, ordering and paging they show. The last test switches HttpApi to Robolectric's
 * clock to check that signed queries are refused when the time is far off.
 */
package com.jalrarix.shouloubao.score;

import static com.jalrarix.shouloubao.TestSupport.row;
import static com.jalrarix.shouloubao.TestSupport.text;
import static com.jalrarix.shouloubao.TestSupport.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.jalrarix.shouloubao.R;
import com.jalrarix.shouloubao.TestSupport;
import com.jalrarix.shouloubao.model.User;
import com.jalrarix.shouloubao.task.OperatorScoreTask;
import com.jalrarix.shouloubao.ui.UrlGetActivity;
import com.jalrarix.shouloubao.ui.score.MyScoreActivity;
import com.jalrarix.shouloubao.ui.score.ScoreDetailActivity;
import com.jalrarix.shouloubao.ui.score.ScoreRankingActivity;
import com.jalrarix.shouloubao.ui.user.UserProfileActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.Date;

@RunWith(RobolectricTestRunner.class)
public class ScoreTest {
	static ListView list(Activity a) {
		return TestSupport.list(a, R.id.list);
	}

	static void pull(Activity a, boolean down) {
		TestSupport.pull(a, R.id.list, down);
	}

	/**
	 * Reads the started intent right after the click, so these entries must start their screen
	 * synchronously.
	 */
	static Intent next(Activity a, int click, Class<?> cls) {
		a.findViewById(click).performClick();
		Intent i = Shadows.shadowOf(a).getNextStartedActivity();
		assertEquals(cls.getName(), i.getComponent().getClassName());
		return i;
	}

	/** Puts the consultant in a building of its own, as the score server learns it after login. */
	static User building(User me) throws Exception {
		// House name and id derive from the account, so each test's building is unique.
		me.setU_house("楼盘" + me.getU_account());
		me.setU_houseid("b" + me.getU_account());
		TestSupport.api().updateConsulantInfo(me);
		return me;
	}

	/** Another consultant of my building, known to the score server only. */
	static String seller(User me, String name) throws Exception {
		User s = new User();
		s.setU_account(TestSupport.freshPhone());
		s.setU_truename(name);
		s.setU_house(me.getU_house());
		s.setU_houseid(me.getU_houseid());
		TestSupport.api().updateConsulantInfo(s);
		return s.getU_account();
	}

	/** A score record of a type (1: +10, 3: -5) made some days ago. */
	static void record(String phone, int type, int days) throws Exception {
		// days says how many days before now the record is dated.
		TestSupport.get("http://score.m.homeapp.example/record/add?phone=" + phone + "&type=" + type + "&days=" + days);
	}

	@Test
	public void myScoreShowsUsableAndTotalAndOpensItsEntries() throws Exception {
		User u = TestSupport.consultant("积分甲");
		TestSupport.api().operatorScore(1, u.getU_account(), "签到", null);
		TestSupport.api().operatorScore(3, u.getU_account(), "扣分", null);
		// The same type-2 task with the same "c1" runs twice; the expected usable 7 and total 12
		// differ by the 5 deducted, which the total does not include.
		new OperatorScoreTask(TestSupport.app(), 2, "回复客户", "c1").execute();
		OperatorScoreTask again = new OperatorScoreTask(TestSupport.app(), 2, "回复客户", "c1");
		again.execute();
		// The default AsyncTask executor runs tasks one after another, so waiting for the second
		// also covers the first.
		until(() -> again.getStatus() == AsyncTask.Status.FINISHED);
		MyScoreActivity a = Robolectric.buildActivity(MyScoreActivity.class).setup().get();
		until(() -> text(a, R.id.usable_score).equals("7"));
		assertEquals("累计积分：12", text(a, R.id.total_score));
		next(a, R.id.score_ranking, ScoreRankingActivity.class);
		next(a, R.id.score_detail, ScoreDetailActivity.class);
		Intent rule = next(a, R.id.score_rule, UrlGetActivity.class);
		assertEquals("积分规则", rule.getStringExtra(UrlGetActivity.INTENT_TITLE));
		assertEquals("http://score.m.realty.example/index.php?c=mark&method=markrules", rule.getStringExtra(UrlGetActivity.INTENT_LOADFILE));
		a.findViewById(R.id.back).performClick();
		assertTrue(a.isFinishing());
	}

	@Test
	public void rankingShowsBuildingAndPagesTwentyWithRefreshAndLoadMore() throws Exception {
		User me = building(TestSupport.consultant("排名甲"));
		ScoreRankingActivity a = Robolectric.buildActivity(ScoreRankingActivity.class).setup().get();
		View week = a.findViewById(R.id.seven_day_ranking), today = a.findViewById(R.id.today_ranking);
		assertEquals(me.getU_house(), text(a, R.id.text_house));
		assertTrue(week.isSelected());
		// Before any seller exists, the ranking shows its empty view.
		until(() -> a.findViewById(R.id.nodata).getVisibility() == View.VISIBLE);
		for (int i = 0; i < 21; i++) {
			String s = seller(me, "销售" + i);
			// Seller 7 signs in three times and the others once, so seller 7 leads with 30 and the
			// rest tie at 10.
			for (int n = i == 7 ? 3 : 1; n > 0; n--)
				TestSupport.api().operatorScore(1, s, "签到", null);
		}
		pull(a, true);
		// Tapping today while the refresh is loading must not switch the tab: the week tab stays
		// selected.
		today.performClick();
		assertFalse(today.isSelected());
		// A page holds 20 rows; pulling up loads the 21st, ranked "21".
		until(() -> list(a).getCount() == 20);
		assertTrue(week.isSelected());
		assertEquals(View.GONE, a.findViewById(R.id.nodata).getVisibility());
		assertTrue(rows(list(a)).startsWith("1/销售7/30 2/销售"));
		pull(a, false);
		until(() -> list(a).getCount() == 21);
		assertEquals("21", text(row(list(a), 20), R.id.ranking));
	}

	/** Seven days and today each total the period's records of the consultant's building, best first. */
	@Test
	public void rankingPeriods() throws Exception {
		User me = building(TestSupport.consultant("排名乙"));
		String a = seller(me, "甲"), b = seller(me, "乙"), c = seller(me, "丙");
		String elsewhere = TestSupport.freshPhone();
		// Over seven days, 甲 has 10+10−5 = 15 and 乙 has 10+10 = 20. 丙's record is eight days old,
		// and the other phone is in no building, so the list has two rows. Today, only 甲's record
		// of day 0 counts, giving 10.
		record(a, 1, 2);
		record(a, 1, 0);
		record(a, 3, 1);
		record(b, 1, 3);
		record(b, 1, 6);
		record(c, 1, 8);
		record(elsewhere, 1, 0);
		ScoreRankingActivity s = Robolectric.buildActivity(ScoreRankingActivity.class).setup().get();
		ListView l = list(s);
		until(() -> l.getCount() == 2);
		assertEquals("1/乙/20 2/甲/15", rows(l));
		s.findViewById(R.id.today_ranking).performClick();
		assertTrue(s.findViewById(R.id.today_ranking).isSelected());
		assertFalse(s.findViewById(R.id.seven_day_ranking).isSelected());
		until(() -> l.getCount() == 1);
		assertEquals("1/甲/10", rows(l));
		s.findViewById(R.id.seven_day_ranking).performClick();
		until(() -> l.getCount() == 2);
	}

	static String rows(ListView l) {
		String s = "";
		for (int i = 0; i < l.getCount(); i++) {
			View r = row(l, i);
			s += " " + text(r, R.id.ranking) + "/" + text(r, R.id.name) + "/" + text(r, R.id.score);
		}
		return s.trim();
	}

	@Test
	public void detailListsRecordsTenAPageNewestFirst() throws Exception {
		User u = TestSupport.consultant("明细甲");
		for (int i = 0; i < 11; i++)
			TestSupport.api().operatorScore(i % 2 == 0 ? 1 : 3, u.getU_account(), "记录" + i, null);
		ScoreDetailActivity a = Robolectric.buildActivity(ScoreDetailActivity.class).setup().get();
		ListView l = list(a);
		until(() -> l.getCount() == 10);
		String today = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
		int green = a.getResources().getColor(R.color.cloud_green), red = a.getResources().getColor(R.color.cloud_red);
		for (int i = 0; i < 2; i++) {
			View r = row(l, i);
			assertEquals("记录" + (10 - i), text(r, R.id.text_from));
			assertEquals(i == 0 ? "+10" : "-5", text(r, R.id.text_score));
			assertEquals(i == 0 ? green : red, ((TextView) r.findViewById(R.id.text_score)).getCurrentTextColor());
			assertTrue(text(r, R.id.text_time).matches(today + " \\d\\d:\\d\\d:\\d\\d"));
		}
		// Pulling up loads the second page, holding only the oldest record, 记录0.
		pull(a, false);
		until(() -> l.getCount() == 11);
		assertEquals("记录0", text(row(l, 10), R.id.text_from));
	}

	/** Only what HttpApi signs is taken, and -2 answers a clock far off: instrumented, HttpApi reads Robolectric's clock. */
	@Test
	@Config(instrumentedPackages = "com.jalrarix.shouloubao.api")
	public void signatureAndClockSkew() throws Exception {
		User u = TestSupport.consultant("时钟甲");
		String ph = u.getU_account();
		// Query time is in seconds; the same phone twice gets 1, differing phones get -1, and an
		// hour back gets -2.
		long now = System.currentTimeMillis() / 1000;
		assertTrue(TestSupport.scoreQuery(ph, ph, now).contains("\"result\":1"));
		assertTrue(TestSupport.scoreQuery(ph, "13000000000", now).contains("\"result\":-1"));
		assertTrue(TestSupport.scoreQuery(ph, ph, now - 3600).contains("\"result\":-2"));
		// The profile's own query is refused for clock skew, so it warns and shows "0分".
		UserProfileActivity p = Robolectric.buildActivity(UserProfileActivity.class).setup().get();
		until(() -> "您的系统时间不对， 会影响积分功能的使用，请修改".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("0分", text(p, R.id.txt_my_score));
	}
}
