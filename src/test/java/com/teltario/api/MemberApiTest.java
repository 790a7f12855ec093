/*
 * Tests member accounts through ApiClient: e-mail sign-up and log-in, reading and updating the
 * profile, phone sign-up with a texted code, changing the password, and the education list. Log-in
 * leaves its ticket in MyGlobalVars.loginData or ssoData, so setUp clears both before each test,
 * and later requests in a test depend on the session left by the log-in before them. Refused
 * requests are checked through apiError, which returns the server's message.
 */
package com.teltario.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.teltario.api.error.ApiException;
import com.teltario.api.member.LoginRequest;
import com.teltario.api.member.SignUpRequest;
import com.teltario.api.member.VerifyCodeRequest;
import com.teltario.api.model.ChangePasswordRequest;
import com.teltario.api.model.EducationItem;
import com.teltario.api.model.EducationListRequest;
import com.teltario.api.model.GetTicketRequest;
import com.teltario.api.model.ParseProfileRequest;
import com.teltario.api.model.UpdateProfileRequest;
import com.teltario.api.model.VerifyPasswordRequest;
import com.teltario.ia.asusapp.MyGlobalVars;

import java.util.ArrayList;
import java.util.Map;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.server.MemberFamily;
import standin.server.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class MemberApiTest {

	@Before
	public void setUp() throws Exception {
		StandInServer.ensureStarted();
		// Clearing the shared login maps keeps a ticket from an earlier test from being read as
		// this test's ticket.
		MyGlobalVars.loginData.clear();
		MyGlobalVars.ssoData.clear();
	}

	/**
	 * Uses the same alternating key and value pairs as a map builder, but builds a JSONObject for
	 * the request body.
	 */
	private static JSONObject fields(String... kv) throws Exception {
		JSONObject json = new JSONObject();
		for (int i = 0; i < kv.length; i += 2) {
			json.put(kv[i], kv[i + 1]);
		}
		return json;
	}

	/**
	 * Returns the message of the ApiException the call must throw; success fails the test, and any
	 * other exception is rethrown wrapped in an AssertionError so it is not taken for a refusal by
	 * the server.
	 */
	private static String apiError(ApiRequestCall call) {
		try {
			call.run();
			fail("the server accepted it");
			// Never reached, since fail always throws; the method still needs a return on this
			// path.
			return null;
		} catch (ApiException e) {
			return e.getMessage();
		} catch (Exception e) {
			throw new AssertionError(e);
		}
	}

	/**
	 * Works like Runnable but may throw checked exceptions, so the lambdas can call ApiClient.send
	 * directly.
	 */
	private interface ApiRequestCall {
		void run() throws Exception;
	}

	@Test
	public void signUpLogInThenReadAndUpdateTheProfile() throws Exception {
		String account = "member" + System.nanoTime() + "@example.com";
		ApiClient.send(new SignUpRequest(fields("country", "TWN", "login", account, "birthdate", "1995/3/7", "passwd", "secret1")));
		// A second sign-up with the same login must be refused.
		assertTrue(apiError(() -> ApiClient.send(new SignUpRequest(fields("country", "TWN", "login", account,
				"birthdate", "1995/3/7", "passwd", "secret1")))).contains("This account already registered"));
		assertTrue(apiError(() -> ApiClient.send(new LoginRequest(account, "wrong1"))).contains("password error"));

		ApiClient.send(new LoginRequest(account, "secret1"));
		String ticket = MyGlobalVars.loginData.get("Ticket");
		Map<String, String> profile = ApiClient.fetchMap(new ParseProfileRequest(ticket));
		assertEquals(account, profile.get("LoginID"));
		assertEquals("TWN", profile.get("Country"));
		// The birthdate sent as 1995/3/7 comes back in ISO form, with the month and day
		// zero-padded and a midnight time.
		assertEquals("1995-03-07T00:00:00", profile.get("Birthdate"));

		ApiClient.send(new UpdateProfileRequest(fields("first_name", "Mei", "Country", "JPN", "Ticket", ticket)));
		// The profile is read again with a new ticket from GetTicketRequest, so the checks see the
		// stored values.
		profile = ApiClient.fetchMap(new ParseProfileRequest(ApiClient.fetchString(new GetTicketRequest())));
		assertEquals("Mei", profile.get("FirstName"));
		assertEquals("JPN", profile.get("Country"));
	}

	@Test
	public void phoneSignUpNeedsTheTextedCode() throws Exception {
		// "09" is followed by the clock's last eight digits; leading zeros are dropped, so a
		// remainder of 123 gives "09123" and the length can vary.
		String phone = "09" + (System.nanoTime() % 100000000L);
		ApiClient.send(new VerifyCodeRequest(phone));
		assertTrue(apiError(() -> ApiClient.send(new SignUpRequest(fields("country", "TWN", "login", phone,
				"passwd", "secret1", "code", "000000x")))).contains("verify code error"));
		ApiClient.send(new SignUpRequest(fields("country", "TWN", "login", phone, "passwd", "secret1",
				"code", MemberFamily.lastSms(phone))));
		ApiClient.send(new LoginRequest(phone, "secret1"));
		// A non-empty ticket shows that the phone log-in succeeded.
		assertTrue(MyGlobalVars.ssoData.get("Ticket").length() > 0);
	}

	@Test
	public void changePasswordChecksTheOldOne() throws Exception {
		String account = "pw" + System.nanoTime() + "@example.com";
		ApiClient.send(new SignUpRequest(fields("country", "TWN", "login", account, "passwd", "secret1")));
		ApiClient.send(new LoginRequest(account, "secret1"));
		// The message is ignored; only the ApiException is required, so a wrong old password must
		// be refused.
		apiError(() -> ApiClient.send(new VerifyPasswordRequest("nope12")));
		// The old password is verified first, and the change request then carries only the new
		// one.
		ApiClient.send(new VerifyPasswordRequest("secret1"));
		ApiClient.send(new ChangePasswordRequest("secret2"));
		// After the change the old password must fail and the new one must succeed.
		apiError(() -> ApiClient.send(new LoginRequest(account, "secret1")));
		ApiClient.send(new LoginRequest(account, "secret2"));
	}

	@Test
	public void educationOptionsComeAsItems() throws Exception {
		// fetchList yields typed EducationItem objects here rather than maps.
		ArrayList<EducationItem> items = ApiClient.fetchList(new EducationListRequest());
		assertEquals(3, items.size());
		boolean found = false;
		for (EducationItem item : items) {
			// The flag accumulates over all items, so the order of the three does not matter.
			found |= item.id.equals("2") && item.name.equals("Bachelor");
		}
		assertTrue(found);
	}
}
