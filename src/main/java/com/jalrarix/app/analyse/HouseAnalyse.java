// Stand-in for the analytics SDK: it only logs the events the app reports.
package com.jalrarix.app.analyse;

import android.content.Context;
import android.util.Log;

public class HouseAnalyse {
	private static final String TAG = "HouseAnalyse";

	/**
	 * Logs module and api joined by a slash, so module house and api list print as api house/list.
	 */
	public static void onCallAPI(Context context, String api, String module) {
		Log.d(TAG, "api " + module + "/" + api);
	}

	/**
	 * Logs the number and type, separated by a space.
	 */
	public static void onCall(Context context, String mobile, String type) {
		Log.d(TAG, "call " + mobile + " " + type);
	}
}
