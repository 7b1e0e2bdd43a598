/*
 * Robolectric tests of the chat screens. The consultant side runs through the app's IMManager,
 * while each customer is a raw XMPPTCPConnection whose received packets are queued in inbox and
 * awaited by heard. Network tests log in through login or chat; local-store tests call offline and
 * seed MessageDBService with row instead. Helpers open IMActivity for a peer, type and send text,
 * and read ListView cells, where negative rows count from the end. Asynchronous results are
 * awaited with until or by idling the main looper. tearDown disconnects IMManager so that no
 * session carries over into the next test.
 */
package com.jalrarix.shouloubao.im;

import static android.view.MotionEvent.ACTION_DOWN;
import static android.view.MotionEvent.ACTION_MOVE;
import static android.view.MotionEvent.ACTION_POINTER_DOWN;
import static android.view.MotionEvent.ACTION_POINTER_INDEX_SHIFT;
import static android.view.MotionEvent.ACTION_POINTER_UP;
import static android.view.MotionEvent.ACTION_UP;
import static com.jalrarix.shouloubao.TestSupport.app;
import static com.jalrarix.shouloubao.TestSupport.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ClipboardManager;
import android.content.ContentProvider;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.Environment;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.jalrarix.core.touch.ImageViewTouch;
import com.jalrarix.im.client.IMAccount;
import com.jalrarix.im.client.IMManager;
import com.jalrarix.im.client.XmppManager;
import com.jalrarix.im.client.db.MessageDBService;
import com.jalrarix.im.client.dto.MessageData;
import com.jalrarix.im.client.dto.MessageDto;
import com.jalrarix.im.client.dto.NotificationData;
import com.jalrarix.im.client.receiver.MessageReceiver;
import com.jalrarix.im.client.util.MediaUtil;
import com.jalrarix.im.client.util.SmileyParser;
import com.jalrarix.shouloubao.R;
import com.jalrarix.shouloubao.TestSupport;
import com.jalrarix.shouloubao.model.ScoreDetailInfo;
import com.jalrarix.shouloubao.model.User;
import com.jalrarix.shouloubao.ui.MenuActivity;
import com.jalrarix.shouloubao.ui.im.IMActivity;
import com.jalrarix.shouloubao.ui.im.IMContactActivity;
import com.jalrarix.shouloubao.ui.im.ImageFullScreenActivity;
import com.jalrarix.shouloubao.ui.im.TalkActivity;

import org.jivesoftware.smack.packet.DefaultPacketExtension;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.tcp.XMPPTCPConnection;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowTabHost;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/** The chat screens against prosody and the stub server; XMPP accounts made here play the customers. */
@RunWith(RobolectricTestRunner.class)
public class ChatTest {
	/**
	 * Filled by the listener passed in customer(); heard takes one message from it with a timeout.
	 */
	LinkedBlockingQueue<Message> inbox = new LinkedBlockingQueue<Message>();
	/**
	 * The consultant's IM user name; it is used both as the message address and as the owner of
	 * rows in the local store.
	 */
	String me;
	User user;
	/**
	 * The customer connection that chat() opens, for tests that reply from the customer side.
	 */
	XMPPTCPConnection c;

	@After
	public void tearDown() {
		IMManager.getIMManager().disconnect();
	}

	/** Logs a fresh consultant in and hands its IM account to IMManager, as LoginActivity does. */
	void login() throws Exception {
		user = TestSupport.consultant("顾问");
		me = user.getU_id() + "|fgj";
		// The account must be set before login so that IMManager knows whom to log in.
		IMManager.getIMManager().setAccount(new IMAccount(me, "IM_PASSWORD_PLACEHOLDER"));
		IMManager.getIMManager().login(true);
	}

	XMPPTCPConnection customer() throws Exception {
		// Each customer gets a unique user name built from nanoTime plus the "|khd" suffix, and
		// every packet it receives is cast to Message and queued in inbox.
		return XmppManager.connect("im.example", 6222, "k" + System.nanoTime() + "|khd", "pw", p -> inbox.add((Message) p), true);
	}

