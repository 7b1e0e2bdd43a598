/*
 * Robolectric tests of ReserveActivity's reservation list against the HTTP backend that HttpApi
 * also reads and changes. Reservations are created through add, which calls a page with query
 * parameters (name, sex, days, status, ago, phone) and takes pb_id from the JSON reply. row waits
 * for an item to reach the adapter, scrolls to it and returns its child view; pos gives its
 * adapter index or -1. The tests cover grabbing and the detail screen, deleting by long press,
 * phone masking and row states, expiry of stale grabs, and a grab lost to another consultant. The
 * consultant created last is the one whose reservations count as own.
 */
package com.jalrarix.shouloubao.reserve;

import static com.jalrarix.shouloubao.TestSupport.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;

import com.jalrarix.shouloubao.R;
import com.jalrarix.shouloubao.TestSupport;
import com.jalrarix.shouloubao.api.HttpApi;
import com.jalrarix.shouloubao.model.Client;
import com.jalrarix.shouloubao.model.ReserveInfo;
import com.jalrarix.shouloubao.model.User;
import com.jalrarix.shouloubao.ui.im.GrabSucActivity;
import com.jalrarix.shouloubao.ui.im.ReserveActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.net.URI;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimerTask;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

@RunWith(RobolectricTestRunner.class)
public class ReserveTest {
	@Test
	public void listLoadsOnResumeGrabsAndDeletes() throws Exception {
		TestSupport.consultant("预约甲");
		HttpApi api = TestSupport.api();
		String phone = TestSupport.freshPhone(), id = add("name=赵&sex=1&days=2&phone=" + phone);
		String others = "";
		// Builds ",id1,id2…" from every reservation except the new one; substring(1) drops the
		// leading comma so deleteReserve receives a comma-separated list and the test starts from
		// a list holding only id.
		for (ReserveInfo r : api.getReserveList())
			others += r.getPb_id().equals(id) ? "" : "," + r.getPb_id();
		api.deleteReserve(others.substring(1));
		ActivityController<ReserveActivity> c = Robolectric.buildActivity(ReserveActivity.class).setup();
		ReserveActivity a = c.get();
		View row = row(a, id);
		// days=2 should show a visit date two days out; 86400000 ms is one day, formatted as in
		// the row text.
		String date = new SimpleDateFormat("yyyy年MM月dd日").format(new Date(System.currentTimeMillis() + 2 * 86400000L));
		// Masking keeps the first three digits, puts "**", then the digits from index 5 on. For
		// example, 13812345678 shows as 138**45678.
		assertEquals("客户" + phone.substring(0, 3) + "**" + phone.substring(5) + "预约" + date + "看房", text(row, R.id.content));
		row.findViewById(R.id.grab).performClick();
		// Waits with peek so the intent is not consumed before getNextStartedActivity reads it.
		TestSupport.until(() -> Shadows.shadowOf(a).peekNextStartedActivity() != null);
		Intent grabbed = Shadows.shadowOf(a).getNextStartedActivity();
		assertEquals(GrabSucActivity.class.getName(), grabbed.getComponent().getClassName());
		GrabSucActivity g = Robolectric.buildActivity(GrabSucActivity.class, grabbed).setup().get();
		// sex=1 renders as "先生" after the name.
		assertEquals("赵 先生", text(g.getWindow().getDecorView(), R.id.name));
		// Looks the row up again because the list may have rebound after the grab; its button now
		// opens details.
		assertEquals("查看详情", text(row(a, id), R.id.grab));
		String later = add("name=孙&phone=" + TestSupport.freshPhone());
		// Pause and resume trigger a reload, which is how the later reservation reaches the list.
		c.pause().resume();
		for (String each : new String[] { later, id }) {
			// Calls the long-click listener directly with the row and its position; item 0 of the
			// resulting dialog deletes, and the loop waits until the item leaves the adapter
			// before moving on.
			list(a).getOnItemLongClickListener().onItemLongClick(list(a), row(a, each), pos(a, each), 0);
			Shadows.shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
			TestSupport.until(() -> pos(a, each) < 0);
		}
		assertEquals("删除成功", ShadowToast.getTextOfLatestToast());
		assertEquals(View.VISIBLE, a.findViewById(R.id.no_data).getVisibility());
		// The server list is empty too, because the other reservations were deleted at the start.
		assertTrue(api.getReserveList().isEmpty());
	}

