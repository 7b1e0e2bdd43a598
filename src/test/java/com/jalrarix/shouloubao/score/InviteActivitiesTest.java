/*
 * Robolectric tests of the invite screen, the activities list and the in-app web page, checked
 * against what HttpApi reports. info fetches a user's InviteInfo (code, title, invitee count) by
 * telephone. open starts InviteActvity and returns only once it shows that code. submit types a
 * code and returns the toast the submission produced. params joins chosen query values so one
 * assertion checks several. call invokes a method of the page's JavaScript interface by
 * reflection, checking first that the page could call it.
 */
package com.jalrarix.shouloubao.score;

import static com.jalrarix.shouloubao.TestSupport.text;
import static com.jalrarix.shouloubao.TestSupport.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.jalrarix.shouloubao.R;
import com.jalrarix.shouloubao.TestSupport;
import com.jalrarix.shouloubao.model.InviteInfo;
import com.jalrarix.shouloubao.model.User;
import com.jalrarix.shouloubao.ui.UrlGetActivity;
import com.jalrarix.shouloubao.ui.score.ActivitiesActivity;
import com.jalrarix.shouloubao.ui.score.InviteActvity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Method;

@RunWith(RobolectricTestRunner.class)
public class InviteActivitiesTest {
	static InviteInfo info(User u) throws Exception {
		return TestSupport.api().getInviteInfo(u.getU_telephone()).getData();
	}

	static InviteActvity open(User me) throws Exception {
		InviteActvity a = Robolectric.buildActivity(InviteActvity.class).setup().get();
		String code = info(me).getCode();
		// Waiting for the code means the screen's load has finished before callers touch it.
		until(() -> text(a, R.id.invite_code).equals(code));
		return a;
	}

	/** Types a code, submits it and waits for the answer's toast. */
	static String submit(InviteActvity a, String code) {
		// Clears earlier toasts so an old message is never taken as this submission's answer.
		ShadowToast.reset();
		((EditText) a.findViewById(R.id.code_input)).setText(code);
		a.findViewById(R.id.submit).performClick();
		until(() -> ShadowToast.getTextOfLatestToast() != null);
		return ShadowToast.getTextOfLatestToast();
	}

	@Test
	public void inviteShowsCodeCopiesItSharesAndTakesAFriendsCode() throws Exception {
		User me = TestSupport.consultant("邀请乙");
		InviteInfo mine = info(me);
		User friend = TestSupport.consultant("邀请甲");
		TestSupport.api().sendInviteCode(mine.getCode());
		TestSupport.app().setUser(me);
		InviteActvity a = open(me);
		assertEquals("1", text(a, R.id.invite_count));
		until(() -> ((ImageView) a.findViewById(R.id.qr_code)).getDrawable() != null);
		// Tapping the code copies it to the clipboard.
		a.findViewById(R.id.invite_code).performClick();
		assertEquals(mine.getCode(), ((ClipboardManager) a.getSystemService(Context.CLIPBOARD_SERVICE)).getText().toString());
		assertEquals("邀请码已复制", ShadowToast.getTextOfLatestToast());
		GridView grid = (GridView) a.findViewById(R.id.share_gridview);
		String[] names = a.getResources().getStringArray(R.array.invite_mode);
		// The first two targets are compared as "package/class" components, the next three by
		// package alone, and SMS by its data URI.
		String[] to = { "com.tencent.mm/com.tencent.mm.ui.tools.ShareToTimeLineUI", "com.tencent.mm/com.tencent.mm.ui.tools.ShareImgUI",
				"com.qzone", "com.sina.weibo", "com.tencent.WBlog", "smsto:" };
		assertEquals(6, grid.getCount());
		for (int i = 0; i < 6; i++) {
			assertEquals(names[i], ((TextView) TestSupport.row(grid, i)).getText().toString());
			// Clicks with a null view, so the handler must not need the row view; each share
			// starts exactly one activity.
			grid.performItemClick(null, i, i);
			until(() -> Shadows.shadowOf(a).peekNextStartedActivity() != null);
			Intent sent = Shadows.shadowOf(a).getNextStartedActivity();
			String where = i < 2 ? sent.getComponent().flattenToString() : i < 5 ? sent.getPackage() : sent.getDataString();
			assertEquals(to[i], where);
			// The share text is the InviteInfo title, passed as EXTRA_TEXT to apps and as
			// "sms_body" to SMS.
			assertEquals(mine.getTitle(), sent.getStringExtra(i < 5 ? Intent.EXTRA_TEXT : "sms_body"));
		}
		// A successful submission hides the form and raises the friend's count to "1".
		assertEquals("邀请码提交成功", submit(a, info(friend).getCode()));
		assertEquals(View.GONE, a.findViewById(R.id.submit_layout).getVisibility());
		assertEquals("1", info(friend).getNum());
	}

