/*
 * Covers rules beneath the screens: copying JSON into the model classes, how a failed verify-code
 * request ends the button countdown, the local city table, and the per-city search history.
 * failedCode starts a countdown on the register screen's button and runs GetVerifyCodeTask,
 * optionally pointing its request at another address, then returns the toast left once the button
 * is enabled again.
 */
package com.jalrarix.shouloubao.user;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.widget.Button;

import com.jalrarix.core.bean.common.CommonResultInfo;
import com.jalrarix.core.http.exception.HtppApiException;
import com.jalrarix.core.http.exception.HttpParseException;
import com.jalrarix.core.http.exception.NetworkUnavailableException;
import com.jalrarix.core.json.JSONObject;
import com.jalrarix.core.reflect.ReflectUtil;
import com.jalrarix.shouloubao.R;
import com.jalrarix.shouloubao.TestSupport;
import com.jalrarix.shouloubao.api.HttpApi;
import com.jalrarix.shouloubao.application.SlbApplication;
import com.jalrarix.shouloubao.constant.AppArrays;
import com.jalrarix.shouloubao.model.CityInfo;
import com.jalrarix.shouloubao.model.CustomResultInfo;
import com.jalrarix.shouloubao.model.KeyItemArray;
import com.jalrarix.shouloubao.model.User;
import com.jalrarix.shouloubao.model.UserResultInfo;
import com.jalrarix.shouloubao.task.GetVerifyCodeTask;
import com.jalrarix.shouloubao.ui.user.RegisterActivity;
import com.jalrarix.shouloubao.ui.util.VerifyCodeCount;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.HashMap;
import java.util.List;
import java.util.stream.Collectors;

@RunWith(RobolectricTestRunner.class)
public class UserRulesTest {
	@Test
	public void jsonCopiesNestedObjectsListsAndNumberTexts() throws Exception {
		// The assertions expect copy to convert text and numbers to suit each field: result "1"
		// becomes 1, id 1 becomes "1", a null stays null, the unknown extra key is passed over,
		// and an empty u_level reads as 0.
		CustomResultInfo custom = ReflectUtil.copy(CustomResultInfo.class, new JSONObject("{'result':'1','extra':5,"
				+ "'data':{'c_name':'王','config_dist':[{'id':1,'name':'鼓楼区'},{'id':'2','name':null}]}}"));
		assertEquals(1, custom.getResult());
		assertEquals("王", custom.getData().getC_name());
		assertEquals("1", custom.getData().getConfig_dist().get(0).getId());
		assertNull(custom.getData().getConfig_dist().get(1).getName());
		User user = ReflectUtil.copy(UserResultInfo.class, new JSONObject("{'data':{'u_id':7,'u_type':'1','u_level':''}}")).getData();
		assertEquals("7", user.getU_id());
		assertEquals(1, user.getU_type());
		assertEquals(0, user.getU_level());
		// CommonResultInfo keeps an array as JSON text, which getWithList copies item by item
		CommonResultInfo common = ReflectUtil.copy(CommonResultInfo.class, new JSONObject("{'data':[{'name':'南京','key':'nj'},{'key':'hf'}]}"));
		List<CityInfo> cities = TestSupport.api().getWithList(common.getData(), new CityInfo());
		assertEquals("hf", cities.get(1).getKey());
	}

