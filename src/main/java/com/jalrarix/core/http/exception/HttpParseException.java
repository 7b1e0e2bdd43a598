/*
 * Thrown when an answer is not a JSON object or does not fit the bean; the cause holds the error.
 */
package com.jalrarix.core.http.exception;

public class HttpParseException extends Exception {
	private static final long serialVersionUID = 1L;

	public HttpParseException(String message, Throwable cause) {
		super(message, cause);
	}
}
