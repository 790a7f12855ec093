package com.teltario.api.model;

import com.teltario.api.request.ApiRequest;

/**
 * Checks the signed-in member's current password.
 */
public class VerifyPasswordRequest extends ApiRequest {
	public VerifyPasswordRequest(String password) {
		super(MEMBER + "member/password/verify", "password", password);
	}
}
