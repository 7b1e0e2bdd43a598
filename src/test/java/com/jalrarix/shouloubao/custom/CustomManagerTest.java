/*
 * Exercises the customer screens end to end under Robolectric against the HTTP API. It covers the
 * client list with search, call and text actions, multi-select for group texts, paging by pull
 * gestures and empty states, plus the add, edit and detail forms. Each test registers and logs in
 * a fresh consultant, so its client list starts empty and holds only what the test adds. Waits go
 * through until rather than fixed delays, because list loads and form submissions finish on
 * background threads and post their results to the main looper.
 */
package com.jalrarix.shouloubao.custom;

import static com.jalrarix.shouloubao.TestSupport.freshPhone;
import static com.jalrarix.shouloubao.TestSupport.shown;
import static com.jalrarix.shouloubao.TestSupport.text;
import static com.jalrarix.shouloubao.TestSupport.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.content.SearchRecentSuggestionsProvider;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.jalrarix.core.json.JSONObject;
import com.jalrarix.core.reflect.ReflectUtil;
import com.jalrarix.shouloubao.R;
import com.jalrarix.shouloubao.TestSupport;
import com.jalrarix.shouloubao.model.BaseInfo;
import com.jalrarix.shouloubao.model.Client;
import com.jalrarix.shouloubao.model.Custombaseinfo;
import com.jalrarix.shouloubao.ui.custommanger.AddCustomActivity;
import com.jalrarix.shouloubao.ui.custommanger.CustomDetailActivity;
import com.jalrarix.shouloubao.ui.custommanger.CustomManagerActivity;
import com.jalrarix.shouloubao.ui.custommanger.KeyCacheListAdapter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class CustomManagerTest {
	/**
	 * Empty-state texts: NONE for a consultant with no clients, and NO_MATCH for a search without
	 * hits.
	 */
	static final String NONE = "您还没有添加过客户哦，赶紧行动吧！", NO_MATCH = "抱歉，没有找到相关客户！";

	static String add(String name, String phone, String... more) throws Exception {
		// Pads the optional fields to six, with nulls filling the gap. In order they are the
		// intended district id, type id, room id, price, area and remark, as the edit test shows
		// with 3, 1, 2, 200, 90 and a remark.
		String[] f = java.util.Arrays.copyOf(more, 6);
		assertEquals(1, TestSupport.api().addCustomerTask(null, name, phone, f[0], f[1], f[2], f[3], f[4], f[5]).getResult());
		// Finds the new client by searching its phone on page 1 and takes the first hit. With a
		// shared phone it returns whichever client the server lists first.
		return TestSupport.api().getCustomerList(phone, 1).get(0).getC_id();
	}

	static Custombaseinfo detail(String cId) throws Exception {
		return TestSupport.api().getCustomDetail(cId).getData();
	}

	static CustomManagerActivity list(int rows) {
		CustomManagerActivity a = Robolectric.buildActivity(CustomManagerActivity.class).setup().get();
		// For zero rows the no-data layout must also be showing, so an empty list that has not yet
		// finished loading does not pass.
		until(() -> lv(a).getCount() == rows && (rows > 0 || shown(a, R.id.nodata_layout)));
		return a;
	}

	static ListView lv(Activity a) {
		return TestSupport.list(a, R.id.house_client_list);
	}

	static View row(Activity a, int pos, int id) {
		ShadowLooper.idleMainLooper();
		ListView lv = lv(a);
		// getChildAt counts only laid-out rows, so the position is shifted by the first visible
		// one; pos must be on screen.
		return lv.getChildAt(pos - lv.getFirstVisiblePosition()).findViewById(id);
	}

	static String name(Activity a, int pos) {
		return ((TextView) row(a, pos, R.id.c_name)).getText().toString();
	}

	static void pullAndWait(Activity a, boolean down, int rows) {
		TestSupport.pull(a, R.id.house_client_list, down);
		// Besides the row count, waits until both the load-more footer and the refresh header have
		// collapsed to zero height, so the next pull starts from a closed list.
		until(() -> lv(a).getCount() == rows && closed(a, R.id.more) && closed(a, R.id.pull_to_refresh_text));
	}

	static boolean closed(Activity a, int id) {
		// A collapsed header or footer has a parent whose layout height is 0.
		return ((View) a.findViewById(id).getParent()).getLayoutParams().height == 0;
	}

	@Test
	public void listFromHomeGridSearchesCallsAndTextsClients() throws Exception {
		TestSupport.consultant("列表");
		String p1 = freshPhone(), p2 = freshPhone();
		add("张三", p1);
		add("李四", p2);
		// Entry 0 of the home grid opens the client list.
		Activity a = TestSupport.fromHome(0, CustomManagerActivity.class);
		until(() -> lv(a).getCount() == 2);
		((TextView) a.findViewById(R.id.input_edit_keyword)).setText(p1);
		until(() -> lv(a).getCount() == 1 && name(a, 0).equals("张三"));
		((TextView) a.findViewById(R.id.input_edit_keyword)).setText("李");
		until(() -> lv(a).getCount() == 1 && name(a, 0).equals("李四"));
		assertEquals(p2, ((TextView) row(a, 0, R.id.c_tel)).getText().toString());

		// Calling asks for confirmation first, and only the positive button starts the call
		// intent.
		row(a, 0, R.id.btn_call).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.positiveButton).performClick();
		Intent call = Shadows.shadowOf(a).getNextStartedActivity();
		assertEquals(Intent.ACTION_CALL, call.getAction());
		assertEquals("tel:" + p2, call.getDataString());
		// Texting a single client starts the SMS intent at once, with no dialog.
		row(a, 0, R.id.btn_message).performClick();
		Intent sms = Shadows.shadowOf(a).getNextStartedActivity();
		assertEquals("vnd.android-dir/mms-sms", sms.getType());
		assertEquals(p2, sms.getStringExtra("address"));

		((TextView) a.findViewById(R.id.input_edit_keyword)).setText("");
		until(() -> lv(a).getCount() == 2);
		// The SMS button switches the screen to selection mode, in which the toolbar replaces the
		// search bar.
		a.findViewById(R.id.btn_sms).performClick();
		assertTrue(shown(a, R.id.toolbar_layout));
		assertFalse(shown(a, R.id.search_layout));
		// Sending with nothing selected only shows a warning.
		a.findViewById(R.id.bt_send).performClick();
		assertEquals("请选择发信人！", ShadowToast.getTextOfLatestToast());
		row(a, 0, R.id.ckeck_all).performClick();
		row(a, 1, R.id.ckeck_all).performClick();
		assertEquals("发送(2)", text(a, R.id.bt_send));
		a.findViewById(R.id.bt_send).performClick();
		// Addresses are joined with semicolons in row order. The list shows the newest client
		// first, so p2 comes before p1.
		assertEquals(p2 + ";" + p1, Shadows.shadowOf(a).getNextStartedActivity().getStringExtra("address"));
		a.findViewById(R.id.bt_cancle).performClick();
		assertFalse(shown(a, R.id.toolbar_layout));
		assertTrue(shown(a, R.id.search_layout));
		// Cancel leaves selection mode and hides the row check boxes.
		assertFalse(row(a, 0, R.id.ckeck_all).isShown());
	}

	/** A stand-in for the phone's contacts: one contact, id 7, with one number. */
	public static class Contacts extends SearchRecentSuggestionsProvider {
		/**
		 * Drawn once when the class loads and reused by every query.
		 */
		static final String PHONE = freshPhone();

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
			// Phone lookups return a number only for contact 7. Any other query returns one
			// contact whose id is the uri's last path segment.
			if (uri.getPath().startsWith("/data/phones")) {
				MatrixCursor c = new MatrixCursor(new String[] { ContactsContract.CommonDataKinds.Phone.NUMBER });
				if ("7".equals(args[0]))
					c.addRow(new Object[] { PHONE });
				return c;
			}
			MatrixCursor c = new MatrixCursor(new String[] { ContactsContract.Contacts._ID, ContactsContract.Contacts.DISPLAY_NAME });
			c.addRow(new Object[] { uri.getLastPathSegment(), "王五" });
			return c;
		}

		public boolean onCreate() {
			return true;
		}

		public String getType(Uri uri) {
			return null;
		}
	}

	@Test
	public void addsClientWithPickersAndContactAndTheListShowsIt() throws Exception {
		TestSupport.consultant("新增");
		// Registered under the contacts authority, so the picker result the test feeds below
		// resolves through this class.
		Robolectric.setupContentProvider(Contacts.class, ContactsContract.AUTHORITY);
		// The new consultant has no clients yet.
		CustomManagerActivity list = list(0);
		list.findViewById(R.id.title_right).performClick();
		AddCustomActivity a = TestSupport.next(list, AddCustomActivity.class);
		// The pickers get their click listeners only once their data has loaded.
		until(() -> a.findViewById(R.id.ed_c_intentionRoom).hasOnClickListeners());
		// a device focuses the first field when the window shows; Robolectric's activity reports no focus
		Shadows.shadowOf(a).setCurrentFocus(a.findViewById(R.id.ed_name));
		int[] fields = { R.id.ed_c_intentionDist, R.id.ed_c_intentionType, R.id.ed_c_intentionRoom };
		String[] picked = { "玄武区", "公寓", "三室" };
		for (int i = 0; i < 3; i++) {
			a.findViewById(fields[i]).performClick();
			PopupWindow pop = Shadows.shadowOf(TestSupport.app()).getLatestPopupWindow();
			assertTrue(pop.isShowing() && shown(a, R.id.black_alpha_view));
			((ListView) pop.getContentView()).performItemClick(null, i == 2 ? 2 : 1, 0);
			assertEquals(picked[i], text(a, fields[i]));
			assertFalse(pop.isShowing() || shown(a, R.id.black_alpha_view));
		}
		a.findViewById(R.id.title_right).performClick();
		ShadowActivity.IntentForResult pick = Shadows.shadowOf(a).getNextStartedActivityForResult();
		assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
		assertEquals(ContactsContract.Contacts.CONTENT_URI, pick.intent.getData());
		// Delivers contact 7 as the picker result, and the form then fills name and number from
		// the provider above.
		Shadows.shadowOf(a).receiveResult(pick.intent, Activity.RESULT_OK,
				new Intent().setData(Uri.withAppendedPath(ContactsContract.Contacts.CONTENT_URI, "7")));
		assertEquals("王五", text(a, R.id.ed_name));
		assertEquals(Contacts.PHONE, text(a, R.id.ed_num));
		a.findViewById(R.id.btn_submit).performClick();
		until(a::isFinishing);
		assertEquals("客户添加成功", ShadowToast.getTextOfLatestToast());
		// The list screen built earlier picks up the new client without a pull.
		until(() -> lv(list).getCount() == 1);
		assertEquals("王五", name(list, 0));
		assertFalse(shown(list, R.id.nodata_layout));
		Custombaseinfo c = detail(TestSupport.api().getCustomerList("", 1).get(0).getC_id());
		// Here each picked position p is stored as id p + 1, so positions 1, 1 and 2 become 2, 2
		// and 3.
		assertEquals("2|2|3", c.getC_intentionDistId() + "|" + c.getC_intentionTypeId() + "|" + c.getC_intentionRoomId());
	}

	@Test
	public void tappedRowOpensItsDetailAndSubmitUpdatesThatClient() throws Exception {
		TestSupport.consultant("修改");
		// The fields after the phone are the district, type and room ids, then price, area and
		// remark.
		String phone = freshPhone(), id = add("赵六", phone, "3", "1", "2", "200", "90", "老客户");
		CustomManagerActivity list = list(1);
		// Tapping a row opens the same form used for adding, filled with that client.
		lv(list).performItemClick(null, 0, 0);
		Activity a = TestSupport.next(list, AddCustomActivity.class);
		until(() -> text(a, R.id.ed_name).equals("赵六"));
		int[] ids = { R.id.ed_num, R.id.ed_c_intentionDist, R.id.ed_c_intentionType, R.id.ed_c_intentionRoom,
				R.id.ed_c_intentionPrice, R.id.ed_c_intentionArea, R.id.ed_c_remark, R.id.title_center_text };
		// Stored ids 3, 1 and 2 come back as district, type and room names, and the title reads as
		// a detail view.
		String[] want = { phone, "秦淮区", "普通住宅", "二室", "200", "90", "老客户", "客户详情" };
		for (int i = 0; i < ids.length; i++)
			assertEquals(want[i], text(a, ids[i]));
		// The contact-import button is hidden while editing.
		assertFalse(shown(a, R.id.title_right));
		((TextView) a.findViewById(R.id.ed_c_remark)).setText("已看房");
		a.findViewById(R.id.btn_submit).performClick();
		until(a::isFinishing);
		assertEquals("客户信息已修改", ShadowToast.getTextOfLatestToast());
		Custombaseinfo c = detail(id);
		assertEquals("赵六|已看房|3|1|2", c.getC_name() + "|" + c.getC_remark() + "|" + c.getC_intentionDistId() + "|"
				+ c.getC_intentionTypeId() + "|" + c.getC_intentionRoomId());
		// Still one client: submitting updated the existing record instead of adding a new one.
		assertEquals(1, TestSupport.api().getCustomerList("", 1).size());
	}

	@Test
	public void detailFormSavesItsFieldsAndCloses() throws Exception {
		TestSupport.consultant("详情");
		String id = add("钱七", freshPhone());
		// Opened directly, with the client id in the intent.
		Activity a = Robolectric.buildActivity(CustomDetailActivity.class,
				new Intent().putExtra(CustomDetailActivity.INTENT_C_ID, id)).setup().get();
		int[] ids = { R.id.ed_name, R.id.ed_num, R.id.ed_c_intentionDist, R.id.ed_c_intentionType, R.id.ed_c_intentionRoom, R.id.ed_c_remark };
		String[] in = { "钱七七", freshPhone(), "建邺区", "别墅", "四室及以上", "要学区房" };
		// Picker fields are typed into directly here. Saving stores the ids matching those names
		// as well as the district name as text.
		for (int i = 0; i < ids.length; i++)
			((TextView) a.findViewById(ids[i])).setText(in[i]);
		a.findViewById(R.id.btn_save).performClick();
		until(a::isFinishing);
		assertEquals("保存成功", ShadowToast.getTextOfLatestToast());
		Custombaseinfo c = detail(id);
		assertEquals("钱七七|4|3|4|建邺区|要学区房", c.getC_name() + "|" + c.getC_intentionDistId() + "|" + c.getC_intentionTypeId()
				+ "|" + c.getC_intentionRoomId() + "|" + c.getC_intentionDist() + "|" + c.getC_remark());
	}

	@Test
	public void refreshReloadsFirstPageAndLoadMoreAppendsUntilTheLastPage() throws Exception {
		TestSupport.consultant("分页");
		// Twenty-five clients: one full page of 20 plus five more.
		for (int i = 0; i < 25; i++)
			add("客" + i, freshPhone());
		CustomManagerActivity a = list(20);
		// Newest first, so the last client added is row 0.
		assertEquals("客24", name(a, 0));
		pullAndWait(a, false, 25);
		// Row 20 is the 21st newest client, which is client 4 of 0 to 24.
		assertEquals("客4", ((Client) lv(a).getItemAtPosition(20)).getC_name());
		// At the last page a further load-more changes nothing.
		pullAndWait(a, false, 25);
		add("客25", freshPhone());
		// Refresh drops the loaded pages and reloads page 1, now headed by the client just added.
		pullAndWait(a, true, 20);
		assertEquals("客25", name(a, 0));
		pullAndWait(a, false, 26);
		// 26 clients in all, ending with the oldest.
		assertEquals("客0", ((Client) lv(a).getItemAtPosition(25)).getC_name());
	}

	@Test
	public void emptyListAndEmptySearchTellNoClientsFromNoMatch() throws Exception {
		TestSupport.consultant("空");
		CustomManagerActivity a = list(0);
		assertEquals(NONE, text(a, R.id.tv_nodata));
		add("孙八", freshPhone());
		// A refresh is needed to show the client added after the list loaded.
		pullAndWait(a, true, 1);
		assertFalse(shown(a, R.id.nodata_layout));
		((TextView) a.findViewById(R.id.input_edit_keyword)).setText("周");
		// A search with no hits shows the no-match text instead of the no-clients text.
		until(() -> lv(a).getCount() == 0 && shown(a, R.id.nodata_layout));
		assertEquals(NO_MATCH, text(a, R.id.tv_nodata));
		((TextView) a.findViewById(R.id.input_edit_keyword)).setText("");
		until(() -> lv(a).getCount() == 1 && !shown(a, R.id.nodata_layout));
	}

	@Test
	public void checkAllSurvivesLoadMoreAndTheCountCapsAt99() throws Exception {
		TestSupport.consultant("全选");
		// 100 clients, making five pages of 20.
		for (int i = 0; i < 100; i++)
			add("群" + i, freshPhone());
		CustomManagerActivity a = list(20);
		// Loads pages 2 to 4, reaching 80 rows.
		for (int rows = 40; rows <= 80; rows += 20)
			pullAndWait(a, false, rows);
		a.findViewById(R.id.btn_sms).performClick();
		TextView all = (TextView) a.findViewById(R.id.cb_all);
		// Check-all selects only the rows loaded so far.
		all.performClick();
		assertEquals("发送(80)", text(a, R.id.bt_send));
		// After the last page loads, its 20 rows are unselected, so the check-all box clears while
		// the count stays at 80.
		pullAndWait(a, false, 100);
		assertFalse(((android.widget.CheckBox) all).isChecked());
		assertEquals("发送(80)", text(a, R.id.bt_send));
		all.performClick();
		// Counts above 99 are shown as 99+.
		assertEquals("发送(99+)", text(a, R.id.bt_send));
		// Unchecking one row brings the count to exactly 99.
		row(a, lv(a).getFirstVisiblePosition(), R.id.ckeck_all).performClick();
		assertEquals("发送(99)", text(a, R.id.bt_send));
		// The next tap on check-all clears every selection.
		all.performClick();
		assertEquals("发送(0)", text(a, R.id.bt_send));
	}

	@Test
	public void clientsSharingAPhoneAreSelectedOnce() throws Exception {
		TestSupport.consultant("同号");
		// Two clients share one phone and a third client has its own.
		String shared = freshPhone(), other = freshPhone();
		add("甲", shared);
		add("乙", shared);
		add("丙", other);
		CustomManagerActivity a = list(3);
		a.findViewById(R.id.btn_sms).performClick();
		// Newest first: row 0 is the client with its own phone, and rows 1 and 2 are the two
		// sharing a phone.
		for (int i = 0; i < 3; i++)
			row(a, i, R.id.ckeck_all).performClick();
		// Three rows but only two distinct phones, because the selection counts phones.
		assertEquals("发送(2)", text(a, R.id.bt_send));
		// Unchecking one of the sharing rows drops their phone, so only the other phone is sent.
		row(a, 1, R.id.ckeck_all).performClick();
		assertEquals("发送(1)", text(a, R.id.bt_send));
		a.findViewById(R.id.bt_send).performClick();
		assertEquals(other, Shadows.shadowOf(a).getNextStartedActivity().getStringExtra("address"));
		a.findViewById(R.id.cb_all).performClick();
		// Check-all selects by phone again, giving two.
		assertEquals("发送(2)", text(a, R.id.bt_send));
		row(a, 1, R.id.ckeck_all).performClick();
		assertEquals("发送(1)", text(a, R.id.bt_send));
		// A fresh view of row 2 also shows it unchecked, because both rows share the unselected
		// phone.
		assertFalse(((CheckBox) TestSupport.row(lv(a), 2).findViewById(R.id.ckeck_all)).isChecked());
		a.findViewById(R.id.bt_send).performClick();
		assertEquals(other, Shadows.shadowOf(a).getNextStartedActivity().getStringExtra("address"));
	}

	/** A first row with id -1 reads as a search for its name, unless the adapter is told to show names only. */
	@Test
	public void keyRowOfIdMinusOneReadsAsASearch() throws Exception {
		// Builds the adapter by hand from one BaseInfo copied from JSON with id -1.
		KeyCacheListAdapter<BaseInfo> adapter = new KeyCacheListAdapter<BaseInfo>(TestSupport.app(), 1);
		adapter.addAll(java.util.Arrays.asList(ReflectUtil.copy(BaseInfo.class, new JSONObject("{\"id\":\"-1\",\"name\":\"湖\"}"))));
		assertEquals("搜索'湖'", text(adapter.getView(0, null, null), R.id.h_name));
		adapter.setNoSearch_Prefix(true);
		assertEquals("湖", text(adapter.getView(0, null, null), R.id.h_name));
	}

	@Test
	public void formRefusesEmptyFieldsAndAnotherConsultantsClient() throws Exception {
		// Consultant A adds a client, then consultant B logs in and uses the forms.
		TestSupport.consultant("甲顾问");
		String foreign = add("外", freshPhone());
		TestSupport.consultant("乙顾问");
		Activity a = Robolectric.buildActivity(AddCustomActivity.class).setup().get();
		// The name is checked first and the phone second; neither failure closes the form.
		a.findViewById(R.id.btn_submit).performClick();
		assertEquals(a.getString(R.string.txt_input_name), ShadowToast.getTextOfLatestToast());
		((TextView) a.findViewById(R.id.ed_name)).setText("周九");
		a.findViewById(R.id.btn_submit).performClick();
		assertEquals(a.getString(R.string.txt_input_phone), ShadowToast.getTextOfLatestToast());
		assertFalse(a.isFinishing());
		// Both another consultant's client and an id that does not exist close the form with the
		// load error toast.
		for (String id : new String[] { foreign, "999999" }) {
			Activity e = Robolectric.buildActivity(AddCustomActivity.class,
					new Intent().putExtra(AddCustomActivity.INTENT_C_ID, id)).setup().get();
			until(e::isFinishing);
			assertEquals(a.getString(R.string.msg_load_error), ShadowToast.getTextOfLatestToast());
		}
	}
}
