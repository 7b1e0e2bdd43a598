/*
 * Thrown when JSON cannot be copied into a bean; wraps the underlying reflection or number error.
 */
package com.jalrarix.core.reflect;

public class ReflectException extends Exception {
	private static final long serialVersionUID = 1L;

	public ReflectException(String message, Throwable cause) {
		super(message, cause);
	}
}
