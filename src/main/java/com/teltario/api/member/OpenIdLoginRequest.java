package com.teltario.api.member;

import com.teltario.api.request.ApiRequest;

/**
 * Login with an open id (type GM or FB): the session as LoginRequest, or {needSignUp, type, uid, email} for an open id with no account.
 */
public class OpenIdLoginRequest extends ApiRequest {
	public OpenIdLoginRequest(String type, String uid, String email) {
		super(MEMBER + "member/login/openid", "type", type, "uid", uid, "email", email);
	}
}
