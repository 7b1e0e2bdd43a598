/*
 * Base activity whose onCreate fixes the order of setup: it stores the Application, then calls
 * preparedCreate, initView and initData in turn, so views exist before data fills them. onDestroy
 * runs clean before the framework's teardown, and the setImage helpers pass through to the shared
 * AsyncImageLoader.
 */
package com.jalrarix.core.activity;

import android.app.Activity;
import android.os.Bundle;
import android.widget.ImageView;
import android.widget.Toast;

import com.jalrarix.core.adapter.AsyncImageLoader;
import com.jalrarix.core.application.BaseApplicationWithMapService;
import com.jalrarix.core.image.ImageLoadedCallback;

public abstract class BaseCommonActivity extends Activity {
	protected BaseApplicationWithMapService<?> mApplication;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Throws ClassCastException unless the app's Application class extends
		// BaseApplicationWithMapService.
		mApplication = (BaseApplicationWithMapService<?>) getApplication();
		preparedCreate(savedInstanceState);
		initView();
		initData();
	}

	// sets the content view
	protected abstract void preparedCreate(Bundle savedInstanceState);

	protected abstract void initView();

	protected abstract void initData();

	// releases what the screen holds; runs from onDestroy
	protected void clean() {
	}

	@Override
	protected void onDestroy() {
		clean();
		super.onDestroy();
	}

	protected void showToast(int resId) {
		Toast.makeText(this, resId, Toast.LENGTH_SHORT).show();
	}

	protected void showToast(String text) {
		Toast.makeText(this, text, Toast.LENGTH_SHORT).show();
	}

	public AsyncImageLoader getImageLoader() {
		return AsyncImageLoader.getInstance(this);
	}

	// a local image file
	protected void setImage(ImageView iv, String localPath) {
		// Sample 1 decodes at full size; local files skip the memory cache, so each call decodes
		// the file again.
		getImageLoader().display(iv, localPath, 0, 1, null);
	}

	// an image URL, showing defaultResId until it is loaded
	protected void setImage(ImageView iv, String url, int defaultResId, int sampleSize) {
		getImageLoader().display(iv, url, defaultResId, sampleSize, null);
	}

	protected void setImage(ImageView iv, String url, int sampleSize, ImageLoadedCallback cb) {
		// No placeholder is set; cb learns whether the image arrived.
		getImageLoader().display(iv, url, 0, sampleSize, cb);
	}
}