	void say(XMPPTCPConnection c, String body, int type) throws Exception {
		Message m = new Message(me + "@im.example", Message.Type.chat);
		m.setBody(body);
		// Type 0 sends a plain body. A positive type adds an "im" extension in the "rick:message"
		// namespace carrying the type and send time; the tests use 1 for images and 2 for voice.
		if (type > 0) {
			DefaultPacketExtension x = new DefaultPacketExtension("im", "rick:message");
			x.setValue("type", "" + type);
			x.setValue("time", "" + System.currentTimeMillis());
			m.addExtension(x);
		}
		c.sendPacket(m);
	}

	Message heard() throws Exception {
		// The 15-second wait bounds network delay, and a null result fails the test instead of
		// letting it hang.
		Message m = inbox.poll(15, TimeUnit.SECONDS);
		assertNotNull(m);
		return m;
	}

	static String name(XMPPTCPConnection c) {
		// The bare user name is the JID up to '@', which is what IMActivity takes as YOU and what
		// the store keeps as the sender.
		return c.getUser().substring(0, c.getUser().indexOf('@'));
	}

	/** A fresh consultant account that is not logged in; these screens read the local store only. */
	void offline() {
		// A fresh name per test keeps rows stored by other tests out of these screens; no login
		// takes place.
		me = "t" + System.nanoTime() + "|fgj";
		IMManager.getIMManager().setAccount(new IMAccount(me, "x"));
	}

	/** A logged-in consultant in the chat with a fresh customer c. */
	IMActivity chat() throws Exception {
		login();
		c = customer();
		return open(name(c));
	}

	/** The chat with you; its text box holds the focus as on a device (Robolectric's activity keeps focus apart). */
	IMActivity open(String you) {
		IMActivity im = Robolectric.buildActivity(IMActivity.class, new Intent().putExtra("YOU", you).putExtra("TITLE", "客户K"))
				.setup().get();
		// Sets the focus explicitly, because the shadow activity does not track the text box's
		// focus itself.
		shadowOf(im).setCurrentFocus(im.findViewById(R.id.msg));
		return im;
	}

	static void write(IMActivity im, String text) {
		((EditText) im.findViewById(R.id.msg)).setText(text);
		im.findViewById(R.id.send).performClick();
	}

	static View cell(ListView list, int row, int id) {
		// A negative row counts back from the last visible child, so -1 is the last child and -2
		// the one before it.
		return list.getChildAt(row < 0 ? list.getChildCount() + row : row).findViewById(id);
	}

	static String text(ListView list, int row, int id) {
		return ((TextView) cell(list, row, id)).getText().toString();
	}

	static boolean shown(ListView list, int id) {
		// Returns false on an empty list so that until can poll before any row exists.
		return list.getChildCount() > 0 && cell(list, -1, id).getVisibility() == View.VISIBLE;
	}

	static void idle(long ms) {
		// Advances the looper clock by ms and runs every task that falls due in that time; 0 runs
		// only what is already due.
		ShadowLooper.idleMainLooper(ms, TimeUnit.MILLISECONDS);
	}

