/*
 * Checks the settings screen: the version label, the about and app recommendation pages, and
 * logging out. openSettings logs a new consultant in and opens the screen from the home grid;
 * title and confirm read a page title or open the logout question. The recommendation test checks
 * that the web view hands links on as a view intent and loads a page given in the intent. The
 * logout test first builds a menu screen and logs an IM account in, so it can see what cancelling
 * leaves alone and what confirming tears down.
 */
package com.jalrarix.shouloubao.setting;

import static com.jalrarix.shouloubao.TestSupport.app;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.jalrarix.im.client.IMAccount;
import com.jalrarix.im.client.IMManager;
import com.jalrarix.shouloubao.R;
import com.jalrarix.shouloubao.TestSupport;
import com.jalrarix.shouloubao.model.User;
import com.jalrarix.shouloubao.ui.MenuActivity;
import com.jalrarix.shouloubao.ui.setting.AboutActivity;
import com.jalrarix.shouloubao.ui.setting.AppRecommendActivity;
import com.jalrarix.shouloubao.ui.setting.SettingsActivity;
import com.jalrarix.shouloubao.ui.user.LoginActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
	/** Logs a fresh consultant in and opens settings through the home grid's settings entry. */
	static SettingsActivity openSettings() throws Exception {
		TestSupport.consultant("设置");
		return TestSupport.fromHome(5, SettingsActivity.class);
	}

	static String title(Activity a) {
		return TestSupport.text(a.findViewById(R.id.topbar), R.id.title);
	}

	@Test
	public void showsCurrentVersionAfterItsLabel() throws Exception {
		assertEquals("当前版本：1.0", TestSupport.text(openSettings(), R.id.cur_verson));
	}

	@Test
	public void aboutOpensTheAboutPage() throws Exception {
		SettingsActivity s = openSettings();
		s.findViewById(R.id.about).performClick();
		assertEquals(s.getString(R.string.text_about), title(TestSupport.next(s, AboutActivity.class)));
	}

	@Test
	public void appRecommendLoadsItsPageAndSendsLinksOut() throws Exception {
		SettingsActivity s = openSettings();
		s.findViewById(R.id.app_recomment).performClick();
		Activity page = TestSupport.next(s, AppRecommendActivity.class);
		assertEquals(s.getString(R.string.text_app_recommend), title(page));
		WebView web = (WebView) page.findViewById(R.id.webview);
		assertEquals("http://apps.example/client/?app=fgj&type=android", Shadows.shadowOf(web).getLastLoadedUrl());
		// True means the web view does not load the link itself; the next assertions expect it to
		// be handed on as a view intent.
		assertTrue(Shadows.shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "http://apps.example/a.apk"));
		Intent out = Shadows.shadowOf(page).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, out.getAction());
		assertEquals("http://apps.example/a.apk", out.getDataString());

		// An INTENT_LOADFILE extra replaces the default page, so this second screen loads the
		// given address.
		Intent given = new Intent(app(), AppRecommendActivity.class).putExtra(AppRecommendActivity.INTENT_LOADFILE,
				"http://apps.example/other");
		web = (WebView) Robolectric.buildActivity(AppRecommendActivity.class, given).setup().get().findViewById(R.id.webview);
		assertEquals("http://apps.example/other", Shadows.shadowOf(web).getLastLoadedUrl());
	}

	@Test
	public void logoutAsksThenClearsUserDisconnectsImAndOpensLogin() throws Exception {
		User user = TestSupport.consultant("退出");
		// The menu screen is built first so the test can check that only a confirmed logout
		// finishes it.
		MenuActivity menu = Robolectric.buildActivity(MenuActivity.class).setup().get();
		SettingsActivity s = Robolectric.buildActivity(SettingsActivity.class).setup().get();
		IMManager im = IMManager.getIMManager();
		im.setAccount(new IMAccount(user.getU_id() + "|fgj", "IM_PASSWORD_PLACEHOLDER"));
		assertTrue(im.login(true));
		Dialog d = confirm(s);
		d.findViewById(R.id.negativeButton).performClick();
		// Runs the main looper's pending work so the dismissal and any click handling have
		// happened before the checks.
		ShadowLooper.idleMainLooper();
		assertFalse(d.isShowing());
		assertSame(user, app().getUser_2());
		assertFalse(menu.isFinishing());
		assertNull(Shadows.shadowOf(s).getNextStartedActivity());

		confirm(s).findViewById(R.id.positiveButton).performClick();
		ShadowLooper.idleMainLooper();
		assertNull(app().getUser_2());
		assertFalse(im.isConnectedWithCheckPackage());
		assertTrue(menu.isFinishing());
		// Peeking leaves the intent queued, so TestSupport.next below can still take it and build
		// the login screen.
		Intent next = Shadows.shadowOf(s).peekNextStartedActivity();
		assertTrue(next.getBooleanExtra("fromLogout", false));
		Activity login = TestSupport.next(s, LoginActivity.class);
		// After a logout the login form shows at once, with the logo text hidden.
		assertEquals(View.GONE, login.findViewById(R.id.logo_text).getVisibility());
		assertEquals(View.VISIBLE, login.findViewById(R.id.login_layout).getVisibility());
	}

	private static Dialog confirm(SettingsActivity s) {
		// Each tap opens a new dialog, so the cancelled one is not reused; the latest is checked
		// to be showing with the exit question.
		s.findViewById(R.id.logout).performClick();
		Dialog d = ShadowDialog.getLatestDialog();
		assertTrue(d.isShowing());
		assertEquals(s.getString(R.string.confirm_exit_info), ((TextView) d.findViewById(R.id.content)).getText().toString());
		return d;
	}
}
