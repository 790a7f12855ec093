package com.teltario.api.member;

import com.teltario.api.request.ApiRequest;

/**
 * Texts a sign-up code to a phone.
 */
public class VerifyCodeRequest extends ApiRequest {
	public VerifyCodeRequest(String phone) {
		super(MEMBER + "member/verify-code", "phone", phone);
	}
}
