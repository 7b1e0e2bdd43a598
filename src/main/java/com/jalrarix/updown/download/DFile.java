/*
 * Carries a download's source url, its destination path and a status that the downloader updates
 * when the fetch ends.
 */
package com.jalrarix.updown.download;

/**
 * A file fetched from url to the local path localFileUri. type: TYPE_LOADING, TYPE_FAILED or
 * TYPE_DONE (3).
 */
public class DFile {
	public static final int TYPE_LOADING = 1;
	public static final int TYPE_FAILED = 2;
	public static final int TYPE_DONE = 3;
	private String url;
	private String localFileUri;
	/**
	 * volatile because a worker thread writes the status while other threads may poll it.
	 */
	private volatile int type;

	public DFile(String url, String localFileUri, int type) {
		this.url = url;
		this.localFileUri = localFileUri;
		this.type = type;
	}

	public String getUrl() {
		return url;
	}

	public String getLocalFileUri() {
		return localFileUri;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}
}
