/*
 * Lists the user's reservations and keeps removing those that have expired. Each onResume and each
 * pull-down refresh runs GetReserveTask, which loads the list, has getOverGrabs pick and drop
 * expired entries, and deletes those on the server before the list reaches the adapter. A Timer
 * repeats the same pruning on the adapter's list every ten minutes, and onDestroy cancels it. A
 * long press offers a delete through DeleteTask. nodataView is shown whenever the list ends up
 * empty.
 */
package com.jalrarix.shouloubao.ui.im;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;

import com.jalrarix.core.activity.BaseCommonActivity;
import com.jalrarix.core.adapter.BaseListAdapter;
import com.jalrarix.core.bean.common.CommonResultInfo;
import com.jalrarix.core.http.exception.HtppApiException;
import com.jalrarix.core.http.exception.HttpParseException;
import com.jalrarix.core.http.exception.NetworkUnavailableException;
import com.jalrarix.core.task.BaseListAsyncTask;
import com.jalrarix.core.util.ActivityUtil;
import com.jalrarix.core.util.RefreshInfo;
import com.jalrarix.core.view.pulltorefresh.PullToRefreshBase;
import com.jalrarix.core.view.pulltorefresh.PullToRefreshListView;
import com.jalrarix.shouloubao.R;
import com.jalrarix.shouloubao.application.SlbApplication;
import com.jalrarix.shouloubao.model.ReserveInfo;
import com.jalrarix.shouloubao.task.ShaoloubaoAsyncTask;
import com.jalrarix.shouloubao.ui.im.adapter.ReserveAdapter;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;

public class ReserveActivity extends BaseCommonActivity {

	private SlbApplication mApp;

	private PullToRefreshListView listView;
	private ReserveAdapter adapter;
	private View nodataView;

	private RefreshInfo refreshInfo = new RefreshInfo();
	/**
	 * Scratch list reused by getOverGrabs; after a call it holds the entries picked in that call.
	 */
	private List<ReserveInfo> delList = new ArrayList<ReserveInfo>();
	private Timer timer;

	@Override
	protected void preparedCreate(Bundle savedInstanceState) {
		setContentView(R.layout.reserve_layout);
		mApp = (SlbApplication) mApplication;
	}

	@Override
	protected void initView() {
		listView = (PullToRefreshListView) findViewById(R.id.list);
		adapter = new ReserveAdapter(this, mApp);
		listView.setAdapter(adapter);

		listView.setOnRefreshListener(refreshListener);
		listView.setOnItemLongClickListener(longClickListener);

		nodataView = findViewById(R.id.no_data);

	}

