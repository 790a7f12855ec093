/*
 * Tests support cases for a member created fresh in signUpAndLogIn before each test. The mail test
 * opens a case with creSuggestURL, uploads a photo to it, then finds the case in the list and
 * reads its text; the other test submits a tech request, which is refused for an unknown serial,
 * and uploads a log file to the case number it returns. Results come back as status-code strings
 * or in the shared lists customerData, techData and techRightTextData.
 */
package com.teltario.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.teltario.api.member.LoginRequest;
import com.teltario.api.member.SignUpRequest;
import com.teltario.api.model.SupportMailRequest;
import com.teltario.api.tmss.FileUploadRequest;
import com.teltario.api.tmss.SubmitRequest;
import com.teltario.ia.asusapp.MyGlobalVars;

import java.io.File;
import java.nio.file.Files;
import java.util.HashMap;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.server.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class SupportApiTest {

	/**
	 * Login of the member made for the current test, used as both the e-mail and the account in
	 * the calls.
	 */
	private String account;

	@Before
	public void signUpAndLogIn() throws Exception {
		StandInServer.ensureStarted();
		// This runs before each test, so every test starts with its own new account.
		account = "case" + System.nanoTime() + "@example.com";
		ApiClient.send(new SignUpRequest(new JSONObject().put("country", "TWN").put("login", account).put("passwd", "secret1")));
		ApiClient.send(new LoginRequest(account, "secret1"));
	}

	@Test
	public void mailOpensACaseThatTheCaseListShowsWithItsText() throws Exception {
		MyGlobalVars.Api.creSuggestURL("Ann", account, "", "TWN", "Taiwan", "Screen flickers", "2", "The screen flickers at night.", "en");
		assertEquals("1", MyGlobalVars.customerData.get(0).get("StatusCode"));
		// On success the Message field carries the new case id.
		String caseId = MyGlobalVars.customerData.get(0).get("Message");
		File photo = File.createTempFile("screen", ".jpg");
		Files.write(photo.toPath(), new byte[] {1, 2, 3});
		// The upload needs the account, its password and the case id from the mail above.
		assertEquals("1", MyGlobalVars.Api.Upload_InForm(photo, account, "secret1", caseId));

		// The list call fills techData, and exactly one case is expected because the account is
		// new.
		MyGlobalVars.Api.qryTechservByNURL("6", account);
		assertEquals(1, MyGlobalVars.techData.size());
		assertEquals(caseId, MyGlobalVars.techData.get(0).get("id"));
		assertEquals("Screen flickers", MyGlobalVars.techData.get(0).get("subject"));
		MyGlobalVars.Api.qryTechservByID(caseId, account);
		assertEquals("The screen flickers at night.", MyGlobalVars.techRightTextData.get(0).get("Content"));
	}

	@Test
	public void techRequestNeedsAKnownSerialAndReturnsItsCaseForTheUpload() throws Exception {
		// The types and models are compared through the printed form of their maps, so a check
		// matches any entry that holds the pair.
		assertTrue(MyGlobalVars.Api.getProductType().toString().contains("en_gname=Notebook"));
		assertTrue(MyGlobalVars.Api.getProductModel("Notebook").toString().contains("en_gname=B14"));
		HashMap<String, String> form = new HashMap<String, String>();
		form.put("SN", "X0000000000");
		form.put("Email", account);
		form.put("ProblemDescription", "No power");
		// The unknown serial X0000000000 is refused with status 0, as is the support mail sent
		// with no-mail as its address.
		assertEquals("0", ApiClient.sendRequest(new SubmitRequest(form)).get("StatusCode"));
		assertEquals("0", ApiClient.sendSupportMail(new SupportMailRequest("Ann", "no-mail", "", "TWN", "Taiwan", "s", "1", "text")).get(0).get("StatusCode"));

		form.put("SN", "N1AAA0000001");
		HashMap<String, String> result = ApiClient.sendRequest(new SubmitRequest(form));
		assertEquals("1", result.get("StatusCode"));
		File log = File.createTempFile("log", ".txt");
		// The Message of a successful submit is the case number the upload needs, while the
		// unknown case T999999 gives 0.
		assertEquals("1", ApiClient.uploadFile(new FileUploadRequest(log, result.get("Message"))));
		assertEquals("0", ApiClient.uploadFile(new FileUploadRequest(log, "T999999")));
	}
}
