package com.teltario.api.member;

import com.teltario.api.request.ApiRequest;

/**
 * The signed-in member's profile (SSO key names).
 */
public class ProfileRequest extends ApiRequest {
	public ProfileRequest() {
		super(MEMBER + "member/profile");
	}
}
