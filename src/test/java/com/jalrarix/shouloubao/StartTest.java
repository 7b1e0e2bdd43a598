/*
 * Checks the launch path and resource ids under Robolectric. The splash waits before opening the
 * login screen, and that screen fills the city and user name from stored data. Resource ids must
 * resolve to the expected type and entry names.
 */
package com.jalrarix.shouloubao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.widget.TextView;

import com.jalrarix.im.client.IMManager;
import com.jalrarix.shouloubao.ui.SplashActivity;
import com.jalrarix.shouloubao.ui.user.LoginActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class StartTest {
	@Test
	public void startsAtSplashThenOpensLoginWithCityAndSavedName() {
		// The IM manager must already exist before any screen starts.
		assertNotNull(IMManager.getIMManager());
		// Seeds the saved login name before the splash starts, so that the login screen can read
		// it back.
		TestSupport.app().getSharedPreferences("login_info", Context.MODE_PRIVATE).edit()
				.putString("userName", "13900000000").commit();
		SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
		// Nothing may start before the delay has run.
		assertEquals(null, Shadows.shadowOf(splash).getNextStartedActivity());
		// Two seconds of main-looper time are enough for the splash's delayed start.
		ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
		Intent next = Shadows.shadowOf(splash).getNextStartedActivity();
		assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class, next).setup().get();
		// The expected default city text, followed by the name seeded above in the user field.
		assertEquals("南京", ((TextView) login.findViewById(R.id.city)).getText().toString());
		assertEquals("13900000000", ((TextView) login.findViewById(R.id.username)).getText().toString());
	}

	/** Each resource type resolves, at the id R.java holds, to the name R.java gives it. */
	@Test
	public void resourcesArePinnedToRJavaIds() {
		Resources res = TestSupport.app().getResources();
		// ids and names are parallel arrays: entry i of one is checked against entry i of the
		// other.
		int[] ids = { R.layout.login_layout, R.string.app_name, R.drawable.ic_notify, R.id.username, R.anim.loading_anim,
				R.array.invite_mode, R.color.cloud_green, R.style.dialog, R.raw.msg2, R.drawable.face28 };
		String[] names = { "layout/login_layout", "string/app_name", "drawable/ic_notify", "id/username",
				"anim/loading_anim", "array/invite_mode", "color/cloud_green", "style/dialog", "raw/msg2",
				"drawable/face28" };
		for (int i = 0; i < ids.length; i++)
			assertEquals(names[i], res.getResourceTypeName(ids[i]) + "/" + res.getResourceEntryName(ids[i]));
		// The library's raw resource and the app's resolve to one id, so either R class reaches
		// the same sound.
		assertEquals(com.jalrarix.core.R.raw.msg2, R.raw.msg2);
	}
}
