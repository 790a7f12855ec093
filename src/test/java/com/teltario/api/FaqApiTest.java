/*
 * Checks the FAQ calls in order: the quick-service topics, the videos of the first topic, and a
 * keyword search whose result list narrows when a list of product filter codes is passed.
 */
package com.teltario.api;

import static org.junit.Assert.assertEquals;

import com.teltario.api.request.ApiRequest;
import com.teltario.ia.asusapp.MyGlobalVars;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.server.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class FaqApiTest {

	@Test
	public void topicsLeadToTheirVideosAndTheSearchNarrowsByFilter() throws Exception {
		StandInServer.ensureStarted();
		ArrayList<HashMap<String, String>> topics = MyGlobalVars.Api.getQuickService();
		assertEquals("Battery and charging", topics.get(0).get("Name"));
		// The static Api.getFaqTitles must return the same list as the instance call
		// getQuickService.
		assertEquals(topics, Api.getFaqTitles(new ApiRequest()));
		assertEquals(2, MyGlobalVars.Api.getQuickServiceVideo(topics.get(0).get("level")).size());

		String key = topics.get(0).get("faq_search_keyword");
		// The map holds the hits under SearchResult and the filter choices under FilterItem; the
		// second argument is the page.
		HashMap<String, ArrayList<HashMap<String, String>>> all = MyGlobalVars.Api.getSearchFAQ(key, "1");
		assertEquals(3, all.get("SearchResult").size());
		assertEquals(2, all.get("FilterItem").size());
		HashMap<String, ArrayList<HashMap<String, String>>> notebooks =
				MyGlobalVars.Api.getFilterSearchFAQResults(key, "1", new ArrayList<String>(Arrays.asList("NB")));
		// Filtering by NB keeps one of the three hits.
		assertEquals(1, notebooks.get("SearchResult").size());
		assertEquals("Notebook battery health", notebooks.get("SearchResult").get(0).get("Title"));
		// Page 2 of the same keyword search comes back empty.
		assertEquals(0, MyGlobalVars.Api.getFAQSearch(key, "2").size());
	}
}
