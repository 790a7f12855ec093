package com.teltario.api.member;

import com.teltario.api.request.ApiRequest;

/**
 * The member card: {memberLevel, memberLevelName, memberCode, memberPoint, memberEffectivePoint, memberExp, memberNextLevelExp, memberExpiredTime}.
 */
public class MembershipRequest extends ApiRequest {
	public MembershipRequest(String memberId) {
		super(MEMBER + "member/membership", "memberId", memberId);
	}
}
