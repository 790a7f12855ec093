/*
 * Reads the app settings through ApiClient.getJson as a Gson JsonObject and checks two nested
 * values: the first insured model in GlobalSetting, and the device insurance flag under content
 * for the en_GB locale.
 */
package com.teltario.api;

import static org.junit.Assert.assertEquals;

import com.google.gson.JsonObject;
import com.teltario.api.request.SettingsRequest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.server.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class SettingsApiTest {

	@Test
	public void settingsListTheInsuredModelsAndRegions() throws Exception {
		StandInServer.ensureStarted();
		JsonObject settings = ApiClient.getJson(new SettingsRequest());
		assertEquals("P6", settings.getAsJsonObject("GlobalSetting").getAsJsonArray("DeviceInsuranceModelList")
				.get(0).getAsJsonObject().get("Model").getAsString());
		// With Gson, get returns null for a missing key and getAsBoolean would then throw, so this
		// also proves the key is present.
		assertEquals(false, settings.getAsJsonObject("content").getAsJsonObject("en_GB").get("DeviceInsurance").getAsBoolean());
	}
}
