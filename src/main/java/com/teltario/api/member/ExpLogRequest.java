package com.teltario.api.member;

import com.teltario.api.request.ApiRequest;

/**
 * The member's experience history: {list:[{eventCode, exp, date}]}.
 */
public class ExpLogRequest extends ApiRequest {
	public ExpLogRequest() {
		super(MEMBER + "member/explog");
	}
}
