/*
 * Lets the user pick a city, either from a list loaded from the server or the city found from the
 * device location, and returns the choice to the caller as a CityInfo under SELECT_RESULT with
 * RESULT_OK. initData starts two independent jobs. openLocation, with a prompt if location is off,
 * runs a worker thread that gets a fix, converts it to a city name through the app API, and posts
 * LOAD_OK or LOAD_ERROR to the main-thread handler, which updates the header. GetCitysTask fetches
 * the list, marks the city passed in the launch intent and fills the adapter. selectPos is shared
 * by the click listener, setSelected and the adapter's checkmark.
 */
package com.jalrarix.shouloubao.ui;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.jalrarix.core.activity.BaseCommonActivity;
import com.jalrarix.core.adapter.BaseCacheListAdapter;
import com.jalrarix.core.http.exception.HtppApiException;
import com.jalrarix.core.http.exception.HttpParseException;
import com.jalrarix.core.http.exception.NetworkUnavailableException;
import com.jalrarix.core.inter.ConfirmDialogListener;
import com.jalrarix.core.util.DeviceUtil;
import com.jalrarix.core.util.DialogUtil;
import com.jalrarix.core.util.lbs.MyLocation;
import com.jalrarix.shouloubao.R;
import com.jalrarix.shouloubao.application.SlbApplication;
import com.jalrarix.shouloubao.model.Arrays;
import com.jalrarix.shouloubao.model.CityInfo;
import com.jalrarix.shouloubao.task.ShaoloubaoAsyncTask;
import com.jalrarix.shouloubao.ui.view.RefreshView;
import com.jalrarix.shouloubao.ui.view.Topbar;

import java.util.List;

