/*
 * Lists chat contacts from the local message database, with unread counts and last messages.
 * Message what 0 (sent on start and on pull-down) clears the list and runs getHistoryRunnable on a
 * new thread. That thread checks the network, requests all history, and reports a result code as
 * what 1. On failure the handler loads local data at once. On success it waits for the history
 * broadcast, which posts what 2. Both paths end in loadLocalMsg, which also runs on new
 * non-history messages and on resume after the first load.
 */
package com.jalrarix.shouloubao.ui.im;

import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;

import com.jalrarix.core.activity.BaseCommonActivity;
import com.jalrarix.core.view.pulltorefresh.PullToRefreshBase;
import com.jalrarix.core.view.pulltorefresh.PullToRefreshListView;
import com.jalrarix.im.client.IMManager;
import com.jalrarix.im.client.db.MessageDBService;
import com.jalrarix.im.client.dto.MessageData;
import com.jalrarix.im.client.dto.MessageDto;
import com.jalrarix.im.client.receiver.MessageReceiver;
import com.jalrarix.im.client.util.NetworkUtil;
import com.jalrarix.shouloubao.R;
import com.jalrarix.shouloubao.ui.im.adapter.IMContactAdapter;
import com.jalrarix.shouloubao.ui.im.model.IMModel;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * 聊天历史界面
 * 
 */
public class IMContactActivity extends BaseCommonActivity {
	private PullToRefreshListView listView;
	private IMContactAdapter adapter;
	private MessageReceiver receiverHistory;
	private MessageReceiver receiverMessage;
	/**
	 * Current user's name, used as the owner key in every database query of loadLocalMsg.
	 */
	private String me;
	/**
	 * Set by the first what 1 or what 2 message, so onResume does not reload before the first
	 * history request has reported back.
	 */
	private boolean isInit = false;
	/**
	 * Runs off the UI thread; it touches no views and hands its code back through the handler.
	 */
	private Runnable getHistoryRunnable = new Runnable() {
		@Override
		public void run() {
			// 检测网络
			int r = 0;
			if (!NetworkUtil.isNetworkAvailable(IMContactActivity.this)) {
				// A missing network is reported as code 1, which the handler treats like any other
				// code but RESULT_SUCCESS.
				r = 1;
			} else {
				r = IMManager.getIMManager().getAllMessageOfUser();
				// Any result other than RESULT_SUCCESS triggers a fresh login.
				if (r != IMManager.RESULT_SUCCESS) {
					IMManager.getIMManager().login(true);
				}
			}
			hander.sendMessage(Message.obtain(hander, 1, r));
		}
	};

	/**
	 * Created during construction on the main thread, so handleMessage runs there and may touch
	 * the list view.
	 */
	private Handler hander = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				// 查看历史消息
				adapter.clear();
				listView.showRefreshView();
				new Thread(getHistoryRunnable).start();
				break;
			case 1:
				// The worker boxes r as an Integer in msg.obj; it is unboxed here.
				int r = (Integer) msg.obj;
				isInit = true;
				// With RESULT_SUCCESS the spinner stays up until the history broadcast posts case 2.
				if (r != IMManager.RESULT_SUCCESS) {
					loadLocalMsg();
					listView.onRefreshComplete();
					showToast(R.string.text_im_connect);
				}
				break;
			case 2:
				isInit = true;
				listView.onRefreshComplete();
				loadLocalMsg();
				break;

