package com.teltario.api;

import android.util.Log;

import com.teltario.api.error.ApiException;
import com.teltario.api.request.ApiRequest;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * The FAQ topics of the newer FAQ screen, from the same call as APIClass.getQuickService: {Name,
 * level, URL, faq_search_keyword, img}. No reply throws IOException, no topics ApiException.
 */
public class Api {

	public static ArrayList<HashMap<String, String>> getFaqTitles(ApiRequest request) throws Exception {
		Log.d("myasus", "<Api><getFaqTitles><In>");
		GetQuickService api = new GetQuickService();
		if (!api.Start()) {
			throw new IOException(api.getErrorMsg());
		}
		if (api.getCategory().isEmpty()) {
			throw new ApiException(0, "no FAQ topics");
		}
		return api.getCategory();
	}
}
