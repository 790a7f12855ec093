package com.teltario.api.error;

/**
 * The same error as com.teltario.api.exception.ApiException, under the name some screens catch.
 * ApiClient throws this one, so it matches either name.
 */
public class ApiException extends com.teltario.api.exception.ApiException {
	public ApiException(int statusCode, String message) {
		super(statusCode, message);
	}
}
