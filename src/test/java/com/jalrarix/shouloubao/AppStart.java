/*
 * Runs the app's first two screens under Robolectric and prints their visible text for a quick
 * look. Nothing is asserted.
 */
package com.jalrarix.shouloubao;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.jalrarix.shouloubao.ui.SplashActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowLooper;


/** Starts the app in Robolectric from SplashActivity and prints each screen it reaches (README: start). */
@RunWith(RobolectricTestRunner.class)
public class AppStart {
	@Test
	public void start() throws Exception {
		Activity activity = Robolectric.buildActivity(SplashActivity.class).setup().get();
		print(activity);
		// Advances the main looper's clock by three seconds so that the splash screen's delayed
		// start runs.
		ShadowLooper.idleMainLooper(3, java.util.concurrent.TimeUnit.SECONDS);
		Intent intent = Shadows.shadowOf(activity).getNextStartedActivity();
		// The intent the splash started is used to build the next activity, so its extras carry
		// over.
		print(Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent)
				.setup().get());
	}

	private static void print(Activity activity) {
		System.out.println("== " + activity.getClass().getSimpleName());
		texts(activity.getWindow().getDecorView());
	}

	/**
	 * Walks the view tree depth first, printing each visible TextView's text and hint. Only the
	 * view's own visibility is checked, so a visible TextView inside a hidden parent is still
	 * printed.
	 */
	private static void texts(View view) {
		if (view instanceof TextView && view.getVisibility() == View.VISIBLE)
			System.out.println("   " + ((TextView) view).getText() + " [" + ((TextView) view).getHint() + "]");
		if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
				texts(((ViewGroup) view).getChildAt(i));
	}
}
