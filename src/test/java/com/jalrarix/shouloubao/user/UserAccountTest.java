/*
 * Runs the account screens against the server: login, the city picker, the service phone,
 * registration and password reset. set fills a text field, and toastAfter taps a button and
 * returns the latest toast, which suits checks made on the tap itself; server replies are checked
 * through TestSupport.until conditions. Robolectric records started activities without running
 * them, so each test builds the next screen from the started intent and passes results back by
 * hand.
 */
package com.jalrarix.shouloubao.user;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.jalrarix.im.client.IMManager;
import com.jalrarix.shouloubao.R;
import com.jalrarix.shouloubao.TestSupport;
import com.jalrarix.shouloubao.api.HttpApi;
import com.jalrarix.shouloubao.application.SlbApplication;
import com.jalrarix.shouloubao.ui.CityChangeActivity;
import com.jalrarix.shouloubao.ui.MenuActivity;
import com.jalrarix.shouloubao.ui.SelectCityActivity;
import com.jalrarix.shouloubao.ui.user.LoginActivity;
import com.jalrarix.shouloubao.ui.user.RegisterActivity;
import com.jalrarix.shouloubao.ui.user.ResetPwdActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class UserAccountTest {
	static void set(Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	static String toastAfter(Activity a, int button) {
		a.findViewById(button).performClick();
		// Reads the toast straight after the tap, so it only fits checks the screen makes before
		// any request.
		return ShadowToast.getTextOfLatestToast();
	}

	@Test
	public void logsInStoringUserCityAndLoginInfoThenOpensHome() throws Exception {
		SlbApplication app = TestSupport.app();
		// register runs while the app's city is hz and the city is then set to nj, so hz after
		// login is expected to come from the account.
		app.setCity("hz");
		String phone = TestSupport.register("登录甲");
		app.setCity("nj");
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		set(login, R.id.username, phone);
		// With only the user name filled, the screen refuses before any request.
		assertEquals(login.getString(R.string.msg_input_full_info), toastAfter(login, R.id.login));
		set(login, R.id.password, "wrong1");
		login.findViewById(R.id.login).performClick();
		// The server answers a wrong password with this message once the reply arrives.
		TestSupport.until(() -> "用户名或密码错误".equals(ShadowToast.getTextOfLatestToast()));
		set(login, R.id.password, TestSupport.PASSWORD);
		login.findViewById(R.id.login).performClick();
		TestSupport.until(login::isFinishing);
		assertEquals(MenuActivity.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
		assertEquals(phone, app.getUser_2().getU_account());
		assertEquals("hz", app.getCity());
		assertEquals(phone, login.getSharedPreferences("login_info", Context.MODE_PRIVATE).getString("userName", ""));
		// Only the user name is kept in login_info here; the password is not.
		assertFalse(login.getSharedPreferences("login_info", Context.MODE_PRIVATE).contains("password"));
		// The IM pull account's user name is the account id followed by |fgj.
		assertEquals(app.getUser_2().getU_id() + "|fgj", IMManager.getIMManager().getPullAccount().getUsername());
		assertNotNull(app.getPullServiceManager());
		// ScoreUpdateInfoTask's c=operator&method=user is what gives the score server the status
		TestSupport.until(() -> status(phone).contains("\"status\":\"0\""));
	}

	/**
	 * Failures are wrapped in AssertionError because the until condition cannot throw checked
	 * exceptions.
	 */
	static String status(String phone) {
		try {
			// The time is in seconds, which the score server compares with its own clock within
			// timeSkew; its operator.query adds the entry operator.user saved, which alone carries
			// status, while a profile built from the account has none.
			return TestSupport.scoreQuery(phone, phone, System.currentTimeMillis() / 1000);
		} catch (Exception e) {
			throw new AssertionError(e);
		}
	}

	@Test
	public void cityFieldOpensPickerWhereLocationFillsHeaderAndTapSetsCity() {
		TestSupport.app().setCity("nj");
		// The location is given as the GPS provider's last known one with the provider enabled;
		// the server picks the city nearest by latitude and cosine-scaled longitude, and the
		// header is expected to read 杭州.
		Location fix = new Location(LocationManager.GPS_PROVIDER);
		fix.setLatitude(30.28);
		fix.setLongitude(120.16);
		fix.setTime(System.currentTimeMillis());
		LocationManager lm = (LocationManager) TestSupport.app().getSystemService(Context.LOCATION_SERVICE);
		shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		shadowOf(lm).setLastKnownLocation(LocationManager.GPS_PROVIDER, fix);
		ActivityController<LoginActivity> controller = Robolectric.buildActivity(LoginActivity.class).setup();
		LoginActivity login = controller.get();
		login.findViewById(R.id.city).performClick();
		Intent next = shadowOf(login).getNextStartedActivity();
		assertEquals(CityChangeActivity.class.getName(), next.getComponent().getClassName());
		// The picker is built from the intent the login screen started.
		CityChangeActivity change = Robolectric.buildActivity(CityChangeActivity.class, next).setup().get();
		TextView header = (TextView) change.findViewById(R.id.loc_city);
		TestSupport.until(() -> "杭州".equals(header.getText().toString()));
		((ListView) change.findViewById(R.id.list)).performItemClick(null, 7, 0);
		assertTrue(change.isFinishing());
		assertEquals("sz", TestSupport.app().getCity());
		// The label is checked only after a pause and resume, so the login screen is expected to
		// refresh the city then.
		controller.pause().resume();
		assertEquals("苏州", ((TextView) login.findViewById(R.id.city)).getText().toString());
	}

	@Test
	public void servicePhoneConfirmsThenCallsTheFilteredNumber() {
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		login.findViewById(R.id.server_phone).performClick();
		Dialog dialog = ShadowDialog.getLatestDialog();
		// Nothing is started until the dialog is confirmed.
		assertNull(shadowOf(login).getNextStartedActivity());
		dialog.findViewById(R.id.positiveButton).performClick();
		Intent call = shadowOf(login).getNextStartedActivity();
		assertEquals(Intent.ACTION_CALL, call.getAction());
		assertEquals("tel:4000000000", call.getDataString());
	}

	@Test
	public void registersWithCityAndCodeThenLoginScreenLogsIn() throws Exception {
		String phone = TestSupport.freshPhone();
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		login.findViewById(R.id.register).performClick();
		Intent toRegister = shadowOf(login).getNextStartedActivity();
		RegisterActivity reg = Robolectric.buildActivity(RegisterActivity.class, toRegister).setup().get();
		// The checks come in a fixed order, each shown only once the fields before it pass: empty
		// phone, a ten-digit phone, a one-character name, a five-character password, no code, no
		// city.
		assertEquals(reg.getString(R.string.msg_phone_empty), toastAfter(reg, R.id.get_verifycode));
		set(reg, R.id.phone_num, "1390000000");
		assertEquals(reg.getString(R.string.msg_phone_invalidate), toastAfter(reg, R.id.get_verifycode));
		set(reg, R.id.real_name, "张");
		assertEquals("姓名长度不符", toastAfter(reg, R.id.register));
		set(reg, R.id.real_name, "张三");
		set(reg, R.id.password, "12345");
		assertEquals("密码长度不符（6-16个字符）", toastAfter(reg, R.id.register));
		set(reg, R.id.password, "123456");
		assertEquals("请填写您的验证码", toastAfter(reg, R.id.register));
		set(reg, R.id.verify_code, "123456");
		assertEquals("请选择您的城市", toastAfter(reg, R.id.register));
		reg.findViewById(R.id.register_city).performClick();
		// The city picker is started for a result; the test runs it and hands its result code and
		// intent back to the register screen.
		ShadowActivity.IntentForResult toCity = shadowOf(reg).getNextStartedActivityForResult();
		SelectCityActivity select = Robolectric.buildActivity(SelectCityActivity.class, toCity.intent).setup().get();
		ListView cities = (ListView) select.findViewById(R.id.list);
		// Waits for the 13 cities of the server's user.city list before tapping position 5.
		TestSupport.until(() -> cities.getAdapter().getCount() == 13);
		cities.performItemClick(null, 5, 0);
		shadowOf(reg).receiveResult(toCity.intent, shadowOf(select).getResultCode(), shadowOf(select).getResultIntent());
		assertEquals("杭州", ((TextView) reg.findViewById(R.id.register_city)).getText().toString());

		set(reg, R.id.real_name, "注册甲");
		set(reg, R.id.password, TestSupport.PASSWORD);
		set(reg, R.id.phone_num, phone);
		reg.findViewById(R.id.get_verifycode).performClick();
		Button getCode = (Button) reg.findViewById(R.id.get_verifycode);
		TestSupport.until(() -> "验证码已发送，请注意查收".equals(ShadowToast.getTextOfLatestToast()));
		// While a code is pending, the button is disabled and counts down in seconds.
		assertFalse(getCode.isEnabled());
		assertTrue(getCode.getText().toString().endsWith("秒"));
		// smsCode reads the sent code; the field then gets 111111 if that code is 000000 and
		// 000000 otherwise, so the first try is always wrong.
		String code = TestSupport.smsCode(phone);
		set(reg, R.id.verify_code, code.equals("000000") ? "111111" : "000000");
		reg.findViewById(R.id.register).performClick();
		TestSupport.until(() -> "验证码错误或已过期".equals(ShadowToast.getTextOfLatestToast()));
		set(reg, R.id.verify_code, code);
		reg.findViewById(R.id.register).performClick();
		TestSupport.until(reg::isFinishing);
		// The register result is passed to the login screen by hand; on it, login opens the menu
		// and finishes.
		shadowOf(login).receiveResult(toRegister, shadowOf(reg).getResultCode(), shadowOf(reg).getResultIntent());
		assertEquals(MenuActivity.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
		assertTrue(login.isFinishing());
		// The server stores the city key and its login reply gives the name, so 杭州 shows the
		// picked city was sent.
		assertEquals("杭州", TestSupport.api().login(phone, TestSupport.PASSWORD).getData().getU_city());
	}

	@Test
	public void resetPasswordWithFreshCodeReplacesTheOldOne() throws Exception {
		HttpApi api = TestSupport.api();
		String phone = TestSupport.register("重置甲");
		ResetPwdActivity reset = Robolectric.buildActivity(ResetPwdActivity.class).setup().get();
		set(reset, R.id.phone_num, phone);
		reset.findViewById(R.id.get_verifycode).performClick();
		TestSupport.until(() -> "验证码已发送，请注意查收".equals(ShadowToast.getTextOfLatestToast()));
		set(reset, R.id.verify_code, TestSupport.smsCode(phone));
		set(reset, R.id.password, "newpass9");
		reset.findViewById(R.id.submit).performClick();
		TestSupport.until(reset::isFinishing);
		assertEquals("密码已重置，请用新密码登录", ShadowToast.getTextOfLatestToast());
		// result 1 is the server's success; the old password now gets 0.
		assertEquals(1, api.login(phone, "newpass9").getResult());
		assertEquals(0, api.login(phone, TestSupport.PASSWORD).getResult());
	}
}
