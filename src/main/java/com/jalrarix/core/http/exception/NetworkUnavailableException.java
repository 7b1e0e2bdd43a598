/*
 * Thrown before any request is sent when the device reports no network.
 */
package com.jalrarix.core.http.exception;

public class NetworkUnavailableException extends Exception {
	private static final long serialVersionUID = 1L;

	public NetworkUnavailableException(String message) {
		super(message);
	}
}