	@Test
	public void grabDetailAddsReservationToCustomers() throws Exception {
		User me = TestSupport.consultant("预约乙");
		// status set to my u_id makes the reservation already mine, so its button opens the detail
		// screen directly through detail(). sex=0 renders as "女士" and days=3 as three days out.
		String phone = TestSupport.freshPhone(), id = add("name=钱&sex=0&days=3&status=" + me.getU_id() + "&phone=" + phone);
		ActivityController<ReserveActivity> c = Robolectric.buildActivity(ReserveActivity.class).setup();
		GrabSucActivity g = detail(c.get(), id);
		View screen = g.getWindow().getDecorView();
		assertEquals("钱 女士", text(screen, R.id.name));
		assertEquals(phone, text(screen, R.id.phone));
		assertEquals(new SimpleDateFormat("yyyy年MM月dd日").format(new Date(System.currentTimeMillis() + 3 * 86400000L)),
				text(screen, R.id.date));
		g.findViewById(R.id.add_to_manager).performClick();
		TestSupport.until(g::isFinishing);
		assertEquals("已添加到客户管理", ShadowToast.getTextOfLatestToast());
		// Takes the first customer of page 1 as the newly added one.
		Client added = TestSupport.api().getCustomerList("", 1).get(0);
		assertEquals("钱" + phone, added.getC_name() + added.getC_phone());
		// Keeps the adapter item's identity so that, after resume, a different object at that
		// position proves the list was reloaded before the add button is expected to be hidden.
		Object before = list(c.get()).getAdapter().getItem(pos(c.get(), id));
		c.pause().resume();
		TestSupport.until(() -> pos(c.get(), id) >= 0 && list(c.get()).getAdapter().getItem(pos(c.get(), id)) != before);
		assertEquals(View.GONE, detail(c.get(), id).findViewById(R.id.add_to_manager).getVisibility());
	}

	/** Another consultant's grab untouched over ten minutes goes, on load and by the timer; own, ungrabbed and recent ones stay. */
	@Test
	public void expiryRule() throws Exception {
		User other = TestSupport.consultant("预约丙");
		User me = TestSupport.consultant("预约丁");
		// Only create() runs here, so all reservations exist before start and resume load the
		// list.
		ActivityController<ReserveActivity> c = Robolectric.buildActivity(ReserveActivity.class).create();
		String stale = add("status=" + other.getU_id() + "&ago=11&phone=" + TestSupport.freshPhone());
		String recent = add("status=" + other.getU_id() + "&ago=9&phone=" + TestSupport.freshPhone());
		String own = add("status=" + me.getU_id() + "&ago=30&phone=" + TestSupport.freshPhone());
		String open = add("ago=30&phone=" + TestSupport.freshPhone());
		// ago=10.93 leaves about 4.2 seconds (0.07 × 60) before ten minutes pass, so it survives
		// the first load.
		String soon = add("status=" + other.getU_id() + "&ago=10.93&phone=" + TestSupport.freshPhone());
		long soonAt = System.currentTimeMillis();
		ReserveActivity a = c.start().postCreate(null).resume().visible().get();
		for (String kept : new String[] { recent, own, open, soon })
			row(a, kept);
		assertTrue(pos(a, stale) < 0);
		// The stale grab must be gone from the server too, not only hidden.
		assertEquals(-1, indexOf(TestSupport.api().getReserveList(), stale));
		// Sleeps until 5000 ms after soon was added, which puts it past ten minutes before the
		// timer task runs.
		Thread.sleep(Math.max(0, soonAt + 5000 - System.currentTimeMillis()));
		// Walks ReserveActivity$1, $2… to the first anonymous class that is a TimerTask, builds it
		// with the activity as outer instance and runs it once on its own thread instead of
		// waiting for the real timer. If no such class exists, Class.forName throws and ends the
		// test.
		for (int n = 1; ; n++) {
			Class<?> k = Class.forName(ReserveActivity.class.getName() + "$" + n);
			if (TimerTask.class.isAssignableFrom(k)) {
				java.lang.reflect.Constructor<?> task = k.getDeclaredConstructors()[0];
				task.setAccessible(true);
				Thread timer = new Thread((TimerTask) task.newInstance(a));
				timer.start();
				TestSupport.until(() -> !timer.isAlive());
				break;
			}
		}
		TestSupport.until(() -> pos(a, soon) < 0);
		assertEquals(-1, indexOf(TestSupport.api().getReserveList(), soon));
		assertTrue(pos(a, recent) >= 0 && indexOf(TestSupport.api().getReserveList(), recent) >= 0);
	}

