package com.teltario.api.request;

/**
 * The member's market-event sign-ups: {status, data: [{id, name, model, sn, text, pic}]}.
 */
public class MarketEventListRequest extends ApiRequest {
	public MarketEventListRequest() {
		super(EVENT + "history");
	}
}
