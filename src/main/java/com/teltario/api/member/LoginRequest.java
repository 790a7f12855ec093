package com.teltario.api.member;

import com.teltario.api.request.ApiRequest;

/**
 * Login with an account (email or phone) and password: the session {token, ticket, memberId, customerId, userId, accountName, name, nickName, memberCode, email, countryCode, hasPassword}.
 */
public class LoginRequest extends ApiRequest {
	public LoginRequest(String account, String password) {
		super(MEMBER + "member/login", "account", account, "password", password);
	}
}
