/*
 * Runs a one-to-one chat screen that loads the conversation with the peer named by the INTENT_YOU
 * extra from the local message store, and sends text, smiley, photo and recorded voice messages to
 * that peer. Every send saves the message first, shows it through the main handler, and hands it
 * to a background thread that calls IMManager and records the outcome. A broadcast then makes the
 * handler reload the list. Incoming messages arrive through a MessageReceiver and reload the list
 * the same way. One grid is shared between the smiley picker and the extra-tools picker by
 * swapping its adapter, and touch events on the activity drive the voice recorder when voice mode
 * is on.
 */
package com.jalrarix.shouloubao.ui.im;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemLongClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.jalrarix.core.activity.BaseCommonActivity;
import com.jalrarix.core.constant.CorePreferences;
import com.jalrarix.core.image.ImageUtil;
import com.jalrarix.core.util.ActivityUtil;
import com.jalrarix.core.util.ActivityUtil.ItemDialogOnChooseListener;
import com.jalrarix.core.util.ActivityUtil.PhotoDialogOnChooseListener;
import com.jalrarix.core.util.FileUtil;
import com.jalrarix.core.util.IntentUtil;
import com.jalrarix.core.util.TextUtil;
import com.jalrarix.core.view.pulltorefresh.PullToRefreshBase.OnRefreshListener;
import com.jalrarix.core.view.pulltorefresh.PullToRefreshListView;
import com.jalrarix.im.client.IMBigDataTransListener;
import com.jalrarix.im.client.IMManager;
import com.jalrarix.im.client.db.MessageDBService;
import com.jalrarix.im.client.dto.MessageData;
import com.jalrarix.im.client.dto.MessageDto;
import com.jalrarix.im.client.receiver.MessageReceiver;
import com.jalrarix.im.client.util.MediaUtil;
import com.jalrarix.im.client.util.NetworkUtil;
import com.jalrarix.im.client.util.SmileyParser;
import com.jalrarix.im.client.util.SoundUtil;
import com.jalrarix.shouloubao.R;
import com.jalrarix.shouloubao.application.SlbApplication;
import com.jalrarix.shouloubao.task.OperatorScoreTask;
import com.jalrarix.shouloubao.ui.im.adapter.ExtendToolAdapter;
import com.jalrarix.shouloubao.ui.im.adapter.FaceAdapter;
import com.jalrarix.shouloubao.ui.im.adapter.MessageAdapter;
import com.jalrarix.shouloubao.ui.util.ScoreUtils;
import com.jalrarix.shouloubao.ui.view.Topbar;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;

import org.jivesoftware.smack.Chat;

public class IMActivity extends BaseCommonActivity {

	private PullToRefreshListView listView;

	private MessageAdapter adapter;

	private EditText et;

	private Button send;

	private Topbar topbar;

	private View sendLayout;

	/**
	 * Starts true so the first header pull does a full reload; MSG_REFRESH sets it false, and
	 * later pulls then page in older messages.
	 */
	private boolean isRefresh = true;

	private GridView faceGrid;

	private FaceAdapter faceAdapter;

	private ExtendToolAdapter extendToolAdapter;

	private Button btFace;

	private Button btExtendTool;

	private String you;

	private String me;

	private Chat chat;

	private Button btVoice;

	InputMethodManager imm;

	private LinkedList<MessageDto> dtos;

	public static final String INTENT_TITLE = "TITLE";

	public static final String INTENT_YOU = "YOU";

	private String titleText;

	/**
	 * Image file picked from the album or written by the camera; it is reset to the fixed photo
	 * path before either request starts.
	 */
	private File tempfile;

	public static final int MSG_REFRESH = 1;

	public static final int MSG_MORE = 2;

	public static final int MSG_ADD_FROM = 3;

	public static final int MSG_ADD_TO = 4;

	public static final String INTENT_IM_SEND_RESULT = "com.jalrarix.im.client.broadcast.xfb.INTENT_IM_SEND_RESULT";

	private View voice_rcd_hint_rcding, voice_rcd_hint_loading;
	private View voice_rcd_hint_alert;
	private ImageView volume;
	private ImageView icon_voice;
	private TextView tv_voice_del;
	private View msg_content_layout;
	private TextView voice_content_layout;
	private View voice_popup;
	private boolean btn_voice_show = false;

