package com.teltario.api.model;

import com.teltario.api.request.JsonFormRequest;

import org.json.JSONObject;

/**
 * Saves the signed-in member's profile fields (SSO key names).
 */
public class UpdateProfileRequest extends JsonFormRequest {
	public UpdateProfileRequest(JSONObject profile) {
		super(MEMBER + "member/profile", profile);
	}
}
