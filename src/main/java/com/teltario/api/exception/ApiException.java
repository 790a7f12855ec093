package com.teltario.api.exception;

/**
 * The server answered a request with an error status; the message is its reply text.
 */
public class ApiException extends Exception {
	private final int statusCode;

	public ApiException(int statusCode, String message) {
		super(message);
		this.statusCode = statusCode;
	}

	public int getStatusCode() {
		return statusCode;
	}
}