	/** Empty and own codes are refused before any request; a second code is refused by the server and hides the form. */
	@Test
	public void inviteCodeRefusals() throws Exception {
		User first = TestSupport.consultant("邀请丙"), second = TestSupport.consultant("邀请丁");
		User me = TestSupport.consultant("邀请戊");
		InviteActvity a = open(me);
		// Empty and own codes get a local answer, and the form stays visible.
		assertEquals("请先输入好友的邀请码！", submit(a, ""));
		assertEquals("不能提交自己的邀请码！", submit(a, info(me).getCode()));
		assertEquals(View.VISIBLE, a.findViewById(R.id.submit_layout).getVisibility());
		// Submits first's code through the API, so the UI submission of second's code is refused
		// by the server, the form hides, and second's count stays "0".
		TestSupport.api().sendInviteCode(info(first).getCode());
		assertEquals("您已经提交过邀请码了", submit(a, info(second).getCode()));
		assertEquals(View.GONE, a.findViewById(R.id.submit_layout).getVisibility());
		assertEquals("0", info(second).getNum());
	}

	@Test
	public void activitiesFromHomeListImagesAndOpenTheirPageWithClientParams() throws Exception {
		User u = TestSupport.consultant("活动甲");
		// "1" before opening and "0" at the end, so visiting the list clears the new-activities
		// flag.
		assertEquals("1", TestSupport.api().checkHasNewActivities().getData());
		ActivitiesActivity a = TestSupport.fromHome(6, ActivitiesActivity.class);
		ListView l = (ListView) a.findViewById(R.id.list);
		until(() -> l.getCount() == 2);
		ImageView image = (ImageView) TestSupport.row(l, 0).findViewById(R.id.image);
		until(() -> image.getDrawable() != null);
		l.performItemClick(null, 1, 1);
		// Clicking item 1 starts nothing; only item 0 opens a page.
		assertNull(Shadows.shadowOf(a).getNextStartedActivity());
		l.performItemClick(null, 0, 0);
		Intent page = Shadows.shadowOf(a).getNextStartedActivity();
		assertEquals(UrlGetActivity.class.getName(), page.getComponent().getClassName());
		assertEquals("春季看房团", page.getStringExtra(UrlGetActivity.INTENT_TITLE));
		Uri url = Uri.parse(page.getStringExtra(UrlGetActivity.INTENT_LOADFILE));
		// Compares the address without its query; the client parameters are checked in order as
		// "android fgj nj <account> <device id> <version>", and app_channel only for presence.
		assertEquals("http://score.m.homeapp.example/activity/1.html", url.buildUpon().clearQuery().toString());
		assertEquals("android fgj nj " + u.getU_account() + " " + TestSupport.app().getDeviceId_2() + " " + TestSupport.app().getVersion(),
				params(url, "api_key", "client", "city", "phone", "deviceid", "v"));
		assertTrue(url.getQueryParameterNames().contains("app_channel"));
		assertEquals("0", TestSupport.api().checkHasNewActivities().getData());
	}

	@Test
	public void urlPageLoadsWithTitleAndAnswersItsScript() throws Exception {
		User u = TestSupport.consultant("网页甲");
		String url = "http://score.m.realty.example/index.php?c=mark&method=markrules";
		Intent i = new Intent(TestSupport.app(), UrlGetActivity.class).putExtra(UrlGetActivity.INTENT_TITLE, "积分规则")
				.putExtra(UrlGetActivity.INTENT_LOADFILE, url);
		UrlGetActivity a = Robolectric.buildActivity(UrlGetActivity.class, i).setup().get();
		assertEquals("积分规则", ((TextView) a.findViewById(R.id.title)).getText().toString());
		WebView web = (WebView) a.findViewById(R.id.webview);
		assertEquals(url, Shadows.shadowOf(web).getLastLoadedUrl());
		Object js = Shadows.shadowOf(web).getJavascriptInterface("house365js");
		// getDeviceInfo returns a bare query string; prefixing "?" lets Uri.parse read its
		// parameters.
		Uri info = Uri.parse("?" + call(js, "getDeviceInfo"));
		assertEquals(u.getU_account() + " nj " + TestSupport.app().getDeviceId_2() + " " + TestSupport.app().getVersion(),
				params(info, "phone", "city", "deviceid", "v"));
		assertTrue(info.getQueryParameterNames().contains("app_channel"));
		assertEquals(true, call(js, "isLogin"));
		// After logout, phone is empty and isLogin is false.
		TestSupport.app().setUser(null);
		assertEquals("", Uri.parse("?" + call(js, "getDeviceInfo")).getQueryParameter("phone"));
		assertEquals(false, call(js, "isLogin"));
	}

	/**
	 * Joins the values with spaces, in the order given; a missing parameter appears as "null". For
	 * example, phone=a&v=2 with names phone and v gives "a 2".
	 */
	static String params(Uri u, String... names) {
		String s = "";
		for (String n : names)
			s += " " + u.getQueryParameter(n);
		return s.trim();
	}

	/** Calls a method of the page's interface as the WebView lets a page call it. */
	static Object call(Object js, String name) throws Exception {
		// getMethod finds only public methods.
		Method m = js.getClass().getMethod(name);
		// From API 17 on, WebView exposes only methods marked @JavascriptInterface, so the mark is
		// required when the target SDK is 17 or higher.
		assertTrue(name + " is hidden from the page", TestSupport.app().getApplicationInfo().targetSdkVersion < 17
				|| m.isAnnotationPresent(JavascriptInterface.class));
		m.setAccessible(true);
		return m.invoke(js);
	}
}
