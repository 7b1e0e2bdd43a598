/*
 * List adapter base that adds the Application and the shared AsyncImageLoader for rows that show
 * cached images.
 */
package com.jalrarix.core.adapter;

import android.content.Context;
import android.widget.ImageView;

import com.jalrarix.core.application.BaseApplicationWithMapService;

public abstract class BaseCacheListAdapter<T> extends BaseListAdapter<T> {
	protected Context context;
	protected BaseApplicationWithMapService<?> application;
	protected AsyncImageLoader mAil;

	public BaseCacheListAdapter(Context context) {
		super(context);
		this.context = context;
		// Throws ClassCastException unless the app's Application class extends
		// BaseApplicationWithMapService.
		application = (BaseApplicationWithMapService<?>) context.getApplicationContext();
		mAil = AsyncImageLoader.getInstance(context);
	}

	// loads url into iv through the image cache, leaving iv's current image until it arrives
	protected void setCacheImageWithoutDef(ImageView iv, String url, int sampleSize) {
		mAil.display(iv, url, 0, sampleSize, null);
	}
}
