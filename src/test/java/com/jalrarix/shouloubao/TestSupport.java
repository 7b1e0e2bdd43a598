package com.jalrarix.shouloubao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import android.os.Looper;

import com.jalrarix.shouloubao.api.HttpApi;
import com.jalrarix.shouloubao.application.SlbApplication;
import com.jalrarix.shouloubao.model.User;
import com.jalrarix.shouloubao.model.UserResultInfo;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Random;
import java.util.function.BooleanSupplier;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** Shared helpers for the tests that run against the stand-ins (bash stubs/start.sh). */
public final class TestSupport {
	public static final String PASSWORD = "secret1";
	private static final Random RANDOM = new Random();

	private TestSupport() {
	}

	/** An 11-digit phone number no other test uses. */
	public static String freshPhone() {
		return "13" + String.format("%09d", Math.floorMod(System.nanoTime() + RANDOM.nextInt(), 1000000000L));
	}

	/** The last verify code the SMS stand-in sent to this phone. */
	public static String smsCode(String phone) throws Exception {
		try (InputStream in = new URL("http://newhouse.homeapp.example/sms?phone=" + phone).openStream()) {
			Matcher m = Pattern.compile("\\d{6}").matcher(new String(in.readAllBytes(), StandardCharsets.UTF_8));
			if (!m.find())
				fail("no code for " + phone);
			return m.group();
		}
	}

	/** Runs the main looper until the condition holds (background tasks post their results there). */
	public static void until(BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 20000;
		while (!condition.getAsBoolean()) {
			if (System.currentTimeMillis() > end)
				fail("timed out");
			Shadows.shadowOf(Looper.getMainLooper()).idle();
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
	}

	public static SlbApplication app() {
		return (SlbApplication) RuntimeEnvironment.getApplication();
	}

	/** Registers a fresh consultant through the app's own HttpApi and logs it in; the app holds the user. */
	public static User consultant(String name) throws Exception {
		HttpApi api = (HttpApi) app().getApi();
		String phone = freshPhone();
		assertEquals(1, api.getVerifyCode(phone).getResult());
		assertEquals(1, api.register(name, phone, PASSWORD, smsCode(phone)).getResult());
		UserResultInfo login = api.login(phone, PASSWORD);
		assertEquals(1, login.getResult());
		app().setUser(login.getData());
		return login.getData();
	}
}