	/** Messages sent while the consultant was away arrive at login; the history pull succeeds (no connect toast). */
	@Test
	public void messageBoxListsCustomersWithUnreadBadges() throws Exception {
		login();
		// The account now exists on the server but is offline; the sleep gives the server time to
		// see the disconnect before customers write.
		IMManager.getIMManager().disconnect();
		Thread.sleep(1000);
		XMPPTCPConnection a = customer(), b = customer();
		// a sends 12 messages and b sends 1 while the consultant is away; all of them must arrive
		// on the next login.
		for (int i = 1; i <= 12; i++)
			say(a, "a" + i, 0);
		say(b, "hello", 0);
		IMManager.getIMManager().login(true);
		TalkActivity talk = Robolectric.buildActivity(TalkActivity.class).setup().get();
		assertEquals("0", talk.getTabHost().getCurrentTabTag());
		// The message-box tab's content intent is pulled from the shadow tab spec, and
		// IMContactActivity is built from it directly.
		Intent tab = ((ShadowTabHost.ShadowTabSpec) Shadow.extract(shadowOf(talk.getTabHost()).getSpecByTag("0"))).getContentAsIntent();
		IMContactActivity box = Robolectric.buildActivity(IMContactActivity.class, tab).setup().get();
		ListView list = TestSupport.list(box, R.id.list);
		until(() -> list.getChildCount() == 2 && text(list, 0, R.id.tv_msg).equals("a12"));
		assertEquals(null, ShadowToast.getTextOfLatestToast());
		// The shown name is the fixed prefix followed by the first five characters of the
		// customer's name, upper-cased.
		assertEquals("客户" + name(a).substring(0, 5).toUpperCase(), text(list, 0, R.id.tv_name));
		// With 12 unread the badge is capped and reads "9+".
		assertEquals("9+", text(list, 0, R.id.tv_msg_count));
		assertEquals("hello", text(list, 1, R.id.tv_msg));
		assertEquals("1", text(list, 1, R.id.tv_msg_count));
		// Clicking the second row must start IMActivity with b's name as YOU.
		list.performItemClick(list.getChildAt(1), 1, 0);
		Intent chat = shadowOf(box).getNextStartedActivity();
		assertEquals(IMActivity.class.getName(), chat.getComponent().getClassName());
		assertEquals(name(b), chat.getStringExtra("YOU"));
	}

	/** IMActivity pages with sendEmptyMessageAtTime(MSG_MORE, 5000): uptime 5 s, at once on a device. */
	@Test
	public void tenNewestLoadAndOlderPageInOnPull() throws Exception {
		offline();
		for (int i = 1; i <= 12; i++)
			row(1000L * i, "k|khd", me, "m" + i, 1, 0);
		IMActivity im = open("k|khd");
		ListView list = TestSupport.list(im, R.id.listview);
		assertEquals(10, list.getCount());
		// Only the ten newest are loaded at first, so the top row is m3.
		assertEquals("m3", ((MessageDto) list.getItemAtPosition(0)).getMessage());
		TestSupport.pull(im, R.id.listview, true);
		// Advancing five seconds brings uptime to the time MSG_MORE was queued for, so the older
		// page loads.
		idle(5000);
		assertEquals(12, list.getCount());
		assertEquals("m1", ((MessageDto) list.getItemAtPosition(0)).getMessage());
	}

	@Test
	public void sentTextShowsPendingThenSentAndReachesCustomer() throws Exception {
		IMActivity im = chat();
		// An empty text only raises the no-message toast and sends nothing.
		write(im, "");
		assertEquals(im.getString(R.string.text_im_no_message), ShadowToast.getTextOfLatestToast());
		ListView list = TestSupport.list(im, R.id.listview);
		// Holding the DB service object's lock while sending keeps back any work that synchronizes
		// on it, so the new row can be seen in its pending state, with the progress shown and the
		// box cleared.
		synchronized (MessageDBService.getDBService(im)) {
			write(im, "你好");
			idle(0);
			assertTrue(shown(list, R.id.sendProgress));
			assertEquals("", ((EditText) im.findViewById(R.id.msg)).getText().toString());
		}
		Message m = heard();
		assertEquals("你好", m.getBody());
		// A plain text carries type 0 in its extension.
		assertTrue(m.toXML().toString().contains("<type>0</type>"));
		// Once the message is sent, its row shows the time and hides the progress.
		until(() -> shown(list, R.id.message_to_time));
		assertEquals(View.GONE, cell(list, -1, R.id.sendProgress).getVisibility());
	}

