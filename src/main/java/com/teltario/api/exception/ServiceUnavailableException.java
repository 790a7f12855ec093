package com.teltario.api.exception;

/**
 * The server could not be reached or gave no reply.
 */
public class ServiceUnavailableException extends ApiException {
	public ServiceUnavailableException(String message) {
		super(0, message);
	}
}
