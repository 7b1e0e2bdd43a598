/*
 * Shows a paged ranking list for one of two periods, picked with a pair of tab buttons, with the
 * user's house name from getU_house above it. Each load starts a GetRankingTask that shares
 * refreshInfo, listView and adapter and passes the current type to getScoreRankingList. isLoading
 * is set before each task starts and cleared in every end callback. onClick uses it, together with
 * type, to ignore tab taps while a load is running or when the tapped tab is already active. A tab
 * switch goes through loadData, which empties the list before reloading.
 */
package com.jalrarix.shouloubao.ui.score;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.jalrarix.core.activity.BaseCommonActivity;
import com.jalrarix.core.adapter.BaseListAdapter;
import com.jalrarix.core.http.exception.HtppApiException;
import com.jalrarix.core.http.exception.HttpParseException;
import com.jalrarix.core.http.exception.NetworkUnavailableException;
import com.jalrarix.core.task.BaseListAsyncTask;
import com.jalrarix.core.util.RefreshInfo;
import com.jalrarix.core.view.pulltorefresh.PullToRefreshBase;
import com.jalrarix.core.view.pulltorefresh.PullToRefreshListView;
import com.jalrarix.shouloubao.R;
import com.jalrarix.shouloubao.application.SlbApplication;
import com.jalrarix.shouloubao.model.ScoreRankingInfo;
import com.jalrarix.shouloubao.ui.adapter.ScoreRankingAdapter;
import com.jalrarix.shouloubao.ui.view.Topbar;

import java.util.List;

public class ScoreRankingActivity extends BaseCommonActivity implements
		View.OnClickListener {

	private Topbar topbar;
	private TextView houseView;
	private PullToRefreshListView listView;
	private ScoreRankingAdapter adapter;
	private SlbApplication mApp;
	private View noDataView;
	private View sevenDayButton, todayButton;
	/**
	 * True from the start of a task until one of its end callbacks runs. Only onClick reads it.
	 */
	private boolean isLoading;

	@Override
	protected void preparedCreate(Bundle savedInstanceState) {
		setContentView(R.layout.score_ranking_layout);
	}

	@Override
	protected void initView() {
		topbar = (Topbar) findViewById(R.id.topbar);
		topbar.setTitle(R.string.title_score_ranking);
		houseView = (TextView) findViewById(R.id.text_house);
		listView = (PullToRefreshListView) findViewById(R.id.list);
		adapter = new ScoreRankingAdapter(this);
		listView.setAdapter(adapter);
		listView.setOnRefreshListener(refreshListener);
		noDataView = findViewById(R.id.nodata);
		sevenDayButton = findViewById(R.id.seven_day_ranking);
		todayButton = findViewById(R.id.today_ranking);
		sevenDayButton.setOnClickListener(this);
		todayButton.setOnClickListener(this);
	}

	private RefreshInfo refreshInfo = new RefreshInfo();
	private PullToRefreshBase.OnRefreshListener refreshListener = new PullToRefreshBase.OnRefreshListener() {

		@Override
		public void onHeaderRefresh() {
			refreshData();
		}

		@Override
		public void onFooterRefresh() {
			getMoreData();
		}
	};

	/**
	 * Period sent to the API: 0 for the seven-day tab, 1 for today. It starts at 0 to match the
	 * seven-day tab selected in initData.
	 */
	private int type;

	@Override
	protected void initData() {
		// Uses houseView, so initView must have run first. Every GetRankingTask also reads mApp.
		mApp = (SlbApplication) mApplication;
		houseView.setText(mApp.getUser_2().getU_house());
		sevenDayButton.setSelected(true);
		// 20 is passed, through getAvgpage, as the third argument of every getScoreRankingList
		// call.
		refreshInfo.setAvgpage(20);
		loadData();
	}

	private void refreshData() {
		// Set before the task starts, so a tab tap made while this load runs is ignored.
		isLoading = true;
		refreshInfo.refresh = true;
		new GetRankingTask(this, listView, refreshInfo, adapter).execute();
	}

	private void getMoreData() {
		isLoading = true;
		refreshInfo.refresh = false;
		new GetRankingTask(this, listView, refreshInfo, adapter).execute();
	}

	class GetRankingTask extends BaseListAsyncTask<ScoreRankingInfo> {

		public GetRankingTask(Context context,
				PullToRefreshListView listView, RefreshInfo listRefresh,
				BaseListAdapter adapter) {
			super(context, listView, listRefresh, adapter);
		}

		@Override
		public List<ScoreRankingInfo> onDoInBackgroup()
				throws NetworkUnavailableException, HtppApiException,
				HttpParseException {
			// type is read when the request runs, which is why onClick refuses to change it while
			// isLoading is true.
			return mApp.getApi().getScoreRankingList(type, refreshInfo.page,
					refreshInfo.getAvgpage());
		}

		@Override
		protected void onAfterRefresh(List<ScoreRankingInfo> result) {
			super.onAfterRefresh(result);
			// Cleared here and in each error callback, so the tabs respond again however the load
			// ends.
			isLoading = false;
			if (adapter.isEmpty()) {
				noDataView.setVisibility(View.VISIBLE);
			} else {
				noDataView.setVisibility(View.GONE);
			}
		}

		@Override
		protected void onHttpRequestError() {
			super.onHttpRequestError();
			isLoading = false;
			if (adapter.isEmpty()) {
				noDataView.setVisibility(View.VISIBLE);
			} else {
				noDataView.setVisibility(View.GONE);
			}
		}

		@Override
		protected void onParseError() {
			super.onParseError();
			isLoading = false;
			if (adapter.isEmpty()) {
				noDataView.setVisibility(View.VISIBLE);
			} else {
				noDataView.setVisibility(View.GONE);
			}
		}
		
		@Override
		protected void onNetworkUnavailable() {
			super.onNetworkUnavailable();
			isLoading = false;
			if (adapter.isEmpty()) {
				noDataView.setVisibility(View.VISIBLE);
			} else {
				noDataView.setVisibility(View.GONE);
			}
		}
	}

	@Override
	public void onClick(View v) {
		// Example: with type 0, tapping today sets type 1, swaps the selected states and reloads.
		// Tapping seven-day then does the reverse, tapping the active tab does nothing, and either
		// tap is dropped while isLoading is true.
		switch (v.getId()) {
		case R.id.seven_day_ranking:
			if (type != 0) {
				if (!isLoading) {
					type = 0;
					sevenDayButton.setSelected(true);
					todayButton.setSelected(false);
					loadData();
				}
			}
			break;
		case R.id.today_ranking:
			if (type != 1) {
				if (!isLoading) {
					type = 1;
					todayButton.setSelected(true);
					sevenDayButton.setSelected(false);
					loadData();
				}
			}
			break;
		default:
			break;
		}
	}

	private void loadData() {
		// Clearing and notifying first removes the other period's rows at once, so they are not
		// shown while the new period loads.
		adapter.clear();
		adapter.notifyDataSetChanged();
		refreshData();
	}
}