	@Test
	public void smileyIsInsertedAtCursorAndLastCellDeletesIt() throws Exception {
		offline();
		IMActivity im = open("k|khd");
		EditText et = (EditText) im.findViewById(R.id.msg);
		et.setText("ab");
		// Puts the cursor between "a" and "b", so the smiley code goes in at that point.
		et.setSelection(1);
		im.findViewById(R.id.btFace).performClick();
		GridView grid = (GridView) im.findViewById(R.id.faceGrid);
		assertEquals(View.VISIBLE, grid.getVisibility());
		// The face grid has 28 cells; the last one, index 27, deletes.
		assertEquals(28, grid.getAdapter().getCount());
		grid.performItemClick(null, 0, 0);
		assertEquals("a[微笑]b", et.getText().toString());
		// The cursor ends after the inserted four-character code: 1 + 4 = 5.
		assertEquals(5, et.getSelectionEnd());
		assertEquals(1, et.getText().getSpans(0, et.length(), ImageSpan.class).length);
		// The delete cell removes the whole code before the cursor as one unit, not a single
		// character.
		grid.performItemClick(null, 27, 0);
		assertEquals("ab", et.getText().toString());
	}

	static void touchVoiceBar(IMActivity im, int action) {
		int[] at = new int[2];
		im.findViewById(R.id.voice_content_layout).getLocationInWindow(at);
		// The event lands 5 px inside the voice bar, in window coordinates, and goes to the
		// activity so that its own touch handling sees it.
		im.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, at[0] + 5, at[1] + 5, 0));
	}

	/** MediaRecorder writes nothing under Robolectric, so the test puts an AMR clip where it records. */
	@Test
	public void recordedVoiceIsSentAndShortOneAlerts() throws Exception {
		IMActivity im = chat();
		// External storage must read as mounted for recording to start.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		im.findViewById(R.id.btVoice).performClick();
		touchVoiceBar(im, ACTION_DOWN);
		// An immediate release counts as too short and shows the hint alert, which hides along
		// with the popup a second later.
		touchVoiceBar(im, ACTION_UP);
		assertEquals(View.VISIBLE, im.findViewById(R.id.voice_rcd_hint_alert).getVisibility());
		idle(1000);
		assertEquals(View.GONE, im.findViewById(R.id.voice_popup).getVisibility());
		touchVoiceBar(im, ACTION_DOWN);
		// voicePath is read by reflection, and a 75-frame AMR clip is written there; its size is
		// kept to compare with the upload.
		long size = amr(new File((String) ReflectionHelpers.getField(im, "voicePath")), 75).length();
		// A real sleep, so that the press lasts longer than a second before release.
		Thread.sleep(1100);
		touchVoiceBar(im, ACTION_UP);
		Message m = heard();
		assertTrue(m.toXML().toString().contains("<type>2</type>"));
		// The body of a voice message is the URL of the uploaded file, whose length must match the
		// clip written here.
		try (InputStream in = new URL(m.getBody()).openStream()) {
			assertEquals(size, in.readAllBytes().length);
		}
	}

	/** The text box hidden by voice mode gives up the focus, as on a device; the bar's buttons still work. */
	@Test
	public void voiceAndToolButtonsWorkWhenNothingHasFocus() {
		offline();
		IMActivity im = open("k|khd");
		im.findViewById(R.id.btVoice).performClick();
		// Voice mode has hidden the text box, so focus is dropped as a device would drop it; the
		// next click must still switch back to text.
		shadowOf(im).setCurrentFocus(null);
		im.findViewById(R.id.btVoice).performClick();
		assertEquals(View.VISIBLE, im.findViewById(R.id.msg_content_layout).getVisibility());
		im.findViewById(R.id.btExtendTool).performClick();
		assertEquals(View.VISIBLE, im.findViewById(R.id.faceGrid).getVisibility());
	}

	/** A row that showed an incoming voice still downloading, recycled for an incoming text. */
	@Test
	public void recycledDownloadingVoiceRowShowsTextWithItsTime() {
		offline();
		// An incoming voice row (type 2) with an empty body; its row shows the download progress.
		row(1000L, "k|khd", me, "", 1, 2);
		row(2000L, "k|khd", me, "在吗", 1, 0);
		ListView list = TestSupport.list(open("k|khd"), R.id.listview);
		View v = list.getAdapter().getView(0, null, list);
		assertEquals(View.VISIBLE, v.findViewById(R.id.fromprogress).getVisibility());
		// Passing v as the convertView makes the adapter reuse it, and the reused row must drop
		// the progress and show the text row's time.
		assertEquals(v, list.getAdapter().getView(1, v, list));
		assertEquals(View.GONE, v.findViewById(R.id.fromprogress).getVisibility());
		assertEquals(View.VISIBLE, v.findViewById(R.id.message_from_time).getVisibility());
	}

	@Test
	public void failedMessageShowsStatusAndResendsOnTap() throws Exception {
		IMActivity im = chat();
		// With IMManager disconnected, the send fails and the row shows its status icon.
		IMManager.getIMManager().disconnect();
		write(im, "again");
		ListView list = TestSupport.list(im, R.id.listview);
		until(() -> shown(list, R.id.sendStatus));
		cell(list, -1, R.id.sendStatus).performClick();
		idle(0);
		assertEquals("again", heard().getBody());
		until(() -> shown(list, R.id.message_to_time));
		// The resend reuses the failed row, so the list still holds one message.
		assertEquals(1, list.getCount());
	}

	@Test
	public void incomingTextShowsReadOffersCopyAndFirstReplyScoresOnce() throws Exception {
		IMActivity im = chat();
		ListView list = TestSupport.list(im, R.id.listview);
		say(c, "在吗", 0);
		until(() -> list.getChildCount() == 1);
		assertEquals("在吗", text(list, 0, R.id.message_from));
		// Having the chat open marks incoming messages as read, so none stay unread.
		assertEquals(0, MessageDBService.getDBService(im).getUnreadMessageCountByFromUser(name(c), me));
		list.getOnItemLongClickListener().onItemLongClick(list, list.getChildAt(0), 0, 0);
		((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 0, 0);
		assertEquals("在吗", ((ClipboardManager) im.getSystemService(Context.CLIPBOARD_SERVICE)).getText().toString());
		// The consultant is approved on the stub server and logged in again through the API, so
		// the app holds the updated user before any reply is sent.
		TestSupport.get("http://newhouse.homeapp.example/approve?phone=" + user.getU_account() + "&status=1");
		app().setUser(TestSupport.api().login(user.getU_account(), TestSupport.PASSWORD).getData());
		// Two replies leave exactly one score entry, so only the first reply scores.
		for (int i = 1; i <= 2; i++) {
			write(im, "您好" + i);
			heard();
			until(() -> scores().size() == 1);
		}
		assertEquals(2, scores().get(0).getScore_type());
		assertEquals(im.getString(R.string.text_reply) + "客户K", scores().get(0).getDesc());
	}

	List<ScoreDetailInfo> scores() {
		try {
			// Wraps the checked exception so that the call can be used inside until's lambda.
			return TestSupport.api().getScoreDetails(user.getU_account(), 1, 10);
		} catch (Exception e) {
			throw new AssertionError(e);
		}
	}

	/** The customer sends back the shot image it got: it is fetched and opens full screen. */
	@Test
	public void imagesGoBothWaysAndOpenFullScreen() throws Exception {
		IMActivity im = chat();
		im.findViewById(R.id.btExtendTool).performClick();
		String url = null;
		// The real gallery provider is saved before TestSupport.Media takes the "media" authority,
		// and it is put back later so that saving the full-screen image goes into it.
		ContentProvider gallery = ShadowContentResolver.getProvider(MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
		Robolectric.setupContentProvider(TestSupport.Media.class, "media");
		// Choice 0 picks a file, returned as the result's data, with request 13; choice 1 is the
		// shot, written to TestSupport.Media.scanned, with request 12 and a null result intent.
		for (int choice = 0; choice < 2; choice++) {
			((GridView) im.findViewById(R.id.faceGrid)).performItemClick(null, 0, 0);
			((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, choice, 0);
			ShadowActivity.IntentForResult pick = shadowOf(im).getNextStartedActivityForResult();
			assertEquals(13 - choice, pick.requestCode);
			File png = choice == 0 ? File.createTempFile("pick", ".png") : new File(TestSupport.Media.scanned);
			Files.write(png.toPath(), TestSupport.picture(60, 40, "png"));
			shadowOf(im).receiveResult(pick.intent, Activity.RESULT_OK, choice == 0 ? new Intent().setData(Uri.fromFile(png)) : null);
			Message m = heard();
			// Each chosen image is uploaded and sent as type 1, with its URL as the body.
			assertTrue(m.toXML().toString().contains("<type>1</type>"));
			url = m.getBody();
		}
		ShadowContentResolver.registerProviderInternal("media", gallery);
		// The customer sends the last uploaded URL back as an image message.
		say(c, url, 1);
		ListView list = TestSupport.list(im, R.id.listview);
		// The third row gets its click listener once the image has been fetched, so the test waits
		// for that rather than just for the row.
		until(() -> list.getChildCount() == 3 && cell(list, 2, R.id.img_from).hasOnClickListeners());
		cell(list, 2, R.id.img_from).performClick();
		ImageFullScreenActivity fs = Robolectric.buildActivity(ImageFullScreenActivity.class, shadowOf(im).getNextStartedActivity())
				.setup().get();
		View head = fs.findViewById(R.id.head_view), pad = fs.findViewById(R.id.imageViewLayout);
		ImageViewTouch iv = (ImageViewTouch) ((ViewGroup) pad).getChildAt(0);
		assertEquals(View.INVISIBLE, head.getVisibility());
		doubleTap(pad);
		// A double tap zooms to mMaxZoom, and a second double tap returns the scale to 1.
		assertEquals(iv.mMaxZoom, iv.getScale(), 0.01f);
		float[] m = new float[9];
		iv.getImageViewMatrix().getValues(m);
		float x = m[Matrix.MTRANS_X];
		long t = SystemClock.uptimeMillis();
		touch(pad, t, ACTION_DOWN, 160, 200);
		touch(pad, t, ACTION_MOVE, 80, 200);
		touch(pad, t, ACTION_UP, 80, 200);
		iv.getImageViewMatrix().getValues(m);
		// Dragging one finger from 160 to 80 shifts the image's x translation by exactly -80.
		assertEquals(x - 80, m[Matrix.MTRANS_X], 0.01f);
		doubleTap(pad);
		assertEquals(1f, iv.getScale(), 0.01f);
		// Shifts pointer index 1 into the action bits, so the pointer events refer to the second
		// finger.
		int second = 1 << ACTION_POINTER_INDEX_SHIFT;
		touch(pad, t, ACTION_DOWN, 100, 200);
		touch(pad, t, ACTION_POINTER_DOWN | second, 100, 200, 200, 200);
		touch(pad, t, ACTION_MOVE, 100, 200, 250, 200);
		// The fingers go from 100 px apart to 150 px apart, so the scale becomes 150 / 100 = 1.5;
		// spreading them to 1000 px is clamped at mMaxZoom.
		assertEquals(1.5f, iv.getScale(), 0.01f);
		touch(pad, t, ACTION_MOVE, 0, 200, 1000, 200);
		assertEquals(iv.mMaxZoom, iv.getScale(), 0.01f);
		touch(pad, t, ACTION_POINTER_UP | second, 0, 200, 1000, 200);
		touch(pad, t, ACTION_UP, 0, 200);
		// Idling lets the double-tap timeout expire, so the next tap counts as a single tap, which
		// shows the header.
		idle(1000);
		t = SystemClock.uptimeMillis();
		touch(pad, t, ACTION_DOWN, 100, 100);
		touch(pad, t, ACTION_UP, 100, 100);
		idle(1000);
		assertEquals(View.VISIBLE, head.getVisibility());
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		fs.findViewById(R.id.right_button).performClick();
		assertEquals("图片保存成功", ShadowToast.getTextOfLatestToast());
		// Saving adds exactly one row to the restored gallery provider.
		assertEquals(1, fs.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, null, null, null, null).getCount());
	}

	static void doubleTap(View v) {
		long t = SystemClock.uptimeMillis();
		// Two down/up pairs 100 ms apart make a double tap; the idle afterwards runs the gesture
		// detector's pending timeouts.
		for (long dt : new long[] { 0, 100 }) {
			touch(v, t + dt, ACTION_DOWN, 100, 100);
			touch(v, t + dt, ACTION_UP, 100, 100);
		}
		idle(1000);
	}

	/** xy holds x, y of each finger. */
	static void touch(View v, long t, int action, float... xy) {
		// Each finger takes one x, y pair; pointer ids run from 0 to n - 1 in argument order.
		int n = xy.length / 2;
		MotionEvent.PointerProperties[] pp = new MotionEvent.PointerProperties[n];
		MotionEvent.PointerCoords[] pc = new MotionEvent.PointerCoords[n];
		for (int i = 0; i < n; i++) {
			pp[i] = new MotionEvent.PointerProperties();
			pp[i].id = i;
			pc[i] = new MotionEvent.PointerCoords();
			pc[i].x = xy[2 * i];
			pc[i].y = xy[2 * i + 1];
		}
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, action, n, pp, pc, 0, 0, 1, 1, 0, 0, 0, 0));
	}

	@Test
	public void incomingMessagesNotifyAndCountOnHomeGrid() throws Exception {
		login();
		c = customer();
		MenuActivity menu = Robolectric.buildActivity(MenuActivity.class).setup().get();
		for (int i = 0; i < 3; i++)
			say(c, "有房吗" + i, 0);
		// Cell 1 of the home grid counts the three unread messages.
		until(() -> TestSupport.text(TestSupport.homeCell(menu, 1), R.id.txt_msg_count).equals("3"));
		List<Notification> all = shadowOf((NotificationManager) menu.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
		// Each incoming message posts its own notification.
		assertEquals(3, all.size());
		Notification n = all.get(0);
		assertTrue(n.tickerText.toString().startsWith("有房吗"));
		assertEquals(R.drawable.ic_notify, n.icon);
		// The sound URI ends with the id of the raw msg2 resource.
		assertTrue(n.sound.toString().endsWith("/" + R.raw.msg2));
		assertEquals(TalkActivity.class.getName(), shadowOf(n.contentIntent).getSavedIntent().getComponent().getClassName());
		int flags = Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP;
		for (Notification each : all) {
			Intent open = shadowOf(each.contentIntent).getSavedIntent();
			// The mask checks only that the three flags are set; other flags are ignored.
			assertEquals(flags, open.getFlags() & flags);
			assertEquals(each.tickerText.toString(), ((NotificationData) open.getSerializableExtra("NOTIFICATION_DATA")).getMessage());
		}
	}

	void row(long time, String from, String to, String text, int status, int type) {
		// Constructor arguments run time, from, to, "", text, status, type; the tests use type 0
		// for text, 1 for image and 2 for voice.
		MessageDBService.getDBService(app()).saveMessageDtoWithId(new MessageDto(time, from, to, "", text, status, type));
	}

	/** Receivers as the message box (all; history) and a chat with k1 (all) register them. */
	@Test
	public void receiverFiltersByNamespaceAndChater() {
		StringBuilder got = new StringBuilder();
		String action = IMManager.getIMManager().getCallbackBrocastAction();
		// The chater is the part before ':' and the namespace suffix is the rest, so an empty
		// chater listens to every peer.
		for (String r : new String[] { ":all", ":history", "k1:all" })
			app().registerReceiver(new MessageReceiver() {
				public String getChater() {
					return r.substring(0, r.indexOf(':'));
				}

				public String getNamespace() {
					return "rick:message" + r.substring(r.indexOf(':'));
				}

				public void dealMessage(MessageData d) {
					// substring(13) drops the 13-character "rick:message:" prefix, leaving the
					// kind, such as chat.
					got.append(r).append('<').append(d.getNamespace().substring(13)).append(d.getChater()).append(' ');
				}
			}, new IntentFilter(action));
		for (String s : new String[] { "chat:k1", "chat:k2", "history:", "downloaded:k1" })
			app().sendBroadcast(new Intent(action).putExtra(IMManager.EXTRA_MESSAGE_DATA,
					new MessageData("rick:message:" + s.split(":")[0], s.substring(s.indexOf(':') + 1))));
		idle(0);
		// ":all" receives every kind and ":history" only history, while chater k1 gets only k1's
		// events; receivers fire in the order they were registered.
		assertEquals(":all<chatk1 k1:all<chatk1 :all<chatk2 :all<history :history<history :all<downloadedk1 k1:all<downloadedk1 ",
				got.toString());
	}

	/** More unread first, then the newer last message, also when last messages are over 24.8 days apart. */
	@Test
	public void contactsSortByUnreadThenNewest() {
		offline();
		long t = 1700000000000L;
		row(t, "d1", me, "old", 1, 0);
		row(t + 1, me, "d1", "reply", 1, 0);
		// d1's rows are marked read, so d1 has no badge.
		MessageDBService.getDBService(app()).setMessageReaded("d1", me);
		for (int i = 1; i <= 3; i++)
			row(t + i, "a1", me, "a" + i, 1, 0);
		row(t + 5, "b1", me, "pic", 1, 1);
		// c1's last message is 30 days later, more than Integer.MAX_VALUE milliseconds, so
		// comparing times as an int would overflow and misorder the rows.
		row(t + 30 * 86400000L, me, "c1", "voice", 1, 2);
		IMContactActivity box = Robolectric.buildActivity(IMContactActivity.class).setup().get();
		ListView list = TestSupport.list(box, R.id.list);
		until(() -> list.getChildCount() == 4);
		String rows = "";
		for (int i = 0; i < 4; i++)
			rows += text(list, i, R.id.tv_name) + ":" + text(list, i, R.id.tv_msg) + ":"
					+ (cell(list, i, R.id.tv_msg_count_layout).getVisibility() == View.VISIBLE ? text(list, i, R.id.tv_msg_count) : "-") + " ";
		// a1 with 3 unread comes first, then b1 with 1; c1 and d1 have none and sort by newest,
		// and image and voice rows show bracketed labels.
		assertEquals("客户A1:a3:3 客户B1:[图片]:1 客户C1:[语音]:- 客户D1:reply:- ", rows);
	}

	@Test
	public void smileyCodesBecomeImageSpans() {
		Spanned s = (Spanned) SmileyParser.getInstance(app()).strToSmiley("[微笑]x[OK][不是]");
		ImageSpan[] spans = s.getSpans(0, s.length(), ImageSpan.class);
		// Only two codes become spans, at 0 to 4 and 5 to 9; the third code stays plain text.
		assertEquals(2, spans.length);
		assertEquals("0-4 5-9", s.getSpanStart(spans[0]) + "-" + s.getSpanEnd(spans[0]) + " " + s.getSpanStart(spans[1]) + "-"
				+ s.getSpanEnd(spans[1]));
	}

	/** An AMR clip of n frames of 20 ms, mode 7 (32 bytes) and mode 0 (13 bytes) in turn. */
	static File amr(File f, int n) throws Exception {
		try (FileOutputStream out = new FileOutputStream(f)) {
			// The 6-byte header comes first; the duration formula later subtracts it.
			out.write("#!AMR\n".getBytes());
			for (int i = 0; i < n; i++) {
				byte[] frame = new byte[i % 2 == 0 ? 32 : 13];
				// The first byte puts the mode in bits 3 to 6 and sets bit 2, so even frames are
				// mode 7 and odd frames are mode 0.
				frame[0] = (byte) (i % 2 == 0 ? 7 << 3 | 4 : 4);
				out.write(frame);
			}
		}
		return f;
	}

	/** 20 ms per frame, whose size follows the mode in its first byte, plus (size - 6) / 650. */
	@Test
	public void amrDurationCountsFrames() throws Exception {
		File f = File.createTempFile("voice", ".amr");
		assertEquals(0, MediaUtil.getInstance().getDuration(amr(f, 0).getPath()));
		// 50 frames give 50 × 20 = 1000 ms; the file size is 6 + 25 × 32 + 25 × 13 = 1131 bytes,
		// and (1131 - 6) / 650 = 1, so the result is 1001. A header-only file gives 0.
		assertEquals(1001, MediaUtil.getInstance().getDuration(amr(f, 50).getPath()));
	}
}
