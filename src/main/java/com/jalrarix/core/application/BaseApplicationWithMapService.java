/*
 * Application base that sets up the preferences helper and the CorePreferences singleton before
 * handing over to the subclass's onAppCreate, so the hook can already use both. It builds the
 * subclass's API client once, on first use, and offers the device id, version, push and first-run
 * flags, last location and screen size.
 */
package com.jalrarix.core.application;

import android.app.Application;
import android.content.pm.PackageManager;
import android.location.Location;
import android.provider.Settings;
import android.util.DisplayMetrics;

import com.jalrarix.core.constant.CorePreferences;
import com.jalrarix.core.http.HttpAPIAdapter;
import com.jalrarix.core.util.store.SharedPreferencesUtil;

import java.util.UUID;

public abstract class BaseApplicationWithMapService<T extends HttpAPIAdapter> extends Application {
	protected SharedPreferencesUtil sharedPrefsUtil;
	private T api;
	private volatile Location location;

	@Override
	public void onCreate() {
		super.onCreate();
		sharedPrefsUtil = new SharedPreferencesUtil(this, getPackageName());
		CorePreferences.getInstance(this);
		onAppCreate();
	}

	@Override
	public void onTerminate() {
		onAppDestory();
		super.onTerminate();
	}

	protected abstract void onAppCreate();

	protected abstract void onAppDestory();

	public abstract void onAppCancel();

	protected abstract T instanceApi();

	public abstract String getCityName();

	public synchronized T getApi() {
		// synchronized so that concurrent first calls create only one client.
		if (api == null)
			api = instanceApi();
		return api;
	}

	public boolean isEnableImg() {
		return true;
	}

	public boolean isEnablePushNotification() {
		// Defaults to true when the key was never stored.
		return sharedPrefsUtil.getBoolean("push_notification", true);
	}

	public boolean isFirst() {
		return sharedPrefsUtil.getBoolean("first", true);
	}

	public String getVersion() {
		try {
			return getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			CorePreferences.ERROR(e);
			// An empty version name is returned when the package lookup fails.
			return "";
		}
	}

	// ANDROID_ID, or a random id kept in the preferences when the device has none
	public synchronized String getDeviceId_2() {
		// The stored id wins, so the value stays the same across calls even when a random one had
		// to be made.
		String id = sharedPrefsUtil.getString("device_id", null);
		if (id == null) {
			id = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
			// Falls back to a random UUID without dashes, 32 hex characters, when the device gives
			// no ANDROID_ID.
			if (id == null || id.length() == 0)
				id = UUID.randomUUID().toString().replace("-", "");
			sharedPrefsUtil.putString("device_id", id);
		}
		return id;
	}

	public void setLocation(Location loc) {
		location = loc;
	}

	public Location getLocation() {
		return location;
	}

	public DisplayMetrics getMetrics() {
		return getResources().getDisplayMetrics();
	}

	public int getScreenWidth() {
		return getMetrics().widthPixels;
	}

	public int getScreenHeight() {
		return getMetrics().heightPixels;
	}
}
