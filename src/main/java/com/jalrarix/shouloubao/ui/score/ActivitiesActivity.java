/*
 * Shows a server-fetched list of entries, each row drawing only its image, and opens a tapped
 * entry's link in UrlGetActivity. preparedCreate sets the layout and the typed application,
 * initView builds the list and its adapter, and initData starts GetActivitiesTask. That task's
 * background call uses mApp and its result handling uses the adapter, so the first two steps must
 * have run before it. Before a link is opened, genrateGetUrl appends the client's identifying
 * query parameters to it.
 */
package com.jalrarix.shouloubao.ui.score;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;

import com.jalrarix.core.activity.BaseCommonActivity;
import com.jalrarix.core.adapter.BaseCacheListAdapter;
import com.jalrarix.core.constant.CorePreferences;
import com.jalrarix.core.http.exception.HtppApiException;
import com.jalrarix.core.http.exception.HttpParseException;
import com.jalrarix.core.http.exception.NetworkUnavailableException;
import com.jalrarix.shouloubao.R;
import com.jalrarix.shouloubao.application.SlbApplication;
import com.jalrarix.shouloubao.model.ActivitiesInfo;
import com.jalrarix.shouloubao.task.ShaoloubaoAsyncTask;
import com.jalrarix.shouloubao.ui.UrlGetActivity;
import com.jalrarix.shouloubao.ui.view.Topbar;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.message.BasicNameValuePair;

public class ActivitiesActivity extends BaseCommonActivity {

	private Topbar topbar;
	private SlbApplication mApp;
	private ActivitiesAdapter adapter;
	private ListView listView;
	private View nodataView;
	/**
	 * Rows whose link is null or empty are ignored, so tapping them does nothing; otherwise the
	 * title and the augmented link go to UrlGetActivity as extras.
	 */
	private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> adapterView, View view, int pos,
				long id) {
			final ActivitiesInfo info = adapter.getItem(pos);
			if (!TextUtils.isEmpty(info.getActivity_url())) {
				Intent intent = new Intent(ActivitiesActivity.this,
						UrlGetActivity.class);
				intent.putExtra(UrlGetActivity.INTENT_TITLE, info.getTitle());
				intent.putExtra(UrlGetActivity.INTENT_LOADFILE,
						genrateGetUrl(info.getActivity_url()));
				startActivity(intent);
			}
		}
	};

	@Override
	protected void preparedCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activities_layout);
		mApp = (SlbApplication) mApplication;
	}

	@Override
	protected void initView() {
		topbar = (Topbar) findViewById(R.id.topbar);
		topbar.setTitle(R.string.text_home_activities);
		listView = (ListView) findViewById(R.id.list);
		adapter = new ActivitiesAdapter(this);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(itemClickListener);
		nodataView = findViewById(R.id.nodata);
	}

	@Override
	protected void initData() {
		new GetActivitiesTask(this).execute();
	}

	class GetActivitiesTask extends
			ShaoloubaoAsyncTask<List<ActivitiesInfo>> {

		public GetActivitiesTask(Context context) {
			super(context, R.string.text_loading);
		}

		@Override
		public List<ActivitiesInfo> onDoInBackgroup()
				throws NetworkUnavailableException, HtppApiException,
				HttpParseException {
			return mApp.getApi().getActivitiesList();
		}

		@Override
		public void onAfterDoInBackgroup(List<ActivitiesInfo> result) {
			// A null or empty result only shows the no-data view and leaves whatever rows the
			// adapter already holds.
			if (result == null || result.isEmpty()) {
				nodataView.setVisibility(View.VISIBLE);
			} else {
				// Clearing first makes a load replace the list instead of appending to it; the
				// no-data view is hidden afterwards.
				adapter.clear();
				adapter.addAll(result);
				adapter.notifyDataSetChanged();
				nodataView.setVisibility(View.GONE);
			}
		}

	}

	class ActivitiesAdapter extends BaseCacheListAdapter<ActivitiesInfo> {

		private LayoutInflater inflater;

		public ActivitiesAdapter(Context context) {
			super(context);
			inflater = LayoutInflater.from(context);
		}

		@Override
		public View getView(int pos, View view, ViewGroup group) {
			ViewHolder holder = null;
			// Rows are inflated once and reuse the ViewHolder kept in the view's tag when the
			// ListView recycles them.
			if (view == null) {
				view = inflater.inflate(R.layout.activities_list_item, null);
				holder = new ViewHolder();
				holder.imageView = (ImageView) view.findViewById(R.id.image);
				view.setTag(holder);
			} else {
				holder = (ViewHolder) view.getTag();
			}
			ActivitiesInfo info = getItem(pos);
			setCacheImageWithoutDef(holder.imageView, info.getImg_url(), 1);
			return view;
		}

		class ViewHolder {
			ImageView imageView;
		}

	}

	/**
	 * Appends a fixed set of query parameters, URL-encoded as UTF-8, choosing the separator by
	 * whether the link already contains a question mark: a link ending in /a becomes
	 * /a?api_key=android&v=..., while /a?x=1 becomes /a?x=1&api_key=android&v=..., with the
	 * parameters in the order they are added below.
	 */
	private String genrateGetUrl(String url) {
		List<NameValuePair> olist = new ArrayList<NameValuePair>();
		olist.add(new BasicNameValuePair("api_key", "android"));
		olist.add(new BasicNameValuePair("v", mApplication.getVersion()));
		olist.add(new BasicNameValuePair("deviceid", mApplication
				.getDeviceId_2()));
		olist.add(new BasicNameValuePair("city", mApp.getCity()));
		// Reads the account from the object returned by getUser_2, so that object has to be
		// present whenever a row with a link is tapped.
		olist.add(new BasicNameValuePair("phone", mApp.getUser_2()
				.getU_account()));
		olist.add(new BasicNameValuePair("app_channel", CorePreferences
				.getInstance(mApp).getCoreConfig().getAnalyseChannel()));
		olist.add(new BasicNameValuePair("client", "fgj"));

		String newUrl;
		if (url.contains("?")) {
			newUrl = url + "&" + URLEncodedUtils.format(olist, "UTF-8");
		} else {
			newUrl = url + "?" + URLEncodedUtils.format(olist, "UTF-8");
		}
		Log.d("--wk--", "newUrl = " + newUrl);
		return newUrl;
	}

}
