/*
 * Lets the user search buildings and bind one to their account, then returns the chosen building
 * to the caller. The list loads 20 items per page through GetBuildListTask, with pull-down
 * reloading from the start and pull-up fetching more; both share refreshInfo, differ only in its
 * refresh flag, and both pass the current searchKey. Typing in the search box or pressing search
 * changes searchKey and reloads. Tapping a row stores it in mInfo and runs AddBindBuildTask; on
 * success the building goes back under the "build" extra with RESULT_OK and the screen finishes.
 */
package com.jalrarix.shouloubao.ui.buildmanager;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalrarix.core.activity.BaseCommonActivity;
import com.jalrarix.core.adapter.BaseCacheListAdapter;
import com.jalrarix.core.bean.common.CommonResultInfo;
import com.jalrarix.core.http.exception.HtppApiException;
import com.jalrarix.core.http.exception.HttpParseException;
import com.jalrarix.core.http.exception.NetworkUnavailableException;
import com.jalrarix.core.util.ActivityUtil;
import com.jalrarix.core.util.RefreshInfo;
import com.jalrarix.core.view.pulltorefresh.PullToRefreshBase;
import com.jalrarix.core.view.pulltorefresh.PullToRefreshListView;
import com.jalrarix.shouloubao.R;
import com.jalrarix.shouloubao.application.SlbApplication;
import com.jalrarix.shouloubao.model.BuildingInfo;
import com.jalrarix.shouloubao.task.GetBuildListTask;
import com.jalrarix.shouloubao.task.ShaoloubaoAsyncTask;
import com.jalrarix.shouloubao.ui.view.Topbar;

public class AddBuildingsActivity extends BaseCommonActivity implements
		View.OnClickListener {
	private Topbar topbar;
	private PullToRefreshListView listView;
	private SlbApplication mApp;
	private BuildMatchAdapter adapter;
	private View noDataView;
	private EditText searchEditText;
	private ImageView clearView;
	/**
	 * Paging state shared by all list loads, so first-page and next-page requests see the same
	 * page size.
	 */
	private RefreshInfo refreshInfo = new RefreshInfo();
	private String searchKey;
	/**
	 * Building whose binding is in progress; kept so the task's success handler can return it, and
	 * cleared afterwards.
	 */
	private BuildingInfo mInfo;

	@Override
	protected void preparedCreate(Bundle savedInstanceState) {
		setContentView(R.layout.add_buildings_layout);
	}

	@Override
	protected void initView() {
		topbar = (Topbar) findViewById(R.id.topbar);
		topbar.setTitle(R.string.text_add_building);
		listView = (PullToRefreshListView) findViewById(R.id.list);
		listView.setOnRefreshListener(listViewListener);
		listView.setOnItemClickListener(itemClickListener);
		noDataView = findViewById(R.id.no_data);
		searchEditText = (EditText) findViewById(R.id.search_input);
		searchEditText.addTextChangedListener(textWatcher);
		clearView = (ImageView) findViewById(R.id.clear);
		clearView.setOnClickListener(this);
		findViewById(R.id.btn_search).setOnClickListener(this);
	}

	@Override
	protected void initData() {
		mApp = (SlbApplication) mApplication;
		refreshInfo.setAvgpage(20);
		adapter = new BuildMatchAdapter(this);
		// listView comes from initView, so initView must have run before this.
		listView.setAdapter(adapter);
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
	private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> arg0, View v, int pos, long arg3) {
			mInfo = adapter.getItem(pos);
			// 楼盘id与项目id以逗号拼接后提交
			new AddBindBuildTask(AddBuildingsActivity.this, mApp.getUser_2()
					.getU_id(), new StringBuilder(String.valueOf(mInfo.getH_id()))
					.append(",").append(mInfo.getH_kpi_id()).toString()).execute();       
		}
	};

	private TextWatcher textWatcher = new TextWatcher() {
		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
		}

		@Override
		public void afterTextChanged(Editable s) {
			// Trimmed, so a box holding only spaces counts as empty and hides the clear button.
			String key = searchEditText.getText().toString().trim();
			if (TextUtils.isEmpty(key)) {
				clearView.setVisibility(View.GONE);
			} else {
				clearView.setVisibility(View.VISIBLE);
			}
			// Reloads when either the old or the new key is non-empty: erasing "abc" reloads the
			// full list once, while edits that stay empty load nothing.
			if (!TextUtils.isEmpty(searchKey) || !TextUtils.isEmpty(key)) {
				searchKey = key;
				refreshData();
			}
		}
	};

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.clear:
			// Setting empty text fires afterTextChanged, which hides this button and reloads
			// without a filter.
			searchEditText.setText("");
			break;
		case R.id.btn_search:
			// Unlike typing, the key is not trimmed here, and an empty key leaves the list as it
			// is even though searchKey is overwritten.
			searchKey = searchEditText.getText().toString();
			if (!TextUtils.isEmpty(searchKey)) {
				refreshData();
			}
			break;
		default:
			break;
		}
	}

	private void refreshData() {
		refreshInfo.refresh = true;
		new GetBuildListTask(AddBuildingsActivity.this, listView, refreshInfo,
				adapter, noDataView, searchKey).execute();
	}

	private void getMoreData() {
		refreshInfo.refresh = false;
		new GetBuildListTask(AddBuildingsActivity.this, listView, refreshInfo,
				adapter, noDataView, searchKey).execute();
	}

	class BuildMatchAdapter extends BaseCacheListAdapter<BuildingInfo> {
		private LayoutInflater inflater;

		public BuildMatchAdapter(Context context) {
			super(context);
			inflater = LayoutInflater.from(context);
		}

		@Override
		public View getView(int pos, View view, ViewGroup viewGroup) {
			BuildingInfo info = getItem(pos);
			if (view == null) {
				// No view holder here: the name view is looked up on every bind.
				view = inflater.inflate(R.layout.build_match_item, null);
			}
			TextView textView = (TextView) view.findViewById(R.id.name);
			textView.setText(info.getH_name());
			return view;
		}
	}

	class AddBindBuildTask extends ShaoloubaoAsyncTask<CommonResultInfo> {
		private String uId;
		private String hId;

		public AddBindBuildTask(Context context, String uid, String hid) {
			super(context, R.string.text_add_build_loading);
			this.uId = uid;
			this.hId = hid;
		}

		@Override
		public void onAfterDoInBackgroup(CommonResultInfo result) {
			if (result != null) {
				// Result 1 is success; for any non-null result the server's message is shown as a
				// toast, and a null result gets the generic load-error toast instead.
				if (result.getResult() == 1) {
					Intent data = new Intent();
					data.putExtra("build", mInfo);
					setResult(Activity.RESULT_OK, data);
					finish();
					mInfo = null;
				}
				ActivityUtil.showToast(context, result.getMsg());
			} else {
				ActivityUtil.showToast(context, R.string.msg_load_error);
			}
		}

		@Override
		public CommonResultInfo onDoInBackgroup() throws NetworkUnavailableException, HtppApiException, HttpParseException {
			return ((SlbApplication)mApplication).getApi().bindingHouse(uId, hId);	
		}
	}
	
}
