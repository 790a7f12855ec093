package com.teltario.api.request;

/**
 * Who owns a device: StatusCode 6 when nobody registered it, with OwnerShip_List [{Type, Model}].
 */
public class DeviceOwnershipRequest extends ApiRequest {
	public DeviceOwnershipRequest(String serialNumber) {
		super(PRODUCT + "product/ownership", "sn", serialNumber);
	}
}
