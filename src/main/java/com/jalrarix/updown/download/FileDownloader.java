/*
 * Deduplicates concurrent downloads by url. The first request registers a DFile in the loading map
 * and queues a fetch, and later requests for the same url receive that same DFile to poll. The
 * fetch runs on the shared pool, marks the DFile done or failed and removes it from the map under
 * the class lock. Only on success does it call the listener, from the worker thread.
 */
package com.jalrarix.updown.download;

import android.util.Log;

import com.jalrarix.core.util.store.IOUtil;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Fetches files over HTTP into local files, each url once at a time, on two worker threads.
 */
public class FileDownloader {
	private static final String LOGTAG = "FileDownloader";
	/**
	 * Two workers; further downloads wait in the pool's queue.
	 */
	private static final ExecutorService pool = Executors.newFixedThreadPool(2);
	/**
	 * Guarded by the class lock, which both the synchronized download method and the block in
	 * fetch take.
	 */
	private static final Map<String, DFile> loading = new HashMap<String, DFile>();

	public interface Listener {
		void onDownloaded(DFile file);
	}

	/**
	 * Returns the finished file if target exists; otherwise the running download of url, starting
	 * one if none runs. The listener hears of a download this call started.
	 */
	public static synchronized DFile download(String url, File target, final Listener listener) {
		if (target.exists())
			return new DFile(url, target.getAbsolutePath(), DFile.TYPE_DONE);
		// Keyed by url alone, so a second call with a different target receives the first call's
		// DFile and path.
		DFile file = loading.get(url);
		if (file == null) {
			final DFile newFile = new DFile(url, target.getAbsolutePath(), DFile.TYPE_LOADING);
			loading.put(url, newFile);
			pool.execute(new Runnable() {
				@Override
				public void run() {
					fetch(newFile, listener);
				}
			});
			file = newFile;
		}
		return file;
	}

	private static void fetch(DFile file, Listener listener) {
		try {
			IOUtil.download(file.getUrl(), new File(file.getLocalFileUri()));
			file.setType(DFile.TYPE_DONE);
		} catch (IOException e) {
			Log.e(LOGTAG, "download failed: " + file.getUrl(), e);
			file.setType(DFile.TYPE_FAILED);
		}
		// Removed only after the status is set, so a failed url can be requested again by a later
		// call.
		synchronized (FileDownloader.class) {
			loading.remove(file.getUrl());
		}
		// Runs on the worker thread and outside the lock; failures reach callers only through the
		// polled status.
		if (file.getType() == DFile.TYPE_DONE)
			listener.onDownloaded(file);
	}
}
