package com.teltario.api.registration;

import com.teltario.api.request.ApiRequest;

/**
 * Registers a device to the signed-in member: StatusCode 1 done, 3 already registered, 6 unknown serial.
 */
public class RegisterDeviceRequest extends ApiRequest {
	public RegisterDeviceRequest(String serialNumber) {
		super(PRODUCT + "product/register", "sn", serialNumber);
	}
}
