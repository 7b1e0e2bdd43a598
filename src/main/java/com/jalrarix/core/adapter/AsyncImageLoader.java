/*
 * Process-wide image loader obtained from getInstance, holding only the application context.
 * display sets the placeholder and serves remote images from memory when it can. Otherwise it
 * reads or downloads the file, decodes it on one of three worker threads and posts the result to
 * the main thread. pending keeps each view's latest source, so only the newest result is shown.
 */
package com.jalrarix.core.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.util.LruCache;
import android.widget.ImageView;

import com.jalrarix.core.application.BaseApplicationWithMapService;
import com.jalrarix.core.constant.CorePreferences;
import com.jalrarix.core.http.MD5Util;
import com.jalrarix.core.image.ImageLoadedCallback;
import com.jalrarix.core.util.store.IOUtil;

import java.io.File;
import java.io.IOException;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

// Bitmaps for image views: a memory cache, remote images kept in the app's cache folder, decoding on worker threads.
public class AsyncImageLoader {
	private static AsyncImageLoader instance;
	private final Context context;
	/**
	 * Sized in bytes: an eighth of the maximum heap, e.g. 8 MB for a 64 MB heap. sizeOf charges
	 * each bitmap its byte count, so the limit measures memory, not entries.
	 */
	private final LruCache<String, Bitmap> cache = new LruCache<String, Bitmap>(
			(int) (Runtime.getRuntime().maxMemory() / 8)) {
		@Override
		protected int sizeOf(String key, Bitmap value) {
			return value.getByteCount();
		}
	};
	private final ExecutorService pool = Executors.newFixedThreadPool(3);
	private final Handler handler = new Handler(Looper.getMainLooper());
	// the source each view waits for, so a recycled view does not get an older image
	private final Map<ImageView, String> pending = new WeakHashMap<ImageView, String>();

	private AsyncImageLoader(Context c) {
		context = c.getApplicationContext();
	}

	public static synchronized AsyncImageLoader getInstance(Context c) {
		if (instance == null)
			instance = new AsyncImageLoader(c);
		return instance;
	}

	public Bitmap getCachedBitMap(String key) {
		return cache.get(key);
	}

	public void putCacheBitmap(String key, Bitmap bitmap) {
		if (bitmap != null)
			cache.put(key, bitmap);
	}

	// sample size keeping the short side >= minSide and the pixels <= maxPixels (-1: no limit),
	// rounded up to a power of two up to step, else to a multiple of step
	public int computeSampleSize(BitmapFactory.Options o, int minSide, int maxPixels, int step) {
		double w = o.outWidth, h = o.outHeight;
		// With a 4000x3000 image and maxPixels 1080*1920 = 2073600, lower = ceil(sqrt(12000000 /
		// 2073600)) = ceil(2.41) = 3.
		int lower = maxPixels < 0 ? 1 : (int) Math.ceil(Math.sqrt(w * h / maxPixels));
		int upper = minSide < 0 ? 128 : (int) Math.min(Math.floor(w / minSide), Math.floor(h / minSide));
		int size = upper < lower || minSide < 0 ? lower : upper;
		// Continuing the example with step 8: size 3 is at most 8, so r doubles 1, 2, 4 and 4 is
		// returned; a size of 10 would give (10 + 7) / 8 * 8 = 16.
		if (size <= step) {
			int r = 1;
			while (r < size)
				r <<= 1;
			return r;
		}
		return (size + step - 1) / step * step;
	}

	// a local image decoded down to about the screen's size, null if it cannot be read
	public Bitmap getBitmapFromLocalFile(String path, int step) {
		BitmapFactory.Options o = new BitmapFactory.Options();
		o.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, o);
		if (o.outWidth <= 0 || o.outHeight <= 0)
			return null;
		DisplayMetrics dm = context.getResources().getDisplayMetrics();
		o.inSampleSize = computeSampleSize(o, -1, dm.widthPixels * dm.heightPixels, step);
		o.inJustDecodeBounds = false;
		return BitmapFactory.decodeFile(path, o);
	}

	// shows a local file or http(s) URL in iv, decoded with inSampleSize sample; defRes (if not 0) meanwhile
	public void display(final ImageView iv, final String src, int defRes, final int sample,
			final ImageLoadedCallback cb) {
		if (defRes != 0)
			iv.setImageResource(defRes);
		pending.put(iv, src);
		// The sample is part of the key, so the same URL at samples 1 and 2 is cached as two
		// bitmaps, under url#1 and url#2.
		final String key = src + "#" + sample;
		// only remote images are cached: a local file may be rewritten under the same path
		final boolean remote = src != null && (src.startsWith("http://") || src.startsWith("https://"));
		Bitmap cached = remote ? cache.get(key) : null;
		if (cached != null || src == null || src.length() == 0
				|| (remote && !((BaseApplicationWithMapService<?>) context).isEnableImg())) {
			// Nothing to load: the view keeps its current image, and cb hears success for a cache
			// hit and fail otherwise.
			pending.remove(iv);
			show(iv, cached, cb);
			return;
		}
		pool.execute(new Runnable() {
			public void run() {
				File f = remote ? fetch(src) : new File(src);
				BitmapFactory.Options o = new BitmapFactory.Options();
				o.inSampleSize = Math.max(1, sample);
				final Bitmap bm = f == null ? null : BitmapFactory.decodeFile(f.getAbsolutePath(), o);
				handler.post(new Runnable() {
					public void run() {
						// Cached even when the view has moved on, so a later request for the same
						// URL and sample is a hit.
						if (remote)
							putCacheBitmap(key, bm);
						// A newer display call for this view replaced its pending source, so this
						// result is dropped.
						if (!src.equals(pending.get(iv)))
							return;
						pending.remove(iv);
						show(iv, bm, cb);
					}
				});
			}
		});
	}

	private static void show(ImageView iv, Bitmap bm, ImageLoadedCallback cb) {
		if (bm != null)
			iv.setImageBitmap(bm);
		if (cb != null) {
			if (bm != null)
				cb.imageLoadedSuccess();
			else
				cb.imageLoadedFail();
		}
	}

	private File fetch(String url) {
		// The file name is the URL's MD5 in hex, so each URL maps to one file that, once present,
		// is reused without downloading again.
		File f = new File(context.getCacheDir(), "img/" + MD5Util.GetMD5Code(url));
		if (!f.exists()) {
			f.getParentFile().mkdirs();
			try {
				IOUtil.download(url, f);
			} catch (IOException e) {
				CorePreferences.ERROR(e);
				return null;
			}
		}
		return f;
	}
}
