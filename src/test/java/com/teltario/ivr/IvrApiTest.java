/*
 * Runs one chat through the IVR request classes and ApiClient. The steps are: tenant info; a new
 * chat whose root lists child nodes; a pick that leads to a submenu flagged as on top; then an
 * answer node. It follows the answer's backToTop value back to the root tree and closes the chat,
 * after which a message must throw ChatExpiredException. Each request reuses the chatId returned
 * by StartChatRequest, and node values are read from the previous reply rather than written into
 * the test.
 */
package com.teltario.ivr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.teltario.ivr.exception.ChatExpiredException;
import com.teltario.ivr.request.CloseChatRequest;
import com.teltario.ivr.request.SendMessageRequest;
import com.teltario.ivr.request.StartChatRequest;
import com.teltario.ivr.request.TenantInfoRequest;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.server.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class IvrApiTest {

	@Test
	public void aChatWalksTheMenuToAnAnswerAndExpiresWhenClosed() throws Exception {
		StandInServer.ensureStarted();
		// The tenant's applyAgentText must contain an HTML link, checked by the "<a" substring.
		assertTrue(ApiClient.request(new TenantInfoRequest()).getJSONObject("tenantInfo").getString("applyAgentText").contains("<a"));
		JSONObject start = ApiClient.request(new StartChatRequest("0", true));
		String chatId = start.getString("chatId");
		JSONObject root = start.getJSONObject("ivrInfo");
		assertTrue(root.has("greetingWords"));
		String notebook = root.getJSONArray("childNodes").getJSONObject(0).getString("value");

		JSONObject menu = ApiClient.request(new SendMessageRequest(chatId, notebook)).getJSONObject("ivrInfo");
		assertEquals("Y", menu.getJSONObject("backToUp").getString("isOnTop"));
		// The submenu's first child must lead to a reply of dataType answer whose description
		// mentions the power button.
		JSONObject answer = ApiClient.request(new SendMessageRequest(chatId, menu.getJSONArray("childNodes").getJSONObject(0).getString("value")));
		assertEquals("answer", answer.getString("dataType"));
		assertTrue(answer.getJSONObject("ivrInfo").getJSONObject("answer").getString("description").contains("power button"));

		JSONObject top = ApiClient.request(new SendMessageRequest(chatId, answer.getJSONObject("ivrInfo").getJSONObject("backToTop").getString("value")));
		// treeId "0" is the same root value that was passed to StartChatRequest.
		assertEquals("0", top.getJSONObject("ivrInfo").getJSONObject("nodeInfo").getString("treeId"));
		ApiClient.send(new CloseChatRequest(chatId));
		// The request after CloseChatRequest must throw ChatExpiredException, and any other
		// outcome fails the test.
		try {
			ApiClient.request(new SendMessageRequest(chatId, notebook));
			fail("a closed chat has expired");
		} catch (ChatExpiredException expected) {
			// the screen starts a new chat
		}
	}
}
