/*
 * Shared helpers for the Robolectric tests. They create accounts through the app's own HttpApi,
 * read verify codes from an HTTP page and drive the main looper until background work has posted
 * its results. They also reach into list, grid and pull-to-refresh views to tap, drag and read
 * them. Most view helpers idle the main looper first, so that posted updates have landed before
 * anything is read.
 */
package com.jalrarix.shouloubao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import android.app.Activity;
import android.content.Intent;
import android.content.SearchRecentSuggestionsProvider;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.jalrarix.core.http.MD5Util;
import com.jalrarix.core.view.pulltorefresh.PullToRefreshListView;
import com.jalrarix.shouloubao.api.HttpApi;
import com.jalrarix.shouloubao.application.SlbApplication;
import com.jalrarix.shouloubao.model.User;
import com.jalrarix.shouloubao.model.UserResultInfo;
import com.jalrarix.shouloubao.ui.MenuActivity;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Random;
import java.util.function.BooleanSupplier;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

/** Shared helpers for the tests that run against the stand-ins (bash stubs/start.sh). */
public final class TestSupport {
	public static final String PASSWORD = "secret1";
	/**
	 * Shared, so that successive calls in one run draw from a single sequence.
	 */
	private static final Random RANDOM = new Random();

	private TestSupport() {
	}

	/** An 11-digit phone number no other test uses. */
	public static String freshPhone() {
		// floorMod keeps the remainder in 0..999999999 even if the sum overflows to a negative
		// value, and %09d pads it, so remainder 42 gives 13000000042. Mixing the clock with a
		// random number makes repeats unlikely but does not rule them out.
		return "13" + String.format("%09d", Math.floorMod(System.nanoTime() + RANDOM.nextInt(), 1000000000L));
	}

	/** A page of the stand-in server, as text. */
	public static String get(String url) throws Exception {
		// Reads the whole body as UTF-8, and the stream is closed even when reading fails.
		try (InputStream in = new URL(url).openStream()) {
			return new String(in.readAllBytes(), StandardCharsets.UTF_8);
		}
	}

	/** The last verify code the SMS stand-in sent to this phone. */
	public static String smsCode(String phone) throws Exception {
		// Takes the first run of six digits on the page and fails the test when there is none.
		Matcher m = Pattern.compile("\\d{6}").matcher(get("http://newhouse.homeapp.example/sms?phone=" + phone));
		if (!m.find())
			fail("no code for " + phone);
		return m.group();
	}

	/** The score server's query answer for phone, signed as HttpApi signs it for signedPhone at time (seconds). */
	public static String scoreQuery(String phone, String signedPhone, long time) throws Exception {
		// The digest covers signedPhone while the request carries phone. Passing the same value
		// twice gives a matching signature, and two different values give a mismatched one.
		String secret = MD5Util.GetMD5Code("SIGN_SALTmethod=query&channel=1&phone=" + signedPhone + "&time=" + time);
		return get("http://score.m.homeapp.example/index.php?c=operator&method=query&channel=1&client=fgj&phone=" + phone
				+ "&time=" + time + "&secret=" + secret);
	}

