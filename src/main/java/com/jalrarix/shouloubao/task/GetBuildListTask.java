/*
 * Loads one page of buildings for a keyword into a pull-to-refresh list and toggles an empty view
 * by the result. Paging comes from the shared RefreshInfo. An empty page and a lost network both
 * clear the adapter and show the empty view.
 */
package com.jalrarix.shouloubao.task;

import android.content.Context;
import android.view.View;

import com.jalrarix.core.adapter.BaseListAdapter;
import com.jalrarix.core.http.exception.HtppApiException;
import com.jalrarix.core.http.exception.HttpParseException;
import com.jalrarix.core.http.exception.NetworkUnavailableException;
import com.jalrarix.core.task.BaseListAsyncTask;
import com.jalrarix.core.util.RefreshInfo;
import com.jalrarix.core.view.pulltorefresh.PullToRefreshListView;
import com.jalrarix.shouloubao.application.SlbApplication;
import com.jalrarix.shouloubao.model.BuildingInfo;

import java.util.List;

public class GetBuildListTask extends BaseListAsyncTask<BuildingInfo> {
	private BaseListAdapter adapter;
	private View noDataView;
	private RefreshInfo refreshInfo;
	/**
	 * Passed as the last argument of getLegendHouseList, after the page and getAvgpage().
	 */
	private String keyword;

	public GetBuildListTask(Context context, PullToRefreshListView listView,
			RefreshInfo listRefresh, BaseListAdapter listAdapter,
			View noDataView, String keyword) {
		super(context, listView, listRefresh, listAdapter);
		this.adapter = listAdapter;
		this.refreshInfo = listRefresh;
		this.noDataView = noDataView;
		this.keyword = keyword;
	}

	@Override
	public List<BuildingInfo> onDoInBackgroup()
			throws NetworkUnavailableException, HtppApiException,
			HttpParseException {
		return ((SlbApplication) mApplication).getApi()
				.getLegendHouseList(refreshInfo.page,
						refreshInfo.getAvgpage(), keyword);
	}

	@Override
	protected void onAfterRefresh(List<BuildingInfo> result) {
		// Unlike the network case, this path uses noDataView without a null check, so the view
		// must be supplied.
		if (result != null && result.size() != 0) {
			noDataView.setVisibility(View.GONE);
		} else {
			adapter.clear();
			adapter.notifyDataSetChanged();
			noDataView.setVisibility(View.VISIBLE);
		}
	}

	@Override
	protected void onNetworkUnavailable() {
		// A null empty view makes a network failure leave the current rows untouched.
		if (noDataView != null) {
			adapter.clear();
			adapter.notifyDataSetChanged();
			noDataView.setVisibility(View.VISIBLE);
		}
	}
}
