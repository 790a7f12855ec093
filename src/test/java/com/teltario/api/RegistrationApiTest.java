/*
 * Registers devices for a freshly signed-up member and checks the product list that results. One
 * test uses the ownership and register requests and then DeviceRegisterRequest on the same serial,
 * and reads the products and member points; the other test drives the URL-style calls
 * NewRegProductURL and creRegProductURL. Status codes are read as numbers in the first test and as
 * strings in the second.
 */
package com.teltario.api;

import static org.junit.Assert.assertEquals;

import com.teltario.api.member.LoginRequest;
import com.teltario.api.member.MembershipRequest;
import com.teltario.api.member.SignUpRequest;
import com.teltario.api.registration.OwnershipRequest;
import com.teltario.api.registration.RegisterDeviceRequest;
import com.teltario.api.request.DeviceRegisterRequest;
import com.teltario.ia.asusapp.MyGlobalVars;

import java.util.HashMap;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.server.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class RegistrationApiTest {

	/**
	 * Each call makes a new account from the clock, so products registered in one test never show
	 * up in another.
	 */
	private static void signUpAndLogIn() throws Exception {
		StandInServer.ensureStarted();
		String account = "reg" + System.nanoTime() + "@example.com";
		ApiClient.send(new SignUpRequest(new JSONObject().put("country", "TWN").put("login", account).put("passwd", "secret1")));
		ApiClient.send(new LoginRequest(account, "secret1"));
	}

	@Test
	public void registeredSerialShowsInMyProductsAndEarnsPoints() throws Exception {
		signUpAndLogIn();
		JSONObject owner = ApiClient.requestJson(new OwnershipRequest("N1AAA0000002"));
		// The ownership lookup gives StatusCode 6, the same code NewRegProductURL gives for an
		// unknown serial in the other test, yet it still names the model.
		assertEquals(6, owner.getInt("StatusCode"));
		assertEquals("B14", owner.getJSONArray("OwnerShip_List").getJSONObject(0).getString("Model"));

		// The first registration returns 1; registering the same serial again through
		// DeviceRegisterRequest returns 3.
		assertEquals(1, ApiClient.requestJson(new RegisterDeviceRequest("N1AAA0000002")).getInt("StatusCode"));
		assertEquals(3, ApiClient.send(new DeviceRegisterRequest("N1AAA0000002")).getInt("StatusCode"));

		// GetRegistedProduct must run before getMyProduct, which then holds only the one serial
		// registered above.
		MyGlobalVars.Api.GetRegistedProduct();
		assertEquals(1, MyGlobalVars.Api.getMyProduct().size());
		assertEquals("N1AAA0000002", MyGlobalVars.Api.getMyProduct().get(0).get("serial_no"));
		// Cus_id, left in ssoData by the log-in, picks the member whose points are read.
		assertEquals("100", ApiClient.send(new MembershipRequest(MyGlobalVars.ssoData.get("Cus_id"))).getString("memberPoint"));
	}

	@Test
	public void soapAndFormRegistrationsReportTheirStatus() throws Exception {
		signUpAndLogIn();
		MyGlobalVars.loginData.putAll(MyGlobalVars.ssoData);
		HashMap<String, String> unknown = MyGlobalVars.Api.NewRegProductURL("X0000000000");
		assertEquals("6", unknown.get("StatusCode"));
		assertEquals("1", MyGlobalVars.Api.NewRegProductURL("P1AAA0000002").get("StatusCode"));
		// NewRegProductURL accepted P1AAA0000002 just above, so creRegProductURL refuses it with
		// this message, while the new M1AAA0000002 succeeds.
		assertEquals("This serial number already registered", MyGlobalVars.Api.creRegProductURL("P1AAA0000002", "2024/01/02", "North Store", "1").get("Message"));
		assertEquals("1", MyGlobalVars.Api.creRegProductURL("M1AAA0000002", "2024/01/02", "North Store", "1").get("StatusCode"));
		MyGlobalVars.Api.GetRegistedProduct();
		// The unknown X0000000000 adds nothing, which leaves P1AAA0000002 and M1AAA0000002.
		assertEquals(2, MyGlobalVars.myProductsHashMap.size());
	}
}
