package com.teltario.ivr.request;

/** The service's texts: live-chat link, survey thanks, feedback hint. */
public class TenantInfoRequest extends IvrRequest {

	public TenantInfoRequest() {
		super("tenantInfo");
	}
}