	/**
	 * Recording state for onTouchEvent: 1 means idle and ready for ACTION_DOWN, 2 means a
	 * recording is running and waiting for ACTION_UP or ACTION_CANCEL.
	 */
	private int flag = 1; // 录音标志

	/**
	 * True while the too-short alert is showing, so the delayed 300 ms task does not switch the
	 * popup to the recording hint.
	 */
	private boolean isShort = false;
	/**
	 * Minimum length in whole seconds; the elapsed time is truncated, so any hold under 1000 ms
	 * counts as short.
	 */
	private int shortTime = 1; // 录音秒

	/**
	 * Wall-clock times of finger down and finger up; startVoiceT also names the recording file.
	 */
	private long startVoiceT, endVoiceT;

	private String voicePath;

	private static final int VOICE_UPDATE_INTERVAL = 300; // 音量检测间隔

	private Handler voiceHandler = new Handler();

	private SoundUtil soundUtil = new SoundUtil();

	/**
	 * Every case runs on the main thread, rebuilds the adapter from the store for the peer and me,
	 * and scrolls the list. Each case asks the store for a count of messages that grows with what
	 * is already shown.
	 */
	private Handler hander = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// Loads the latest 10 messages and marks the whole conversation read. The selection
			// index equal to the list size scrolls to the newest row.
			case MSG_REFRESH:
				dtos = MessageDBService.getDBService(IMActivity.this).getMessageDtos(you, me, 0, 0, 10);
				MessageDBService.getDBService(IMActivity.this).setMessageReaded(you, me);
				adapter.addAll(dtos);
				adapter.notifyDataSetChanged();
				listView.onRefreshComplete();
				listView.getActureListView().setSelection(dtos.size());
				isRefresh = false;
				break;
			// Header pull after the first load: asks for 10 more than are shown and replaces the
			// adapter contents.
			case MSG_MORE:
				List<MessageDto> newdtos = new LinkedList<MessageDto>();
				dtos = MessageDBService.getDBService(IMActivity.this).getMessageDtos(you, me, 0, 0, adapter.getCount() + 10);
				MessageDBService.getDBService(IMActivity.this).setMessageReaded(dtos);
				newdtos.addAll(dtos);
				int befor = adapter.getCount();
				adapter.clear();
				adapter.addAll(newdtos);
				int after = adapter.getCount();
				adapter.notifyDataSetChanged();
				// Keeps the view on the rows the user was reading: with 10 shown before and 20
				// after, selection 10 is the first row that was already on screen.
				listView.getActureListView().setSelection(after - befor);// 显示之前的记录
				listView.onRefreshComplete();
				break;
			// An incoming message: reloads one more row than is shown and marks the loaded rows
			// read, then scrolls to the bottom.
			case MSG_ADD_FROM:
				dtos = MessageDBService.getDBService(IMActivity.this).getMessageDtos(you, me, 0, 0, adapter.getCount() + 1);
				MessageDBService.getDBService(IMActivity.this).setMessageReaded(dtos);
				adapter.clear();
				adapter.addAll(dtos);
				adapter.notifyDataSetChanged();
				listView.getActureListView().setSelection(dtos.size());
				break;
			// An outgoing message or a changed send status: same reload as MSG_ADD_FROM but
			// without marking rows read.
			case MSG_ADD_TO:
				dtos = MessageDBService.getDBService(IMActivity.this).getMessageDtos(you, me, 0, 0, adapter.getCount() + 1);
				adapter.clear();
				adapter.addAll(dtos);
				adapter.notifyDataSetChanged();
				listView.getActureListView().setSelection(dtos.size());
				break;
			default:
				break;
			}
		}
	};

	/**
	 * Given to MessageAdapter; a MessageDto posted here is set back to status 11 and sent again
	 * through doSendMessage.
	 */
	private Handler sendHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			MessageDto messageDto = (MessageDto) msg.obj;
			MessageDBService.getDBService(IMActivity.this).updateSendMessageStatus(messageDto, 11);
			doSendMessage(messageDto);
		}

	};

	/**
	 * Accepts only broadcasts for the current peer, across all namespaces. A download-complete
	 * notice only redraws the rows already loaded, while any other message triggers a reload with
	 * one more row.
	 */
	private MessageReceiver receiverMessage = new MessageReceiver() {

		@Override
		public String getChater() {
			return you;
		}

		@Override
		public String getNamespace() {
			return IMManager.NAMESPACE_ALL;
		}

		@Override
		public void dealMessage(MessageData messageData) {
			if (messageData.getNamespace().equals(IMManager.NAMESPACE_DOWNLOADED))
				adapter.notifyDataSetChanged();
			else
				hander.sendEmptyMessage(MSG_ADD_FROM);
		}
	};

	/**
	 * Receives the INTENT_IM_SEND_RESULT broadcast from the send thread and moves the reload onto
	 * the main handler.
	 */
	private BroadcastReceiver receiverSendResult = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			hander.sendEmptyMessage(MSG_ADD_TO);
		}

	};

	/**
	 * Fixed scratch path in the app temp directory, used as the camera output and as the copy
	 * target for album picks.
	 */
	String filename = CorePreferences.getAppTmpSDPath() + "/photo.jpg";

	@Override
	protected void preparedCreate(Bundle savedInstanceState) {
		setContentView(R.layout.im);
		topbar = ((Topbar) findViewById(R.id.topbar));
	}

	@Override
	protected void initView() {
		listView = (PullToRefreshListView) findViewById(R.id.listview);

		faceGrid = (GridView) findViewById(R.id.faceGrid);

		faceAdapter = new FaceAdapter(this);

		extendToolAdapter = new ExtendToolAdapter(this);

		adapter = new MessageAdapter(this, sendHandler);

		et = (EditText) findViewById(R.id.msg);

		sendLayout = findViewById(R.id.sendLayout);

		btFace = (Button) findViewById(R.id.btFace);

		btExtendTool = (Button) findViewById(R.id.btExtendTool);

		send = (Button) findViewById(R.id.send);

		listView.setAdapter(adapter);

		listView.setOnRefreshListener(new OnRefreshListener() {
			@Override
			public void onHeaderRefresh() {
				// isRefresh decides between a full reload and loading older messages.
				if (isRefresh)
					refreshData();
				else
					getMoreData();
			}

			@Override
			public void onFooterRefresh() {

			}
		});
		send.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				String msg = et.getText().toString();
				doSendText(msg, true);
			}
		});

		faceGrid.setAdapter(faceAdapter);
		imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		et.setOnFocusChangeListener(new OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				faceGrid.setVisibility(View.GONE);
			}
		});
		et.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				faceGrid.setVisibility(View.GONE);
			}
		});

		btFace.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				imm.hideSoftInputFromWindow(v.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
				// The grid has three states: hidden, smileys shown, or tools shown. Tapping the
				// smiley button hides the grid only when smileys are already showing. If tools are
				// showing, it swaps to the 7-column smiley adapter and keeps the grid visible.
				if (faceGrid.getVisibility() == View.VISIBLE) {
					if (faceGrid.getAdapter() instanceof FaceAdapter) {
						faceGrid.setVisibility(View.GONE);
					} else {
						faceGrid.setNumColumns(7);
						faceGrid.setAdapter(faceAdapter);
					}
				} else {
					faceGrid.setNumColumns(7);
					faceGrid.setAdapter(faceAdapter);
					faceGrid.setVisibility(View.VISIBLE);
				}
			}
		});

		// Mirror of the smiley button with the 3-column tool adapter. It also leaves voice mode so
		// the text field is visible again.
		btExtendTool.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				imm.hideSoftInputFromWindow(v.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);

				if (faceGrid.getVisibility() == View.VISIBLE) {
					if (faceGrid.getAdapter() instanceof ExtendToolAdapter) {
						faceGrid.setVisibility(View.GONE);
					} else {
						faceGrid.setNumColumns(3);
						faceGrid.setAdapter(extendToolAdapter);
					}
				} else {
					faceGrid.setNumColumns(3);
					faceGrid.setAdapter(extendToolAdapter);
					faceGrid.setVisibility(View.VISIBLE);
				}

				if (btn_voice_show) {
					msg_content_layout.setVisibility(View.VISIBLE);
					voice_content_layout.setVisibility(View.GONE);
					btVoice.setBackgroundResource(R.drawable.bt_msg_voice);
					btn_voice_show = false;
				}
			}
		});

		faceGrid.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {

				// The grid's current adapter tells a smiley tap apart from a tool tap.
				if (faceGrid.getAdapter() instanceof FaceAdapter) {
					et.setFocusable(true);
					et.setFocusableInTouchMode(true);
					et.requestFocus();
					// The last smiley cell acts as a backspace, done by feeding a KEYCODE_DEL down
					// event to the text field.
					if (position == (faceAdapter.getCount() - 1)) {
						KeyEvent keyEventDown = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL);
						et.onKeyDown(KeyEvent.KEYCODE_DEL, keyEventDown);
					} else {
						// Inserts the smiley's text code at the cursor, then re-renders the whole
						// string as smiley images. Example: text "ab", cursor 1, a 4-character
						// code s gives "a"+s+"b" with the cursor at 5, just past the code.
						Integer selection = et.getSelectionEnd();
						String text = et.getText().toString();
						String textStr = SmileyParser.getInstance(IMActivity.this).getmSmileyTexts()[position];
						text = text.substring(0, selection) + textStr + text.substring(selection);
						et.setText(SmileyParser.getInstance(IMActivity.this).strToSmiley(text));
						et.setSelection(selection + textStr.length());
					}
				} else {
					// Any tool cell opens the photo chooser, since initData gives the tool adapter
					// one item. Album requests use code 13 and camera requests use code 12; the
					// camera writes straight into tempfile.
					ActivityUtil.showPhotoChooseDialog(IMActivity.this, new PhotoDialogOnChooseListener() {
						@Override
						public void chooseAlbum(DialogInterface dialog) {
							tempfile = new File(filename);
							startActivityForResult(IntentUtil.getAlbumIntent(), 13);
						}

						@Override
						public void choosePhoto(DialogInterface dialog) {
							tempfile = new File(filename);
							startActivityForResult(IntentUtil.getCameraIntent(tempfile), 12);
						}
					});
				}
			}
		});

		listView.setOnItemLongClickListener(new OnItemLongClickListener() {

			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
				MessageDto messageDto = adapter.getItem(position);
				// Only type 0 (text) messages offer the single copy choice; long presses on other
				// rows are still consumed by returning true.
				if (messageDto.getType() == 0) {
					final String text = messageDto.getMessage();
					ActivityUtil.showSingleChooseDialog(IMActivity.this, new String[] { "复制" }, new ItemDialogOnChooseListener() {

						@Override
						public void onChoose(DialogInterface dialog, int which) {
							if (which == 0)
								TextUtil.copy(IMActivity.this, text);
						}
					});
				}
				return true;
			}
		});

		// 语音
		btVoice = (Button) findViewById(R.id.btVoice);
		msg_content_layout = findViewById(R.id.msg_content_layout);
		voice_content_layout = (TextView) findViewById(R.id.voice_content_layout);
		voice_popup = findViewById(R.id.voice_popup);
		voice_rcd_hint_rcding = findViewById(R.id.voice_rcd_hint_rcding);
		volume = (ImageView) findViewById(R.id.volume);
		icon_voice = (ImageView) findViewById(R.id.icon_voice);
		tv_voice_del = (TextView) findViewById(R.id.tv_voice_del);
		voice_rcd_hint_loading = findViewById(R.id.voice_rcd_hint_loading);
		voice_rcd_hint_alert = findViewById(R.id.voice_rcd_hint_alert);

		// Toggles between voice mode and text mode, swapping the input layout and the button icon.
		// btn_voice_show also gates the recording logic in onTouchEvent.
		btVoice.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				faceGrid.setVisibility(View.GONE);
				imm.hideSoftInputFromWindow(v.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);

				if (btn_voice_show) {
					msg_content_layout.setVisibility(View.VISIBLE);
					voice_content_layout.setVisibility(View.GONE);
					btVoice.setBackgroundResource(R.drawable.bt_msg_voice);
					btn_voice_show = false;
				} else {
					voice_content_layout.setVisibility(View.VISIBLE);
					msg_content_layout.setVisibility(View.GONE);
					btVoice.setBackgroundResource(R.drawable.bt_msg_text);
					btn_voice_show = true;
				}
			}
		});

	}

	/**
	 * TextUtils.isEmpty only rejects null or zero length, so a message made only of spaces is
	 * still sent. isEditor clears the input field when the text came from it.
	 */
	private void doSendText(String msg, boolean isEditor) {
		if (TextUtils.isEmpty(msg)) {
			showToast(R.string.text_im_no_message);
		} else {
			if (isEditor)
				et.setText("");
			// New outgoing messages start with status 11 and carry a type: 0 text, 1 image, 2
			// voice. The store returns the row id, which is set on the dto so later status updates
			// find the row.
			MessageDto messageDto = new MessageDto(System.currentTimeMillis(), IMManager.getIMManager().getPullAccount().getUsername(), you, "",
					msg, 11, 0);
			int id = MessageDBService.getDBService(IMActivity.this).saveMessageDtoWithId(messageDto);
			messageDto.setId(id);
			doSendMessage(messageDto);
		}
	}

	private void doSendImage(String msg) {
		MessageDto messageDto = new MessageDto(System.currentTimeMillis(), IMManager.getIMManager().getPullAccount().getUsername(), you, "",
				msg, 11, 1);
		int id = MessageDBService.getDBService(IMActivity.this).saveMessageDtoWithId(messageDto);
		messageDto.setId(id);
		doSendMessage(messageDto);
	}

	private void doSendVoice(String msg) {
		MessageDto messageDto = new MessageDto(System.currentTimeMillis(), IMManager.getIMManager().getPullAccount().getUsername(), you, "",
				msg, 11, 2);
		int id = MessageDBService.getDBService(IMActivity.this).saveMessageDtoWithId(messageDto);
		messageDto.setId(id);
		doSendMessage(messageDto);
	}

	/**
	 * Posts MSG_ADD_TO first so the saved message appears at once, then sends on a new thread.
	 */
	private void doSendMessage(final MessageDto messageDto) {
		hander.sendEmptyMessage(MSG_ADD_TO);
		// With no network the message is marked 12 and a toast shows, but execution falls through
		// and the send thread still starts.
		if (!NetworkUtil.isNetworkAvailable(IMActivity.this)) {
			showToast(R.string.net_error);
			MessageDBService.getDBService(IMActivity.this).updateSendMessageStatus(messageDto, 12);
		}
		// The network send runs off the main thread. The listener records status 1 on RESULT_SUCCESS
		// and 12 otherwise, and both paths broadcast so the list reloads on the UI thread.
		new Thread() {
			public void run() {
				// Fetches the chat again on the worker thread and stores it in the shared field.
				chat = IMManager.getIMManager().getChat(you);
				IMBigDataTransListener imBigDataTransListener = new IMBigDataTransListener() {
					@Override
					public void onResult(int reuslt) {
						if (reuslt == IMManager.RESULT_SUCCESS) {
							MessageDBService.getDBService(IMActivity.this).updateSendMessageStatus(messageDto, 1);
							addScoreByReply();
						} else {
							MessageDBService.getDBService(IMActivity.this).updateSendMessageStatus(messageDto, 12);
							// After a failed send, a re-login starts if the connection check
							// reports it down.
							if (!IMManager.getIMManager().isConnectedWithCheckPackage()) {
								IMManager.getIMManager().login(true);
							}
						}
						sendBroadcast(new Intent(INTENT_IM_SEND_RESULT));
					}
				};
				// The message type selects the IMManager send call; a type other than 0, 1 or 2
				// sends nothing and the listener never fires.
				if (messageDto.getType() == 0) {
					IMManager.getIMManager().sendText(chat, messageDto, imBigDataTransListener);
				} else if (messageDto.getType() == 1) {
					IMManager.getIMManager().sendImage(chat, messageDto, imBigDataTransListener);
				} else if (messageDto.getType() == 2) {
					IMManager.getIMManager().sendVoice(chat, messageDto, imBigDataTransListener);
				}
			}
		}.start();
	}

	@Override
	protected void initData() {
		// Fetches the parser instance before its static icon ids are read into the face adapter.
		SmileyParser.getInstance(IMActivity.this);
		faceAdapter.addAll(Arrays.asList(SmileyParser.sIconIds));
		faceAdapter.notifyDataSetChanged();

		extendToolAdapter.addAll(Arrays.asList(new Integer[] { 1 }));

		// The peer must be read before the receivers are registered and before refreshData,
		// because the handler and getChater read it.
		you = getIntent().getStringExtra(INTENT_YOU);
		chat = IMManager.getIMManager().getChat(you);
		me = IMManager.getIMManager().getPullAccount().getUsername();
		titleText = getIntent().getStringExtra(INTENT_TITLE);
		topbar.setTitle(titleText);
		registerReceiver(receiverMessage, new IntentFilter(IMManager.getIMManager().getCallbackBrocastAction()));

		registerReceiver(receiverSendResult, new IntentFilter(INTENT_IM_SEND_RESULT));

		// The first load; it shows the refresh header and posts MSG_REFRESH.
		refreshData();
	}

	/**
	 * Clears the adapter before posting, so the list is empty until the handler refills it from
	 * the store.
	 */
	private void refreshData() {
		adapter.clear();
		isRefresh = true;
		listView.showRefreshView();
		hander.sendEmptyMessage(MSG_REFRESH);
	}

	private void getMoreData() {
		isRefresh = false;
		listView.showRefreshView();
		// sendEmptyMessageAtTime takes an absolute SystemClock.uptimeMillis time, not a delay.
		hander.sendEmptyMessageAtTime(MSG_MORE, 5000);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		unregisterReceiver(receiverMessage);
		unregisterReceiver(receiverSendResult);
	}

	@Override
	public void onBackPressed() {
		// The first back press only closes the open grid. A later one returns RESULT_OK to the
		// caller and finishes.
		if (faceGrid.getVisibility() == View.VISIBLE) {
			faceGrid.setVisibility(View.GONE);
		} else {
			setResult(RESULT_OK);
			super.onBackPressed();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only RESULT_OK continues; cancelled picks leave everything unchanged.
		if (resultCode == RESULT_OK && resultCode != RESULT_CANCELED) {
			if (tempfile == null)
				tempfile = new File(filename);
			// For an album pick, the chosen Uri is resolved through FileUtil with tempfile's path
			// as the copy target. A null path means the file could not be read, so the method
			// stops with a storage error toast.
			if (requestCode == 13) {
				if (data != null) {
					String path = FileUtil.getFileFromUri(this, data.getData(), tempfile.getAbsolutePath());
					if (path == null) {
						showToast(R.string.sdcard_error);
						return;
					} else
						tempfile = new File(path);
				}
			}
			if (tempfile != null && tempfile.exists()) {
				faceGrid.setVisibility(View.GONE);
				int degree = ImageUtil.readPictureDegree(tempfile.getAbsolutePath());
				try {
					// Decodes the image with the argument 8, rotates it by the EXIF degree, and
					// writes it back over the same file as JPEG at quality 40. Both bitmaps are
					// then recycled.
					Bitmap bitmap = getImageLoader().getBitmapFromLocalFile(tempfile.getAbsolutePath(), 8);
					if (bitmap != null && !bitmap.isRecycled()) {
						Bitmap retaingImg = ImageUtil.rotaingImageView(degree, bitmap);
						BufferedOutputStream out = new BufferedOutputStream(new FileOutputStream(tempfile));
						retaingImg.compress(Bitmap.CompressFormat.JPEG, 40, out);
						out.flush();
						out.close();
						bitmap.recycle();
						retaingImg.recycle();
						// The send uses the path IMManager returns after moving the file into its
						// own storage, not tempfile's path; null aborts with a failure toast.
						String newPath = IMManager.getIMManager().moveFileToIM(tempfile.getAbsolutePath());
						if (newPath != null)
							doSendImage(newPath);
						else
							showToast("获取图片失败");
					} else
						showToast("获取图片失败");
				} catch (Exception e) {
					CorePreferences.ERROR(e);
					showToast("获取图片失败");
				}
			}
		}
	}

	/**
	 * 给对方回复加分
	 */
	private void addScoreByReply() {
		// Scoring applies only when the local user's type is not 1 and its auto status is 1. It is
		// called from the send listener after each successful send.
		if (((SlbApplication) mApplication).getUser_2().getU_type() != 1 && ((SlbApplication) mApplication).getUser_2().getU_autostatus() == 1) {
			String customerId = you;
			// The customer id is the peer name up to the first "|"; "abc|x" gives "abc", and a
			// name without "|" is used whole.
			if (you.indexOf("|") != -1)
				customerId = you.substring(0, you.indexOf("|"));
			// ScoreUtils.isReply decides whether this customer was already counted. If not, an
			// OperatorScoreTask runs with action 2 and a description built from the reply text and
			// the chat title.
			if (!ScoreUtils.isReply(IMActivity.this, customerId)) {
				String desc = getString(R.string.text_reply) + titleText;
				new OperatorScoreTask(IMActivity.this, 2, desc, customerId).execute();
			}
		}
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// A touch that starts outside the input bar, while some view has focus, closes the grid
		// and the keyboard. The event is always passed on.
		if (ev.getAction() == MotionEvent.ACTION_DOWN) {
			if (getCurrentFocus() != null && getCurrentFocus().getWindowToken() != null) {
				Rect rect = getHitRect(sendLayout);
				if (!rect.contains((int) ev.getX(), (int) ev.getY())) {
					faceGrid.setVisibility(View.GONE);
					imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
				}
			}
		}
		return super.dispatchTouchEvent(ev);
	}

	/**
	 * view的RECT底部将扩大200个像素
	 */
	public Rect getHitRect(View view) {
		Rect rect = new Rect();
		view.getHitRect(rect);
		// The extra 200 px keeps taps just below the input bar, such as on the open grid, from
		// counting as outside touches.
		rect.bottom += 200;
		return rect;
	}

	/**
	 * Stops any running recorder before starting a new one into path. Volume polling begins 300 ms
	 * later.
	 */
	private void startVoice(String path) {
		soundUtil.stop();
		soundUtil.start(path);
		voiceHandler.postDelayed(updateVolumeTask, VOICE_UPDATE_INTERVAL);
	}

	/**
	 * Removes the polling task before stopping the recorder, so no poll reads a stopped recorder,
	 * and resets the meter to its lowest image.
	 */
	private void stopVoice() {
		voiceHandler.removeCallbacks(updateVolumeTask);
		soundUtil.stop();
		volume.setImageResource(R.drawable.amp1);
	}

	/**
	 * Reposts itself every 300 ms until stopVoice, or onPause that also stops the recorder,
	 * removes it, so every startVoice needs a matching stopVoice.
	 */
	private Runnable updateVolumeTask = new Runnable() {
		public void run() {
			double amp = soundUtil.getAmplitude();
			updateVolumeDisplay(amp);
			voiceHandler.postDelayed(updateVolumeTask, VOICE_UPDATE_INTERVAL);
		}
	};

	private void updateVolumeDisplay(double amplitude) {
		// The amplitude is truncated to an int and mapped two values per image: 5.7 becomes 5 and
		// shows amp3. Values of 12 or more, and negative values, fall to default and show amp7.
		switch ((int) amplitude) {
		case 0:
		case 1:
			volume.setImageResource(R.drawable.amp1);
			break;
		case 2:
		case 3:
			volume.setImageResource(R.drawable.amp2);

			break;
		case 4:
		case 5:
			volume.setImageResource(R.drawable.amp3);
			break;
		case 6:
		case 7:
			volume.setImageResource(R.drawable.amp4);
			break;
		case 8:
		case 9:
			volume.setImageResource(R.drawable.amp5);
			break;
		case 10:
		case 11:
			volume.setImageResource(R.drawable.amp6);
			break;
		default:
			volume.setImageResource(R.drawable.amp7);
			break;
		}
	}

	/**
	 * Leaving the screen stops message playback, volume polling and any recording, so a recording
	 * in progress is abandoned without sending.
	 */
	@Override
	protected void onPause() {
		super.onPause();
		MediaUtil.getInstance().stopPlay();
		voiceHandler.removeCallbacks(updateVolumeTask);
		soundUtil.stop();
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		boolean ret = false;
		// Recording only happens in voice mode and only from touches no child view consumed.
		// Without a mounted SD card the method returns false before any handling.
		if (btn_voice_show) {
			if (!FileUtil.isSDCARDMounted()) {
				Toast.makeText(this, "No SDCard", Toast.LENGTH_LONG).show();
				ret = false;
				return ret;
			}

			int location[] = new int[2];
			voice_content_layout.getLocationInWindow(location); // 获取在当前窗口内的绝对坐标
			int button_x = location[0]; // x按钮
			int button_y = location[1]; // y按钮

			// Cancel line: screen height minus 100 px. On a 1920 px screen it is 1820, and
			// releasing at y ≤ 1820 discards the recording.
			int cancelY = delY();

			// Only an ACTION_DOWN below and to the right of the voice bar's top-left window corner
			// starts recording, and only from the idle state.
			if (event.getAction() == MotionEvent.ACTION_DOWN && flag == 1) {
				if (event.getY() > button_y && event.getX() > button_x) {
					// 按下区域
					voice_content_layout.setBackgroundResource(R.drawable.chat_voice_rcd_btn_pressed);
					voice_popup.setVisibility(View.VISIBLE);
					voice_rcd_hint_loading.setVisibility(View.VISIBLE);
					voice_rcd_hint_rcding.setVisibility(View.GONE);
					voice_rcd_hint_alert.setVisibility(View.GONE);
					// The popup shows the loading hint first and switches to the recording hint
					// after 300 ms unless the too-short alert has taken over.
					voiceHandler.postDelayed(new Runnable() {
						public void run() {
							if (!isShort) {
								voice_rcd_hint_loading.setVisibility(View.GONE);
								voice_rcd_hint_rcding.setVisibility(View.VISIBLE);
							}
						}
					}, 300);
					icon_voice.setImageResource(R.drawable.voice_rcd_hint);
					volume.setVisibility(View.VISIBLE);
					tv_voice_del.setText("手指上滑，取消发送");
					tv_voice_del.setBackgroundDrawable(null);
					// start recording
					startVoiceT = System.currentTimeMillis();
					// Each recording gets its own .amr file in the app temp directory, named after
					// the start time in milliseconds.
					voicePath = new File(CorePreferences.getAppTmpSDPath(), startVoiceT + ".amr").getAbsolutePath();
					startVoice(voicePath);
					flag = 2;
				}
			} else if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
				// Release is handled only while recording; an up event in the idle state just
				// falls through to the hint update.
				if (flag == 2) {// 释放手指
					voice_content_layout.setBackgroundResource(R.drawable.chat_voice_rcd_btn_normal);
					if (event.getY() <= cancelY) {
						voice_popup.setVisibility(View.GONE);
						stopVoice();
						// 放弃录音
						flag = 1;
						File file = new File(voicePath);
						if (file.exists()) {
							file.delete();
						}
					} else {
						// 根据时间来
						voice_rcd_hint_rcding.setVisibility(View.GONE);
						endVoiceT = System.currentTimeMillis();

						// Whole seconds by integer division: 900 ms gives 0, which is under
						// shortTime, so the alert shows. After 500 ms the recorder stops, the
						// state returns to idle and the file is kept unsent.
						int time = (int) ((endVoiceT - startVoiceT) / 1000);
						if (time < shortTime) {
							isShort = true;
							voice_rcd_hint_loading.setVisibility(View.GONE);
							voice_rcd_hint_rcding.setVisibility(View.GONE);
							voice_rcd_hint_alert.setVisibility(View.VISIBLE);
							voiceHandler.postDelayed(new Runnable() {
								public void run() {
									voice_rcd_hint_alert.setVisibility(View.GONE);
									voice_popup.setVisibility(View.GONE);
									isShort = false;
									flag = 1;
									stopVoice();
								}
							}, 500);
							// Returns before the hint update below and before super.onTouchEvent.
							return ret;
						}

						// The state is set back to idle before sending, so a new press can start
						// another recording.
						flag = 1;
						stopVoice();
						voice_popup.setVisibility(View.GONE);
						// The length reported by MediaUtil is rounded to seconds: 400 ms rounds to
						// 0, which is treated as a failed recording, while 1500 ms rounds to 2 and
						// is sent.
						if (getVoiceDuration(voicePath) != 0) {
							doSendVoice(voicePath);
						} else {
							ActivityUtil.showToast(this, "语音录制失败！");
						}
					}

				}
			}

			// Runs on every event in voice mode, so the popup shows the cancel hint while the
			// finger is above the cancel line and the normal hint below it.
			if (event.getY() <= cancelY) {
				icon_voice.setImageResource(R.drawable.voice_rcd_cancel_hint);
				volume.setVisibility(View.GONE);
				tv_voice_del.setText("松开手指，取消发送");
				tv_voice_del.setBackgroundResource(R.drawable.bg_del_text);
			} else {
				icon_voice.setImageResource(R.drawable.voice_rcd_hint);
				volume.setVisibility(View.VISIBLE);
				tv_voice_del.setText("手指上滑，取消发送");
				tv_voice_del.setBackgroundDrawable(null);
			}
		}
		ret = super.onTouchEvent(event);
		return ret;
	}

	/**
	 * Converts the millisecond duration from MediaUtil to seconds and rounds it to the nearest
	 * whole second.
	 */
	private int getVoiceDuration(String path) {
		float msec = MediaUtil.getInstance().getDuration(path);

		float seconds = msec / 1000f;
		return Math.round(seconds);
	}

	/**
	 * The y value is in the same units as the screen height the application reports.
	 */
	private int delY() {
		return mApplication.getScreenHeight() - 100;
	}
}
