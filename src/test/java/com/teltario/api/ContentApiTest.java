/*
 * Exercises the content calls of MyGlobalVars.Api and ApiClient against the server that
 * StandInServer.ensureStarted brings up: paged news, one news detail, a video list and the home
 * CIO tabs. Results land in shared static lists on MyGlobalVars, so each test clears or replaces
 * the list it reads before making the calls that fill it. The second test also fetches one article
 * page ten times through SelderioHttpGet and checks that the article then leads the member tab.
 */
package com.teltario.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.selderio.http.SelderioHttpGet;
import com.teltario.api.news.NewsDetailRequest;
import com.teltario.api.request.ApiRequest;
import com.teltario.ia.asusapp.MyGlobalVars;

import java.util.ArrayList;
import java.util.HashMap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.server.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class ContentApiTest {

	/**
	 * Builds a map from alternating key and value arguments, so params("index", "1") gives
	 * {index=1}; an odd count of arguments throws ArrayIndexOutOfBoundsException at kv[i + 1].
	 */
	private static HashMap<String, String> params(String... kv) {
		HashMap<String, String> map = new HashMap<String, String>();
		for (int i = 0; i < kv.length; i += 2) {
			map.put(kv[i], kv[i + 1]);
		}
		return map;
	}

	@Test
	public void newsPagesAddUpAndOneNewsHasItsText() throws Exception {
		StandInServer.ensureStarted();
		// getNewsList adds to this shared list, so it must start empty for the two pages to add up
		// to exactly 12.
		MyGlobalVars.indexNewsData.clear();
		MyGlobalVars.Api.getNewsList(params("index", "1"));
		MyGlobalVars.Api.getNewsList(params("index", "2"));
		assertEquals(12, MyGlobalVars.indexNewsData.size());
		// Entry 7 of the twelve supplies both the id for the detail request and the text the
		// detail must match.
		String id = MyGlobalVars.indexNewsData.get(7).get("NewsHashedid");
		ArrayList<HashMap<String, String>> detail = ApiClient.requestList(new NewsDetailRequest(id));
		assertEquals(MyGlobalVars.indexNewsData.get(7).get("NewsContent"), detail.get(0).get("NewsContent"));

		ArrayList<HashMap<String, String>> videos = ApiClient.fetchList(new ApiRequest(2));
		assertEquals(2, videos.size());
		assertEquals("http://www.youtube.com/watch?v=vid0001", videos.get(0).get("youtubeLink"));
	}

	@Test
	public void homeCioTabsFillByCategoryAndReadArticlesRiseInTheMemberTab() throws Exception {
		StandInServer.ensureStarted();
		MyGlobalVars.Api.getHomeCIOcategory();
		MyGlobalVars.Api.setHomeCIO();
		// setHomeCIO builds one tab per category plus two more, so it must run after
		// getHomeCIOcategory has filled homeCIOcategoryData.
		assertEquals(MyGlobalVars.homeCIOcategoryData.size() + 2, MyGlobalVars.HomeCIO.size());
		// The last argument is the tab that receives the articles, which is why tab 3 is checked
		// next; the category is the id of the second entry in homeCIOcategoryData.
		MyGlobalVars.Api.getHomeCIOByIndex(params("pg", "1", "n", "10", "cat", MyGlobalVars.homeCIOcategoryData.get(1).get("id")), 3);
		assertEquals(2, MyGlobalVars.HomeCIO.get(3).size());

		MyGlobalVars.categoryData = new ArrayList<HashMap<String, String>>();
		MyGlobalVars.Api.getHomeCIO(params("st", "phones"));
		assertEquals(1, MyGlobalVars.categoryData.size());
		String url = MyGlobalVars.categoryData.get(0).get("url");
		// The article must not lead the member tab yet, or the final assertion would pass without
		// the reads having had any effect.
		assertTrue(!url.equals(memberTabFirst()));
		// Ten reads, each required to answer HTTP 200, push this article to the top of the member
		// tab.
		for (int i = 0; i < 10; i++) {
			assertEquals(200, SelderioHttpGet.getResponse(url).getStatusLine().getStatusCode());
		}
		assertEquals(url, memberTabFirst());
	}

	/** The first article of the member tab, which lists the most read first. */
	private static String memberTabFirst() {
		// getHomeCIO writes into categoryData, so a fresh list keeps results from an earlier call
		// from coming first.
		MyGlobalVars.categoryData = new ArrayList<HashMap<String, String>>();
		MyGlobalVars.Api.getHomeCIO(params("n", "10", "cid", "1001"));
		return MyGlobalVars.categoryData.get(0).get("url");
	}
}