	@Test
	public void rowStatesAndPhoneMasking() throws Exception {
		User other = TestSupport.consultant("预约戊");
		User me = TestSupport.consultant("预约己");
		String p1 = TestSupport.freshPhone(), p2 = TestSupport.freshPhone(), p3 = TestSupport.freshPhone();
		String open = add("phone=" + p1), mine = add("status=" + me.getU_id() + "&phone=" + p2);
		String taken = add("status=" + other.getU_id() + "&phone=" + p3);
		String four = add("phone=1234"), five = add("phone=12345");
		ReserveActivity a = Robolectric.buildActivity(ReserveActivity.class).setup().get();
		// Each row: id, expected phone part, button text, enabled, then line and bg_image
		// visibility (0 VISIBLE, 4 INVISIBLE, 8 GONE). My own row shows the phone unmasked; a row
		// taken by another is masked and disabled, with its background shown. "1234" stays as is,
		// while "12345" gives "123**" because substring(5) is empty.
		String[][] want = { { open, p1.substring(0, 3) + "**" + p1.substring(5), "抢单", "true", "8", "0" },
				{ mine, p2, "查看详情", "true", "8", "0" },
				{ taken, p3.substring(0, 3) + "**" + p3.substring(5), "已被抢", "false", "0", "4" },
				{ four, "1234", "抢单", "true", "8", "0" }, { five, "123**", "抢单", "true", "8", "0" } };
		for (String[] w : want) {
			View row = row(a, w[0]);
			Button grab = (Button) row.findViewById(R.id.grab);
			// The regex keeps only the text between "客户" and "预约".
			assertEquals(w[1], text(row, R.id.content).replaceAll("客户(.*)预约.*", "$1"));
			assertEquals(w[2], grab.getText().toString());
			assertEquals(Boolean.parseBoolean(w[3]), grab.isEnabled());
			// Concatenates both visibilities so one assertion checks the pair, e.g. "80".
			assertEquals(w[4] + w[5], "" + row.findViewById(R.id.line).getVisibility() + row.findViewById(R.id.bg_image).getVisibility());
		}
	}

	@Test
	public void secondGrabIsRefused() throws Exception {
		User other = TestSupport.consultant("预约庚");
		TestSupport.consultant("预约辛");
		String id = add("phone=" + TestSupport.freshPhone());
		ReserveActivity a = Robolectric.buildActivity(ReserveActivity.class).setup().get();
		View row = row(a, id);
		get("/api/advisor/usertmp.php", "method=customer.grabbespeak&pb_id=" + id + "&uid=" + other.getU_id());
		row.findViewById(R.id.grab).performClick();
		TestSupport.until(() -> "手慢了，该预约已被其他顾问抢走".equals(ShadowToast.getTextOfLatestToast()));
		assertNull(Shadows.shadowOf(a).getNextStartedActivity());
		assertEquals("抢单", text(row(a, id), R.id.grab));
	}

	/**
	 * Reads the started intent at once, with no waiting; both callers use it on a reservation
	 * already marked with my u_id.
	 */
	private static GrabSucActivity detail(ReserveActivity a, String id) {
		row(a, id).findViewById(R.id.grab).performClick();
		return Robolectric.buildActivity(GrabSucActivity.class, Shadows.shadowOf(a).getNextStartedActivity()).setup().get();
	}

	private static ListView list(ReserveActivity a) {
		return TestSupport.list(a, R.id.list);
	}

	private static int indexOf(java.util.List<ReserveInfo> l, String id) {
		for (int i = 0; i < l.size(); i++)
			if (l.get(i).getPb_id().equals(id))
				return i;
		return -1;
	}

	/**
	 * Searches the adapter's data, not the views, so it also sees items scrolled out of sight.
	 */
	private static int pos(ReserveActivity a, String id) {
		ListView lv = list(a);
		for (int i = 0; i < lv.getAdapter().getCount(); i++)
			if (((ReserveInfo) lv.getAdapter().getItem(i)).getPb_id().equals(id))
				return i;
		return -1;
	}

	/** The shown row of that reservation, once the list holds it. */
	private static View row(ReserveActivity a, String id) {
		// Waits for the item and a settled layout, scrolls to it, then waits again. A ListView
		// holds children only for visible positions, so the child index is the adapter position
		// minus the first visible one.
		ListView lv = list(a);
		TestSupport.until(() -> pos(a, id) >= 0 && !lv.isLayoutRequested());
		lv.setSelection(pos(a, id));
		TestSupport.until(() -> !lv.isLayoutRequested());
		return lv.getChildAt(pos(a, id) - lv.getFirstVisiblePosition());
	}

	/** Adds a reservation on the stand-in (its /bespeak/add page) and returns its pb_id. */
	private static String add(String query) throws Exception {
		// The id must appear as a quoted digit string; if it is absent, assertTrue fails the test.
		Matcher m = Pattern.compile("\"pb_id\":\"(\\d+)\"").matcher(get("/bespeak/add", query));
		assertTrue(m.find());
		return m.group(1);
	}

	private static String get(String path, String query) throws Exception {
		// The multi-argument URI constructor percent-encodes the query, including Chinese names,
		// and toASCIIString returns that encoded form.
		return TestSupport.get(new URI("https", "newhouse.homeapp.example", path, query, null).toASCIIString());
	}
}
