package com.jalrarix.core.util.lbs;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.HandlerThread;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/** Device location through Android's LocationManager (WGS-84), for worker threads. */
public class MyLocation {
	private static final long FRESH_MS = 10 * 60 * 1000L;
	private final LocationManager manager;

	public MyLocation(Context context) {
		manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
	}

	/**
	 * Blocks until a fix arrives or timeoutMs passes; a last known fix younger than ten minutes is
	 * returned at once. useGps adds the GPS provider to the network one. Null when there is none.
	 */
	public Location getLocationByBaiduLocApi(boolean useGps, int timeoutMs) throws InterruptedException {
		String[] providers = useGps ? new String[] { LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER }
				: new String[] { LocationManager.NETWORK_PROVIDER };
		Location last = null;
		for (String p : providers) {
			if (!manager.isProviderEnabled(p))
				continue;
			Location l = manager.getLastKnownLocation(p);
			if (l != null && (last == null || l.getTime() > last.getTime()))
				last = l;
		}
		if (last != null && System.currentTimeMillis() - last.getTime() < FRESH_MS)
			return last;

		final Location[] fix = new Location[1];
		final CountDownLatch latch = new CountDownLatch(1);
		LocationListener listener = new LocationListener() {
			@Override
			public void onLocationChanged(Location location) {
				fix[0] = location;
				latch.countDown();
			}

			@Override
			public void onStatusChanged(String provider, int status, Bundle extras) {
			}

			@Override
			public void onProviderEnabled(String provider) {
			}

			@Override
			public void onProviderDisabled(String provider) {
			}
		};
		HandlerThread thread = new HandlerThread("MyLocation");
		thread.start();
		try {
			boolean requested = false;
			for (String p : providers) {
				if (manager.isProviderEnabled(p)) {
					manager.requestLocationUpdates(p, 0, 0, listener, thread.getLooper());
					requested = true;
				}
			}
			if (requested)
				latch.await(timeoutMs, TimeUnit.MILLISECONDS);
		} finally {
			manager.removeUpdates(listener);
			thread.quit();
		}
		return fix[0] != null ? fix[0] : last;
	}
}
