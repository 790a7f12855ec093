package com.teltario.api.request;

/**
 * Registers a device to the signed-in member, as DeviceRegisterRequest.
 */
public class RegisterRequest extends ApiRequest {
	public RegisterRequest(String serialNumber) {
		super(PRODUCT + "product/register", "sn", serialNumber);
	}
}
