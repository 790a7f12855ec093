/*
 * Walks a member through a market event: sign up and log in with a fresh account, confirm the
 * event history is empty, find the event for a serial, check the serial, fill the event form,
 * upload an invoice image and submit. A second submit of the same values through
 * RegProduct_Register reports status 2, and the history then lists the event with its serial and
 * model.
 */
package com.teltario.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import com.teltario.api.error.ApiException;
import com.teltario.api.member.LoginRequest;
import com.teltario.api.member.SignUpRequest;
import com.teltario.api.request.MarketEventListRequest;
import com.teltario.api.request.MarketEventSerialRequest;
import com.teltario.api.request.SubmitFormRequest;
import com.teltario.api.request.UploadImageRequest;
import com.teltario.ia.asusapp.MyGlobalVars;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.server.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class MarketEventApiTest {

	@Test
	public void aJoinedEventShowsInTheMembersHistoryOncePerSerial() throws Exception {
		StandInServer.ensureStarted();
		// System.nanoTime makes the address new on each run, so the sign-up never meets an already
		// registered account.
		String account = "event" + System.nanoTime() + "@example.com";
		ApiClient.send(new SignUpRequest(new JSONObject().put("country", "TWN").put("login", account).put("passwd", "secret1")));
		ApiClient.send(new LoginRequest(account, "secret1"));
		try {
			// An empty history arrives as an ApiException rather than as an empty list.
			ApiClient.execute(new MarketEventListRequest());
			fail("a member without sign-ups has no history");
		} catch (ApiException expected) {
			// the screen shows "no events"
		}

		JSONArray events = MyGlobalVars.Api.RegProduct_getActivity("-1", "1", "N1AAA0000001").getJSONArray("data");
		assertEquals(1, events.length());
		String eventId = events.getJSONObject(0).getString("id");
		// The event is checked against two serials: P1AAA0000001 gives status 2, while
		// N1AAA0000001, the serial the event was found by, gives 0 along with the form fields in
		// data.
		assertEquals(2, ApiClient.queryJson(new MarketEventSerialRequest(eventId, "P1AAA0000001")).getInt("status"));
		JSONObject form = ApiClient.queryJson(new MarketEventSerialRequest(eventId, "N1AAA0000001"));
		assertEquals(0, form.getInt("status"));

		HashMap<String, String> values = new HashMap<String, String>();
		JSONArray fields = form.getJSONArray("data");
		for (int i = 0; i < fields.length(); i++) {
			JSONObject field = fields.getJSONObject(i);
			// Each field keeps its given value, and an empty value is filled with "1" so that no
			// field is submitted blank.
			values.put(field.getString("name"), field.getString("value").isEmpty() ? "1" : field.getString("value"));
		}
		JSONArray roads = MyGlobalVars.Api.RegProduct_getTWCity_District();
		// The first key of the first entry is taken as the city; its first district goes to
		// RegProduct_getCityArea, and the first area returned is appended to the city to make the
		// address.
		String city = roads.getJSONObject(0).keys().next();
		values.put("address", city + MyGlobalVars.Api.RegProduct_getCityArea(city, roads.getJSONObject(0).getJSONArray(city).getString(0)).get(0));
		// The upload returns in data the value that the invoice field carries.
		values.put("invoice", ApiClient.requestJSONObject(new UploadImageRequest("/9j/4AAQSkZJRg==")).getString("data"));
		values.put("ActivityId", eventId);
		assertEquals(0, ApiClient.requestJSONObject(new SubmitFormRequest(values)).getInt("status"));
		// Submitting the same values a second time gives status 2, so the serial joins the event
		// only once.
		assertEquals(2, MyGlobalVars.Api.RegProduct_Register(values).getInt("status"));

		JSONObject joined = ApiClient.execute(new MarketEventListRequest()).getJSONArray("data").getJSONObject(0);
		assertEquals("N1AAA0000001", joined.getString("sn"));
		assertEquals("B14", joined.getString("model"));
		assertEquals(1, MyGlobalVars.Api.RegProduct_getCudidActivity().getJSONArray("data").length());
	}
}
