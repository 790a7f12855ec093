/*
 * A checked exception that can carry a status code alongside its message.
 */
package com.teltario.asusapi_lib.AsusApi.CustomException;

public class ResultCodeErrorException extends Exception {

	/**
	 * Set only by the two-argument constructor; it stays null otherwise.
	 */
	public String statusCode;

	public ResultCodeErrorException(){
	}

	public ResultCodeErrorException(String detailMessage) {
		super(detailMessage);
	}

	/**
	 * Builds a message such as "StatusCode: 500 ,Msg: fail".
	 */
	public ResultCodeErrorException(String statusCode, String detailMessage) {
		super("StatusCode: " + statusCode + " ,Msg: " + detailMessage);
		this.statusCode = statusCode;
	}
}