	/** Runs the main looper until the condition holds (background tasks post their results there). */
	public static void until(BooleanSupplier condition) {
		// A twenty-second wall-clock limit. The condition is tested before each idle, so a
		// condition that is already true returns at once without running the looper.
		long end = System.currentTimeMillis() + 20000;
		while (!condition.getAsBoolean()) {
			if (System.currentTimeMillis() > end)
				fail("timed out");
			Shadows.shadowOf(Looper.getMainLooper()).idle();
			try {
				// Short sleeps give background threads time to post their results.
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
	}

	public static SlbApplication app() {
		return (SlbApplication) RuntimeEnvironment.getApplication();
	}

	public static HttpApi api() {
		return (HttpApi) app().getApi();
	}

	/** Registers a fresh account through the app's own HttpApi (in the app's current city); returns its phone. */
	public static String register(String name) throws Exception {
		String phone = freshPhone();
		// The code must be requested before smsCode reads it, and both calls must report result 1.
		assertEquals(1, api().getVerifyCode(phone).getResult());
		assertEquals(1, api().register(name, phone, PASSWORD, smsCode(phone)).getResult());
		return phone;
	}

	/** Registers a fresh consultant and logs it in; the app holds the user. */
	public static User consultant(String name) throws Exception {
		UserResultInfo login = api().login(register(name), PASSWORD);
		assertEquals(1, login.getResult());
		// Stored on the application, so screens built afterwards act as this consultant.
		app().setUser(login.getData());
		return login.getData();
	}

	/** Starts the activity that from started, which must be a cls. */
	public static <T extends Activity> T next(Activity from, Class<T> cls) {
		// Consumes the recorded intent, so each started activity can be taken only once.
		Intent i = Shadows.shadowOf(from).getNextStartedActivity();
		assertEquals(cls.getName(), i.getComponent().getClassName());
		// Built from the recorded intent, so its extras reach the new activity.
		return Robolectric.buildActivity(cls, i).setup().get();
	}

	/** Taps the home grid's entry (0 customers, 2 house management, 3 personal, 5 settings, 6 activities) and starts cls. */
	public static <T extends Activity> T fromHome(int entry, Class<T> cls) {
		// Position and id are both the entry index.
		MenuActivity home = Robolectric.buildActivity(MenuActivity.class).setup().get();
		((GridView) home.findViewById(R.id.menu_grid)).performItemClick(null, entry, entry);
		return next(home, cls);
	}

	/** A fresh view of the home grid's cell i on the first page. */
	public static View homeCell(MenuActivity home, int i) {
		// Idling lets the pager lay out its pages, so that child 0, the first page, exists.
		Shadows.shadowOf(Looper.getMainLooper()).idle();
		return row((GridView) ((ViewPager) home.findViewById(R.id.pagerMenuHome)).getChildAt(0).findViewById(R.id.menu_grid), i);
	}

	/** A fresh view of the adapter's item i. */
	public static View row(AdapterView<?> l, int i) {
		// No convertView is passed, so a new row is inflated from the adapter's current data
		// rather than taken from the screen.
		return l.getAdapter().getView(i, null, l);
	}

	/** The list inside a PullToRefreshListView. */
	public static ListView list(Activity a, int id) {
		return ((PullToRefreshListView) a.findViewById(id)).getActureListView();
	}

	/** Drags a PullToRefreshListView down at its top (refresh) or up at its end (load more) past the release height. */
	public static void pull(Activity a, int id, boolean down) {
		ListView l = list(a, id);
		// Moves the list to its first or last row so that the drag begins at the matching edge.
		l.setSelection(down ? 0 : l.getCount() - 1);
		Shadows.shadowOf(Looper.getMainLooper()).idle();
		View v = a.findViewById(id);
		long t = SystemClock.uptimeMillis();
		// Sends down, two moves and up at x 50, ten milliseconds apart. For a refresh y goes from
		// 50 to 500, a drag of 450 px downward; for load more it goes from 400 to 0, a drag of 400
		// px upward.
		int[] acts = { MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP };
		for (int i = 0; i < acts.length; i++)
			v.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, acts[i], 50, i == 0 ? (down ? 50 : 400) : down ? 500 : 0, 0));
	}

	public static String text(View parent, int id) {
		return ((TextView) parent.findViewById(id)).getText().toString();
	}

	/** The text of a view of a, once the main looper is idle. */
	public static String text(Activity a, int id) {
		Shadows.shadowOf(Looper.getMainLooper()).idle();
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	public static boolean shown(Activity a, int id) {
		// Looks only at the view's own visibility, not at its parents'.
		return a.findViewById(id).getVisibility() == View.VISIBLE;
	}

	/** A black w x h picture, encoded as format ("png", "jpg"). */
	public static byte[] picture(int w, int h, String format) throws Exception {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// A new TYPE_INT_RGB image has every pixel at zero, hence black; format is an ImageIO
		// format name.
		ImageIO.write(new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB), format, out);
		return out.toByteArray();
	}

	/** Stand-in for the device's media provider while a camera intent starts: it scans the output file. */
	public static class Media extends SearchRecentSuggestionsProvider {
		/**
		 * Static, so the last scanned path stays readable after the call and across tests in the
		 * same process.
		 */
		public static String scanned;

		public boolean onCreate() {
			return true;
		}

		/**
		 * Records the path and answers with its file uri under EXTRA_STREAM.
		 */
		public Bundle call(String authority, String method, String arg, Bundle extras) {
			scanned = arg;
			Bundle b = new Bundle();
			b.putParcelable(Intent.EXTRA_STREAM, Uri.fromFile(new File(arg)));
			return b;
		}
	}
}
