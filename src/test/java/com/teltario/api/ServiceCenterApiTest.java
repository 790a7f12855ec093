/*
 * Tests service centre lookups: area codes for a country, the centres of one area, and centres
 * ordered by distance from a point. Coordinates become an address through CoorToAddr and
 * handleJSON2, and that address becomes lat and lon again through AddrToCoor and handleJSON.
 */
package com.teltario.api;

import static org.junit.Assert.assertEquals;

import com.teltario.api.newApi.GoogleGeoCodingApi;
import com.teltario.api.servicecenter.ServiceCenterRequest;
import com.teltario.ia.asusapp.MyGlobalVars;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.server.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class ServiceCenterApiTest {

	@Test
	public void centresComeByAreaAndNearestFirstAroundAPlace() throws Exception {
		StandInServer.ensureStarted();
		assertEquals(2, MyGlobalVars.Api.qryAreaCode("CHN", "zh-cn").size());
		// The call returns nothing to the test; it fills MyGlobalVars.serviceCenterData, which the
		// assertions read.
		MyGlobalVars.Api.qryResellerFromAreaID("CHN", "310000");
		assertEquals(1, MyGlobalVars.serviceCenterData.size());
		assertEquals("Shanghai Xujiahui Service Centre", MyGlobalVars.serviceCenterData.get(0).get("SC_NAME"));

		String address = GoogleGeoCodingApi.handleJSON2(GoogleGeoCodingApi.CoorToAddr("24.16,120.64", "en"));
		assertEquals("No. 88, Taiwan Boulevard Sec. 3, Xitun District, Taichung City", address);
		// AddrToCoor runs twice, once for each coordinate.
		String lat = GoogleGeoCodingApi.handleJSON(GoogleGeoCodingApi.AddrToCoor(address)).get("lat");
		String lon = GoogleGeoCodingApi.handleJSON(GoogleGeoCodingApi.AddrToCoor(address)).get("lon");
		// The point is the geocoded Taichung address, so the Taichung centre must come first among
		// the three.
		MyGlobalVars.Api.qryServiceCenterInfoByLastUpdate("2011/11/01", "TWN", lat, lon, "Kilometers");
		assertEquals(3, MyGlobalVars.serviceCenterData.size());
		assertEquals("Taichung Service Centre", MyGlobalVars.serviceCenterData.get(0).get("SC_NAME"));
		// ServiceCenterRequest returns a JSON array whose first entry is named Notebooks.
		assertEquals("Notebooks", ApiClient.requestJsonArray(new ServiceCenterRequest()).getJSONObject(0).getString("name"));
	}
}
