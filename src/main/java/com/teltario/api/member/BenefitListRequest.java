package com.teltario.api.member;

import com.teltario.api.request.ApiRequest;

/**
 * The benefits of the member's level: {list:[{level, title, description}]}.
 */
public class BenefitListRequest extends ApiRequest {
	public BenefitListRequest() {
		super(MEMBER + "member/benefits");
	}
}
