package com.teltario.api.member;

import com.teltario.api.request.ApiRequest;

/**
 * The member's experience history: {list:[{eventCode, exp, date}]}.
 */
public class ExpLogRequest extends ApiRequest {
	public ExpLogRequest() {
		super(MEMBER + "member/explog");
	}

	/** One page (from 1) of the history. */
	public ExpLogRequest(int page) {
		super(MEMBER + "member/explog", "page", String.valueOf(page));
	}
}
