/*
 * Singleton holding the application context and a CoreConfig, plus static logging helpers that all
 * write under one tag.
 */
package com.jalrarix.core.constant;

import android.content.Context;
import android.util.Log;

import java.io.File;

public class CorePreferences {
	private static final String TAG = "jalrarix";
	// default page size of list requests
	public static int avgpage = 20;
	private static CorePreferences instance;
	private final Context context;
	private final CoreConfig coreConfig;

	private CorePreferences(Context c) {
		context = c.getApplicationContext();
		coreConfig = new CoreConfig();
	}

	public static synchronized CorePreferences getInstance(Context c) {
		if (instance == null)
			instance = new CorePreferences(c);
		return instance;
	}

	public CoreConfig getCoreConfig() {
		return coreConfig;
	}

	// the app's temp folder on external storage, created if missing; no trailing slash
	public static String getAppTmpSDPath() {
		// Reads the static instance, so getInstance must have run first, as it does in
		// BaseApplicationWithMapService.onCreate.
		File dir = instance.context.getExternalFilesDir("tmp");
		dir.mkdirs();
		return dir.getAbsolutePath();
	}

	public static void ERROR(Throwable e) {
		// Logs the exception's text as the message, with its stack trace; String.valueOf keeps a
		// null argument from reaching Log as null.
		Log.e(TAG, String.valueOf(e), e);
	}

	public static void ERROR(String msg) {
		Log.e(TAG, String.valueOf(msg));
	}

	public static void DEBUG(String msg) {
		Log.d(TAG, String.valueOf(msg));
	}

	public static class CoreConfig {
		// the distribution channel reported with analytics
		public String getAnalyseChannel() {
			return "official";
		}
	}
}
