package com.jalrarix.im.client;

/**
 * Result of a send: IMManager.RESULT_SUCCESS (31) or another code on failure.
 */
public interface IMBigDataTransListener {
	void onResult(int result);
}
