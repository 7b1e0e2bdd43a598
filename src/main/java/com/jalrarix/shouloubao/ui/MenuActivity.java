/*
 * Builds the home pager from a HomeMenu chosen by the user's type and keeps two markers on it up
 * to date. The unread count is recomputed from MessageDBService in onResume and on every IM
 * callback broadcast. The new-activities marker is set once by a background check and cleared
 * through setHasReadActirvities. Both receivers are registered in initData and unregistered in
 * onDestroy; the first one shows a toast or closes the screen.
 */
package com.jalrarix.shouloubao.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.view.ViewPager;

import com.jalrarix.core.action.ActionTag;
import com.jalrarix.core.activity.BaseCommonActivity;
import com.jalrarix.core.bean.common.CommonResultInfo;
import com.jalrarix.core.http.exception.HtppApiException;
import com.jalrarix.core.http.exception.HttpParseException;
import com.jalrarix.core.http.exception.NetworkUnavailableException;
import com.jalrarix.core.task.CommonAsyncTask;
import com.jalrarix.im.client.IMManager;
import com.jalrarix.im.client.db.MessageDBService;
import com.jalrarix.im.client.dto.MessageData;
import com.jalrarix.im.client.receiver.MessageReceiver;
import com.jalrarix.shouloubao.R;
import com.jalrarix.shouloubao.application.SlbApplication;
import com.jalrarix.shouloubao.constant.App;
import com.jalrarix.shouloubao.model.User;
import com.jalrarix.shouloubao.ui.adapter.HomeMenuPageViewAdapter;

import java.util.Arrays;
import java.util.List;

/**
 * Home screen: the grid pages of the user's HomeMenu, the unread IM count on the message box and
 * the new-activities marker. It closes on logout.
 */
public class MenuActivity extends BaseCommonActivity {
	private SlbApplication mApp;
	private ViewPager pager;
	private HomeMenuPageViewAdapter pagerAdapter;
	/**
	 * The user's IM id, built as u_id plus "|fgj"; the contact list and the unread counts are both
	 * looked up with it.
	 */
	private String me;

	/**
	 * Every entry HomeMenu builds, in the order it builds them.
	 */
	public static class FullMenu extends HomeMenu {
		public FullMenu(MenuActivity menuActivity) {
			super(menuActivity);
		}

		@Override
		public List<Integer> initData() {
			return Arrays.asList(MENU_TYPE_CUSTOMER_MANAGEMENT, MENU_TYPE_MESSAGE_BOX,
					MENU_TYPE_HOUSE_MANAGEMENT, MENU_TYPE_PERSONL, MENU_TYPE_MORTGAGE,
					MENU_TYPE_SETTING, MENU_TYPE_ACTIVITIES);
		}
	}

	private BroadcastReceiver receiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Only the two actions of the filter reach here, so anything other than the toast
			// action is the logged-out broadcast and closes the screen.
			if (App.INTENT_ACTION_SHOW_TOAST.equals(intent.getAction())) {
				showToast(R.string.text_user_verifying);
			} else {
				finish();
			}
		}
	};

	/**
	 * An empty chater and NAMESPACE_ALL let every IM message through, and the handler recounts
	 * from the database instead of adding one.
	 */
	private MessageReceiver messageReceiver = new MessageReceiver() {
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
			showMsgCount();
		}
	};

	@Override
	protected void preparedCreate(Bundle savedInstanceState) {
		setContentView(R.layout.home_reality);
		mApp = (SlbApplication) mApplication;
	}

	@Override
	protected void initView() {
		pager = (ViewPager) findViewById(R.id.pagerMenuHome);
	}

	@Override
	protected void initData() {
		User user = mApp.getUser_2();
		me = user.getU_id() + "|fgj";
		// A u_type of 1 gets HouseDoctorMenu; every other type gets FullMenu.
		HomeMenu homeMenu = user.getU_type() == 1 ? new HouseDoctorMenu(this) : new FullMenu(this);
		homeMenu.setCity(mApp.getCity());
		homeMenu.initMenus();
		pagerAdapter = new HomeMenuPageViewAdapter(this, homeMenu, user);
		// All pages are added to the adapter's list before the adapter is set on the pager.
		for (int i = 0; i < homeMenu.getPageSize(); i++) {
			pagerAdapter.getList().add(homeMenu.getPageData(i));
		}
		pager.setAdapter(pagerAdapter);

		IntentFilter filter = new IntentFilter(App.INTENT_ACTION_SHOW_TOAST);
		filter.addAction(ActionTag.INTENT_ACTION_LOGGED_OUT);
		registerReceiver(receiver, filter);
		registerReceiver(messageReceiver, new IntentFilter(IMManager.getIMManager().getCallbackBrocastAction()));
		new CheckNewActivitiesTask().execute();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Recounting on every resume picks up counts that changed while another screen was in
		// front.
		showMsgCount();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		unregisterReceiver(receiver);
		unregisterReceiver(messageReceiver);
	}

	private void showMsgCount() {
		MessageDBService db = MessageDBService.getDBService(this);
		int count = 0;
		// Sums the unread messages from each contact of me; contacts with 3 and 1 unread show "4",
		// and no contacts shows "0".
		for (String you : db.getContactHistory(me)) {
			count += db.getUnreadMessageCountByFromUser(you, me);
		}
		pagerAdapter.setMsgCount(String.valueOf(count));
	}

	public void setHasReadActirvities() {
		pagerAdapter.setHasNews(false);
	}

	/**
	 * checknew answers result 1 with data "1" when there are activities this user has not seen.
	 */
	class CheckNewActivitiesTask extends CommonAsyncTask<CommonResultInfo> {
		CheckNewActivitiesTask() {
			super(MenuActivity.this);
		}

		@Override
		public CommonResultInfo onDoInBackgroup() throws NetworkUnavailableException,
				HtppApiException, HttpParseException {
			return mApp.getApi().checkHasNewActivities();
		}

		@Override
		public void onAfterDoInBackgroup(CommonResultInfo result) {
			// Only a result of 1 with data "1" sets the marker; a null reply or any other answer
			// leaves it as it was.
			if (result != null && result.getResult() == 1 && "1".equals(result.getData())) {
				pagerAdapter.setHasNews(true);
			}
		}
	}
}
