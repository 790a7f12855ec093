package com.teltario.api.request;

/**
 * Registers a device to the signed-in member: StatusCode 1 done, 3 already registered, 6 unknown serial.
 */
public class DeviceRegisterRequest extends ApiRequest {
	public DeviceRegisterRequest(String serialNumber) {
		super(PRODUCT + "product/register", "sn", serialNumber);
	}
}
