/*
 * Lists the houses bound to the current user, ten per page, through BindingHouseListTask with
 * pull-to-refresh. Pulling down reloads from the start and pulling up loads more; both share
 * refreshInfo and differ only in its refresh flag. The top bar's add button opens
 * AddBuildingsActivity with a plain startActivity call.
 */
package com.jalrarix.shouloubao.ui.buildmanager;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.jalrarix.core.activity.BaseCommonActivity;
import com.jalrarix.core.util.RefreshInfo;
import com.jalrarix.core.view.pulltorefresh.PullToRefreshBase;
import com.jalrarix.core.view.pulltorefresh.PullToRefreshListView;
import com.jalrarix.shouloubao.R;
import com.jalrarix.shouloubao.application.SlbApplication;
import com.jalrarix.shouloubao.task.BindingHouseListTask;
import com.jalrarix.shouloubao.ui.adapter.BuildingAdapter;
import com.jalrarix.shouloubao.ui.view.Topbar;

public class BuildManagerActivity extends BaseCommonActivity {
	private Topbar topbar;
	private PullToRefreshListView listView;
	private SlbApplication mApp;
	private BuildingAdapter adapter;
	private RefreshInfo refreshInfo = new RefreshInfo();
	/**
	 * Stays null when no user is present, and is then passed to the task as null.
	 */
	private String uid;


	@Override
	protected void preparedCreate(Bundle savedInstanceState) {
		setContentView(R.layout.build_manager_layout);
	}

	@Override
	protected void initView() {
		topbar =(Topbar) findViewById(R.id.topbar);
		topbar.setTitle(R.string.text_build_manager);
		topbar.setRightButton(R.string.text_add);
		topbar.setRightListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(BuildManagerActivity.this,AddBuildingsActivity.class);
				startActivity(intent);
			}
		});
		listView = (PullToRefreshListView) findViewById(R.id.list);
		listView.setOnRefreshListener(listViewListener);
		
	}

	@Override
	protected void initData() {
		mApp = (SlbApplication) mApplication;
		if (mApp.getUser_2() != null) {
		uid = mApp.getUser_2().getU_id();
		}
		// Set before the first load so that refreshData's request already uses ten per page.
		refreshInfo.setAvgpage(10);
		adapter = new BuildingAdapter(this);
		listView.setAdapter(adapter);
		// Runs after the adapter is attached, so the task is given the same adapter the list
		// shows.
		refreshData();
	}
	private PullToRefreshBase.OnRefreshListener listViewListener = new PullToRefreshBase.OnRefreshListener() {
		@Override
		public void onHeaderRefresh() {
			refreshData();
		}

		@Override
		public void onFooterRefresh() {
			getMoreData();
		}
	};
	private void refreshData() {
		refreshInfo.refresh = true;
		new BindingHouseListTask(BuildManagerActivity.this, listView,
				refreshInfo, adapter,uid,null).execute();
	}
	/**
	 * The same request as refreshData except that refresh is false, marking it as a next-page
	 * load.
	 */
	private void getMoreData() {
		refreshInfo.refresh = false;
		new BindingHouseListTask(BuildManagerActivity.this, listView,
				refreshInfo, adapter,uid,null).execute();
	}
}
