/*
 * Tests the user profile and its child screens under Robolectric. The profile loads the user,
 * approval status, level and score, and gates some features by status. The edit screen uploads a
 * compressed head picture, the approval screen uploads three kinds of photo, and the password
 * screen checks its fields and changes the password. Server state is set over HTTP before a screen
 * opens. The helpers take the results of for-result starts, feed picked or captured pictures back
 * through onActivityResult, and measure pictures both on screen and as stored on the server;
 * BuildingsTest shares several of them.
 */
package com.jalrarix.shouloubao.profile;

import static com.jalrarix.shouloubao.TestSupport.text;
import static com.jalrarix.shouloubao.TestSupport.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.jalrarix.shouloubao.R;
import com.jalrarix.shouloubao.TestSupport;
import com.jalrarix.shouloubao.api.HttpApi;
import com.jalrarix.shouloubao.model.User;
import com.jalrarix.shouloubao.ui.score.MyScoreActivity;
import com.jalrarix.shouloubao.ui.user.ApproveActivity;
import com.jalrarix.shouloubao.ui.user.EditUserProfileActivity;
import com.jalrarix.shouloubao.ui.user.ModifyPasswordActivity;
import com.jalrarix.shouloubao.ui.user.UserProfileActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Paths;

import javax.imageio.ImageIO;

@RunWith(RobolectricTestRunner.class)
public class ProfileTest {
	/**
	 * Sets the approval status and level for the user's account on the server, so a profile opened
	 * afterwards loads the new values.
	 */
	static void setOnServer(User u, int status, int level) throws Exception {
		TestSupport.get("http://newhouse.homeapp.example/approve?phone=" + u.getU_account() + "&status=" + status + "&level=" + level);
	}

	/** The last start for a result (taken off both of Robolectric's lists). */
	static ShadowActivity.IntentForResult forResult(Activity a) {
		// Every start is recorded on both lists; dropping the plain entry keeps a later
		// getNextStartedActivity check from seeing this start again.
		shadowOf(a).getNextStartedActivity();
		return shadowOf(a).getNextStartedActivityForResult();
	}

	static UserProfileActivity profile(String approve) {
		// Waits for the fetched approval text, so callers see server data rather than whatever the
		// screen showed first.
		UserProfileActivity p = TestSupport.fromHome(3, UserProfileActivity.class);
		until(() -> text(p, R.id.approve).equals(approve));
		return p;
	}

	/** Lit stars of the level row. */
	static int lit(Activity a) {
		LinearLayout l = (LinearLayout) a.findViewById(R.id.level_layout);
		// The level row always has five star views and a lit star uses star_light, so the count is
		// the level as shown.
		assertEquals(5, l.getChildCount());
		int n = 0;
		for (int i = 0; i < 5; i++)
			if (shadowOf(((ImageView) l.getChildAt(i)).getDrawable()).getCreatedFromResId() == R.drawable.star_light)
				n++;
		return n;
	}

	/** Picks a w x h picture by the dialog's album entry (request 11), or takes it by the camera (10). */
	static void pick(Activity a, boolean album, int w, int h) throws Exception {
		// Registers the test media provider so the chosen picture source can resolve media URIs.
		Robolectric.setupContentProvider(TestSupport.Media.class, MediaStore.AUTHORITY);
		ShadowAlertDialog d = shadowOf(ShadowAlertDialog.getLatestAlertDialog());
		// The dialog offers the camera first and the album second, hence clickOnItem with 0 or 1.
		assertEquals("拍照,从相册选择", TextUtils.join(",", d.getItems()));
		d.clickOnItem(album ? 1 : 0);
		ShadowActivity.IntentForResult r = forResult(a);
		assertEquals(album ? 11 : 10, r.requestCode);
		assertEquals(album ? Intent.ACTION_PICK : MediaStore.ACTION_IMAGE_CAPTURE, r.intent.getAction());
		Intent data = null;
		if (album) {
			// nanoTime keeps each album URI distinct, so a stream registered by an earlier pick is
			// not reused.
			data = new Intent().setData(Uri.parse("content://media/external/images/media/" + System.nanoTime()));
			shadowOf(a.getContentResolver()).registerInputStream(data.getData(), new ByteArrayInputStream(TestSupport.picture(w, h, "jpg")));
		} else
			Files.write(Paths.get(TestSupport.Media.scanned), TestSupport.picture(w, h, "jpg"));
		shadowOf(a).receiveResult(r.intent, Activity.RESULT_OK, data);
	}

