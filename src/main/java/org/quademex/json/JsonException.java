/*
 * Carries either a message or a cause, so callers catch one unchecked type for any engine failure.
 */
package org.quademex.json;

/**
 * Unchecked exception for every failure of a JSON engine.
 * 
 */
public class JsonException extends RuntimeException {
	private static final long serialVersionUID = 1L;

	public JsonException(String message) {
		super(message);
	}

	public JsonException(Throwable cause) {
		super(cause);
	}
}
