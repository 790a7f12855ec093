package com.teltario.api.member;

import com.teltario.api.request.ApiRequest;

/**
 * The ways to earn points: {list:[{eventCode, title, point, noteLink}]}.
 */
public class PointEventsRequest extends ApiRequest {
	public PointEventsRequest() {
		super(MEMBER + "member/point-events");
	}
}
