/*
 * Lets the user pick the working city, either from a fixed list built from Arrays.getCitys() or
 * from a position fix resolved to a city name. initView reads the isFirst and tab_index extras and
 * builds a list header holding the current city and a refresh view. initData then fills the list.
 * The location lookup starts from initData when isFirst is 1, and from every onResume otherwise.
 * loadLocation works on a background thread and reports through the handler, whose LOAD_OK branch
 * may offer to switch to the located city. Every applied choice ends in changeCity, which stores
 * the city, broadcasts a change action and finishes, opening MenuActivity first when isFirst is 1.
 */
package com.jalrarix.shouloubao.ui;

import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.jalrarix.core.activity.BaseCommonActivity;
import com.jalrarix.core.inter.ConfirmDialogListener;
import com.jalrarix.core.util.DeviceUtil;
import com.jalrarix.core.util.DialogUtil;
import com.jalrarix.core.util.lbs.MyLocation;
import com.jalrarix.shouloubao.R;
import com.jalrarix.shouloubao.application.SlbApplication;
import com.jalrarix.shouloubao.model.Arrays;
import com.jalrarix.shouloubao.ui.adapter.NormalSearchAdapter;
import com.jalrarix.shouloubao.ui.view.RefreshView;
import com.jalrarix.shouloubao.ui.view.Topbar;