	/** Size of the bitmap the head view shows. */
	static String size(Activity a) {
		Drawable d = ((ImageView) a.findViewById(R.id.head)).getDrawable();
		// Any drawable that is not a bitmap, including none, yields "", so a failing assertion
		// shows a readable value.
		Bitmap b = d instanceof BitmapDrawable ? ((BitmapDrawable) d).getBitmap() : null;
		return b == null ? "" : b.getWidth() + "x" + b.getHeight();
	}

	/** Size of the picture the server keeps at url. */
	static String size(String url) throws Exception {
		// Downloads and decodes the stored picture to check the size the server received.
		BufferedImage b = ImageIO.read(new URL(url));
		return b.getWidth() + "x" + b.getHeight();
	}

	@Test
	public void profileShowsTheServersUserAndScore() throws Exception {
		User u = TestSupport.consultant("李明");
		HttpApi api = TestSupport.api();
		// The two score operations leave the user at 5 points, which the score row shows once
		// loaded.
		api.operatorScore(1, u.getU_account(), "签到", null);
		api.operatorScore(3, u.getU_account(), "扣分", null);
		api.bindingHouse(u.getU_id(), "201,9201");
		// Status 1 with level 3 lights three stars. Only this approved status shows the contact
		// line and hides the approval arrow.
		setOnServer(u, 1, 3);
		UserProfileActivity p = profile("已认证");
		assertEquals("李明", text(p, R.id.name));
		assertEquals("手机号码：" + u.getU_account(), text(p, R.id.phone));
		assertEquals("紫金花园", text(p, R.id.buildings));
		assertEquals("联系电话：400-8181-365,4008001234", text(p, R.id.contact));
		assertEquals(View.VISIBLE, p.findViewById(R.id.contact).getVisibility());
		assertEquals(View.GONE, p.findViewById(R.id.approve_arrow).getVisibility());
		assertEquals(3, lit(p));
		// The score loads separately from the profile, so it is awaited rather than read at once.
		until(() -> text(p, R.id.txt_my_score).equals("5分"));
		p.findViewById(R.id.my_score).performClick();
		TestSupport.next(p, MyScoreActivity.class);
	}

	/** 2 approving, -1 failed, else not approved, and only 1 may use score and invite; stars lit to the level, 0 to 5. */
	@Test
	public void statusMappingAndLevelStars() throws Exception {
		User u = TestSupport.consultant("赵六");
		String[] texts = { "认证中", "认证失败", "未认证" };
		// Level 7 is capped at five stars and level 0 lights none; the arrow is hidden only while
		// approval is pending.
		int[] status = { 2, -1, 0 }, arrow = { View.GONE, View.VISIBLE, View.VISIBLE }, level = { 0, 4, 7 }, stars = { 0, 4, 5 };
		for (int i = 0; i < 3; i++) {
			setOnServer(u, status[i], level[i]);
			UserProfileActivity p = profile(texts[i]);
			assertEquals(arrow[i], p.findViewById(R.id.approve_arrow).getVisibility());
			assertEquals(View.GONE, p.findViewById(R.id.contact).getVisibility());
			assertEquals(stars[i], lit(p));
			for (int id : new int[] { R.id.my_score, R.id.invite }) {
				// Reset before each click, so the toast checked belongs to this click.
				ShadowToast.reset();
				p.findViewById(id).performClick();
				assertEquals("您尚未通过认证，暂时不能使用此功能", ShadowToast.getTextOfLatestToast());
				// For every status other than 1, the gated rows start nothing.
				assertNull(shadowOf(p).getNextStartedActivity());
			}
		}
	}

