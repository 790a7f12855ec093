package com.teltario.api.servicecenter;

import com.teltario.api.request.ApiRequest;

/**
 * The product filter of the service-centre map: a JSON array of {id, name}.
 */
public class ServiceCenterRequest extends ApiRequest {
	public ServiceCenterRequest() {
		super("http://support.vendor.example/mobile_app/servicecenter_filter.aspx");
	}
}
