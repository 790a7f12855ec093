package com.teltario.api.model;

import com.teltario.api.request.ApiRequest;

/**
 * Sets a new password for the signed-in member.
 */
public class ChangePasswordRequest extends ApiRequest {
	public ChangePasswordRequest(String password) {
		super(MEMBER + "member/password", "password", password);
	}
}