	@Test
	public void editProfileSendsCompanyAndCompressedHead() throws Exception {
		User u = TestSupport.consultant("王芳");
		UserProfileActivity p = profile("未认证");
		p.findViewById(R.id.profile_layout).performClick();
		ShadowActivity.IntentForResult edit = forResult(p);
		// Editing runs for request 1, and the profile reloads when it gets RESULT_OK back.
		assertEquals(1, edit.requestCode);
		EditUserProfileActivity e = Robolectric.buildActivity(EditUserProfileActivity.class, edit.intent).setup().get();
		assertEquals("王芳", text(e, R.id.name));
		assertEquals(u.getU_account(), text(e, R.id.phone));
		e.findViewById(R.id.head).performClick();
		pick(e, true, 800, 600);
		// An 800x600 pick is shown as 200x150, a quarter of each side.
		assertEquals("200x150", size(e));
		((EditText) e.findViewById(R.id.company_input)).setText("金陵置业");
		e.findViewById(R.id.right_button).performClick();
		until(e::isFinishing);
		assertEquals(Activity.RESULT_OK, shadowOf(e).getResultCode());
		// The edit screen's result carries no data; the profile fetches the user again and shows
		// the new company and head.
		shadowOf(p).receiveResult(edit.intent, Activity.RESULT_OK, null);
		until(() -> text(p, R.id.company).equals("金陵置业") && size(p).equals("200x150"));
	}

	@Test
	public void approveUploadsEachKindAndProfileShowsApproving() throws Exception {
		User u = TestSupport.consultant("孙八");
		UserProfileActivity p = profile("未认证");
		p.findViewById(R.id.approve).performClick();
		// Approval needs a bound building, which is checked before anything starts.
		assertEquals("请先绑定楼盘再申请认证", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(p).getNextStartedActivity());
		TestSupport.api().bindingHouse(u.getU_id(), "202,9202");
		// A fresh profile is opened so it loads the binding made after the first one opened.
		UserProfileActivity q = profile("未认证");
		// the stored user shows first; wait for the fetched profile with the bound buildings
		until(() -> !text(q, R.id.buildings).isEmpty());
		q.findViewById(R.id.approve).performClick();
		ShadowActivity.IntentForResult req = forResult(q);
		// Request 2 starts approval; each loop pass opens a new approval screen from the same
		// intent, as the profile would.
		assertEquals(2, req.requestCode);
		int[] buttons = { R.id.upload_identity, R.id.upload_personcard, R.id.upload_personphoto };
		int[] results = { R.id.identity_approve_result, R.id.card_approve_result, R.id.photo_approve_result };
		for (int i = 0; i < 3; i++) {
			ApproveActivity a = Robolectric.buildActivity(ApproveActivity.class, req.intent).setup().get();
			a.findViewById(buttons[i]).performClick();
			// The first kind is taken by camera and the other two are picked from the album, so
			// both input paths upload.
			pick(a, i > 0, 1200, 1600);
			until(a::isFinishing);
			assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
			// After an upload, that kind's result reads as approving, its button hides and the
			// screen finishes.
			assertEquals("认证中", text(a, results[i]));
			assertEquals(View.GONE, a.findViewById(buttons[i]).getVisibility());
			assertEquals("已提交，请等待审核", ShadowToast.getTextOfLatestToast());
		}
		JSONObject sent = new JSONObject(TestSupport.get("http://newhouse.homeapp.example/approvals?phone=" + u.getU_account()));
		// Each kind's 1200x1600 picture reaches the server as 480x640, scaled down by 2.5 on each
		// side; keys 1 to 3 match the three upload buttons.
		for (String type : new String[] { "1", "2", "3" })
			assertEquals("480x640", size(sent.getString(type)));
		shadowOf(q).receiveResult(req.intent, Activity.RESULT_OK, null);
		// Returning RESULT_OK to the profile makes it show the approving status.
		until(() -> text(q, R.id.approve).equals("认证中"));
	}