			default:
				break;
			}

		};
	};

	@Override
	protected void preparedCreate(Bundle savedInstanceState) {
		setContentView(R.layout.im_contact);
	}

	@Override
	protected void initView() {
		listView = (PullToRefreshListView) findViewById(R.id.list);
	}

	@Override
	protected void initData() {
		// Must be set before any loadLocalMsg call, since it scopes the contact and message
		// queries.
		me = IMManager.getIMManager().getPullAccount().getUsername();
		adapter = new IMContactAdapter(this);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				IMModel model = adapter.getItem(arg2);
				Intent intent = new Intent(IMContactActivity.this,
						IMActivity.class);
				intent.putExtra(IMActivity.INTENT_YOU, model.getContact());
				// Titles use at most the first five characters, upper-cased; e.g. contact
				// "abcdefg" gives 客户ABCDE and "ab" gives 客户AB.
				if (model.getContact().length() > 5) {
					intent.putExtra(
							IMActivity.INTENT_TITLE,
							"客户"
									+ model.getContact().substring(0, 5)
											.toUpperCase());
				} else {
					intent.putExtra(IMActivity.INTENT_TITLE,
							"客户" + model.getContact().toUpperCase());
				}
				startActivity(intent);
			}
		});

		// 注册回调广播
		receiverHistory = new MessageReceiver() {
			@Override
			public String getChater() {
				return "";
			}

			@Override
			public String getNamespace() {
				return IMManager.NAMESPACE_HISTORY;
			}

			@Override
			public void dealMessage(MessageData messageData) {
				hander.sendEmptyMessage(2);
			}

		};

		receiverMessage = new MessageReceiver() {
			@Override
			public String getChater() {
				return "";
			}

			@Override
			public String getNamespace() {
				return IMManager.NAMESPACE_ALL;
			}

			@Override
			public void dealMessage(MessageData messageData) {
				// History messages are skipped here because receiverHistory already reloads for
				// them.
				if (!messageData.getNamespace().equals(IMManager.NAMESPACE_HISTORY)) {
					loadLocalMsg();
				}
			}

		};

		// Both receivers listen on the same broadcast action; they must be unregistered in
		// onDestroy.
		registerReceiver(receiverHistory,
				new IntentFilter(IMManager.getIMManager()
						.getCallbackBrocastAction()));
		registerReceiver(receiverMessage,
				new IntentFilter(IMManager.getIMManager()
						.getCallbackBrocastAction()));
		listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener() {

			@Override
			public void onHeaderRefresh() {
				hander.sendEmptyMessage(0);
			}

			@Override
			public void onFooterRefresh() {

			}
		});

		// Starts the first history request as soon as the views and receivers are ready.
		hander.sendEmptyMessage(0);
	}

	public void loadLocalMsg() {
		adapter.clear();
		// One query lists the contacts, then two more per contact fetch the last message and the
		// unread count.
		List<String> contactHistory = MessageDBService.getDBService(this)
				.getContactHistory(me);

		List<IMModel> models = new ArrayList<IMModel>();
		for (String c : contactHistory) {
			MessageDto message = MessageDBService.getDBService(this)
					.getLastMessageDtoBoth(c, me);
			int unreadcount = MessageDBService.getDBService(this)
					.getUnreadMessageCountByFromUser(c, me);
			models.add(new IMModel(c, message, unreadcount));
		}
		Collections.sort(models, new Comparator<IMModel>() {
			@Override
			public int compare(IMModel object1, IMModel object2) {
				int unread1 = object1.getUnreadcount();
				int unread2 = object2.getUnreadcount();
				// More unread messages sort first; on equal counts, the newer last message sorts
				// first. Long.signum turns the long time difference into -1, 0 or 1 without int
				// overflow. E.g. unread 3 vs 1 gives -1, so the first model comes first.
				return (unread1 < unread2 ? 1 : (unread1 > unread2 ? -1 : unread1 == unread2 ? Long.signum(object2
						.getLastMessage().getStarttime() - object1
						.getLastMessage().getStarttime()) : 0));
			}

		});
		adapter.addAll(models);
		// The list is rebuilt from scratch each time, since the adapter is cleared at the top.
		adapter.notifyDataSetChanged();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		unregisterReceiver(receiverHistory);
		unregisterReceiver(receiverMessage);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Returning to the screen picks up messages read or received elsewhere, but only once the
		// first load has happened.
		if (isInit) {
			loadLocalMsg();
		}
	};
}
