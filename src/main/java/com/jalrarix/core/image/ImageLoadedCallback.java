/*
 * Told at most once per loader request whether a bitmap was shown.
 */
package com.jalrarix.core.image;

public interface ImageLoadedCallback {
	void imageLoadedSuccess();

	void imageLoadedFail();
}
