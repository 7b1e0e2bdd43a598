/*
 * Thrown for a transport failure or a status other than 200; the cause is the IOException or null.
 */
package com.jalrarix.core.http.exception;

public class HtppApiException extends Exception {
	private static final long serialVersionUID = 1L;

	public HtppApiException(String message, Throwable cause) {
		super(message, cause);
	}
}
