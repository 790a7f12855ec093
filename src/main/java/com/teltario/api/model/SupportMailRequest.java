package com.teltario.api.model;

import com.teltario.api.request.ApiRequest;

/**
 * A mail to customer service, which opens a support case: row 0 of the answer is {StatusCode
 * ("1" ok), Message (the case id, or the error text)}.
 */
public class SupportMailRequest extends ApiRequest {
	public SupportMailRequest(String name, String email, String phone, String countryCode, String countryName,
			String subject, String questionType, String content) {
		super(SUPPORT + "SendMail", "name", name, "email", email, "phone", phone, "countryCode", countryCode,
				"countryName", countryName, "subject", subject, "questionType", questionType, "content", content);
	}
}
