package com.jalrarix.core.task;

import android.content.Context;

import com.jalrarix.core.adapter.BaseListAdapter;
import com.jalrarix.core.util.RefreshInfo;
import com.jalrarix.core.view.pulltorefresh.PullToRefreshListView;

import java.util.List;

// One page of a pull-to-refresh list: a refresh reloads from page 1 and replaces the rows,
// otherwise the next page is appended.
public abstract class BaseListAsyncTask<T> extends CommonAsyncTask<List<T>> {
	private final PullToRefreshListView mListView;
	private final RefreshInfo mRefreshInfo;
	@SuppressWarnings("rawtypes")
	private final BaseListAdapter mListAdapter;
	private boolean mRefresh;

	@SuppressWarnings("rawtypes")
	public BaseListAsyncTask(Context context, PullToRefreshListView listView, RefreshInfo listRefresh,
			BaseListAdapter listAdapter) {
		super(context);
		mListView = listView;
		mRefreshInfo = listRefresh;
		mListAdapter = listAdapter;
	}

	@Override
	protected void onPreExecute() {
		mRefresh = mRefreshInfo.refresh;
		mRefreshInfo.page = mRefresh ? 1 : mRefreshInfo.page + 1;
		super.onPreExecute();
	}

	@SuppressWarnings("unchecked")
	@Override
	public void onAfterDoInBackgroup(List<T> result) {
		if (result != null) {
			if (mRefresh)
				mListAdapter.clear();
			mListAdapter.addAll(result);
			mListAdapter.notifyDataSetChanged();
		}
		onAfterRefresh(result);
	}

	// after every successful load, on the UI thread
	protected void onAfterRefresh(List<T> result) {
	}

	@Override
	protected void onPostExecute(Object result) {
		mListView.onRefreshComplete();
		// a failed load-more asks for the same page next time
		if (result instanceof Exception && !mRefresh)
			mRefreshInfo.page--;
		super.onPostExecute(result);
	}
}
