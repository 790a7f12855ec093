package com.teltario.api.registration;

import com.teltario.api.request.ApiRequest;

/**
 * Who owns a device: StatusCode 6 when nobody registered it, with OwnerShip_List [{Type, Model}].
 */
public class OwnershipRequest extends ApiRequest {
	public OwnershipRequest(String serialNumber) {
		super(PRODUCT + "product/ownership", "sn", serialNumber);
	}
}
