/*
 * Drives the feedback screen and reads back what the server recorded for a contact phone. submit
 * fills the content and phone fields and taps the send button in the top bar, and stored asks the
 * server's opinions list for one phone. The first test reaches the screen from settings and checks
 * the success toast and the saved text. The second checks the screen's own rejections, the
 * server's rejection of blank content, and a submission with no phone.
 */
package com.jalrarix.shouloubao.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;

import com.jalrarix.shouloubao.R;
import com.jalrarix.shouloubao.TestSupport;
import com.jalrarix.shouloubao.ui.setting.FeedbackActivity;
import com.jalrarix.shouloubao.ui.setting.SettingsActivity;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class FeedbackTest {
	/** The feedback the stand-in stored with this contact phone, as "content|content|...". */
	static String stored(String phone) throws Exception {
		// The server lists the matching opinions in the order they were stored; two entries x and
		// y give "x|y", and none gives an empty string.
		JSONArray a = new JSONArray(TestSupport.get("http://newhouse.homeapp.example/opinions?phone=" + phone));
		StringBuilder b = new StringBuilder();
		for (int i = 0; i < a.length(); i++)
			b.append(i == 0 ? "" : "|").append(a.getJSONObject(i).getString("content"));
		return b.toString();
	}

	static void submit(FeedbackActivity f, String content, String phone) {
		((EditText) f.findViewById(R.id.et_feedback)).setText(content);
		((EditText) f.findViewById(R.id.et_mobile)).setText(phone);
		f.findViewById(R.id.topbar).findViewById(R.id.right_button).performClick();
	}

	@Test
	public void feedbackIsStoredWithThePhoneAndTheScreenCloses() throws Exception {
		SettingsActivity s = SettingsTest.openSettings();
		s.findViewById(R.id.feedback).performClick();
		FeedbackActivity f = TestSupport.next(s, FeedbackActivity.class);
		String phone = TestSupport.freshPhone();
		submit(f, "楼盘图片加载慢", phone);
		TestSupport.until(f::isFinishing);
		assertEquals(f.getString(R.string.text_feedback_send_success), ShadowToast.getTextOfLatestToast());
		assertEquals("楼盘图片加载慢", stored(phone));
	}

	@Test
	public void feedbackChecks() throws Exception {
		FeedbackActivity f = Robolectric.buildActivity(FeedbackActivity.class).setup().get();
		String phone = TestSupport.freshPhone();
		submit(f, "", phone);
		assertEquals(f.getString(R.string.text_feedback_null), ShadowToast.getTextOfLatestToast());
		// Both bad numbers come from a fresh one: dropping the first digit leaves ten digits, and
		// the second keeps the length but puts a dash in the fourth place.
		for (String bad : new String[] { phone.substring(1), phone.substring(0, 3) + "-" + phone.substring(4) }) {
			submit(f, "内容", bad);
			assertEquals(f.getString(R.string.text_validate_mobile), ShadowToast.getTextOfLatestToast());
		}
		// only spaces passes the screen's check; the server refuses it and its message shows
		submit(f, "  ", phone);
		// Four toasts by now: empty content, the two bad phones, then the server's reply, so
		// reaching four means the reply has arrived.
		TestSupport.until(() -> ShadowToast.shownToastCount() == 4);
		assertEquals("反馈内容不能为空", ShadowToast.getTextOfLatestToast());
		assertFalse(f.isFinishing());
		assertEquals("", stored(phone));
		// the phone is optional
		String content = "无电话反馈" + System.nanoTime();
		// nanoTime makes the text unique because every phone-less submission is listed under the
		// same empty phone, which is also why the check below uses contains rather than equals.
		submit(f, content, "");
		TestSupport.until(f::isFinishing);
		assertTrue(stored("").contains(content));
	}
}
