package com.teltario.api.news;

import com.teltario.api.request.ApiRequest;

/**
 * One news item by its hashed id: the rows of the news list call, with NewsContent.
 */
public class NewsDetailRequest extends ApiRequest {
	public NewsDetailRequest(String newsHashedId) {
		super();
		params.put("NewsHashedid", newsHashedId);
	}
}
