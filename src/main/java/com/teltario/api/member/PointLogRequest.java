package com.teltario.api.member;

import com.teltario.api.request.ApiRequest;

/**
 * The member's point history: {list:[{eventCode, point, date}]}.
 */
public class PointLogRequest extends ApiRequest {
	public PointLogRequest() {
		super(MEMBER + "member/points");
	}

	/** One page (from 1) of the history. */
	public PointLogRequest(int page) {
		super(MEMBER + "member/points", "page", String.valueOf(page));
	}
}
