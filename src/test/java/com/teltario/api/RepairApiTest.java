/*
 * Checks the repair lookup: a client token from qryClientTokenQuery lets qryRMAItemList find
 * repairs either by serial or by repair number. An unknown token or serial yields an empty list.
 */
package com.teltario.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.teltario.ia.asusapp.MyGlobalVars;

import java.util.ArrayList;
import java.util.HashMap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.server.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class RepairApiTest {

	@Test
	public void aTokenLetsTheCustomerSeeTheOpenRepairOfASerial() throws Exception {
		StandInServer.ensureStarted();
		String token = MyGlobalVars.Api.qryClientTokenQuery();
		// The serial and the repair number are alternative filters; the one not used is passed
		// empty.
		ArrayList<HashMap<String, String>> open = MyGlobalVars.Api.qryRMAItemList(token, "N1AAA0000001", "");
		assertEquals(1, open.size());
		assertEquals("repair", open.get(0).get("RepairTag"));
		assertEquals("RMA24050001", open.get(0).get("rmaNo"));
		ArrayList<HashMap<String, String>> closed = MyGlobalVars.Api.qryRMAItemList(token, "", "RMA23110002");
		assertEquals("closed", closed.get(0).get("RepairTag"));

		// A token the server did not issue, like an unknown serial below, gives an empty list
		// rather than an exception.
		assertTrue(MyGlobalVars.Api.qryRMAItemList("forged", "N1AAA0000001", "").isEmpty());
		assertTrue(MyGlobalVars.Api.qryRMAItemList(token, "X0000000000", "").isEmpty());
	}
}
