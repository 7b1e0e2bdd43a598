/*
 * Exercises building binding under Robolectric. The profile's building row opens the searchable
 * building list for request 3, a search key filters that list and reloads it from the first page,
 * and a tapped row is returned and shown on the profile. The management screen lists what the user
 * has bound, and a load task shows or hides its no-data view. Loads finish asynchronously, so
 * every check on counts or visibility waits with until. The profile and server-status helpers come
 * from ProfileTest.
 */
package com.jalrarix.shouloubao.profile;

import static com.jalrarix.shouloubao.TestSupport.text;
import static com.jalrarix.shouloubao.TestSupport.until;
import static com.jalrarix.shouloubao.profile.ProfileTest.forResult;
import static com.jalrarix.shouloubao.profile.ProfileTest.profile;
import static com.jalrarix.shouloubao.profile.ProfileTest.setOnServer;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.jalrarix.core.util.RefreshInfo;
import com.jalrarix.core.view.pulltorefresh.PullToRefreshListView;
import com.jalrarix.shouloubao.R;
import com.jalrarix.shouloubao.TestSupport;
import com.jalrarix.shouloubao.api.HttpApi;
import com.jalrarix.shouloubao.model.User;
import com.jalrarix.shouloubao.task.BindingHouseListTask;
import com.jalrarix.shouloubao.ui.adapter.BuildingAdapter;
import com.jalrarix.shouloubao.ui.buildmanager.AddBuildingsActivity;
import com.jalrarix.shouloubao.ui.buildmanager.BuildManagerActivity;
import com.jalrarix.shouloubao.ui.user.UserProfileActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class BuildingsTest {
	static ListView list(Activity a) {
		return TestSupport.list(a, R.id.list);
	}

	static String row(ListView l, int i) {
		return text(TestSupport.row(l, i), R.id.name);
	}

	static void pullUp(Activity a) {
		TestSupport.pull(a, R.id.list, false);
	}

	/** Gives a reload that should not happen the time to show. */
	static void settle() {
		// Waits on wall-clock time rather than on a condition, so a reload that was wrongly
		// triggered has 1.5 seconds to change the count before it is checked.
		long end = System.currentTimeMillis() + 1500;
		until(() -> System.currentTimeMillis() > end);
	}

	@Test
	public void buildingRowSearchesAndBindsTheTappedOne() throws Exception {
		TestSupport.consultant("周九");
		UserProfileActivity p = profile("未认证");
		p.findViewById(R.id.buildings).performClick();
		// The profile starts the building list for result with request code 3, and the list's
		// answer is later delivered against this same intent.
		IntentForResult req = forResult(p);
		assertEquals(3, req.requestCode);
		AddBuildingsActivity a = Robolectric.buildActivity(AddBuildingsActivity.class, req.intent).setup().get();
		ListView l = list(a);
		// The first page holds 20 rows; each change of search key replaces the list rather than
		// appending to it.
		until(() -> l.getCount() == 20);
		EditText search = (EditText) a.findViewById(R.id.search_input);
		search.setText("湖畔");
		until(() -> l.getCount() == 4);
		assertEquals("仙林湖畔", row(l, 0));
		search.setText("无此楼盘");
		// A key with no match empties the list and shows the no-data view; the next matching
		// search hides it again.
		until(() -> a.findViewById(R.id.no_data).getVisibility() == View.VISIBLE);
		assertEquals(0, l.getCount());
		search.setText("玄武");
		until(() -> l.getCount() == 1);
		assertEquals(View.GONE, a.findViewById(R.id.no_data).getVisibility());
		// Tapping the single match finishes the list with RESULT_OK, and feeding that result to
		// the profile updates its building row.
		l.performItemClick(null, 0, 0);
		until(a::isFinishing);
		assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
		shadowOf(p).receiveResult(req.intent, Activity.RESULT_OK, shadowOf(a).getResultIntent());
		until(() -> text(p, R.id.buildings).equals("玄武湖畔"));
	}

	/** Reloads (from page 1, 20 rows) only when the old or the new trimmed key has text; the button sends its key untrimmed. */
	@Test
	public void searchReloadRule() throws Exception {
		TestSupport.consultant("郑十一");
		AddBuildingsActivity a = Robolectric.buildActivity(AddBuildingsActivity.class).setup().get();
		ListView l = list(a);
		EditText search = (EditText) a.findViewById(R.id.search_input);
		View clear = a.findViewById(R.id.clear), button = a.findViewById(R.id.btn_search);
		until(() -> l.getCount() == 20);
		pullUp(a);
		// A pull-up appends the next page, taking the count from 20 to 24; a drop back to 20 is
		// how the test sees that a new search ran.
		until(() -> l.getCount() == 24);
		// A whitespace-only key trims to empty, like the old key, so the clear button does not
		// appear and no reload happens.
		search.setText("   ");
		assertEquals(View.GONE, clear.getVisibility());
		settle();
		assertEquals(24, l.getCount());
		// The button sends the key untrimmed, so "   " counts as text here and reloads.
		button.performClick();
		until(() -> l.getCount() == 20);
		pullUp(a);
		until(() -> l.getCount() == 24);
		// Clearing the field after the button reload counts as a change and reloads; pressing the
		// button afterwards on an empty key does not.
		search.setText("");
		until(() -> l.getCount() == 20);
		pullUp(a);
		until(() -> l.getCount() == 24);
		button.performClick();
		settle();
		assertEquals(24, l.getCount());
		search.setText("玄武");
		assertEquals(View.VISIBLE, clear.getVisibility());
		until(() -> l.getCount() == 1);
		// The clear button empties the field, hides itself and reloads the unfiltered first page.
		clear.performClick();
		assertEquals("", search.getText().toString());
		assertEquals(View.GONE, clear.getVisibility());
		until(() -> l.getCount() == 20);
	}

	/** Changing a bound building asks first only for an approved or approving user. */
	@Test
	public void buildingRowAsksFirstWhenBoundAndApprovedOrApproving() throws Exception {
		User u = TestSupport.consultant("冯十二");
		// Binds a building first, so the row has a bound building to change.
		TestSupport.api().bindingHouse(u.getU_id(), "201,9201");
		String[] texts = { "已认证", "认证中", "认证失败" };
		int[] status = { 1, 2, -1 };
		for (int i = 0; i < 3; i++) {
			setOnServer(u, status[i], 1);
			UserProfileActivity p = profile(texts[i]);
			// Taken before the click, so the failed-status case can prove that no new dialog
			// appeared.
			Dialog before = ShadowDialog.getLatestDialog();
			p.findViewById(R.id.buildings).performClick();
			Dialog d = ShadowDialog.getLatestDialog();
			if (i < 2) {
				assertEquals("更换绑定的楼盘需要重新审核，确定继续吗？", ((TextView) d.findViewById(R.id.content)).getText().toString());
				// Cancelling starts nothing; confirming on a second click goes on to the list.
				d.findViewById(R.id.negativeButton).performClick();
				assertNull(shadowOf(p).getNextStartedActivity());
				p.findViewById(R.id.buildings).performClick();
				ShadowDialog.getLatestDialog().findViewById(R.id.positiveButton).performClick();
			} else
				assertEquals(before, d);
			// On every path the building list ends up started for request 3.
			assertEquals(3, forResult(p).requestCode);
		}
	}

	@Test
	public void houseManagementListsBoundBuildingsAndAdds() throws Exception {
		User u = TestSupport.consultant("陈十三");
		HttpApi api = TestSupport.api();
		api.bindingHouse(u.getU_id(), "203,9203");
		api.bindingHouse(u.getU_id(), "207,9207");
		// The management screen is opened through TestSupport.fromHome, and its list then fills
		// with the two bound buildings.
		BuildManagerActivity b = TestSupport.fromHome(2, BuildManagerActivity.class);
		ListView l = list(b);
		until(() -> l.getCount() == 2);
		assertEquals("河西江岸花园", row(l, 0));
		assertEquals("金鸡湖壹号", row(l, 1));
		// The right title button opens the add-buildings screen.
		b.findViewById(R.id.right_button).performClick();
		TestSupport.next(b, AddBuildingsActivity.class);
	}

	/** A load without network shows the no-data view it was given; the next load with rows hides it. */
	@Test
	public void boundListHidesTheNoDataViewOnceRowsLoad() throws Exception {
		User u = TestSupport.consultant("韩十七");
		TestSupport.api().bindingHouse(u.getU_id(), "203,9203");
		BuildManagerActivity b = Robolectric.buildActivity(BuildManagerActivity.class).setup().get();
		PullToRefreshListView l = (PullToRefreshListView) b.findViewById(R.id.list);
		// A separate adapter and no-data view let the test watch the task's effects directly,
		// apart from the screen's own list.
		BuildingAdapter adapter = new BuildingAdapter(b);
		View noData = new View(b);
		noData.setVisibility(View.GONE);
		// The current network info is kept so it can be restored for the second run.
		ConnectivityManager cm = (ConnectivityManager) b.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo net = cm.getActiveNetworkInfo();
		// With no active network, the task shows the no-data view it was given.
		shadowOf(cm).setActiveNetworkInfo(null);
		new BindingHouseListTask(b, l, new RefreshInfo(), adapter, u.getU_id(), noData).execute();
		until(() -> noData.getVisibility() == View.VISIBLE);
		shadowOf(cm).setActiveNetworkInfo(net);
		// With the network back, a fresh task fills the adapter with the one bound building and
		// hides that same view.
		new BindingHouseListTask(b, l, new RefreshInfo(), adapter, u.getU_id(), noData).execute();
		until(() -> adapter.getCount() == 1);
		assertEquals(View.GONE, noData.getVisibility());
	}
}
