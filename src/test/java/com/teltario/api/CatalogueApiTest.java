/*
 * Drives the catalogue API against StandInServer, from product lines down to one product, its
 * detail, nearby stores, grouped specs, search and hot products, and checks the values its data
 * yields.
 */
package com.teltario.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.teltario.api.exception.ApiException;
import com.teltario.api.product.ProductLevel3ListRequest;
import com.teltario.api.request.ProductDetailRequest;
import com.teltario.api.request.ProductLevel2Request;
import com.teltario.api.request.ProductLinesRequest;
import com.teltario.api.request.StoreLocationRequest;
import com.teltario.ia.asusapp.MyGlobalVars;

import java.util.ArrayList;
import java.util.HashMap;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.server.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class CatalogueApiTest {

	@Before
	public void setUp() throws Exception {
		StandInServer.ensureStarted();
	}

	@Test
	public void browseFromLinesToAProduct() throws Exception {
		ArrayList<HashMap<String, String>> lines = ApiClient.requestList(new ProductLinesRequest());
		assertEquals("Notebooks", lines.get(0).get("ProductLineName"));
		// Line "2" yields two level-3 groups; line "3" has none, which requestList reports as an
		// ApiException rather than an empty list.
		ArrayList<HashMap<String, String>> level3 = ApiClient.requestList(new ProductLevel2Request("2"));
		assertEquals(2, level3.size());
		try {
			ApiClient.requestList(new ProductLevel2Request("3"));
			fail("a line without level 3 must fail");
		} catch (ApiException expected) {
		}
		ArrayList<HashMap<String, String>> products = ApiClient.requestList(new ProductLevel3ListRequest("2", "22"));
		assertEquals(1, products.size());
		assertEquals("Strike 15", products.get(0).get("ProductName"));

		HashMap<String, String> detail = ApiClient.requestMap(new ProductDetailRequest("NB14A"));
		assertEquals("Book 14", detail.get("model_name"));
		// Only the start of the image URL is fixed, so any suffix after the model name passes.
		assertTrue(detail.get("Image").startsWith("http://www.product-site.example/img/NB14A"));
		// The store search takes the model and two coordinates as strings, and two stores are
		// expected for them.
		assertEquals(2, ApiClient.getStoreList(new StoreLocationRequest("NB14A", "121.56", "25.03")).size());
	}

	@Test
	public void specsComeGroupedByName() throws Exception {
		// Specs are keyed by group name and then item name; Weight is found under "spec_item"
		// rather than a named group.
		HashMap<String, HashMap<String, String>> specs = MyGlobalVars.Api.getProductSpec("NB14A");
		assertEquals("1920 x 1080", specs.get("Display").get("Resolution"));
		assertEquals("16 GB", specs.get("Memory").get("RAM"));
		assertEquals("1.0 kg", specs.get("spec_item").get("Weight"));
	}

	@Test
	public void searchAndHotProducts() throws Exception {
		ArrayList<HashMap<String, String>> found = MyGlobalVars.Api.getSearchProductResult("book", "1");
		assertEquals(2, found.size());
		// The call's own result is not checked; it fills the shared
		// MyGlobalVars.HotProductNodeArray, which the test reads instead.
		MyGlobalVars.Api.getHotProduct("2");
		assertEquals(2, MyGlobalVars.HotProductNodeArray.size());
		MyGlobalVars.Api.getProductInformation("NB14A", "0");
		assertEquals(2, MyGlobalVars.productInformationArray.size());
		assertEquals("Light 14 inch notebook", MyGlobalVars.ProductFeature);
		// A second product call overwrites the shared ProductFeature, so it now holds the text of
		// the model asked for last.
		MyGlobalVars.Api.getProductInformation("NB16A", "0");
		assertEquals("Large screen notebook", MyGlobalVars.ProductFeature);
	}
}
