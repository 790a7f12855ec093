package com.teltario.api.member;

import com.teltario.api.request.ApiRequest;

/**
 * The signed-in member's rewards: {space, action, job, lottery}, each a list of rows.
 */
public class MemberRewardRequest extends ApiRequest {
	public MemberRewardRequest() {
		super(MEMBER + "member/reward");
	}
}