	/** The camera's photo comes back to a screen recreated while the camera was open. */
	@Test
	public void approveUploadsTheCameraPhotoAsTheTappedKindAfterRecreation() throws Exception {
		User u = TestSupport.consultant("蒋十六");
		// The controller is kept so the same screen can be recreated, as if it were destroyed
		// while the camera was open.
		ActivityController<ApproveActivity> c = Robolectric.buildActivity(ApproveActivity.class).setup();
		c.get().findViewById(R.id.upload_personcard).performClick();
		Robolectric.setupContentProvider(TestSupport.Media.class, MediaStore.AUTHORITY);
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		Files.write(Paths.get(TestSupport.Media.scanned), TestSupport.picture(1200, 1600, "jpg"));
		// The tapped kind must survive recreation, since only the new instance receives the result
		// for request 10.
		c.recreate();
		shadowOf(c.get()).callOnActivityResult(10, Activity.RESULT_OK, null);
		until(c.get()::isFinishing);
		JSONObject sent = new JSONObject(TestSupport.get("http://newhouse.homeapp.example/approvals?phone=" + u.getU_account()));
		// Only key 2 was uploaded, the person-card kind tapped before recreation.
		assertEquals("[2]", sent.names().toString().replace("\"", ""));
	}

	/** With no stored user the profile opens without loading it, and its edit screen saves nothing. */
	@Test
	public void profileAndEditOpenWithoutAStoredUser() {
		// With no stored user, the profile must open without loading anything; idling the looper
		// lets any posted work run before the check.
		TestSupport.app().setUser(null);
		UserProfileActivity p = Robolectric.buildActivity(UserProfileActivity.class).setup().get();
		ShadowLooper.idleMainLooper();
		assertEquals("", text(p, R.id.name));
		EditUserProfileActivity e = Robolectric.buildActivity(EditUserProfileActivity.class).setup().get();
		e.findViewById(R.id.right_button).performClick();
		ShadowLooper.idleMainLooper();
		// Saving without a user leaves the edit screen open.
		assertFalse(e.isFinishing());
	}

	static void save(ModifyPasswordActivity m, String old, String pwd) {
		((EditText) m.findViewById(R.id.old_pwd)).setText(old);
		((EditText) m.findViewById(R.id.password)).setText(pwd);
		m.findViewById(R.id.right_button).performClick();
	}

	static int login(User u, String pwd) throws Exception {
		// A result of 1 means the login was accepted and 0 that it was refused.
		return TestSupport.api().login(u.getU_account(), pwd).getResult();
	}

	@Test
	public void wrongOldRefusedRightOneChangesIt() throws Exception {
		User u = TestSupport.consultant("褚十四");
		UserProfileActivity p = profile("未认证");
		p.findViewById(R.id.modify_password).performClick();
		ModifyPasswordActivity m = TestSupport.next(p, ModifyPasswordActivity.class);
		save(m, "wrong1", "abc123");
		// A wrong old password comes back from the server as a toast, and the screen stays open.
		until(() -> "原密码错误".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(m.isFinishing());
		save(m, TestSupport.PASSWORD, "abc123");
		until(m::isFinishing);
		assertEquals("密码修改成功", ShadowToast.getTextOfLatestToast());
		// The old password no longer logs in, and the new one does.
		assertEquals(0, login(u, TestSupport.PASSWORD));
		assertEquals(1, login(u, "abc123"));
	}

	/** Old and new must be filled and the new one 6 to 16 characters; a refused entry sends nothing. */
	@Test
	public void fieldChecks() throws Exception {
		User u = TestSupport.consultant("卫十五");
		ModifyPasswordActivity m = Robolectric.buildActivity(ModifyPasswordActivity.class).setup().get();
		// Each row holds the old password, the new password and the expected toast; 5 and 17
		// characters fall outside the allowed 6 to 16.
		String[][] cases = { { "", "abc123", "请输入旧密码" }, { TestSupport.PASSWORD, "", "请输入新密码" },
				{ TestSupport.PASSWORD, "abc12", "密码长度不符（6-16个字符）" },
				{ TestSupport.PASSWORD, "abcdefgh12345678x", "密码长度不符（6-16个字符）" } };
		for (String[] c : cases) {
			save(m, c[0], c[1]);
			assertEquals(c[2], ShadowToast.getTextOfLatestToast());
		}
		// None of the refused entries changed the stored password.
		assertEquals(1, login(u, TestSupport.PASSWORD));
		// Sixteen characters, the upper bound, is accepted.
		save(m, TestSupport.PASSWORD, "abcdefgh12345678");
		until(m::isFinishing);
		assertEquals(1, login(u, "abcdefgh12345678"));
	}
}
