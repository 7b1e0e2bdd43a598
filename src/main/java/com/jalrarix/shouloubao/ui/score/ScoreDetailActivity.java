/*
 * Shows a paged, pull-to-refresh list of score detail records for the logged-in user. initView
 * wires the list, adapter and refresh listener, and initData sets the page-size value and starts
 * the first load. A header pull runs refreshData and a footer pull runs getMoreData. Both only
 * flip refreshInfo.refresh and start a new GetDetailsTask that shares the same refreshInfo,
 * listView and adapter. Each end callback of the task shows the empty view when the adapter has no
 * rows and hides it otherwise.
 */
package com.jalrarix.shouloubao.ui.score;

import android.content.Context;
import android.os.Bundle;
import android.view.View;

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
import com.jalrarix.shouloubao.model.ScoreDetailInfo;
import com.jalrarix.shouloubao.ui.adapter.ScoreDetailAdapter;
import com.jalrarix.shouloubao.ui.view.Topbar;

import java.util.List;

/**
 * 佣金明细
 * 
 */
public class ScoreDetailActivity extends BaseCommonActivity {

	private Topbar topbar;
	private PullToRefreshListView listView;
	private ScoreDetailAdapter adapter;
	private SlbApplication mApp;
	private View nodataView;

	@Override
	protected void preparedCreate(Bundle savedInstanceState) {
		setContentView(R.layout.score_detail_layout);
		// GetDetailsTask reads mApp for the API and the current user, so it must be assigned
		// before any task starts.
		mApp = (SlbApplication) mApplication;
	}

	@Override
	protected void initView() {
		topbar = (Topbar) findViewById(R.id.topbar);
		topbar.setTitle(R.string.title_score_detail);
		listView = (PullToRefreshListView) findViewById(R.id.list);
		adapter = new ScoreDetailAdapter(this);
		listView.setAdapter(adapter);
		listView.setOnRefreshListener(refreshListener);
		nodataView = findViewById(R.id.nodata);
	}

	/**
	 * Paging state shared by every GetDetailsTask: onDoInBackgroup reads its page field, and its
	 * refresh flag is set just before each task starts.
	 */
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
	
	@Override
	protected void initData() {
		// 10 is passed, through getAvgpage, as the third argument of every getScoreDetails call.
		refreshInfo.setAvgpage(10);
		refreshData();
	}

	private void refreshData() {
		// true marks this run as a header refresh; getMoreData sets false for footer loads through
		// the same shared object.
		refreshInfo.refresh = true;
		new GetDetailsTask(this, listView, refreshInfo, adapter).execute();
	}

	private void getMoreData() {
		refreshInfo.refresh = false;
		new GetDetailsTask(this, listView, refreshInfo, adapter).execute();
	}

	class GetDetailsTask extends BaseListAsyncTask<ScoreDetailInfo> {

		public GetDetailsTask(Context context, PullToRefreshListView listView,
				RefreshInfo listRefresh, BaseListAdapter adapter) {
			super(context, listView, listRefresh, adapter);
		}

		@Override
		public List<ScoreDetailInfo> onDoInBackgroup()
				throws NetworkUnavailableException, HtppApiException,
				HttpParseException {
			// Asks for one page of the current user's records, keyed by getU_account, with
			// refreshInfo.page and the value 10 set in initData.
			return mApp.getApi().getScoreDetails(mApp.getUser_2().getU_account(),
					refreshInfo.page, refreshInfo.getAvgpage());
		}
		
		@Override
		protected void onAfterRefresh(List<ScoreDetailInfo> result) {
			super.onAfterRefresh(result);
			// The check runs after super.onAfterRefresh, so it sees the adapter as the base task
			// left it. A load that leaves zero rows shows the no-data view, and one or more rows
			// hides it.
			if (adapter.isEmpty()) {
				nodataView.setVisibility(View.VISIBLE);
			} else {
				nodataView.setVisibility(View.GONE);
			}
		}
		
		@Override
		protected void onHttpRequestError() {
			super.onHttpRequestError();
			// Errors use the same rule, so rows from an earlier successful load stay on screen and
			// only an empty list shows the no-data view.
			if (adapter.isEmpty()) {
				nodataView.setVisibility(View.VISIBLE);
			} else {
				nodataView.setVisibility(View.GONE);
			}
		}
		
		@Override
		protected void onParseError() {
			super.onParseError();
			if (adapter.isEmpty()) {
				nodataView.setVisibility(View.VISIBLE);
			} else {
				nodataView.setVisibility(View.GONE);
			}
		}
		
		@Override
		protected void onNetworkUnavailable() {
			super.onNetworkUnavailable();
			if (adapter.isEmpty()) {
				nodataView.setVisibility(View.VISIBLE);
			} else {
				nodataView.setVisibility(View.GONE);
			}
		}
	}
}
