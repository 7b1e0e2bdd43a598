/*
 * Loads the houses bound to one user id, page by page, into a pull-to-refresh list. The request
 * reads the page and getAvgpage() from the same RefreshInfo that the base list task holds. The two
 * overrides keep the adapter and the optional empty view in step with the outcome.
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

public class BindingHouseListTask extends BaseListAsyncTask<BuildingInfo> {
	private String uid;
	private BaseListAdapter adapter;
	private View noDataView;
	private RefreshInfo refreshInfo;
	public BindingHouseListTask(Context context,
			PullToRefreshListView listView, RefreshInfo listRefresh,
			BaseListAdapter listAdapter, String uid, View noDataView) {
		super(context, listView, listRefresh, listAdapter);
		this.uid = uid;
		this.adapter = listAdapter;
		this.noDataView = noDataView;
		// The adapter and RefreshInfo are kept here as well as passed to super, so the overrides
		// can reach them directly.
		this.refreshInfo = listRefresh;
	}

	@Override
	public List<BuildingInfo> onDoInBackgroup() throws NetworkUnavailableException,
			HtppApiException, HttpParseException {
		return ((SlbApplication)mApplication).getApi().getBindingHouseList(uid,refreshInfo.page,refreshInfo.getAvgpage());
	}

	@Override
	protected void onAfterRefresh(List<BuildingInfo> result) {
		// A null or empty result clears the adapter so rows from an earlier load disappear. No
		// empty view is shown here; loaded rows hide the one a failed load showed.
		if(result==null || result.size()<=0){
			adapter.clear();
			adapter.notifyDataSetChanged();
		} else if (noDataView != null) {
			noDataView.setVisibility(View.GONE);
		}
	}

	@Override
	protected void onNetworkUnavailable() {
		// Without an empty view, a network failure leaves the list as it was; with one, the old
		// rows are cleared first so the empty view stands alone.
		if(noDataView!=null){
			adapter.clear();
			adapter.notifyDataSetChanged();
			noDataView.setVisibility(View.VISIBLE);
		}
	}

}