public class CityChangeActivity extends BaseCommonActivity implements
		View.OnClickListener {

	public static final int REQUEST_LOCATION_SETTINGS = 1;
	private static final int LOAD_OK = 1;
	private static final int LOAD_ERROR = 2;
	/**
	 * A value of 1 marks the entry flow where a city must be settled: every choice applies, back
	 * also applies the current city, and MenuActivity is started on change. With any other value,
	 * picking the city already set just closes the screen.
	 */
	private int isFirst = 0;
	/**
	 * Static, so one value is shared by all instances. This class only writes it, from the
	 * tab_index extra with default 0.
	 */
	public static int tab_index = 0;
	private Topbar topbar;
	private RefreshView refreshView;
	private ListView listview;
	private NormalSearchAdapter adapter;
	private TextView currentCity;

	private MyLocation mylocation;
	/**
	 * Written by the worker thread in loadLocation and read by the handler after LOAD_OK; it stays
	 * null when no fix was obtained.
	 */
	private Location curLocation;

	private SlbApplication newApp;

	@Override
	protected void preparedCreate(Bundle savedInstanceState) {
		setContentView(R.layout.select_city_layout);
		newApp = (SlbApplication) mApplication;
	}

	/**
	 * Created on the main thread during construction, so messages sent from the worker thread are
	 * handled on the UI thread, where views may be touched.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {

			switch (msg.what) {
			case LOAD_OK:
				refreshView.stop();
				if (!DeviceUtil.isNetConnect(CityChangeActivity.this)) {
					showToast(R.string.net_error);
				}
				if (curLocation == null) {
					showToast(R.string.text_location_error_setting);
				}
				// Only when both checks pass is the located name shown and offered for switching.
				if (DeviceUtil.isNetConnect(CityChangeActivity.this)
						&& curLocation != null) {
					currentCity.setText(location_cityName);
					ensureChange(location_cityName);
				}
				break;
			case LOAD_ERROR:
				refreshView.stop();
				currentCity.setText(R.string.text_changecity_location_failure);
				break;
			default:
				break;
			}

			super.handleMessage(msg);

		}
	};
	protected String location_cityName;

	public void loadLocation() {

		refreshView.start();
		currentCity.setText(R.string.text_locationing);
		new Thread() {
			@Override
			public void run() {

				try {
					mylocation = new MyLocation(CityChangeActivity.this);
					// The second argument is 10 * 1000. A null result sends LOAD_ERROR instead of
					// LOAD_OK.
					curLocation = mylocation.getLocationByBaiduLocApi(true,
							10 * 1000);
					if (curLocation != null) {
						mApplication.setLocation(curLocation);
						// The city name is fetched before LOAD_OK is sent, so the handler reads a
						// filled location_cityName. Any exception here, including one from a null
						// response, ends in LOAD_ERROR.
						location_cityName = ((SlbApplication) mApplication)
								.getApi()
								.getCoordConvertCity(
										curLocation.getLatitude(),
										curLocation.getLongitude()).getData();
						handler.sendEmptyMessage(LOAD_OK);
					} else {
						handler.sendEmptyMessage(LOAD_ERROR);
					}
				} catch (Exception e) {
					e.printStackTrace();
					handler.sendEmptyMessage(LOAD_ERROR);
				}

			}
		}.start();

	}

	private void setupOtherCitys() {
		if (mApplication.getLocation() == null) {
			currentCity.setText(R.string.text_locationing);
		} else {
			currentCity.setText(((SlbApplication) mApplication).getCityName());
		}
		adapter.clear();
		// The list entries are the keys of the city map; a click maps a key back to its value with
		// Arrays.getCitys().get.
		adapter.addAll(Arrays.mapKeyToList(Arrays.getCitys()));
		adapter.notifyDataSetChanged();
		listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// position 0 is the header view
				if (position == 0) {
					return;
				}
				// The adapter holds no header row, so list position 1 is adapter item 0.
				String cityName = adapter.getItem(position - 1);
				String city = Arrays.getCitys().get(cityName);
				if (isFirst == 1) {
					changeCity(city);
				} else {
					// Outside the first-run flow, tapping the city already set only closes the
					// screen and sends no broadcast.
					if (!cityName.equals(mApplication.getCityName())) {
						changeCity(city);
					} else {
						finish();
					}

				}
			}

		});

	}

	/**
	 * The city is stored before the broadcast goes out, and MenuActivity is started before finish.
	 */
	private void changeCity(String city) {
		((SlbApplication) mApplication).setCity(city);
		sendBroadcast(new Intent(
				"com.jalrarix.newhouse.intent.action.CHANGE_CITY"));
		if (isFirst == 1) {
			Intent intent = new Intent(this, MenuActivity.class);
			startActivity(intent);
		}
		finish();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Outside the first-run flow the lookup repeats on each resume, including the return from
		// the location settings screen.
		if (isFirst != 1) {
			openLocation();
		}

	};

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if ((keyCode == KeyEvent.KEYCODE_BACK)
				&& event.getRepeatCount() == 0) {
			if (isFirst == 1) {
				// In the first-run flow, back reapplies the current city, so the broadcast and the
				// MenuActivity launch still happen.
				changeCity(((SlbApplication) mApplication).getCity());
			} else {
				finish();
			}
		}
		// Returns false and never calls super, so the base class back handling does not run;
		// finishing is done explicitly above.
		return false;
	}

	@Override
	protected void initView() {
		if (this.getIntent().getExtras() != null) {
			isFirst = this.getIntent().getExtras().getInt("isFirst", 0);
			tab_index = this.getIntent().getExtras().getInt("tab_index", 0);
		}
		topbar = (Topbar) findViewById(R.id.topbar);
		topbar.setTitle(R.string.text_select_city);

		listview = (ListView) this.findViewById(R.id.list);
		// Added as a list header, which shifts every list position by one.
		View headView = LayoutInflater.from(this).inflate(
				R.layout.select_city_head, null);
		currentCity = (TextView) headView.findViewById(R.id.loc_city);
		currentCity.setText(newApp.getCityName());
		refreshView = (RefreshView) headView.findViewById(R.id.refresh);

		listview.addHeaderView(headView);
		adapter = new NormalSearchAdapter(this, (SlbApplication) mApplication);
		adapter.setType(1);
		listview.setAdapter(adapter);
		refreshView.setOnClickListener(this);
		currentCity.setOnClickListener(this);

	}

	@Override
	protected void initData() {
		// In the first-run flow the lookup starts once here, since onResume skips it.
		if (isFirst == 1)
			openLocation();
		setupOtherCitys();
	}

	private void openLocation() {
		if (!DeviceUtil.isOpenLoaction(this)) {
			DialogUtil.showConfrimDialog(this,
					R.string.text_location_title,
					R.string.text_location_prompt,
					R.string.text_location_yes,
					R.string.text_location_no,
					new ConfirmDialogListener() {

						@Override
						public void onPositive(DialogInterface dialog) {
							Intent intent = new Intent(
									Settings.ACTION_LOCATION_SOURCE_SETTINGS);
							// loadLocation runs right after the settings screen is launched,
							// without waiting for its result. When isFirst is not 1, onResume
							// starts another lookup on return.
							startActivityForResult(intent, REQUEST_LOCATION_SETTINGS);
							loadLocation();
						}

						@Override
						public void onNegative(DialogInterface dialog) {
							// Declining shows the failure text in the header and stops the refresh
							// view.
							handler.sendEmptyMessage(LOAD_ERROR);
						}
					});

		} else {
			loadLocation();
		}

	}

	private void ensureChange(final String locatedCityName) {
		// Compares the located name with the display name of the stored city, so no dialog appears
		// when they match or when the screen is closing.
		if (!locatedCityName.equals(Arrays.getCityShowname(newApp.getCity()))
				&& !isFinishing()) {
			DialogUtil.showConfrimDialog(CityChangeActivity.this,
					getResources().getString(
							R.string.text_map_location_city_msg, locatedCityName),
					getResources().getString(R.string.dialog_button_ok),
					new ConfirmDialogListener() {

						@Override
						public void onPositive(DialogInterface dialog) {
							// Maps the located name back to a city value with Arrays.getCity
							// before switching.
							changeCity(Arrays.getCity(locatedCityName));
						}

						public void onNegative(DialogInterface dialog) {
						};
					});
		}

	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.refresh) {
			openLocation();
		} else if (v.getId() == R.id.loc_city) {
			// The header text is taken as a city name only when it is neither placeholder. An
			// empty lookup result leaves the screen as it is.
			if (!currentCity.getText().equals(
					getResources().getString(R.string.text_locationing))
					&& !currentCity
							.getText()
							.equals(getResources()
									.getString(
											R.string.text_changecity_location_failure))) {
				String city = Arrays.getCity(currentCity.getText().toString());
				if (!TextUtils.isEmpty(city)) {
					changeCity(city);
				}
			}

		}
	}
}