public class SelectCityActivity extends BaseCommonActivity implements
		View.OnClickListener {
	/**
	 * The same extra key carries the current city in the launch intent and the chosen city in the
	 * result.
	 */
	public static final String SELECT_RESULT = "city";
	private Topbar topbar;
	private ListView listView;
	private View headView;
	private TextView locCityView;
	private RefreshView refreshView;
	protected String locCityName;
	private CityAdapter adapter;
	private SlbApplication mApp;
	/**
	 * Adapter index of the row that shows the checkmark; -1 means no row is marked.
	 */
	private int selectPos = -1;
	private MyLocation mylocation;
	private Location curLocation;
	private final static int LOAD_OK = 1;
	private final static int LOAD_ERROR = 2;

	@Override
	protected void preparedCreate(Bundle savedInstanceState) {
		setContentView(R.layout.select_city_layout);
		mApp = (SlbApplication) this.mApplication;
	}

	@Override
	protected void initView() {
		topbar = (Topbar) findViewById(R.id.topbar);
		topbar.setTitle(R.string.text_select_city);
		listView = (ListView) findViewById(R.id.list);
		headView = LayoutInflater.from(this).inflate(
				R.layout.select_city_head, null);
		locCityView = (TextView) headView.findViewById(R.id.loc_city);
		refreshView = (RefreshView) headView.findViewById(R.id.refresh);
		// The header must be added before setAdapter on older platform versions, and it shifts
		// every list position by one.
		listView.addHeaderView(headView);

		locCityView.setOnClickListener(this);
		refreshView.setOnClickListener(this);
		listView.setOnItemClickListener(itemListener);

		adapter = new CityAdapter(this);
		listView.setAdapter(adapter);
	}

	@Override
	protected void initData() {
		// The two jobs run at the same time, so the location result may arrive before or after the
		// list.
		openLocation();
		new GetCitysTask(this).execute();

	}

	private void openLocation() {
		// If location is off, the user is asked. Yes opens the system settings and starts locating
		// at once. No posts LOAD_ERROR so the header shows the failure text.
		if (!DeviceUtil.isOpenLoaction(this)) {

			DialogUtil.showConfrimDialog(this, R.string.text_location_title,
					R.string.text_location_prompt, R.string.text_location_yes,
					R.string.text_location_no, new ConfirmDialogListener() {

						@Override
						public void onPositive(DialogInterface dialog) {
							Intent intent = new Intent(
									Settings.ACTION_LOCATION_SOURCE_SETTINGS);
							startActivityForResult(intent, 1);
							loadLocation();
						}

						@Override
						public void onNegative(DialogInterface dialog) {
							handler.sendEmptyMessage(LOAD_ERROR);
						}
					});
		} else {
			loadLocation();
		}
	}

	public void loadLocation() {
		refreshView.start();
		locCityView.setText(R.string.text_locationing);

		// curLocation and locCityName are written on this thread before the message is sent, so
		// the handler sees them when it runs.
		new Thread() {
			public void run() {
				// 定位
				try {
					mylocation = new MyLocation(SelectCityActivity.this);
					curLocation = mylocation.getLocationByBaiduLocApi(true,
							10000);

					if (curLocation != null) {
						mApplication.setLocation(curLocation);

						// This is a blocking network call on the worker thread; getData yields the
						// city name shown in the header.
						locCityName = ((SlbApplication) mApplication).getApi()
								.getCoordConvertCity(curLocation.getLatitude(),
										curLocation.getLongitude()).getData();
						handler.sendEmptyMessage(LOAD_OK);
					} else {
						handler.sendEmptyMessage(LOAD_ERROR);
					}

				} catch (Exception e) {
					e.printStackTrace();
					handler.sendEmptyMessage(LOAD_ERROR);
				}

			};
		}.start();
	}

	private Handler handler = new Handler() {

		public void handleMessage(Message msg) {
			switch (msg.what) {
			case SelectCityActivity.LOAD_OK:
				refreshView.stop();
				// If the device is offline, a toast is shown and the header keeps its "locating"
				// text even though a name was found.
				if (!DeviceUtil.isNetConnect(SelectCityActivity.this)) {
					showToast(R.string.net_error);
				} else {
					if (curLocation == null) {
						showToast(R.string.text_location_error_setting);
					} else {
						locCityView.setText(locCityName);
					}

				}

				break;
			case SelectCityActivity.LOAD_ERROR:
				refreshView.stop();
				locCityView.setText(R.string.text_changecity_location_failure);
				break;
			}
		};
	};

	private AdapterView.OnItemClickListener itemListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> adapterView, View view,
				int pos, long id) {
			// position 0 is the header view
			if (pos != 0) {
				selectPos = pos - 1;
				adapter.notifyDataSetChanged();
				CityInfo info = adapter.getItem(selectPos);
				Intent data = new Intent();
				data.putExtra(SELECT_RESULT, info);
				setResult(RESULT_OK, data);
				finish();
			}
		}
	};

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.refresh) {
			openLocation();
		} else if (v.getId() == R.id.loc_city) {
			// locCityName stays null until a lookup assigns it, so tapping the header before that
			// does nothing.
			if (locCityName != null) {
				Intent data = new Intent();
				data.putExtra(SELECT_RESULT, getSelectCity(locCityName));
				this.setResult(RESULT_OK, data);
				this.finish();
			}

		}

	}

	/**
	 * Prefers the loaded entry whose name is exactly equal, so its key comes from the server list.
	 * If the list is not loaded yet or has no match, it builds a CityInfo with a key from
	 * Arrays.getCity.
	 */
	private CityInfo getSelectCity(String cityname) {
		List<CityInfo> list = adapter.getList();
		if (list != null && !list.isEmpty()) {
			for (int i = 0; i < list.size(); i++) {
				CityInfo info = list.get(i);
				if (info.getName().equals(cityname)) {
					return info;
				}
			}
		}
		// not in the loaded list: build one from the name
		CityInfo info = new CityInfo();
		info.setName(cityname);
		info.setKey(Arrays.getCity(locCityName));
		return info;
	}

	/**
	 * Marks the first row whose name equals the city in the launch intent. selectPos stays -1 when
	 * there is no extra or no match.
	 */
	private void setSelected(List<CityInfo> list) {
		if (getIntent() != null) {
			CityInfo cityInfo = (CityInfo) getIntent().getSerializableExtra(
					SELECT_RESULT);
			if (cityInfo != null) {
				for (int i = 0; i < list.size(); i++) {
					if (list.get(i).getName().equals(cityInfo.getName())) {
						selectPos = i;
						return;
					}
				}
			}
		}
	}

	class CityAdapter extends BaseCacheListAdapter<CityInfo> {

		public CityAdapter(Context context) {
			super(context);
		}

		@Override
		public View getView(int pos, View view, ViewGroup viewGroup) {
			if (view == null) {
				view = LayoutInflater.from(SelectCityActivity.this).inflate(
						R.layout.select_city_item, null);
			}
			CityInfo info = getItem(pos);
			TextView textView = (TextView) view.findViewById(R.id.city);
			ImageView selected = (ImageView) view.findViewById(R.id.selected);
			textView.setText(info.getName());
			// Visibility is set on every call because recycled rows would otherwise keep a stale
			// checkmark.
			selected.setVisibility(selectPos == pos ? View.VISIBLE
					: View.GONE);
			return view;
		}
	}

	class GetCitysTask extends ShaoloubaoAsyncTask<List<CityInfo>> {

		public GetCitysTask(Context context) {
			super(context, R.string.loading);
		}

		@Override
		public void onAfterDoInBackgroup(List<CityInfo> list) {
			// A null or empty result leaves the list empty and Arrays untouched. setSelected runs
			// before the refresh so the first draw already shows the mark.
			if (list != null && !list.isEmpty()) {
				setSelected(list);
				adapter.addAll(list);
				adapter.notifyDataSetChanged();
				Arrays.initCitys(list);
			}
		}

		@Override
		public List<CityInfo> onDoInBackgroup()
				throws NetworkUnavailableException, HtppApiException,
				HttpParseException {
			// The declared exceptions propagate out of this method, and the adapter is left
			// unfilled.
			return mApp.getApi().getCitys();
		}
	}

}
