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
import android.widget.GridView;
import android.widget.TextView;

import com.jalrarix.im.client.IMAccount;
import com.jalrarix.im.client.IMManager;
import com.jalrarix.shouloubao.R;
import com.jalrarix.shouloubao.TestSupport;
import com.jalrarix.shouloubao.model.User;
import com.jalrarix.shouloubao.ui.HomeGridData;
import com.jalrarix.shouloubao.ui.HomeMenu;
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
	private MenuActivity menu;

	/** Logs a fresh consultant in and opens settings through the home grid's settings entry. */
	static SettingsActivity openSettings(SettingsTest t) throws Exception {
		TestSupport.consultant("设置");
		MenuActivity menu = Robolectric.buildActivity(MenuActivity.class).setup().get();
		if (t != null)
			t.menu = menu;
		GridView grid = (GridView) menu.findViewById(R.id.menu_grid);
		for (int i = 0; i < grid.getCount(); i++)
			if (((HomeGridData) grid.getItemAtPosition(i)).getType() == HomeMenu.MENU_TYPE_SETTING)
				grid.performItemClick(null, i, 0);
		return (SettingsActivity) open(menu, SettingsActivity.class);
	}

	static Activity open(Activity from, Class<? extends Activity> type) {
		Intent next = Shadows.shadowOf(from).getNextStartedActivity();
		assertEquals(type.getName(), next.getComponent().getClassName());
		return Robolectric.buildActivity(type, next).setup().get();
	}

	static String title(Activity a) {
		return ((TextView) a.findViewById(R.id.topbar).findViewById(R.id.title)).getText().toString();
	}

	@Test
	public void showsCurrentVersionAfterItsLabel() throws Exception {
		SettingsActivity s = openSettings(null);
		assertEquals("当前版本：1.0", ((TextView) s.findViewById(R.id.cur_verson)).getText().toString());
	}

	@Test
	public void aboutOpensTheAboutPage() throws Exception {
		SettingsActivity s = openSettings(null);
		s.findViewById(R.id.about).performClick();
		assertEquals(s.getString(R.string.text_about), title(open(s, AboutActivity.class)));
	}

	@Test
	public void appRecommendLoadsItsPageAndSendsLinksOut() throws Exception {
		SettingsActivity s = openSettings(null);
		s.findViewById(R.id.app_recomment).performClick();
		Activity page = open(s, AppRecommendActivity.class);
		assertEquals(s.getString(R.string.text_app_recommend), title(page));
		WebView web = (WebView) page.findViewById(R.id.webview);
		assertEquals("http://apps.example/client/?app=fgj&type=android", Shadows.shadowOf(web).getLastLoadedUrl());
		assertTrue(Shadows.shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "http://apps.example/a.apk"));
		Intent out = Shadows.shadowOf(page).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, out.getAction());
		assertEquals("http://apps.example/a.apk", out.getDataString());

		Intent given = new Intent(app(), AppRecommendActivity.class).putExtra(AppRecommendActivity.INTENT_LOADFILE,
				"http://apps.example/other");
		web = (WebView) Robolectric.buildActivity(AppRecommendActivity.class, given).setup().get().findViewById(R.id.webview);
		assertEquals("http://apps.example/other", Shadows.shadowOf(web).getLastLoadedUrl());
		web = (WebView) Robolectric.buildActivity(AppRecommendActivity.class).setup().get().findViewById(R.id.webview);
		assertEquals("http://apps.example/client/?app=fgj&type=android", Shadows.shadowOf(web).getLastLoadedUrl());
	}

	@Test
	public void logoutClearsUserDisconnectsImAndOpensLogin() throws Exception {
		SettingsActivity s = openSettings(this);
		User user = app().getUser_2();
		IMManager im = IMManager.getIMManager();
		im.setAccount(new IMAccount(user.getU_id() + "|fgj", "IM_PASSWORD_PLACEHOLDER"));
		assertTrue(im.login(true));
		assertTrue(im.isConnectedWithCheckPackage());
		Dialog d = confirm(s);
		d.findViewById(R.id.positiveButton).performClick();
		ShadowLooper.idleMainLooper();
		assertNull(app().getUser_2());
		assertFalse(im.isConnectedWithCheckPackage());
		assertTrue(menu.isFinishing());
		Intent next = Shadows.shadowOf(s).peekNextStartedActivity();
		assertTrue(next.getBooleanExtra("fromLogout", false));
		Activity login = open(s, LoginActivity.class);
		assertEquals(View.GONE, login.findViewById(R.id.logo_text).getVisibility());
		assertEquals(View.VISIBLE, login.findViewById(R.id.login_layout).getVisibility());
	}

	@Test
	public void logoutCancelOnlyClosesTheDialog() throws Exception {
		SettingsActivity s = openSettings(this);
		User user = app().getUser_2();
		Dialog d = confirm(s);
		d.findViewById(R.id.negativeButton).performClick();
		ShadowLooper.idleMainLooper();
		assertFalse(d.isShowing());
		assertSame(user, app().getUser_2());
		assertFalse(menu.isFinishing());
		assertNull(Shadows.shadowOf(s).getNextStartedActivity());
	}

	private static Dialog confirm(SettingsActivity s) {
		s.findViewById(R.id.logout).performClick();
		Dialog d = ShadowDialog.getLatestDialog();
		assertTrue(d.isShowing());
		assertEquals(s.getString(R.string.confirm_exit_info), ((TextView) d.findViewById(R.id.content)).getText().toString());
		return d;
	}
}