	/** A verify-code request that fails any way shows why and ends the countdown on the button. */
	private static String failedCode(RegisterActivity reg, String mobile, final String url) {
		final HttpApi api = TestSupport.api();
		Button button = (Button) reg.findViewById(R.id.get_verifycode);
		// A 60-second countdown ticking each second; idling the main looper lets it start, which
		// disables the button.
		VerifyCodeCount count = new VerifyCodeCount(60000, 1000, button);
		count.start();
		ShadowLooper.idleMainLooper();
		assertFalse(button.isEnabled());
		new GetVerifyCodeTask(reg, mobile, count) {
			@Override
			public CommonResultInfo onDoInBackgroup() throws NetworkUnavailableException, HtppApiException, HttpParseException {
				// A null url keeps the task's own request; otherwise the given address is fetched
				// instead and parsed as a CommonResultInfo.
				return url == null ? super.onDoInBackgroup() : api.getWithObject(url, new HashMap<String, String>(), new CommonResultInfo());
			}
		}.execute();
		// The button coming back enabled with its first text shows the failure ended the countdown
		// well before 60 seconds.
		TestSupport.until(button::isEnabled);
		assertEquals(reg.getString(R.string.text_get_verifycode), button.getText().toString());
		return ShadowToast.getTextOfLatestToast();
	}

	@Test
	public void taskErrorPathsToastAndEndTheCountdown() {
		RegisterActivity reg = Robolectric.buildActivity(RegisterActivity.class).setup().get();
		// 23456789012 does not start with 1, so the server's user.getAutoCode pattern rejects it
		// with this message.
		assertEquals("手机号码格式不正确", failedCode(reg, "23456789012", null));
		// A missing path gets a 404 text reply, shown as a request error; below, a PNG picture in
		// place of JSON shows as a parse error.
		assertEquals(reg.getString(R.string.text_http_request_error), failedCode(reg, "", "http://newhouse.homeapp.example/nope"));
		assertEquals(reg.getString(R.string.text_http_parse_error), failedCode(reg, "", "http://score.m.homeapp.example/img/2x2/ffffff.png"));
		// Removing the active network comes last because it stays in force for the rest of the
		// test; the fresh phone rules the number out as the cause.
		shadowOf((ConnectivityManager) reg.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		assertEquals(reg.getString(R.string.text_network_unavailable), failedCode(reg, TestSupport.freshPhone(), null));
	}

	private static KeyItemArray key(String word) {
		KeyItemArray item = new KeyItemArray();
		item.setKeyword(word);
		return item;
	}

	private static String words(SlbApplication app, String type) throws Exception {
		// Keywords joined by spaces in the order the history lists them, oldest first as the
		// assertions below show.
		return app.getKeySearchHistory(type).stream().map(KeyItemArray::getKeyword).collect(Collectors.joining(" "));
	}

	/** The local city table fills itself on first use, each code under its shown name. */
	@Test
	public void localCityTableNamesEachCode() {
		// Clearing the static field means the lookups below start from an empty table, whatever
		// earlier tests left.
		AppArrays.citys = null;
		assertEquals("南京 杭州 重庆", AppArrays.getCityShowname("nj") + " " + AppArrays.getCityShowname("hz") + " "
				+ AppArrays.getCityShowname("cq"));
	}

	@Test
	public void searchHistoryKeepsTenNewestPerCityAndTypeWithoutRepeats() throws Exception {
		SlbApplication app = TestSupport.app();
		app.setCity("nj");
		for (int i = 1; i <= 11; i++)
			app.addKeySearchHistroy(key("k" + i), "house");
		// Eleven adds under a cap of ten drop k1, the oldest.
		assertEquals("k2 k3 k4 k5 k6 k7 k8 k9 k10 k11", words(app, "house"));
		app.addKeySearchHistroy(key("k5"), "house");
		// Adding k5 again moves it to the end instead of listing it twice.
		assertEquals("k2 k3 k4 k6 k7 k8 k9 k10 k11 k5", words(app, "house"));
		app.delKeyHistory(key("k2"), "house");
		assertFalse(app.hasKeyHistory(key("k2"), "house"));
		assertTrue(app.hasKeyHistory(key("k3"), "house"));
		// Types are kept apart: nothing was added under custom.
		assertEquals("", words(app, "custom"));
		app.setCity("hz");
		// History is kept per city, so hz shows none of nj's entries.
		assertEquals("", words(app, "house"));
		app.setCity("nj");
		app.cleanKeySearchHistroy("house");
		assertEquals("", words(app, "house"));
	}
}
