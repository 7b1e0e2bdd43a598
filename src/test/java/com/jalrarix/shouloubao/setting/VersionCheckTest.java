/*
 * Tests the version check on the settings screen against the version data the server holds for the
 * app. withServerVersion swaps that data in for the length of a body and then restores it, and
 * check taps the button and reports whether a dialog or a toast followed. appVersion sets the
 * version name the package manager reports, so chosen pairs of versions can be compared.
 */
package com.jalrarix.shouloubao.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;

import com.jalrarix.shouloubao.R;
import com.jalrarix.shouloubao.TestSupport;
import com.jalrarix.shouloubao.ui.setting.SettingsActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.net.URLEncoder;
import java.nio.channels.FileChannel;
import java.nio.channels.FileLock;
import java.nio.file.Paths;
import java.nio.file.StandardOpenOption;

@RunWith(RobolectricTestRunner.class)
public class VersionCheckTest {
	interface Body {
		/**
		 * Unlike Runnable, the body may throw checked exceptions such as those from the server
		 * requests.
		 */
		void run() throws Exception;
	}

	static String get(String path) throws Exception {
		return TestSupport.get("http://app.homeapp.example" + path);
	}

	/**
	 * desc and url are URL-encoded because they carry Chinese text, slashes and colons; the
	 * server's /ver/set stores whichever of version, desc and url it is given.
	 */
	static void set(String version, String desc, String url) throws Exception {
		get("/ver/set?app=fgj&version=" + version + "&desc=" + URLEncoder.encode(desc, "UTF-8") + "&url="
				+ URLEncoder.encode(url, "UTF-8"));
	}

	/** Runs the body while the stand-in answers this version; runs sharing the server take turns (file lock), and the old answer comes back. */
	static void withServerVersion(String version, String desc, Body body) throws Exception {
		try (FileChannel ch = FileChannel.open(Paths.get(System.getProperty("java.io.tmpdir"), "slb-ver.lock"),
				StandardOpenOption.CREATE, StandardOpenOption.WRITE); FileLock lock = ch.lock()) {
			// The reply holds the app's version entry; desc and url may be absent, so they are
			// read with optString.
			JSONObject old = new JSONObject(get("/ver.php?app=fgj"));
			set(version, desc, "http://apps.example/download/fgj-" + version + ".apk");
			// The finally restores the old answer even when the body fails, so later runs see the
			// version they expect.
			try {
				body.run();
			} finally {
				set(old.getString("version"), old.optString("desc"), old.optString("url"));
			}
		}
	}

	/** Taps "check version"; returns the dialog it opened, or null after a toast. */
	static AlertDialog check(SettingsActivity s) {
		Dialog before = ShadowDialog.getLatestDialog();
		int toasts = ShadowToast.shownToastCount();
		s.findViewById(R.id.check_verson).performClick();
		// The until condition is met by a toast beyond the count taken before the tap or by a
		// dialog other than the last one, so a leftover dialog does not count.
		TestSupport.until(() -> ShadowToast.shownToastCount() > toasts || ShadowDialog.getLatestDialog() != before);
		return ShadowDialog.getLatestDialog() != before ? (AlertDialog) ShadowDialog.getLatestDialog() : null;
	}

	static void appVersion(String name) {
		Shadows.shadowOf(TestSupport.app().getPackageManager())
				.getInternalMutablePackageInfo(TestSupport.app().getPackageName()).versionName = name;
	}

	@Test
	public void sameVersionSaysNewestANewerOneOffersTheDownload() throws Exception {
		SettingsActivity s = SettingsTest.openSettings();
		withServerVersion("1.0", "", () -> {
			// The app reports 1.0, as the settings label shows, so an equal server version gives a
			// toast and no dialog.
			assertEquals(null, check(s));
			assertEquals(s.getString(R.string.version_current_is_newset), ShadowToast.getTextOfLatestToast());
		});
		withServerVersion("1.2", "修复通讯录导入", () -> {
			AlertDialog d = check(s);
			assertTrue(Shadows.shadowOf(d).getMessage().toString().contains("1.2\n修复通讯录导入"));
			d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
			ShadowLooper.idleMainLooper();
			assertFalse(d.isShowing());
			Intent view = Shadows.shadowOf(s).getNextStartedActivity();
			assertEquals(Intent.ACTION_VIEW, view.getAction());
			assertEquals("http://apps.example/download/fgj-1.2.apk", view.getDataString());

			d = check(s);
			d.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
			ShadowLooper.idleMainLooper();
			assertFalse(d.isShowing());
			assertEquals(null, Shadows.shadowOf(s).getNextStartedActivity());
		});
	}

	/** Dotted versions compare part by part as numbers; missing parts count as 0. */
	@Test
	public void versionComparison() throws Exception {
		SettingsActivity s = Robolectric.buildActivity(SettingsActivity.class).setup().get();
		// Each row is app version, server version and expected outcome; 1.9 against 1.10 compares
		// 9 with 10, so 1.10 is newer, while 2.0 against 1.9.9 is settled by 2 over 1.
		String[][] cases = { { "1.9", "1.10", "dialog" }, { "1.0", "1.0.0", "newest" },
				{ "1.0", "1.0.1", "dialog" }, { "2.0", "1.9.9", "newest" } };
		for (String[] c : cases) {
			appVersion(c[0]);
			withServerVersion(c[1], "", () -> {
				AlertDialog d = check(s);
				// The message names the pair so a failure shows which case broke; a dialog maps to
				// the word dialog, otherwise the latest toast is compared.
				assertEquals(c[0] + " vs " + c[1], c[2].equals("dialog") ? "dialog" : s.getString(R.string.version_current_is_newset),
						d == null ? ShadowToast.getTextOfLatestToast() : "dialog");
				if (d != null)
					d.dismiss();
			});
		}
	}
}
