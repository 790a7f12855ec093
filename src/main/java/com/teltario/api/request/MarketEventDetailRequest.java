package com.teltario.api.request;

/**
 * One market event: {status, data: JSON text {info, content, link, img}}, or status != 0 and the
 * message in data.
 */
public class MarketEventDetailRequest extends ApiRequest {
	public MarketEventDetailRequest(String id) {
		super(EVENT + "activity", "id", id);
	}
}
