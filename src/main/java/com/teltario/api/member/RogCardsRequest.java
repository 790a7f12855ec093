package com.teltario.api.member;

import com.teltario.api.request.ApiRequest;

/**
 * The badge page's data: {cards:{...}, customTag:{...}, lang:{...}}.
 */
public class RogCardsRequest extends ApiRequest {
	public RogCardsRequest(String language) {
		super(MEMBER + "member/rog-cards", "lang", language);
	}
}
