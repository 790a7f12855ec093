package com.teltario.api.member;

import com.teltario.api.request.JsonFormRequest;

import org.json.JSONObject;

/**
 * Sign-up: {country, login (email or phone), birthdate "yyyy/M/d", passwd} plus the texted code
 * for a phone, or {openid_type, openid_uid} for an open id. The reply echoes the fields; an error
 * carries {descr}.
 */
public class SignUpRequest extends JsonFormRequest {
	public SignUpRequest(JSONObject fields) {
		super(MEMBER + "member/signup", fields);
	}
}
