/*
 * Tests the message centre with two devices for one member, a reader of type 01 and a sender of
 * type 04. After both register, the sender sends a message to the member; the reader then sees
 * three senders with three unread messages, lists the sender's messages, and opening one marks it
 * read, dropping the unread count to two. Unregistering succeeds once, and after it a second
 * unregister and a new sender query fail.
 */
package com.teltario.api.asusMsgApi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.teltario.ia.asusapp.MyGlobalVars;

import java.util.ArrayList;
import java.util.HashMap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.server.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class MessageCenterTest {

	@Test
	public void aRegisteredDeviceReadsTheMessageSentToItsMember() throws Exception {
		StandInServer.ensureStarted();
		String reader = "gcm-" + System.nanoTime();
		String cusId = "C" + System.nanoTime();
		// The reader is registered both with and without a context, and both forms must succeed
		// for the same ids.
		assertTrue(AMServerUtil.register(RuntimeEnvironment.getApplication(), "01", reader, cusId, "en", null));
		assertTrue(AMServerUtil.register("01", reader, cusId, "en", null));
		// The sending device is registered without a customer id of its own.
		assertTrue(AMServerUtil.register("04", "baidu-" + cusId, null, "en", null));
		assertTrue(new SendMessageApi("04", "baidu-" + cusId, cusId, "<p>Your repair is done.</p>", "Repair done", "1",
				null, null, null, null, null, null).Start());

		// The sender query is given no device id, so the reader's id is set in this shared static.
		MyGlobalVars.gcm_reg_id = reader;
		GetSenderListAndLatestMessageApi senders = new GetSenderListAndLatestMessageApi("01", null);
		assertTrue(senders.Start());
		assertEquals(3, senders.getSenderData().size());
		assertEquals(3, (int) senders.getUnreadCount());

		GetMessageListBySenderApi list = new GetMessageListBySenderApi("01", reader, "baidu-" + cusId, "-1", "1", null);
		assertTrue(list.Start());
		ArrayList<HashMap<String, String>> messages = list.getMsgData();
		assertEquals("Repair done", messages.get(0).get("ShortMessages"));
		GetSingleMessageApi one = new GetSingleMessageApi("01", reader, messages.get(0).get("id"), null);
		assertTrue(one.Start());
		// Fetching the single message marks it read, which lowers the unread count checked next.
		assertEquals("1", one.getMsgData().get("already_read"));
		GetSenderListAndLatestMessageApi after = new GetSenderListAndLatestMessageApi("01", null);
		after.Start();
		assertEquals(2, (int) after.getUnreadCount());

		assertTrue(AMServerUtil.unregister("01", reader));
		// A second unregister of the same device fails, and afterwards the reader can no longer
		// query senders.
		assertFalse(AMServerUtil.unregister("01", reader));
		assertFalse(new GetSenderListAndLatestMessageApi("01", null).Start());
	}
}
