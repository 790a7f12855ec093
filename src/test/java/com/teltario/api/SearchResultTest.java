package com.teltario.api;

import static org.junit.Assert.assertEquals;

import com.teltario.ia.asusapp.MyGlobalVars;

import java.util.ArrayList;
import java.util.HashMap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.server.StandInServer;

/** The site search keeps each type in its own slot of search4Data (0 news, 1 products), as the search screens read them. */
@RunWith(RobolectricTestRunner.class)
public class SearchResultTest {

	@Test
	public void aSecondTypeKeepsTheFirstOnesResults() throws Exception {
		StandInServer.ensureStarted();
		MyGlobalVars.connectionAPI(RuntimeEnvironment.getApplication());
		MyGlobalVars.search4Data = new ArrayList<ArrayList<HashMap<String, String>>>();
		ArrayList<ArrayList<HashMap<String, String>>> shown = MyGlobalVars.search4Data;
		MyGlobalVars.Api.getSearchResult("book", "1", "0");
		MyGlobalVars.Api.getSearchResult("book", "1", "1");
		assertEquals(2, shown.get(1).size());
		assertEquals("Book 14", shown.get(1).get(0).get("ProductMarketName"));
		assertEquals(4, shown.get(0).size());
		// Ten a page: page 2 is past the two products and adds none.
		MyGlobalVars.Api.getSearchResult("book", "2", "1");
		assertEquals(2, shown.get(1).size());
	}
}