	@Override
	protected void initData() {
		timer = new Timer();
		// Runs every 600,000 ms (10 minutes), first after one period, on the timer's own thread.
		// The adapter's list is changed and redrawn on the UI thread, other UI updates go through
		// the handler, and the message is sent before the network delete.
		timer.schedule(new TimerTask() {

			@Override
			public void run() {
				// get() below blocks the timer thread until the UI thread has run this task, so
				// ids is ready before the server call; if it throws, this run ends without
				// deleting anything.
				FutureTask<String> overGrabs = new FutureTask<String>(new Callable<String>() {
					public String call() {
						String ids = getOverGrabs(adapter.getList());
						adapter.notifyDataSetChanged();
						return ids;
					}
				});
				runOnUiThread(overGrabs);
				String ids;
				try {
					ids = overGrabs.get();
				} catch (Exception e) {
					e.printStackTrace();
					return;
				}
				if (!TextUtils.isEmpty(ids)) {
					handler.sendEmptyMessage(0);
					try {
						// Errors from the server delete are only printed; the entries stay removed
						// from the list shown.
						mApp.getApi().deleteReserve(ids);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}

			}
		}, 10 * 60 * 1000, 10 * 60 * 1000);

	}

	@Override
	protected void onResume() {
		super.onResume();
		// Reloads on every resume, the first one included.
		refreshData();
	}

	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Runs on the main thread; it shows the no-data view when pruning emptied the list,
			// but never hides it.
			adapter.notifyDataSetChanged();
			if (adapter.isEmpty()) {
				nodataView.setVisibility(View.VISIBLE);
			}
		}
	};

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Stops the pruning timer so its task no longer runs once the activity is destroyed.
		timer.cancel();
		timer = null;
	}

	private void refreshData() {
		refreshInfo.refresh = true;
		new GetReserveTask(this, listView, refreshInfo, adapter).execute();
	}

	class GetReserveTask extends BaseListAsyncTask<ReserveInfo> {

		public GetReserveTask(Context context, PullToRefreshListView listView,
				RefreshInfo listRefresh, BaseListAdapter listAdapter) {
			super(context, listView, listRefresh, listAdapter);
		}

		@Override
		public List<ReserveInfo> onDoInBackgroup()
				throws NetworkUnavailableException, HtppApiException,
				HttpParseException {
			// Runs off the UI thread: expired entries are deleted on the server first, and
			// getOverGrabs has already removed them from list, so they never reach the adapter.
			List<ReserveInfo> list = mApp.getApi().getReserveList();
			String ids = getOverGrabs(list);
			if (!TextUtils.isEmpty(ids)) {
				mApp.getApi().deleteReserve(ids);
			}
			return list;
		}

		@Override
		protected void onAfterRefresh(List<ReserveInfo> result) {
			super.onAfterRefresh(result);
			// A non-empty result replaces the adapter's contents; a null or empty one only shows
			// the no-data view.
			if (result != null && !result.isEmpty()) {
				adapter.clear();
				adapter.addAll(result);
				adapter.notifyDataSetChanged();
				nodataView.setVisibility(View.GONE);
			} else {
				nodataView.setVisibility(View.VISIBLE);
			}
		}
	}

	private PullToRefreshBase.OnRefreshListener refreshListener = new PullToRefreshBase.OnRefreshListener() {
		@Override
		public void onHeaderRefresh() {
			refreshData();
		}

		@Override
		public void onFooterRefresh() {
		}
	};

	/**
	 * Returns expired pb_ids joined by commas, e.g. "12,15", or "" when none match. It also
	 * removes those entries from the list passed in. delList is shared and cleared on each call,
	 * so calls from the list task's thread and the UI thread take turns.
	 */
	private synchronized String getOverGrabs(List<ReserveInfo> list) {
		String ids = "";
		delList.clear();
		for (int i = 0; i < list.size(); i++) {
			ReserveInfo info = list.get(i);
			isOverTime(info.getUpdated_time());
			// An entry counts as expired when pb_status is neither "0" nor the current user's u_id
			// and its last update is more than ten minutes old.
			if (!info.getPb_status().equals("0")
					&& !info.getPb_status().equals(
							mApp.getUser_2().getU_id())
					&& isOverTime(info.getUpdated_time())) {
				//当前时间减去修改时间大于10分钟
				delList.add(info);
				if (TextUtils.isEmpty(ids)) {
					ids = info.getPb_id();
				} else {
					ids += "," + info.getPb_id();
				}
			}

		}

		// Removal waits until the scan is done, so the indices used by the first loop are not
		// shifted.
		for (int i = 0; i < delList.size(); i++) {
			list.remove(delList.get(i));
		}

		return ids;
	}

	private AdapterView.OnItemLongClickListener longClickListener = new AdapterView.OnItemLongClickListener() {

		@Override
		public boolean onItemLongClick(AdapterView<?> arg0, View arg1, int pos,
				long arg3) {
			final ReserveInfo info = adapter.getItem(pos);
			String[] items = new String[] { "删除" };

			new AlertDialog.Builder(ReserveActivity.this).setItems(items,
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							// Deletes a single entry, passing its pb_id as the id string that
							// getOverGrabs would otherwise join with commas.
							new DeleteTask(ReserveActivity.this, info, info.getPb_id())
									.execute();
						}
					}).create().show();

			return true;
		}
	};

	class DeleteTask extends ShaoloubaoAsyncTask<CommonResultInfo> {

		private String ids;
		private ReserveInfo info;

		public DeleteTask(Context context, ReserveInfo info, String ids) {
			super(context, R.string.text_delete_loading);
			this.ids = ids;
			this.info = info;
		}

		@Override
		public void onAfterDoInBackgroup(CommonResultInfo r) {
			if (r != null) {
				// A result of 1 means success, and only then is the entry removed locally; the
				// server message is shown either way, and a null result shows the load-error
				// toast.
				if (r.getResult() == 1) {
					if (info != null) {
						adapter.getList().remove(info);
					}
					adapter.notifyDataSetChanged();
					if (adapter.isEmpty()) {
						nodataView.setVisibility(View.VISIBLE);
					}
				}
				ActivityUtil.showToast(context, r.getMsg());
			} else {
				ActivityUtil.showToast(context, R.string.msg_load_error);
			}
		}

		@Override
		public CommonResultInfo onDoInBackgroup()
				throws NetworkUnavailableException, HtppApiException,
				HttpParseException {
			return mApp.getApi().deleteReserve(ids);
		}
	}
	
	/**
	 * updateTime is in seconds and is scaled to milliseconds; the age is cut to whole minutes and
	 * must reach 11, so an update 660 s ago gives 11 and counts, while one 659 s ago gives 10 and
	 * does not.
	 */
	private boolean isOverTime(long updateTime){
		long current = System.currentTimeMillis();
		long currentUpdate = 1000l*updateTime;
		long result = (current-currentUpdate)/(1000*60);
		return result>10;
	}
}
